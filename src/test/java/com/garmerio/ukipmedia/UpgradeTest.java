/*
 * Recreates what an older install leaves behind, then checks the first launch's migration. The old
 * install leaves the feed JSON and LAST_PAGE in default shared preferences, plus a PDF cached
 * under a name made from its URL. After launch, issue 101 is marked downloaded and its file moved
 * to pdfFile(101). Issue 102 stays not downloaded, the old keys are removed and FIRST_LOADED_DB is
 * set. Reading the issue then opens the moved file.
 */
package com.garmerio.ukipmedia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

/** The first launch after the old version moves its cached feed and PDFs over. */
public class UpgradeTest extends AppTestBase {
    @Test
    public void firstLaunchLoadsTheOldFeedAndMovesCachedPdfs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The {server} placeholder is replaced so the feed's links point at the running server.
        String oldFeed = Files.readString(new File(data, "magazine-14.json").toPath()).replace("{server}", server.address());
        prefs.edit().putString("JSON", oldFeed).putString("LAST_PAGE", "3").commit();
        String payload = server.address() + "/files/issue.pdf?id=101";
        // The cached name is the URL, URL-encoded as UTF-8, with each % turned into _. For
        // example, "://" becomes "%3A%2F%2F", then "_3A_2F_2F".
        File cached = new File(IssueDownloader.getExternalFilesDir(app) + "/pdf/"
                + URLEncoder.encode(payload, "utf-8").replaceAll("%", "_"));
        assertTrue(cached.getParentFile().mkdirs());
        Files.copy(new File(data, "files/issue.pdf").toPath(), cached.toPath());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitFeed(activity);
        // Waits for both the download flag and the spinner closing, so the migration has finished.
        await(() -> issue(101).isDownloaded() && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(pdfFile(101).exists());
        assertFalse(cached.exists());
        assertFalse(issue(102).isDownloaded());
        assertNull(prefs.getString("JSON", null));
        assertFalse(prefs.contains("LAST_PAGE"));
        assertTrue(prefs.getBoolean("FIRST_LOADED_DB", false));
        // Only one dialog was shown during the upgrade.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // The list may already open on the library, so it switches only when the heading shows
        // otherwise.
        if (!activity.getString(R.string.library_title).equals(((TextView) activity.findViewById(R.id.titleView)).getText().toString())) {
            activity.findViewById(R.id.buttonSwitchLibrary).performClick();
        }
        await(() -> list(activity).getAdapter().getItemCount() == 1);
        tapCard(activity, 0);
        detailView(activity, R.id.readButton).performClick();
        // Reading opens a file URI of the moved PDF.
        assertEquals("file://" + pdfFile(101), shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
