/*
 * Checks what the application's start leaves behind: MagApplication as the application class,
 * MainActivity as launcher, the issuetmp and issuepdf folders, the "issues" notification channel
 * and a Picasso instance. It then runs onCreate a second time to show that the start-up sweep
 * deletes a PDF in issuetmp that no DownloadManager request targets, while keeping one that a
 * queued request does.
 */
package com.garmerio.ukipmedia;

import static org.junit.Assert.*;

import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The application's start. */
public class AppStartTest extends AppTestBase {
    @Test
    public void startPreparesFoldersChannelPicassoAndRemovesStrayPdfs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MagApplication);
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        File downloads = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        assertTrue(new File(downloads, "issuetmp").isDirectory());
        assertTrue(new File(downloads, "issuepdf").isDirectory());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("issues"));
        assertNotNull(MagApplication.getPicasso());

        // stray.pdf has no download behind it; written.pdf is made the destination of the request
        // enqueued just below.
        File stray = new File(downloads, "issuetmp/stray.pdf");
        File written = new File(downloads, "issuetmp/written.pdf");
        // createNewFile returns false if the file already exists, so both files must be new for
        // the sweep's effect to show.
        assertTrue(stray.createNewFile() && written.createNewFile());
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(new DownloadManager.Request(Uri.parse(server.address() + "/files/issue.pdf"))
                .setDestinationInExternalFilesDir(app, Environment.DIRECTORY_DOWNLOADS, "issuetmp/written.pdf"));

        ((MagApplication) app).onCreate();
        // Checked only after the second onCreate, since the first start ran before these files
        // existed.
        assertFalse(stray.exists());
        assertTrue(written.exists());
    }
}
