/*
 * Follows the news link from the main screen into WebActivity, then calls its WebViewClient and
 * WebChromeClient by hand. mailto links become a chooser wrapping an email intent, and tel links
 * start a dial. Web links load in the same view without starting anything. The progress bar shows
 * during a load and hides at the end, and the page title becomes the activity title. An SSL error
 * is cancelled without asking the user.
 */
package com.garmerio.ukipmedia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

/** Links open the in-app browser. */
public class WebActivityTest extends AppTestBase {

    /** Records what the client decided about an SSL error. */
    private static class Handler extends SslErrorHandler {
        /**
         * Stays null unless proceed or cancel runs, so a null result means the client called
         * neither.
         */
        String outcome;

        @Override
        public void proceed() {
            outcome = "proceed";
        }

        @Override
        public void cancel() {
            outcome = "cancel";
        }
    }

    /**
     * Reports an untrusted certificate for url to the client and returns which handler method it
     * chose.
     */
    private static String sslError(WebView view, WebViewClient client, String url) {
        Handler handler = new Handler();
        SslCertificate certificate = new SslCertificate("host", "issuer", new Date(), new Date());
        client.onReceivedSslError(view, handler, new SslError(SslError.SSL_UNTRUSTED, certificate, url));
        return handler.outcome;
    }

    @Test
    public void linksOpenTheBrowserWhichHandlesMailPhoneAndPages() {
        MainActivity main = launch().get();
        main.findViewById(R.id.latestNewsButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://www.example.com/news", intent.getStringExtra("url"));
        // A bare "abc" starts no activity.
        main.openUrl("abc");
        assertNull(shadowOf(main).getNextStartedActivity());

        // The captured intent is reused, so the browser gets the same url extra.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webView);
        assertEquals("https://www.example.com/news", shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();

        // True means the client handled the link itself rather than letting the view load it.
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:editor@example.com"));
        Intent chooser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("editor@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        assertTrue(client.shouldOverrideUrlLoading(view, "tel:0123456789"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(web).getNextStartedActivity().getAction());

        // A web link is loaded into the same view and starts no activity.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.example.com/story"));
        assertEquals("https://www.example.com/story", shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(web).getNextStartedActivity());

        // Progress of 40 during a load shows the bar. Finishing sets it to GONE and copies the
        // page title to the activity.
        client.onPageStarted(view, "https://www.example.com/story", null);
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(40, web.getProgressBar().getProgress());
        assertEquals(View.VISIBLE, web.getProgressBar().getVisibility());
        client.onPageFinished(view, "https://www.example.com/story");
        assertEquals(View.GONE, web.getProgressBar().getVisibility());
        assertEquals(view.getTitle(), web.getTitle().toString());
    }

    @Test
    public void sslErrorsAlwaysCancel() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", "https://other.example.com/")).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webView);
        assertEquals("cancel", sslError(view, shadowOf(view).getWebViewClient(), "https://other.example.com/"));
        // No alert dialog is raised to let the user override the error.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
