/*
 * Drives the main screen's issue list through a launched MainActivity, then tests IssueListAdapter
 * on its own for its selection rules. The first test taps cards and watches the detail pane move
 * between an issue and help. It also switches between the download list and the library. The
 * second test saves a downloaded issue before building a new activity, which then opens on the
 * library. The third test counts the adapter's onChanged calls and records every listener callback
 * in order. Adapter loads finish asynchronously, so each step waits on that count before
 * asserting.
 */
package com.garmerio.ukipmedia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garmerio.ukipmedia.models.Issue;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The issue lists, and IssueListAdapter's selection rules. */
public class IssueListTest extends AppTestBase {

    /**
     * Returns the current text of a TextView in the activity as a String, so it can be compared
     * with resource strings.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Gives the visibility of the pointer inside the card at this adapter position. The card must
     * already be bound, since findViewHolderForAdapterPosition returns null otherwise and this
     * call would then throw.
     */
    private static int pointer(MainActivity activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.pointerView).getVisibility();
    }

    @Test
    public void listsSwitchSelectAndHelp() {
        MainActivity activity = launch().get();
        assertEquals(activity.getString(R.string.library_download), text(activity, R.id.titleView));
        assertEquals(activity.getString(R.string.button_library), text(activity, R.id.buttonSwitchLibrary));
        // A first launch opens on the download list, and help fills the detail pane because no
        // issue is selected yet.
        await(() -> detail(activity) instanceof HelpFragment);

        // Tapping card 1 moves the pointer there and hides card 0's, so only one card shows it.
        tapCard(activity, 1);
        assertEquals(View.VISIBLE, pointer(activity, 1));
        assertEquals(View.INVISIBLE, pointer(activity, 0));
        assertEquals("Supplement 2018", ((TextView) detailView(activity, R.id.titleView)).getText().toString());
        // the issue's child magazine now gives the links
        activity.findViewById(R.id.advertView).performClick();
        // The advert link now comes from the supplement issue rather than from the top-level
        // magazine.
        assertEquals("https://www.example.com/supplement-advert", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        activity.findViewById(R.id.buttonHelp).performClick();
        await(() -> detail(activity) instanceof HelpFragment);
        // Help clears the adapter's selection, which reads as index -1.
        assertEquals(-1, ((IssueListAdapter) list(activity).getAdapter()).getSelectedIssueIndex());
        // With nothing selected, the news button falls back to the magazine's own link.
        activity.findViewById(R.id.latestNewsButton).performClick();
        assertEquals("https://www.example.com/news", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // The selection made here is dropped by the switch. The library then has no items, and the
        // pane returns to help.
        tapCard(activity, 0);
        activity.findViewById(R.id.buttonSwitchLibrary).performClick();
        await(() -> list(activity).getAdapter().getItemCount() == 0 && detail(activity) instanceof HelpFragment);
        assertEquals(activity.getString(R.string.library_title), text(activity, R.id.titleView));
        assertEquals(activity.getString(R.string.button_download_list), text(activity, R.id.buttonSwitchLibrary));
        // Switching back reloads the download list's three issues.
        activity.findViewById(R.id.buttonSwitchLibrary).performClick();
        await(() -> list(activity).getAdapter().getItemCount() == 3);
    }

    @Test
    public void listOpensOnTheLibraryWhenAnIssueIsDownloaded() {
        // Launching first fills the database from the feed, so issue 102 exists to be marked
        // downloaded and saved before a second activity is built.
        launch();
        Issue issue = issue(102);
        issue.setDownloaded(new Date());
        db(() -> { issue.update(); return null; });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The new activity opens straight on the library, which holds only that one issue.
        await(() -> list(activity).getAdapter().getItemCount() == 1);
        assertEquals(activity.getString(R.string.library_title), text(activity, R.id.titleView));
    }

    @Test
    public void adapterSelectionAndPendingPositionRules() {
        launch();
        List<Issue> selected = new ArrayList<>();
        // Records each issueSelected argument, and a null for each sourceChanged call. A null
        // entry can therefore come from either callback, and the checks below do not tell them
        // apart.
        IssueListAdapter adapter = new IssueListAdapter(new IssueListAdapter.IssueSelectedListener() {
            @Override
            public void issueSelected(Issue issue) {
                selected.add(issue);
            }

            @Override
            public void sourceChanged() {
                selected.add(null);
            }
        });
        // A one-element array lets the anonymous observer increment it. The waits below treat each
        // onChanged call as one finished load.
        int[] loads = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loads[0]++;
            }
        });
        // a reload before any source is set, as the receivers do, lists nothing
        adapter.setSource(adapter.getSource());
        await(() -> loads[0] == 1);
        assertEquals(0, adapter.getItemCount());

        // The pending position is applied when the downloads load completes. Position 2 there is
        // issue 102, and it is reported once through the listener.
        adapter.setSourceSelectedIssue(2);
        adapter.setSource(IssueListAdapter.SOURCE_DOWNLOADS);
        await(() -> loads[0] == 2);
        assertEquals(2, adapter.getSelectedIssueIndex());
        assertEquals(102, selected.get(0).getId());

        // a reload keeps the same issue selected; it is not reported again
        adapter.setSource(IssueListAdapter.SOURCE_DOWNLOADS);
        await(() -> loads[0] == 3);
        // The list still holds only the first report.
        assertEquals(1, selected.size());
        assertEquals(102, adapter.getSelectedIssue().getId());

        // Position 3 lies past the three items at indexes 0 to 2, so nothing stays selected and a
        // null is recorded.
        adapter.setSelectedIssue(3);
        assertNull(selected.get(1));
        assertNull(adapter.getSelectedIssue());

        // Selecting by Issue rather than by position finds issue 101 at index 0.
        adapter.setSelectedIssue(issue(101));
        assertEquals(0, adapter.getSelectedIssueIndex());
        // Changing the source drops the selection to -1. By the sixth onChanged call the record
        // has grown from two entries to four, with a null last.
        adapter.setSource(IssueListAdapter.SOURCE_LIBRARY);
        await(() -> loads[0] == 6);
        assertEquals(-1, adapter.getSelectedIssueIndex());
        assertEquals(4, selected.size());
        assertNull(selected.get(3));

        // a pending position past the end of the reloaded list selects none
        adapter.setSourceSelectedIssue(5);
        adapter.setSource(IssueListAdapter.SOURCE_DOWNLOADS, false);
        await(() -> loads[0] == 7);
        assertEquals(-1, adapter.getSelectedIssueIndex());
        // The out-of-range pending position ends in the fifth entry, a null.
        assertNull(selected.get(4));
    }
}
