/*
 * Drives the app against the served feed file magazine-14.json. The first launch stores the
 * magazines and issues and shows the primary magazine. A second launch after the file is edited
 * merges changed titles, new and dropped issues and stale PDFs. Images missing from the feed stay
 * null, and a server without the API version header gets image URLs chosen by screen density. A
 * last case pins down the timestamp parser.
 */
package com.garmerio.ukipmedia;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.garmerio.ukipmedia.models.Issue;
import com.garmerio.ukipmedia.models.Magazine;
import com.sun.net.httpserver.Headers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/** The first load and later refreshes of the feed, and the rules they rest on. */
public class FeedTest extends AppTestBase {

    /**
     * The copy lives in the temporary data folder, so edits made through setFeed before a launch
     * change what that launch loads, while stubs/data stays as it is.
     */
    private String feed() throws Exception {
        return Files.readString(new File(data, "magazine-14.json").toPath());
    }

    private void setFeed(String json) throws Exception {
        Files.writeString(new File(data, "magazine-14.json").toPath(), json);
    }

    @Test
    public void firstLoadStoresTheFeedAndShowsThePrimaryMagazine() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.downloading),
                ((TextView) spinner.findViewById(android.R.id.message)).getText().toString());
        awaitFeed(activity);
        assertFalse(spinner.isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("FIRST_LOADED_DB", false));

        // Headers of the first feed request. The scale is the display density with one decimal, so
        // a density of 2 would be sent as "2.0".
        Headers headers = server.feedRequests().get(0);
        assertEquals("2.0", headers.getFirst("M-API-VERSION"));
        assertEquals("android", headers.getFirst("M-DEVICE"));
        assertNotNull(headers.getFirst("M-DEVICE-OS"));
        assertEquals(String.format("%.1f", activity.getResources().getDisplayMetrics().density), headers.getFirst("M-DEVICE-SCALE"));

        Magazine primary = db(() -> dao().findPrimaryMagazine());
        assertEquals(14, primary.getId());
        assertEquals("https://www.example.com/news", primary.getLatestNewsLink());
        assertEquals(server.address() + "/files/advert.png", primary.getAdvertUrl());
        assertEquals("https://www.example.com/advert", primary.getAdvertLink());
        assertEquals(14, db(() -> dao().findMagazineById(15)).getParentId());
        // Only issues with a PDF named "standard" (in any case) are kept.
        assertEquals(server.address() + "/files/issue.pdf?id=102", issue(102).getPdfUrl());
        assertNull(issue(103));
        assertNull(issue(104));
        // Of the feed's issues only 101, 102 and 201 survive the standard-PDF filter, and 201
        // belongs to the child magazine.
        assertEquals(3, db(() -> dao().findAllIssues()).size());
        assertEquals(15, issue(201).getMagazineId());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.advertView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.advertDivider).getVisibility());
        assertEquals(3, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void refreshMergesUpdatesInsertsAndDeletes() throws Exception {
        launch();
        // Sets up the three merge outcomes. Issue 101 is marked downloaded with a pdfDate one
        // second past the epoch, older than the feed's, so the refresh must discard its PDF. Issue
        // 201 keeps the pdfDate stored at first load. Issue 102 is removed from the feed below.
        Issue newer = issue(101);   // the server's PDF is newer than this copy
        newer.setDownloaded(new Date());
        newer.setPdfDate(new Date(1000));
        Issue same = issue(201);    // the server's PDF is the one downloaded
        same.setDownloaded(new Date());
        Issue dropped = issue(102); // gone from the next feed
        dropped.setDownloaded(new Date());
        // The updates run on the single database thread, since Room only allows these calls off
        // the main thread.
        db(() -> { newer.update(); same.update(); dropped.update(); return null; });
        for (int id : new int[]{101, 102, 201}) {
            Files.copy(new File(data, "files/issue.pdf").toPath(), pdfFile(id).toPath());
        }
        JSONObject feed = new JSONObject(feed());
        JSONArray issues = feed.getJSONArray("issues");
        issues.getJSONObject(0).put("title", "June 2018 (revised)");
        // Removing index 1 drops 102. The entry that moves into index 1 is then renamed 105 with
        // one standard PDF, so the merge must insert a new row.
        issues.remove(1);
        issues.getJSONObject(1).put("id", 105).put("pdfs", new JSONArray().put(new JSONObject().put("name", "standard")
                .put("payload_url", "{server}/files/issue.pdf?id=105").put("updated_at", "2018-02-01 09:00:00 +0000")));
        setFeed(feed.toString());
        // Registered before the second launch so its MAGAZINE_DOWNLOADED broadcast is counted; the
        // await then requires exactly one.
        AtomicInteger loaded = broadcasts("MAGAZINE_DOWNLOADED");

        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> loaded.get() == 1 && issue(105) != null && issue(102) == null);
        assertFalse(pdfFile(102).exists());
        assertEquals("June 2018 (revised)", issue(101).getTitle());
        // Issue 101 fell back to not downloaded and its file was deleted, while 201, whose PDF had
        // not changed, keeps both its state and its file.
        assertFalse(issue(101).isDownloaded());
        assertFalse(pdfFile(101).exists());
        assertTrue(issue(201).isDownloaded());
        assertTrue(pdfFile(201).exists());
    }

    @Test
    public void imagesMissingFromTheFeedAreLeftOut() throws Exception {
        JSONObject feed = new JSONObject(feed());
        feed.remove("advert_url");
        feed.getJSONArray("issues").getJSONObject(0).remove("image_url");
        setFeed(feed.toString());
        MainActivity activity = launch().get();
        // Without advert_url the stored advert is null and the advert view is gone. Without
        // image_url the cover stays null, and tapping that card must still open the issue details.
        assertNull(db(() -> dao().findPrimaryMagazine()).getAdvertUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.advertView).getVisibility());
        assertNull(issue(101).getCoverUrl());
        tapCard(activity, 0);
    }

    @Test
    public void olderApiGetsStandardImagesByDensity() {
        // With the version header off, image addresses come from the density variants. The default
        // density gets the standard files, and xhdpi, in the next case, gets the retina ones.
        server.setApiVersionHeader(false);
        launch();
        assertEquals(server.address() + "/files/standard_logo.png", db(() -> dao().findPrimaryMagazine()).getLogoUrl());
        assertEquals(server.address() + "/files/standard_cover.png", issue(101).getCoverUrl());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void olderApiGetsRetinaImagesOnDenseScreens() {
        server.setApiVersionHeader(false);
        launch();
        assertEquals(server.address() + "/files/retina_advert.png", db(() -> dao().findPrimaryMagazine()).getAdvertUrl());
    }

    @Test
    public void timestampFromStringNeedsTheFullPatternWithZone() {
        // Only the full pattern with a numeric zone parses. The +0100 string gives 3,600,000 ms,
        // one hour, less than the +0000 one. A string without a zone, an unparsable, empty or null
        // string all give null rather than an exception.
        assertEquals(1525168800000L, MagazineDownloader.timestampFromString("2018-05-01 10:00:00 +0000").getTime());
        assertEquals(1525165200000L, MagazineDownloader.timestampFromString("2018-05-01 10:00:00 +0100").getTime());
        assertNull(MagazineDownloader.timestampFromString("2018-05-01 10:00:00"));
        assertNull(MagazineDownloader.timestampFromString("May 1st"));
        assertNull(MagazineDownloader.timestampFromString(""));
        assertNull(MagazineDownloader.timestampFromString(null));
    }
}
