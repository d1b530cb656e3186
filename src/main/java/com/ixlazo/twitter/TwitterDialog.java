/*
 * Dialog that shows an OAuth authorize page and watches the WebView's navigations. A redirect
 * carrying both oauth_token and oauth_verifier ends it with onComplete and those two values. A
 * redirect with a denied parameter ends it with onCancel, and a page load error ends it with
 * onError. Backing out of the dialog also reports onCancel. dismiss does not fire the cancel
 * listener, so each of these paths reports only its own result.
 */
package com.ixlazo.twitter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Dialog showing the OAuth authorize page of a network host; the redirect carrying
 * oauth_token and oauth_verifier completes it.
 */
public class TwitterDialog extends Dialog {
    private static final String TAG = TwitterDialog.class.getName();

    public static final String PARAM_OAUTH_TOKEN = "oauth_token";
    public static final String PARAM_OAUTH_VERIFIER = "oauth_verifier";
    public static final String PARAM_DENIED = "denied";

    private final String mAuthorizeUrl;
    private final DialogListener mListener;

    public interface DialogListener {
        void onError();

        void onComplete(Bundle values);

        void onCancel();
    }

    public static TwitterDialog createForNetworkHost(String networkHost, Context context, DialogListener listener) {
        return new TwitterDialog(context, "https://" + networkHost + "/oauth/authorize", listener);
    }

    private TwitterDialog(Context context, String authorizeUrl, DialogListener listener) {
        super(context);
        mAuthorizeUrl = authorizeUrl;
        mListener = listener;

        // The back key or a touch outside cancels the dialog, and this turns that into the
        // listener's onCancel.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mListener.onCancel();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, so the title is removed before the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new OAuthWebViewClient());
        setContentView(webView);

        webView.loadUrl(mAuthorizeUrl);
    }

    private class OAuthWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // getQueryParameter throws on opaque URIs such as mailto:, hence this check.
            if (uri.isHierarchical()) {
                String token = uri.getQueryParameter(PARAM_OAUTH_TOKEN);
                String verifier = uri.getQueryParameter(PARAM_OAUTH_VERIFIER);

                if (token != null && verifier != null) {
                    Bundle values = new Bundle();
                    values.putString(PARAM_OAUTH_TOKEN, token);
                    values.putString(PARAM_OAUTH_VERIFIER, verifier);
                    dismiss();
                    mListener.onComplete(values);
                    return true;
                } else if (uri.getQueryParameter(PARAM_DENIED) != null) {
                    dismiss();
                    mListener.onCancel();
                    return true;
                }
            }
            // Any other URL, including the authorize page's own links, loads inside the dialog.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e(TAG, "Page error " + errorCode + ": " + description);
            dismiss();
            // Any load error closes the dialog instead of leaving a broken page on screen.
            mListener.onError();
        }
    }
}
