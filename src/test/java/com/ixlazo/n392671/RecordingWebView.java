/*
 * Installed for Launcher through @Config. loaded is static, and Launcher.report prints and clears
 * it after every step.
 */
package com.ixlazo.n392671;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shadow of WebView that records every URL loaded (Robolectric keeps only the last) and, as a
 * device does, keeps each page but not the page's javascript: calls in its history.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public static final List<String> loaded = new ArrayList<String>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loaded.add(url);
        // javascript: URLs are recorded but neither loaded nor added to history, so getUrl and
        // back still see the last real page.
        if (!url.startsWith("javascript:")) {
            super.loadUrl(url);
            pushEntryToHistory(url);
        }
    }
}
