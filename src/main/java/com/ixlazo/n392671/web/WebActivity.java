/*
 * The child browser reads its setup from the starting intent's extras: "url" to load,
 * "showNavigation" for the bar, "navigationBarBackground" as a color string, and "backButton" as
 * the label. The back button finishes the activity. The page runs with JavaScript enabled, and
 * mailto: and tel: links are handed off by HtmlWebViewClient.
 */
package com.ixlazo.n392671.web;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.ixlazo.n392671.R;

/**
 * The child browser: shows a URL with an optional navigation bar whose back button closes it.
 */
public class WebActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);

        // getExtras returns null for an intent without extras, so the starter must always add at
        // least "url".
        Bundle extras = getIntent().getExtras();

        View navigationBar = findViewById(R.id.navigation_bar);
        // A missing flag reads as false, so the bar stays hidden unless asked for.
        navigationBar.setVisibility(extras.getBoolean("showNavigation") ? View.VISIBLE : View.GONE);

        String background = extras.getString("navigationBarBackground");
        if (!TextUtils.isEmpty(background)) {
            // parseColor takes forms like "#336699". An unparsable value throws
            // IllegalArgumentException here.
            navigationBar.setBackgroundColor(Color.parseColor(background));
        }

        Button backButton = (Button) findViewById(R.id.back_button);
        String backLabel = extras.getString("backButton");
        if (!TextUtils.isEmpty(backLabel)) {
            backButton.setText(backLabel);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = (WebView) findViewById(R.id.web_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new HtmlWebViewClient());
        webView.loadUrl(extras.getString("url"));
    }
}
