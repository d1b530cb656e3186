/*
 * WebView client that sends mailto: and tel: links to an ACTION_VIEW activity and lets the WebView
 * load every other URL itself.
 */
package com.ixlazo.n392671.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands the links a WebView cannot load (mailto:, tel:) to the system.
 */
public class HtmlWebViewClient extends WebViewClient {
    private static final String TAG = HtmlWebViewClient.class.getName();

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("mailto:") || url.startsWith("tel:")) {
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Log.d(TAG, "No application for " + url);
            }
            // The link is consumed even when no app can take it, so the WebView never tries to
            // load it.
            return true;
        }

        return false;
    }
}
