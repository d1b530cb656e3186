// Stand-in for the Facebook Android SDK, which no registry serves: no sign-in service, authorize is cancelled.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Facebook {

    private static final String TAG = Facebook.class.getName();

    public static final int FORCE_DIALOG_AUTH = -1;

    public static interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private String appId;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String logout(Context context) {
        Log.d(TAG, "logout: " + appId);
        return null;
    }

    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        Log.d(TAG, "authorize: " + appId + ", no sign-in service here");
        listener.onCancel();
    }

    /**
     * Always null here, whereas the SDK returns the token saved by a completed sign-in.
     */
    public String getAccessToken() {
        return null;
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "authorizeCallback: " + requestCode + ", " + resultCode);
    }
}
