/*
 * Tests Issue's download flags and the date converters of AppDatabase as plain objects, with no
 * activity.
 */
package com.garmerio.ukipmedia;

import static org.junit.Assert.*;

import com.garmerio.ukipmedia.models.AppDatabase;
import com.garmerio.ukipmedia.models.Issue;

import org.junit.Test;

import java.util.Date;

/** The download state rules of Issue and the database's date converters. */
public class ModelTest {
    @Test
    public void downloadIdOverridesTheDownloadedDate() {
        Issue issue = new Issue();
        assertFalse(issue.isDownloaded());
        assertFalse(issue.isDownloading());
        issue.setDownloaded(new Date());
        assertTrue(issue.isDownloaded());
        // A download id makes the issue downloading, and hides the downloaded date. An id of -1
        // clears downloading.
        issue.setDownloadId(5);
        assertFalse(issue.isDownloaded());
        assertTrue(issue.isDownloading());
        issue.setDownloadId(-1);
        assertFalse(issue.isDownloading());
    }

    @Test
    public void convertersTreatNullAndZeroAlike() {
        // A null date is stored as 0, and 0 reads back as null, so null and epoch time 0 come back
        // the same.
        assertEquals(Long.valueOf(0), AppDatabase.Converters.dateToTimestamp(null));
        assertEquals(Long.valueOf(1234), AppDatabase.Converters.dateToTimestamp(new Date(1234)));
        assertEquals(new Date(1234), AppDatabase.Converters.fromTimestamp(1234L));
        assertNull(AppDatabase.Converters.fromTimestamp(0L));
        assertNull(AppDatabase.Converters.fromTimestamp(null));
    }
}
