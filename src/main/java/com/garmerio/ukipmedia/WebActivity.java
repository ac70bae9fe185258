/*
 * Opens the URL given as the "url" intent extra in a WebView whose client and chrome client are
 * both handed this activity. The public getter exposes the progress bar found in the layout.
 */
package com.garmerio.ukipmedia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * In-app browser for the magazine's links. Opens the "url" extra.
 */
public class WebActivity extends AppCompatActivity {

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // Looked up before the clients are attached and the page load starts, so the getter
        // already returns it once loading begins.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new InappWebViewClient(this));
        webView.setWebChromeClient(new InappWebChromeClient(this));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
