/*
 * Routes link clicks and page lifecycle events from a WebView to its WebActivity. Mailto and tel
 * links leave the page for an email chooser or the dialer, while web links stay in the same
 * WebView and other schemes get the default handling. Page start, finish and error callbacks drive
 * the activity's progress bar, title and options menu, alongside the progress updates that
 * InappWebChromeClient sends. Pages with certificate errors are never loaded.
 */
package com.garmerio.ukipmedia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class InappWebViewClient extends WebViewClient {
    private WebActivity activity = null;

    public InappWebViewClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning true for each handled scheme tells the WebView not to load the URL itself.
        if (url.startsWith("mailto:")) {
            // Everything after the mailto: prefix becomes the single EXTRA_EMAIL recipient.
            String recipient = url.replaceFirst("mailto:", "");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
            activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.webview_send_email)));
            return true;
        } else if (url.startsWith("tel:")) {
            // ACTION_DIAL shows the number in the dialer without placing the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            activity.startActivity(intent);
            return true;
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            // Loading the URL here keeps http and https navigation inside this WebView instead of
            // handing it to another app.
            webView.loadUrl(url);
            return true;
        }

        return super.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        Log.e("SSL", view.getUrl() + " : " + error.getUrl() + " - " + error.toString());
        // An invalid certificate is never accepted, on the publisher's hosts or any other.
        handler.cancel();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Each new page restarts the bar at 0 and shows it; InappWebChromeClient then advances it.
        ProgressBar progressBar = activity.getProgressBar();
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);

        // The activity rebuilds its options menu at both the start and the end of each load.
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A missing or empty page title leaves the activity's current title in place.
        if (view.getTitle() != null && view.getTitle().length() > 0) {
            activity.setTitle(view.getTitle());
        }
        activity.getProgressBar().setVisibility(View.GONE);
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Hides the bar so that a failed load does not leave it showing.
        activity.getProgressBar().setVisibility(View.GONE);
    }
}
