/*
 * Downloads issue PDFs through the system DownloadManager and moves each finished file into place.
 * startDownload enqueues a request that writes to the issuetmp folder under the app's external
 * Downloads directory and stores the download id on the Issue. When the system later broadcasts
 * ACTION_DOWNLOAD_COMPLETE, onReceive finds the issue by that id, renames the file to
 * issuepdf/<issue id>.pdf, posts a notification, saves the issue and re-broadcasts the result
 * within the app. init must run first to create both folders, remove stray temp PDFs and register
 * the notification channel that the notification uses.
 */
package com.garmerio.ukipmedia;

import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.garmerio.ukipmedia.models.AppDatabase;
import com.garmerio.ukipmedia.models.Issue;

import java.io.File;
import java.util.Date;

public class IssueDownloader extends BroadcastReceiver {

    /**
     * Subfolder names under getExternalFilesDir: tmpDir receives downloads in progress, and pdfDir
     * holds finished issues.
     */
    public static final String tmpDir = "issuetmp";
    public static final String pdfDir = "issuepdf";

    /**
     * Created lazily in onReceive the first time a result is logged.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Prefers the app-specific external Downloads directory of the application context. If that is
     * null, for example when external storage is unavailable, it falls back to the given context's
     * internal files directory, and it returns an empty string when neither exists.
     */
    public static String getExternalFilesDir(Context context) {
        String path = "";
        File f = MagApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (f == null) {
            f = context.getFilesDir();
            if(f != null) {
                path = f.toString();
            }
        } else {
            path = f.toString();
        }
        return path;
    }

    /**
     * For example, with an external directory D this gives D/issuepdf, and the finished file for
     * issue 42 is D/issuepdf/42.pdf.
     */
    public static String getPdfPath() {
        return getExternalFilesDir(MagApplication.getContext()) + "/" + pdfDir;
    }

    public static String getPdfTempPath() {
        return getExternalFilesDir(MagApplication.getContext()) + "/" + tmpDir;
    }

    /**
     * The folders are created before cleanDownloadList runs because it lists the temp folder's
     * contents; mkdirs leaves folders that already exist untouched.
     */
    public static void init(Context ctx) {
        String dir = getExternalFilesDir(ctx);
        new File(dir + "/" + tmpDir).mkdirs();
        new File(dir + "/" + pdfDir).mkdirs();

        cleanDownloadList(ctx);
        createNotificationChannel(ctx);
    }

    private static void createNotificationChannel(final Context ctx) {

        // Notification channels exist only from Android O; on older versions the channel id given
        // to NotificationCompat.Builder has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = ctx.getString(R.string.notif_channel_issues_name);
            String description = ctx.getString(R.string.notif_channel_issues_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // The id "issues" must match the channel id used when the download notification is
            // built in onReceive.
            NotificationChannel channel = new NotificationChannel("issues", name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = ctx.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

    }

    /**
     * Compares each PDF in the temp folder with the local URIs of the DownloadManager's pending
     * and running downloads, and deletes every PDF that none of them targets. Files without a .pdf
     * ending are left alone.
     */
    public static void cleanDownloadList(Context ctx) {
        // Downloads are written to the temp folder, so stray PDFs are looked for there.
        File dir = new File(getExternalFilesDir(ctx) + "/" + tmpDir);
        File[] existingFiles = dir.listFiles();

        Cursor query;
        DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query qf = new DownloadManager.Query();
        // The status constants are bit flags, so OR-ing them selects downloads in either state.
        qf.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);
        query = downloadManager.query(qf);
        // Example: with 42.pdf and 43.pdf in the folder and only the download for 43.pdf still
        // running, 42.pdf is deleted. The cursor is rewound with moveToFirst for each file, so
        // every file is checked against every row.
        for (int i = 0; i < existingFiles.length; i++) {
            String path = existingFiles[i].getPath();
            if (path.toLowerCase().endsWith(".pdf")) {
                // Delete PDFs that no listed download is writing to
                boolean found = false;
                if (query.moveToFirst()) {
                    do {
                        int status = query.getInt(query.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_FAILED) {
                            Log.e("UKIPMedia", "Download manager - status failed");
                        }

                        // The first seven characters of the local URI are dropped before
                        // comparing, so it can match the plain path from getPath.
                        if (path.equals(query.getString(query.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).substring(7))) {
                            found = true;
                            break;
                        }

                    } while (query.moveToNext());
                }
                if (!found) {
                    new File(path).delete();
                }
            }
        }
        // The cursor is closed only after all files are checked, because each file's scan reuses
        // it.
        query.close();
    }


    /**
     * Only ACTION_DOWNLOAD_COMPLETE is acted on, and the status read below separates failed
     * downloads from successful ones.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("Mag", "Download onReceive: " + intent.getAction());
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            DownloadManager mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // A missing extra yields id 0, which is also the value this class stores on an issue
            // with no active download.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);


            DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
            // The status row is queried on the calling thread and read later in onPostExecute,
            // which also closes the cursor.
            final Cursor downloadCursor = mDownloadManager.query(query);

            Log.d("Mag Issue", "Process " + intent.getAction());

            // The issue lookup hits the database, so it runs in doInBackground. onPostExecute then
            // runs on the main thread with the result and treats null as no matching issue.
            new AsyncTask<Long, Void, Issue>() {
                @Override
                protected Issue doInBackground(Long... downloadId) {
                    Log.d("Mag Issue", "Download " + downloadId[0]);
                    return AppDatabase.get().dao().findIssueByDownloadId(downloadId[0]);
                }

                @Override
                protected void onPostExecute(Issue issue) {
                    Log.d("Mag Issue", "Found our issue: " + issue);
                    // When the download row is gone or no issue matches, the only action is
                    // closing the cursor. Both outcomes below clear the download id, so
                    // getProgress treats the issue as idle, and they reset downloaded until the
                    // file is confirmed.
                    if (downloadCursor.moveToFirst() && issue != null) {
                        issue.setDownloadId(0);
                        issue.setDownloaded(null);

                        Bundle bundle = new Bundle();
                        bundle.putInt("id", issue.getId());
                        bundle.putString("url", issue.getPdfUrl());

                        if (mFirebaseAnalytics == null) {
                            mFirebaseAnalytics = FirebaseAnalytics.getInstance(MagApplication.getContext());
                        }

                        int status = downloadCursor.getInt(downloadCursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // Any status other than successful counts as failure; only STATUS_FAILED
                        // has a reason code to log.
                        if (status != DownloadManager.STATUS_SUCCESSFUL) {
                            if (status == DownloadManager.STATUS_FAILED) {
                                int reason = downloadCursor.getInt(downloadCursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                                Log.e("Mag", "Download failed: " + reason);
                            }
                            // The failure broadcast is sent from the completion handler, once
                            // updateInBackground hands back the issue.
                            issue.updateInBackground(new CompletionHandler<Issue>() {
                                @Override
                                public void handle(Issue object) {
                                    broadcastCompletion(object, false);
                                }
                            });
                            mFirebaseAnalytics.logEvent("issue_download_failed", bundle);
                        } else {
                            // Local path of the downloaded temp file
                            String tempfile = downloadCursor.getString(downloadCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                            // The same seven-character trim as in cleanDownloadList turns the
                            // local URI into a file path. renameTo then moves the temp file into
                            // issuepdf under the issue id, for example issuetmp/42.pdf to
                            // issuepdf/42.pdf.
                            File from = new File(tempfile.substring(7));
                            File to = new File(getPdfPath() + "/" + issue.getId() + ".pdf");
                            from.renameTo(to);

                            Log.d("Mag Issue", "Downloaded successfully: " + tempfile);
                            Log.d("Mag Issue", "Downloaded successfully. New file exists: " + to.exists() + " vs Tmp file exists: " + from.exists());

                            // Tapping the notification brings MainActivity forward with
                            // INTENT_ISSUE set to the issue id. FLAG_UPDATE_CURRENT replaces the
                            // extras of an existing pending intent with request code 0.
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra(MainActivity.INTENT_ISSUE, issue.getId());

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "issues")
                                    .setSmallIcon(R.drawable.pspdf__ic_add)
                                    .setContentTitle(issue.getTitle())
                                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                                    .setAutoCancel(true)
                                    .setWhen(System.currentTimeMillis())
                                    .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

                            // Success is judged by whether the renamed file exists. Only then is
                            // downloaded set and downloadStarted cleared; otherwise the
                            // notification text and analytics event report failure.
                            if (to.exists()) {
                                Log.d("Mag Issue", "Issue updated");
                                issue.setDownloaded(new Date());
                                issue.setDownloadStarted(null);
                                builder.setContentText(context.getString(R.string.issue_downloaded_notif));
                                mFirebaseAnalytics.logEvent("issue_download_success", bundle);
                            } else {
                                builder.setContentText(context.getString(R.string.issue_downloaded_notif_failed));
                                mFirebaseAnalytics.logEvent("issue_download_failed", bundle);
                            }
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Every download notification uses id 0, so a new one replaces any
                            // earlier one still shown.
                            notificationManager.notify(0, builder.build());

                            issue.updateInBackground(new CompletionHandler<Issue>() {
                                @Override
                                public void handle(Issue object) {
                                    // A success only if the PDF reached issuepdf/ above.
                                    broadcastCompletion(object, object.isDownloaded());
                                }
                            });
                        }
                    }
                    downloadCursor.close();
                }
            }.execute(id);
        }
    }

    /**
     * The action is the package name plus a suffix, for example
     * com.ukipme.magapp.traffictechnologyinternational.ISSUE_DOWNLOADED in this build. Receivers
     * read the issue id from the "ID" extra.
     */
    private void broadcastCompletion(Issue issue, boolean success) {
        Context context = MagApplication.getContext();
        Intent intent = new Intent(context.getPackageName() + "." + (success ? "ISSUE_DOWNLOADED" : "ISSUE_DOWNLOAD_FAILED"));
        intent.putExtra("ID", issue.getId());
        context.sendBroadcast(intent);
    }

    /**
     * With wifiOnly set and no active Wi-Fi connection, this returns without enqueueing anything
     * or changing the issue.
     */
    public static void startDownload(Context context, Issue issue, boolean wifiOnly) {
        if (wifiOnly && !CommonUtils.isActiveWifiConnection(context)) {
            return;
        }

        Uri uri = Uri.parse(issue.getPdfUrl());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Writes into the issuetmp folder of the app's external Downloads directory as <issue
        // id>.pdf, for example issuetmp/42.pdf, which is where cleanDownloadList and onReceive
        // look for it.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, tmpDir + "/" + issue.getId() + ".pdf");
        request.setTitle(issue.getTitle());
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = manager.enqueue(request);

        // The stored id is how onReceive finds this issue again through findIssueByDownloadId, and
        // how getProgress and cancelDownload reach the download.
        issue.setDownloadId(downloadId);
        issue.setDownloadStarted(new Date());
        issue.updateInBackground();


        Log.d("Mag", "Downloading mag " + issue.getId() + " - " + issue.getPdfUrl() + " - " + downloadId);
    }

    /**
     * Drops the request from the DownloadManager, then clears the issue's download id and
     * downloaded state and saves the change.
     */
    public static void cancelDownload(Context context, Issue issue) {
        DownloadManager manager = (DownloadManager) context.getSystemService(
                Context.DOWNLOAD_SERVICE
        );
        manager.remove(issue.getDownloadId());
        issue.setDownloadId(0);
        issue.setDownloaded(null);
        issue.updateInBackground();
    }

    public static float getProgress(Context context, Issue issue) {
        // A download id of 0 means no download is in progress, which is reported as 100.
        if (issue.getDownloadId() == 0) {
            return 100;
        }

        DownloadManager manager = (DownloadManager) context.getSystemService(
                Context.DOWNLOAD_SERVICE
        );

        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(issue.getDownloadId());
        Cursor c = manager.query(q);
        // Otherwise the result is the downloaded fraction; for example, 5,000,000 of 20,000,000
        // bytes gives 0.25. A download id the manager no longer lists gives 0.
        if (c.moveToFirst()) {
            int bytes_downloaded = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int bytes_total = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

            c.close();
            return ((float) bytes_downloaded) / bytes_total;
        }

        c.close();
        return 0;

    }

}
