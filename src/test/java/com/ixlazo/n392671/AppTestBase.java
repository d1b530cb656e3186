/*
 * Shared Robolectric setup. Each test clears the recorded loads and background work, prepares the
 * host, runs HomeActivity through its full start, and settles pending work, so every test begins
 * on a freshly started page. navigate hands a URL to the activity's WebViewClient as if the page
 * followed a link, then settles again so any callbacks the app posts are recorded before
 * assertions.
 */
package com.ixlazo.n392671;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** Starts the real HomeActivity as the launcher does; the page's navigations go through its client. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public abstract class AppTestBase {
    protected ActivityController<HomeActivity> controller;
    protected HomeActivity activity;
    protected WebView webView;

    @Before
    public void startApp() {
        // The recorded list is static and shared by all tests, so it is emptied before each start.
        RecordingWebView.loaded.clear();
        Launcher.background.clear();
        Launcher.prepareHost();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        webView = (WebView) activity.findViewById(R.id.webview);
        Launcher.settle();
    }

    /** The page navigates to url; answers whether the app handled it. */
    protected boolean navigate(String url) {
        // Calls the client directly, as the WebView would for a followed link, so the test sees
        // exactly what the app's routing does.
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        Launcher.settle();
        return handled;
    }

    /** The javascript: callbacks the app sent to the page since the start. */
    protected List<String> callbacks() {
        return RecordingWebView.loaded;
    }
}
