/*
 * Application object that loads the push library's default configuration into the public options
 * field at start. It sets a user id as the push alias through the shared PushManager.
 */
package com.ixlazo.n392671;

import android.app.Application;
import android.util.Log;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.push.PushManager;

public class IxlazoApp extends Application {
    private static final String TAG = IxlazoApp.class.getName();

    public AirshipConfigOptions options;

    @Override
    public void onCreate() {
        super.onCreate();
        options = AirshipConfigOptions.loadDefaultOptions(this);
    }

    public void setCurrentUserId(String userId) {
        Log.d(TAG, "push alias " + userId);
        PushManager.shared().setAlias(userId);
    }
}
