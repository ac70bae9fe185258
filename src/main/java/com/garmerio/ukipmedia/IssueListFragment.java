/*
 * Shows the magazine's issues in a horizontal list that switches between two sources, a download
 * list and the library, and keeps that list in step with app-wide broadcasts. Three receivers are
 * registered on the application context in onCreate and unregistered in onDestroy, so they outlive
 * the view. Their actions are the package name plus ISSUE_DOWNLOADED, ISSUE_DELETED or
 * MAGAZINE_DOWNLOADED. A finished download prompts a dialog offering to read the issue. The
 * starting view is restored from saved state, or else chosen by a background query of the library.
 */
package com.garmerio.ukipmedia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garmerio.ukipmedia.models.AppDatabase;
import com.garmerio.ukipmedia.models.Issue;

public class IssueListFragment extends Fragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    /**
     * The two view-state values passed to the adapter as its source; viewState starts at 0, which
     * matches neither.
     */
    static final int VIEW_DOWNLOAD = 1;
    static final int VIEW_LIBRARY = 2;
    private static final String STATE_VIEWSTATE = "view_state";
    private static final String STATE_SELECTED = "selected_index";
    /**
     * The only dialog id createDialog handles; any other id makes it return null.
     */
    private static final int DIALOG_VIEWISSUE = 1;
    private Button libraryButton;
    private TextView libraryText;
    private IssueListAdapter adapter;
    /**
     * Starts at 0, so the first setViewState call with either constant always passes the change
     * check in setViewState.
     */
    private int viewState;

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A match means the downloaded issue is the one the user has selected, so the view
            // jumps straight to the library without animation.
            Issue currentIssue = adapter.getSelectedIssue();
            // A missing ID extra reads as 0 and is treated as a non-matching id.
            if (currentIssue != null && intent.getIntExtra("ID", 0) == currentIssue.getId()) {
                setViewState(VIEW_LIBRARY, false);

                // The refreshed copy replaces the selection only when the handler is called back,
                // but the dialog below is built from currentIssue at once.
                currentIssue.refresh(new CompletionHandler<Issue>() {
                    @Override
                    public void handle(Issue issue) {
                        adapter.setSelectedIssue(issue);
                    }
                });

                createDialog(DIALOG_VIEWISSUE, currentIssue).show();
            } else {
                // Reselect source to update downloaded status
                adapter.setSource(adapter.getSource());

                // Any other id is looked up on a background thread, and the dialog is shown on the
                // main thread only if a row with that id exists.
                new AsyncTask<Integer, Void, Issue>() {
                    @Override
                    protected Issue doInBackground(Integer... params) {
                        return AppDatabase.get().dao().findIssueById(params[0]);
                    }

                    @Override
                    protected void onPostExecute(Issue issue) {
                        if (issue != null) {
                            createDialog(DIALOG_VIEWISSUE, issue).show();
                        }
                    }
                }.execute(intent.getIntExtra("ID", 0));
            }
        }
    };

    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Setting the same source again reloads the list so deleted issues and new magazine
            // data show up.
            adapter.setSource(adapter.getSource());
        }
    };

    private BroadcastReceiver magazineDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.setSource(adapter.getSource());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context ctx = MagApplication.getContext();
        ctx.registerReceiver(downloadReceiver, new IntentFilter(ctx.getPackageName() + ".ISSUE_DOWNLOADED"));
        ctx.registerReceiver(deleteReceiver, new IntentFilter(ctx.getPackageName() + ".ISSUE_DELETED"));
        ctx.registerReceiver(magazineDownloadReceiver, new IntentFilter(ctx.getPackageName() + ".MAGAZINE_DOWNLOADED"));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final ViewGroup viewRoot =
                (ViewGroup)inflater.inflate(R.layout.fragment_issuelist, container, false);

        viewRoot.findViewById(R.id.buttonSwitchLibrary).setOnClickListener(this);
        viewRoot.findViewById(R.id.buttonHelp).setOnClickListener(this);


        libraryButton = (Button)viewRoot.findViewById(R.id.buttonSwitchLibrary);
        libraryText = (TextView)viewRoot.findViewById(R.id.titleView);

        recyclerView = (RecyclerView) viewRoot.findViewById(R.id.scrollView);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager recyclerViewLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(recyclerViewLayout);

        // The host activity must implement IssueListAdapter.IssueSelectedListener, or this cast
        // throws ClassCastException.
        adapter = new IssueListAdapter((IssueListAdapter.IssueSelectedListener)this.getActivity());

        // After each full data change the list scrolls to the selected issue; an index below 0
        // means nothing is selected and no scroll happens.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                int selected = adapter.getSelectedIssueIndex();
                if (selected >= 0) {
                    recyclerView.smoothScrollToPosition(selected);
                }
            }
        });

        recyclerView.setAdapter(adapter);

        return viewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A saved view state of 0 means none was ever set, so the state is then chosen from the
        // database as for a fresh start.
        if (savedInstanceState != null && savedInstanceState.getInt(STATE_VIEWSTATE) != 0) {
            // The selected index is restored before the source is set, so the adapter already
            // knows the selection when the list loads.
            adapter.setSourceSelectedIssue(savedInstanceState.getInt(STATE_SELECTED));

            setViewState(savedInstanceState.getInt(STATE_VIEWSTATE));
        } else {
            // Select correct state based on whether there are any items in the library
            new AsyncTask<Void, Void, Integer>() {

                @Override
                protected Integer doInBackground(Void... params) {
                    // A non-empty library opens in library view; an empty one opens the download
                    // list.
                    if (AppDatabase.get().dao().findIssuesInLibrary().size() > 0) {
                        Log.d("Database", "Library");
                        return VIEW_LIBRARY;
                    } else {
                        Log.d("Database", "Download");
                        return VIEW_DOWNLOAD;
                    }
                }

                @Override
                protected void onPostExecute(Integer viewState) {
                    setViewState(viewState);
                }
            }.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Context ctx = MagApplication.getContext();
        ctx.unregisterReceiver(downloadReceiver);
        ctx.unregisterReceiver(deleteReceiver);
        ctx.unregisterReceiver(magazineDownloadReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        bundle.putInt(STATE_VIEWSTATE, viewState);
        // Saved alongside the view state so onActivityCreated can restore both.
        bundle.putInt(STATE_SELECTED, adapter.getSelectedIssueIndex());
    }

    public void setViewState(final int viewState) {
        setViewState(viewState, true);
    }

    /**
     * Does nothing when the state is unchanged, so repeated calls do not reload the adapter. A
     * value other than the two constants is stored but changes neither the source nor the labels.
     */
    public void setViewState(final int viewState, final boolean animate) {
        if (this.viewState != viewState)
        {
            this.viewState = viewState;

            switch (this.viewState) {
                case VIEW_DOWNLOAD:
                    Log.w("APP", "Setting source");
                    adapter.setSource(VIEW_DOWNLOAD, animate);
                    libraryButton.setText(R.string.button_library);
                    libraryText.setText(R.string.library_download);
                    break;
                case VIEW_LIBRARY:
                    Log.w("APP", "Setting source");
                    adapter.setSource(VIEW_LIBRARY, animate);
                    libraryButton.setText(R.string.button_download_list);
                    libraryText.setText(R.string.library_title);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonHelp:
                // The help button works by clearing the selection in the adapter.
                adapter.setSelectedIssue(null);
                break;
            case R.id.buttonSwitchLibrary:
                // Toggles the view: from the download list to the library, and from the library or
                // the initial 0 state to the download list.
                setViewState(viewState == VIEW_DOWNLOAD ? VIEW_LIBRARY : VIEW_DOWNLOAD);
                break;
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so the user must choose a button.
     * args[0] must be an Issue for DIALOG_VIEWISSUE.
     */
    private Dialog createDialog(int dialogId, Object... args) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());

        alertBuilder.setCancelable(false);

        switch (dialogId) {
            case DIALOG_VIEWISSUE:
                final Issue thisIssue = (Issue)args[0];
                alertBuilder.setTitle(R.string.dialog_viewissue_title)
                        .setMessage(String.format(getString(R.string.dialog_viewissue_message), thisIssue.getTitle()))
                        .setPositiveButton(R.string.dialog_viewissue_read, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The adapter's listener is told of the choice before the PDF
                                // viewer is opened for the issue, passing 0.
                                adapter.getListener().issueSelected(thisIssue);
                                PdfActivity.openIssue(getActivity(), thisIssue, 0);
                            }
                        })
                        .setNegativeButton(R.string.dialog_button_nothanks, null);
                return alertBuilder.create();
        }

        return null;
    }
}
