/*
 * A progress dialog with no title that cannot be cancelled and that page script can show and hide.
 * Both methods carry @JavascriptInterface, and each one posts the matching base Dialog call to the
 * main thread instead of running it on the caller's thread.
 */
package com.ixlazo.javascript;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.webkit.JavascriptInterface;

import com.ixlazo.n392671.R;

public class ActivityIndicator extends Dialog {

    public static final String JS_INTERFACE_NAME = "seActivityIndicator";

    // Script calls come on the bridge's thread; the dialog is shown and hidden on the main one.
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Order matters here: requestWindowFeature has to run before setContentView, or Android
     * throws.
     */
    public ActivityIndicator(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(R.drawable.progress_bar_bg);
        this.setContentView(R.layout.progress);
        // Back presses and outside taps cannot dismiss the dialog, so it stays up until script
        // calls hide().
        this.setCancelable(false);
    }

    @JavascriptInterface
    public void hide() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The qualified super call reaches Dialog.hide, while a plain hide() here would
                // resolve to this override and post again without end.
                ActivityIndicator.super.hide();
            }
        });
    }

    @JavascriptInterface
    public void show() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Uses super for the same reason as hide(): to reach Dialog.show and not this
                // override.
                ActivityIndicator.super.show();
            }
        });
    }
}
