/*
 * Exercises MainActivity against the feed file magazine-14.json in the data directory, which the
 * tests delete, truncate or corrupt to force each failure path. The tests cover the dialogs a
 * failed fetch gives before and after a first load, opening an issue named in the launch intent,
 * and state kept across recreation. The Config line swaps FirebaseAnalytics.logEvent for a
 * recorder, so the last test can compare the exact sequence of events. server.feedRequests()
 * counts fetches, which shows when the app reused data instead of asking again.
 */
package com.garmerio.ukipmedia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Feed failures, opening an issue from an intent, recreation, analytics. */
@Config(shadows = MainActivityTest.ShadowFirebaseAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")
public class MainActivityTest extends AppTestBase {

    /** Records the events the app logs through Firebase Analytics. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowFirebaseAnalytics {
        /**
         * The list is static, so every FirebaseAnalytics instance appends to it. The test that
         * reads it clears it first.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        public void logEvent(String name, Bundle params) {
            // Each event is stored as its name and one parameter: the url if present, else the id.
            // For example, viewing issue 101 gives "issue_view 101".
            events.add(name + " " + params.get(params.containsKey("url") ? "url" : "id"));
        }
    }

    /**
     * Deleting or rewriting this file changes what the next feed request gets back.
     */
    private File feed() {
        return new File(data, "magazine-14.json");
    }

    /** Waits for a dialog with this message to show. */
    private static AlertDialog awaitDialog(int message) {
        // The wait passes only once the newest dialog is showing and its message equals the given
        // string. An earlier dialog, or one still showing another message, keeps it waiting.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().getContext().getString(message).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String button(AlertDialog dialog, int which) {
        return dialog.getButton(which).getText().toString();
    }

    @Test
    public void failuresBeforeTheFirstLoadOfferRetryOrQuit() throws Exception {
        // The feed is read before it is deleted, so the last retry can restore it.
        String json = Files.readString(feed().toPath());
        assertTrue(feed().delete());
        // With no feed ever loaded, the failure dialog offers Retry and Quit.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = awaitDialog(R.string.dialog_connection);
        assertEquals(activity.getString(R.string.dialog_title_sorry), ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Retry", button(dialog, DialogInterface.BUTTON_POSITIVE));
        assertEquals("Quit", button(dialog, DialogInterface.BUTTON_NEGATIVE));

        // This truncated JSON lets the retry reach the server but fail to parse, so the message
        // changes from the connection error to the download failure.
        Files.writeString(feed().toPath(), "{\"id\": 14, \"name\": ");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        dialog = awaitDialog(R.string.dialog_magazinedownload_failed);
        assertEquals("Quit", button(dialog, DialogInterface.BUTTON_NEGATIVE));

        Files.writeString(feed().toPath(), json);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        awaitFeed(activity);
        // Three fetches: the launch, then one for each Retry.
        assertEquals(3, server.feedRequests().size());
    }

    @Test
    public void failuresAfterALoadShowNothingButBadJson() throws Exception {
        launch();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // broadcasts counts the intents sent with this action, which is the only sign of a failure
        // that shows no dialog.
        AtomicInteger failures = broadcasts("MAGAZINE_DOWNLOAD_FAILED");
        assertTrue(feed().delete());
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> failures.get() == 1);
        // After a successful load, a missing feed adds no dialog.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // Unparseable JSON still shows a dialog after a load, but with OK instead of Quit.
        Files.writeString(feed().toPath(), "not json");
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = awaitDialog(R.string.dialog_magazinedownload_failed);
        assertEquals("Retry", button(dialog, DialogInterface.BUTTON_POSITIVE));
        assertEquals("OK", button(dialog, DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void issueIntentShowsThatIssueOrHelpAndIsUsedOnce() {
        launch();
        // The intent asks for issue 102, opened at page 4.
        Intent intent = new Intent().putExtra(MainActivity.INTENT_ISSUE, 102).putExtra(MainActivity.INTENT_ISSUE_PAGE, 4);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        await(() -> detail(activity) instanceof IssueFragment && detail(activity).getView() != null);
        await(() -> "April 2018".equals(((TextView) detailView(activity, R.id.titleView)).getText().toString()));
        // Both extras are removed once used, so the same intent cannot open the issue a second
        // time.
        assertFalse(activity.getIntent().hasExtra(MainActivity.INTENT_ISSUE));
        assertFalse(activity.getIntent().hasExtra(MainActivity.INTENT_ISSUE_PAGE));

        // An id that matches no issue (999) leaves help in the pane.
        MainActivity unknown = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(MainActivity.INTENT_ISSUE, 999)).setup().get();
        await(() -> detail(unknown) instanceof HelpFragment);
    }

    @Test
    public void recreationRestoresTheScreenWithoutFetchingAgain() {
        // Recreating after card 1 is selected must bring back the issue view, the list selection
        // and the supplement's news link.
        ActivityController<MainActivity> controller = launch();
        tapCard(controller.get(), 1);
        controller.recreate();
        MainActivity activity = controller.get();
        await(() -> detail(activity) instanceof IssueFragment && detail(activity).getView() != null
                && "Supplement 2018".equals(((TextView) detailView(activity, R.id.titleView)).getText().toString()));
        await(() -> ((IssueListAdapter) list(activity).getAdapter()).getSelectedIssueIndex() == 1);
        activity.findViewById(R.id.latestNewsButton).performClick();
        assertEquals("https://www.example.com/supplement-news", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        // Recreation made no second fetch.
        assertEquals(1, server.feedRequests().size());
    }

    @Test
    public void recreationBringsTheSpinnerBack() throws Exception {
        // Port 0 picks a free port. The socket listens but never answers, so the feed request
        // stays pending and the spinner stays up.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("magazine.api", "http://127.0.0.1:" + silent.getLocalPort() + "/api/magazines/");
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            android.app.Dialog spinner = ShadowDialog.getLatestDialog();
            assertTrue(spinner.isShowing());
            controller.recreate();
            // Recreation shows a new spinner dialog instead of keeping the old one.
            assertNotSame(spinner, ShadowDialog.getLatestDialog());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void analyticsEventsAreLogged() throws Exception {
        ShadowFirebaseAnalytics.events.clear();
        MainActivity activity = launch().get();
        activity.findViewById(R.id.advertView).performClick();
        activity.findViewById(R.id.latestNewsButton).performClick();
        tapCard(activity, 0);
        detailView(activity, R.id.readButton).performClick();

        // download outcomes, reported by IssueDownloader
        for (int id : new int[]{102, 201}) {
            com.garmerio.ukipmedia.models.Issue issue = issue(id);
            IssueDownloader.startDownload(activity, issue, false);
            await(() -> issue(id).isDownloading());
            completeDownload(issue.getDownloadId(), id == 102);
            await(() -> !issue(id).isDownloading());
        }
        // The download URL is the server address with the issue id appended.
        String pdf = server.address() + "/files/issue.pdf?id=";
        // Order matters: one event per action, in the order performed.
        assertEquals(List.of("advert_clicked https://www.example.com/advert", "latest_news https://www.example.com/news",
                "issue_view 101", "issue_download_success " + pdf + "102", "issue_download_failed " + pdf + "201"),
                ShadowFirebaseAnalytics.events);
    }
}
