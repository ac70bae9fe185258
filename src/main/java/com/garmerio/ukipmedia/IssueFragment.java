/*
 * Shows one issue's title, HTML blurb and cover, and switches its read, delete, download and
 * cancel controls to match whether the issue is downloaded or downloading. setIssue fills the
 * views, and for an issue that is downloading it starts a Handler that polls IssueDownloader for
 * progress; detachProgressHandler stops that loop. Two broadcast receivers, registered in onCreate
 * and unregistered in onDestroy, handle completion or failure for the shown issue's id. Each one
 * stops polling, refreshes the issue and redraws the buttons. Only the issue id survives
 * recreation, and onActivityCreated reloads the issue from the database on a background task
 * before handing it to setIssue.
 */
package com.garmerio.ukipmedia;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmerio.ukipmedia.models.AppDatabase;
import com.garmerio.ukipmedia.models.Issue;

public class IssueFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key for the shown issue's id; a stored 0 means no issue was shown.
     */
    private static final String STATE_ISSUE = "issue";
    private WebView descriptionView;
    private ImageView imageView;
    private TextView titleView;
    private Button readButton;
    private ImageButton deleteButton;
    private Button downloadButton, downloadCancelButton;
    private TextView downloadInfo;
    private ProgressBar downloadProgress;

    /**
     * Shared by the views, both receivers, the progress handler and the click handlers. When it is
     * null, the views are empty and every button is hidden.
     */
    private Issue issue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = MagApplication.getContext();

        // Both actions carry the package name as a prefix, the same prefix used for the
        // ISSUE_DELETED broadcast sent from onClick.
        context.registerReceiver(downloadReceiver, new IntentFilter(context.getPackageName() + ".ISSUE_DOWNLOADED"));
        context.registerReceiver(failedReceiver, new IntentFilter(context.getPackageName() + ".ISSUE_DOWNLOAD_FAILED"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Context context = MagApplication.getContext();

        // Must pair with the registrations in onCreate, because unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        context.unregisterReceiver(downloadReceiver);
        context.unregisterReceiver(failedReceiver);

        // Polling starts again from setIssue when the fragment is rebuilt mid-download.
        detachProgressHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_issue, container, false);

        titleView = (TextView)rootView.findViewById(R.id.titleView);
        descriptionView = (WebView) rootView.findViewById(R.id.descriptionView);
        descriptionView.setBackgroundColor(Color.TRANSPARENT);
        descriptionView.setWebViewClient(new WebViewClient() {
            // Links of the form page://N open the issue at page N
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.length() > 7) {
                    String type = url.substring(0, 7);
                    if (type.equalsIgnoreCase("page://")) {
                        int page = Integer.parseInt(url.substring(7));
                        if (page > 0) {
                            Log.d("PDF", "Load page" + page);
                            PdfActivity.openIssue(getActivity(), issue, page);
                        }
                    }
                }

                // Returning true for every URL keeps the WebView from navigating, so links other
                // than page links do nothing.
                return true;
            }
        });
        imageView = (ImageView) rootView.findViewById(R.id.coverView);
        imageView.setBackground(ViewUtils.issueShadow(imageView));
        readButton = (Button) rootView.findViewById(R.id.readButton);
        readButton.setOnClickListener(this);
        deleteButton = (ImageButton) rootView.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(this);
        downloadButton = (Button) rootView.findViewById(R.id.downloadButton);
        downloadButton.setOnClickListener(this);
        downloadInfo = (TextView) rootView.findViewById(R.id.downloadWarning);
        downloadCancelButton = (Button) rootView.findViewById(R.id.downloadCancelButton);
        downloadCancelButton.setOnClickListener(this);
        downloadProgress = (ProgressBar) rootView.findViewById(R.id.downloadProgress);

        // setIssue may have run before the views existed, and it skips all view work while
        // titleView is null, so the stored issue is applied here.
        setIssue(issue);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A saved id of 0 means no issue was shown, so nothing is reloaded.
        if (savedInstanceState != null && savedInstanceState.getInt(STATE_ISSUE) > 0) {
            AsyncTask<Integer, Void, Issue> task = new AsyncTask<Integer, Void, Issue>() {
                @Override
                protected Issue doInBackground(Integer... params) {
                    return AppDatabase.get().dao().findIssueById(params[0]);
                }

                @Override
                protected void onPostExecute(Issue issue) {
                    // Runs on the main thread; a null result from the lookup clears the views.
                    setIssue(issue);
                }
            };

            task.execute(savedInstanceState.getInt(STATE_ISSUE));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(STATE_ISSUE, issue == null ? 0 : issue.getId());
    }

    public void setIssue(Issue issue) {
        this.issue = issue;

        // Stops any polling left over from the previous issue before deciding whether the new
        // issue needs it.
        detachProgressHandler();

        // titleView stays null until onCreateView, so a call made earlier only stores the issue.
        if (titleView != null) {
            if (this.issue != null) {
                titleView.setText(this.issue.getTitle());

                // Converts the dimension from pixels by dividing by screen density; for example,
                // 32 px at density 2.0 gives 16.0. That number is written into the CSS without a
                // unit.
                float textSize = getResources().getDimension(R.dimen.details_blurb_textsize) / getResources().getDisplayMetrics().density;

                // The style block is placed in front of the blurb so the blurb's text, links and
                // paragraph spacing use the computed size.
                descriptionView.loadDataWithBaseURL("", "<style media=\"screen\" type=\"text/css\">* {" +
                                "font-family: Helvetica Neue;" +
                                "font-size: " + textSize + ";" +
                                " margin:0; padding:0;" +
                                "}" +
                                "a {color: black;}" +
                                "p {padding-bottom:" + textSize + "}" +
                                "</style>" +
                                this.issue.getBlurb(), "text/html",
                        Xml.Encoding.UTF_8.toString(), "");

                MagApplication.getPicasso().load(this.issue.getCoverUrl()).placeholder(R.drawable.placeholder_cover).into(imageView);
                
                // Resumes progress polling when an issue that is still downloading is shown again.
                if (this.issue.isDownloading())
                    attachProgressHandler();
            }
            else {
                titleView.setText("");
                descriptionView.loadDataWithBaseURL("", "", "text/html", Xml.Encoding.UTF_8.toString(), "");
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_cover));
            }
            setupButtons();
        }
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Mag Issue", "Download received: " + intent.getIntExtra("ID", 0));
            // The issue id travels in the "ID" extra, and a missing extra reads as 0.
            if (issue != null && intent.getIntExtra("ID", 0) == issue.getId()) {
                detachProgressHandler();

                // Reloads the issue so isDownloaded reflects the finished download before the
                // buttons are redrawn.
                issue.refresh(new CompletionHandler<Issue>() {
                    @Override
                    public void handle(Issue issue) {
                        setupButtons();
                    }
                });
            }
        }
    };

    private BroadcastReceiver failedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (issue != null && intent.getIntExtra("ID", 0) == issue.getId()) {
                detachProgressHandler();

                // Reloads the issue so its cleared download id shows the download button again.
                issue.refresh(new CompletionHandler<Issue>() {
                    @Override
                    public void handle(Issue issue) {
                        setupButtons();
                    }
                });
            }
        }
    };

    /**
     * The downloading state overrides all other states. A downloaded issue shows read and delete,
     * an issue that is not downloaded shows download plus its warning text, and an issue that is
     * downloading shows only the progress bar and the cancel button.
     */
    public void setupButtons() {
        int statusReadBtn = View.GONE;
        int statusDeleteBtn = View.GONE;
        int statusDownloadBtn = View.GONE;
        int statusDownloadProgressIndicators = View.GONE;

        if (issue != null) {
            if (issue.isDownloaded()) {
                statusReadBtn = View.VISIBLE;
                statusDeleteBtn = View.VISIBLE;
            }
            if (!issue.isDownloaded()) {
                statusDownloadBtn = View.VISIBLE;
            }

            if (issue.isDownloading()) {
                statusDownloadProgressIndicators = View.VISIBLE;
                statusDownloadBtn = View.GONE;
                statusReadBtn = View.GONE;
                statusDeleteBtn = View.GONE;
            }
        }

        readButton.setVisibility(statusReadBtn);
        deleteButton.setVisibility(statusDeleteBtn);
        downloadButton.setVisibility(statusDownloadBtn);
        // The warning text shares the download button's visibility.
        downloadInfo.setVisibility(statusDownloadBtn);
        downloadCancelButton.setVisibility(statusDownloadProgressIndicators);
        downloadProgress.setVisibility(statusDownloadProgressIndicators);
    }

    /**
     * Reschedules itself every 150 ms until detachProgressHandler removes message 0, at the latest
     * in onDestroy. It keeps rescheduling even when it skips an update.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (issue != null && getActivity() != null) {
                // The value from getProgress is multiplied by the bar's maximum and truncated; for
                // example, 0.25 with a maximum of 100 sets 25.
                downloadProgress.setProgress((int) (downloadProgress.getMax() * IssueDownloader.getProgress(getActivity(), issue)));
            }

            sendEmptyMessageDelayed(0, 150);
        }
    };

    public void attachProgressHandler() {
        // Removing pending messages first keeps a single message-0 chain running; two chains would
        // double the update rate.
        detachProgressHandler();
        // The first update runs at once, and each later one follows 150 ms after the previous.
        progressHandler.sendEmptyMessage(0);
    }

    public void detachProgressHandler() {
        progressHandler.removeMessages(0);
    }

    @Override
    public void onClick(View v) {
        if (v == readButton) {
            Log.d("Issue", "Read");
            // Reopens the issue at the last page the reader reached.
            PdfActivity.openIssue(getActivity(), issue, issue.getLastReadPage());

            Bundle bundle = new Bundle();
            bundle.putInt("id", issue.getId());
            bundle.putString("title", issue.getTitle());
            ((MainActivity) getActivity()).mFirebaseAnalytics.logEvent("issue_view", bundle);
        }
        else if (v == deleteButton) {
            Log.d("Issue", "Delete");
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_deleteissue_title)
                    .setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The downloaded mark is cleared first, and the PDF is deleted only
                            // after the background update completes.
                            issue.setDownloaded(null);
                            issue.updateInBackground(new CompletionHandler<Issue>() {
                                @Override
                                public void handle(Issue issue) {
                                    issue.deletePdf();
                                }
                            });

                            // Redraws the buttons at once from the in-memory change, without
                            // waiting for the background update.
                            setupButtons();

                            Context context = MagApplication.getContext();
                            // Announces the deleted issue's id under the package-prefixed
                            // ISSUE_DELETED action.
                            Intent intent = new Intent(context.getPackageName() + ".ISSUE_DELETED");
                            intent.putExtra("ID", issue.getId());
                            context.sendBroadcast(intent);
                        }
                    })
                    .setNegativeButton(R.string.dialog_button_no, null)
                    .create()
                    .show();
        }
        else if (v == downloadButton) {
            Log.d("Issue", "Download");
            // Polling starts before the connection check, so it is already running while the
            // mobile-data warning is open.
            attachProgressHandler();
            if (CommonUtils.isActiveMobileConnection(getActivity())) {
                // On a mobile connection the download needs confirmation, and setCancelable(false)
                // lets only the yes or no button close the dialog.
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(R.string.dialog_title_warning)
                        .setMessage(R.string.dialog_wifi)
                        .setNegativeButton(R.string.dialog_button_no, null)
                        .setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                performDownload();
                            }
                        })
                        .create()
                        .show();
            }
            else {
                performDownload();
            }
        }
        else if (v == downloadCancelButton) {
            Log.d("Issue", "Cancel Download");
            IssueDownloader.cancelDownload(getActivity(), issue);
            detachProgressHandler();
            // Redraws the buttons from whatever isDownloading reports after the cancel.
            setupButtons();
        }
    }

    private void performDownload() {
        IssueDownloader.startDownload(getActivity(), issue, false);
        // Redraws the buttons right after the download is requested, so the progress controls show
        // if the issue now reports downloading.
        setupButtons();
    }

}
