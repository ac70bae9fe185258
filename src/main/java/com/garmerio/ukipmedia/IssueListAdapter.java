/*
 * Feeds a RecyclerView with issue cards loaded from the database for one of two sources, downloads
 * or library, and tracks one selected position, which is marked by a pointer on its card.
 * setSource runs the query on a background task and replaces the list. It then restores the
 * selection either from a position queued through setSourceSelectedIssue or by finding the
 * previously selected issue in the new list. Card taps and setSelectedIssue report the selection
 * to the listener, and sourceChanged reports a switch from one set source to another.
 */
package com.garmerio.ukipmedia;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerio.ukipmedia.models.AppDatabase;
import com.garmerio.ukipmedia.models.Issue;

import java.util.ArrayList;
import java.util.List;

public class IssueListAdapter extends RecyclerView.Adapter<IssueListAdapter.IssueViewHolder> {

    /**
     * Position in dataset of the selected card, or -1 when nothing is selected.
     */
    private int selectedIssue = -1;
    private List<Issue> dataset = new ArrayList<Issue>();
    private IssueSelectedListener listener;
    /**
     * Stays 0 until the first setSource; afterwards it holds whatever value was passed in.
     */
    private int source;

    public static final int SOURCE_DOWNLOADS = 1;
    public static final int SOURCE_LIBRARY = 2;

    public interface IssueSelectedListener {
        void issueSelected(Issue issue);
        void sourceChanged();
    }

    public IssueListAdapter(IssueSelectedListener listener) {
        this.listener = listener;
    }

    public IssueSelectedListener getListener() {
        return listener;
    }

    @Override
    public IssueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_card, parent, false);
        return new IssueViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IssueViewHolder holder, final int pos) {
        Issue issue = dataset.get(pos);
        // INVISIBLE rather than GONE keeps the pointer's space, so cards line up whether or not
        // they are selected.
        holder.pointer.setVisibility(pos == selectedIssue ? View.VISIBLE : View.INVISIBLE);
        holder.name.setText(issue.getTitle());
        MagApplication.getPicasso().load(issue.getCoverUrl()).placeholder(R.drawable.placeholder_issue).into(holder.image);
        holder.image.setBackground(ViewUtils.issueShadow(holder.image));
        // Captures pos at bind time. notifyDataSetChanged rebinds every card, which replaces the
        // listener, so the captured position stays current.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedIssue(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    public static class IssueViewHolder extends RecyclerView.ViewHolder {
        protected ImageView pointer;
        protected TextView name;
        protected ImageView image;

        protected IssueViewHolder(View itemView) {
            super(itemView);

            setup();
        }

        private void setup() {
            pointer = (ImageView)itemView.findViewById(R.id.pointerView);
            name = (TextView) itemView.findViewById(R.id.titleView);
            image = (ImageView) itemView.findViewById(R.id.imageView);
            image.setBackground(ViewUtils.issueShadow(image));
        }
    }

    /**
     * Position to select once the next source load finishes, or -1 for none; the load consumes it
     * and resets it to -1.
     */
    private int sourceSelectedIssue = -1;

    public void setSourceSelectedIssue(int position) {
        sourceSelectedIssue = position;
    }

    public void setSelectedIssue(int index) {
        Log.w("APP", "Selected set");
        // An out-of-range index, such as -1 or getItemCount(), clears the selection and reports
        // null.
        if (index < 0 || index >= getItemCount()) {
            selectedIssue = -1;
            listener.issueSelected(null);
        }
        else {
            selectedIssue = index;
            listener.issueSelected(dataset.get(selectedIssue));
        }
        notifyDataSetChanged();
    }

    public void setSelectedIssue(Issue issue) {
        Log.w("APP", "Selected set");
        if (issue == null) {
            selectedIssue = -1;
        }
        else {
            // indexOf compares with equals, so an issue not in the list leaves the index at -1,
            // yet the listener still receives that issue.
            selectedIssue = dataset.indexOf(issue);
        }
        listener.issueSelected(issue);
        notifyDataSetChanged();
    }

    public int getSelectedIssueIndex() {
        return selectedIssue;
    }

    public Issue getSelectedIssue() {
        // Returns null when the stored index is -1 or falls outside the current list.
        if (selectedIssue < 0 || selectedIssue >= dataset.size()) {
            return null;
        }
        return dataset.get(selectedIssue);
    }

    public void setSource(int source) {
        setSource(source, true);
    }

    public void setSource(int source, boolean notifySourceChange) {
        // sourceChanged fires only when notifySourceChange is true, a source was set before, and
        // it differs from the new one.
        if (notifySourceChange && this.source > 0 && this.source != source) {
            listener.sourceChanged();
        }

        this.source = source;

        AsyncTask<Integer, Void, List<Issue>> task = new AsyncTask<Integer, Void, List<Issue>>() {
            @Override
            protected List<Issue> doInBackground(Integer... params) {
                // An unknown source, such as 0 before the first setSource, yields an empty list.
                switch (params[0]) {
                    case SOURCE_DOWNLOADS:
                        return AppDatabase.get().dao().findIssuesToDownload();
                    case SOURCE_LIBRARY:
                        return AppDatabase.get().dao().findIssuesInLibrary();
                }
                return new ArrayList<Issue>();
            }

            @Override
            protected void onPostExecute(List<Issue> issues) {
                // Read before the list is replaced, so the previous selection can be looked up in
                // the new list.
                Issue issue = getSelectedIssue();

                Log.w("APP", "Source data retrieved");

                dataset.clear();
                dataset = issues;

                // A pending position wins over keeping the previous selection, and only this
                // branch notifies the listener. A position past the end of the list selects none
                // and reports null.
                if (sourceSelectedIssue >= 0) {
                    Log.w("APP", "Source selected issue = " + sourceSelectedIssue);
                    selectedIssue = sourceSelectedIssue < dataset.size() ? sourceSelectedIssue : -1;
                    listener.issueSelected(getSelectedIssue());
                    sourceSelectedIssue = -1;
                }
                else if (issue != null) {
                    Log.w("APP", "Issue retrieved");
                    // If the issue is not found in the new list, indexOf gives -1 and the
                    // selection is cleared without notifying the listener.
                    selectedIssue = dataset.indexOf(issue);
                }

                // After the selection is updated, so observers see the new selected position.
                notifyDataSetChanged();
            }
        };

        // The source is passed as the task parameter, so the query uses the value set in this
        // call.
        task.execute(this.source);
    }

    public int getSource() {
        return source;
    }
}
