/*
 * Mirrors a WebView's loading progress onto the owning WebActivity's progress bar, showing the bar
 * while a page loads and hiding it once progress reaches 100.
 */
package com.garmerio.ukipmedia;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class InappWebChromeClient extends WebChromeClient {
    private WebActivity activity = null;

    public InappWebChromeClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        activity.getProgressBar().setProgress(newProgress);
        // Progress runs from 0 to 100 and only 100 hides the bar, so a partial value such as 60
        // keeps it shown.
        if (newProgress == 100) {
            activity.getProgressBar().setVisibility(View.GONE);
        } else {
            activity.getProgressBar().setVisibility(View.VISIBLE);
        }
    }
}
