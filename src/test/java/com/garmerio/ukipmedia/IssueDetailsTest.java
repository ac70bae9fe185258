/*
 * Exercises the issue detail pane in MainActivity: the buttons each issue state shows, downloading
 * on wifi or after a mobile-data prompt, cancelling and failed downloads, page links in the blurb,
 * opening the viewer at a page, and deleting. Two helpers prepare state. downloadingOnWifi fakes
 * an active wifi network and starts a download of issue 101. downloadedIssueShown stores 101 as
 * downloaded with its PDF in place and opens it from the Library. Checks read issue rows through
 * db and drive the main looper by hand.
 */
package com.garmerio.ukipmedia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garmerio.ukipmedia.models.Issue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.util.Date;

/** The issue details, downloading, reading and deleting an issue. */
public class IssueDetailsTest extends AppTestBase {

    private static DownloadManager downloads() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private static int visibility(MainActivity activity, int id) {
        return detailView(activity, id).getVisibility();
    }

    /**
     * Idling the main looper after the click runs the work the click handler posted to the main
     * thread before the caller asserts.
     */
    private static void click(MainActivity activity, int id) {
        detailView(activity, id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps Download on issue 101 while on wifi. */
    private MainActivity downloadingOnWifi() {
        // A connected wifi network as the active one makes CommonUtils.isActiveWifiConnection
        // true. The download then starts without the mobile-data prompt, whose absence
        // downloadsAnIssue checks.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity activity = launch().get();
        tapCard(activity, 0);
        click(activity, R.id.downloadButton);
        // Waits until the stored row reports downloading, since that write does not land by the
        // time the click returns.
        await(() -> issue(101).isDownloading());
        return activity;
    }

    /** Stores issue 101 as downloaded, read up to page 5, and shows it from the Library. */
    private MainActivity downloadedIssueShown() throws Exception {
        MainActivity activity = launch().get();
        Issue issue = issue(101);
        // The downloaded date, page 5 and the PDF copied to its final path are what the Library,
        // the Read button and the viewer's page rely on in later checks.
        issue.setDownloaded(new Date());
        issue.setLastReadPage(5);
        db(() -> { issue.update(); return null; });
        Files.copy(new java.io.File(data, "files/issue.pdf").toPath(), pdfFile(101).toPath());
        activity.findViewById(R.id.buttonSwitchLibrary).performClick();
        // Only 101 is downloaded, so the Library must show exactly one card before it is tapped.
        await(() -> list(activity).getAdapter().getItemCount() == 1);
        tapCard(activity, 0);
        return activity;
    }

    @Test
    public void detailsShowTitleBlurbAndOpenPageLinks() throws Exception {
        MainActivity activity = downloadedIssueShown();
        assertEquals("June 2018", ((TextView) detailView(activity, R.id.titleView)).getText().toString());
        WebView blurb = (WebView) detailView(activity, R.id.descriptionView);
        assertTrue(shadowOf(blurb).getLastLoadDataWithBaseURL().data.contains("Read the feature on page 3"));

        assertTrue(shadowOf(blurb).getWebViewClient().shouldOverrideUrlLoading(blurb, "page://3"));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(3, viewer.getIntExtra(com.pspdfkit.ui.PdfActivity.EXTRA_PAGE, 0));
    }

    @Test
    public void setupButtonsFollowsTheIssueState() {
        MainActivity activity = launch().get();
        tapCard(activity, 0);
        IssueFragment fragment = (IssueFragment) detail(activity);
        Issue issue = issue(101);

        fragment.setIssue(issue);
        assertEquals(View.VISIBLE, visibility(activity, R.id.downloadButton));
        assertEquals(View.VISIBLE, visibility(activity, R.id.downloadWarning));
        assertEquals(View.GONE, visibility(activity, R.id.readButton));
        assertEquals(View.GONE, visibility(activity, R.id.downloadCancelButton));

        // A nonzero download id wins over a set downloaded date: Cancel and progress show, and
        // Read stays hidden.
        issue.setDownloadId(7);
        issue.setDownloaded(new Date());
        fragment.setIssue(issue);
        assertEquals(View.VISIBLE, visibility(activity, R.id.downloadCancelButton));
        assertEquals(View.VISIBLE, visibility(activity, R.id.downloadProgress));
        assertEquals(View.GONE, visibility(activity, R.id.downloadButton));
        assertEquals(View.GONE, visibility(activity, R.id.readButton));

        // With the id cleared, the downloaded date alone decides, giving Read and Delete.
        issue.setDownloadId(0);
        fragment.setIssue(issue);
        assertEquals(View.VISIBLE, visibility(activity, R.id.readButton));
        assertEquals(View.VISIBLE, visibility(activity, R.id.deleteButton));
        assertEquals(View.GONE, visibility(activity, R.id.downloadButton));
        assertEquals(View.GONE, visibility(activity, R.id.downloadProgress));
    }

    @Test
    public void downloadsAnIssue() throws Exception {
        MainActivity activity = downloadingOnWifi();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, shadowOf(downloads()).getRequestCount());
        long id = issue(101).getDownloadId();
        // The file goes first into the issuetmp folder under the issue's id. The checks after
        // completion show it moved into the PDF folder with no temporary copy left behind.
        assertTrue(shadowOf(shadowOf(downloads()).getRequest(id)).getDestination().getPath()
                .endsWith("/issuetmp/101.pdf"));
        assertEquals(View.VISIBLE, visibility(activity, R.id.downloadCancelButton));

        // completeDownload fetches the file and broadcasts ACTION_DOWNLOAD_COMPLETE as the
        // download service would. The app reacts on the looper, hence the await.
        completeDownload(id, true);
        await(() -> issue(101).isDownloaded() && visibility(activity, R.id.readButton) == View.VISIBLE);
        assertTrue(pdfFile(101).exists());
        assertFalse(new java.io.File(IssueDownloader.getPdfTempPath(), "101.pdf").exists());
        assertEquals(View.VISIBLE, visibility(activity, R.id.deleteButton));

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("June 2018", shadowOf(notification).getContentTitle().toString());
        // The notification's intent carries the issue id 101 under INTENT_ISSUE.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(101, tap.getIntExtra(MainActivity.INTENT_ISSUE, 0));

        // On completion the main list switches to the Library and a dialog offers to open the
        // issue by its title; accepting starts PdfActivity.
        assertEquals(activity.getString(R.string.library_title), ((TextView) activity.findViewById(R.id.titleView)).getText().toString());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertTrue(shadowOf(offer).getMessage().toString().contains("June 2018"));
        press(offer, DialogInterface.BUTTON_POSITIVE);
        assertEquals(PdfActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadOnMobileDataAsksFirstAndCanBeCancelled() throws Exception {
        // No wifi network is set here, unlike in downloadingOnWifi, so Download first asks about
        // mobile data.
        MainActivity activity = launch().get();
        tapCard(activity, 0);
        click(activity, R.id.downloadButton);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_wifi), shadowOf(confirm).getMessage().toString());
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        // Declining leaves no request queued; accepting below queues exactly one.
        assertEquals(0, shadowOf(downloads()).getRequestCount());

        click(activity, R.id.downloadButton);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, shadowOf(downloads()).getRequestCount());
        await(() -> issue(101).isDownloading());

        // Cancel removes the request from the DownloadManager and clears the downloading state,
        // which brings Download back.
        click(activity, R.id.downloadCancelButton);
        assertEquals(0, shadowOf(downloads()).getRequestCount());
        await(() -> !issue(101).isDownloading());
        assertEquals(View.VISIBLE, visibility(activity, R.id.downloadButton));
    }

    @Test
    public void failedDownloadBringsDownloadBackAndOtherIssuesAreIgnored() throws Exception {
        MainActivity activity = downloadingOnWifi();

        // A failure broadcast carrying another issue's id, 102, must leave 101's Cancel button in
        // place.
        Intent other = new Intent(activity.getPackageName() + ".ISSUE_DOWNLOAD_FAILED").putExtra("ID", 102);
        activity.sendBroadcast(other);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(activity, R.id.downloadCancelButton));

        // A failed completion restores Download, hides Cancel, clears the downloading state and
        // leaves no PDF at the final path.
        completeDownload(issue(101).getDownloadId(), false);
        await(() -> visibility(activity, R.id.downloadButton) == View.VISIBLE);
        assertEquals(View.GONE, visibility(activity, R.id.downloadCancelButton));
        assertFalse(issue(101).isDownloading());
        assertFalse(pdfFile(101).exists());
    }

    @Test
    public void leavingTheDetailsStopsProgressPolling() throws Exception {
        MainActivity activity = downloadingOnWifi();
        IssueFragment fragment = (IssueFragment) detail(activity);
        activity.findViewById(R.id.buttonHelp).performClick();
        await(() -> detail(activity) instanceof HelpFragment);
        // progressHandler is private, so reflection reads it. After switching to the help pane, no
        // message with what 0 may stay queued, meaning polling has stopped.
        java.lang.reflect.Field polling = IssueFragment.class.getDeclaredField("progressHandler");
        polling.setAccessible(true);
        assertFalse(((android.os.Handler) polling.get(fragment)).hasMessages(0));
    }

    @Test
    public void refreshingAnIssueWhoseRowIsGoneKeepsIt() {
        launch();
        Issue gone = issue(102);
        // The row is deleted first, so refresh finds nothing. The callback gets null, which ends
        // the await, and the object keeps its old title.
        db(() -> { dao().deleteAllIssues(java.util.List.of(gone)); return null; });
        Issue[] refreshed = {gone};
        gone.refresh(issue -> refreshed[0] = (Issue) issue);
        await(() -> refreshed[0] == null);
        assertEquals("April 2018", gone.getTitle());
    }

    @Test
    public void readOpensTheViewerAtTheLastReadPage() throws Exception {
        MainActivity activity = downloadedIssueShown();
        click(activity, R.id.readButton);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        // The viewer gets a file URI of the stored PDF. The PdfActivity built from that intent
        // shows the file name, the last read page 5 and the title.
        assertEquals("file://" + IssueDownloader.getPdfPath() + "/101.pdf", viewer.getDataString());

        PdfActivity pdf = Robolectric.buildActivity(PdfActivity.class, viewer).setup().get();
        android.view.ViewGroup content = (android.view.ViewGroup) pdf.findViewById(android.R.id.content);
        String text = ((TextView) content.getChildAt(0)).getText().toString();
        assertEquals("101.pdf\nPage 5\nJune 2018", text);

        // openFile with an explicit page passes it as EXTRA_PAGE, 2 here.
        PdfActivity.openFile(activity, "file://" + pdfFile(101), 2);
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra(com.pspdfkit.ui.PdfActivity.EXTRA_PAGE, 0));
    }

    @Test
    public void deleteAsksThenRemovesTheIssueFromTheLibrary() throws Exception {
        MainActivity activity = downloadedIssueShown();
        click(activity, R.id.deleteButton);
        // Declining the confirmation changes nothing. Confirming empties the Library, deletes the
        // PDF and brings the Download button back.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(issue(101).isDownloaded());

        click(activity, R.id.deleteButton);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        await(() -> list(activity).getAdapter().getItemCount() == 0 && !pdfFile(101).exists());
        assertFalse(issue(101).isDownloaded());
        assertEquals(View.VISIBLE, visibility(activity, R.id.downloadButton));
    }
}
