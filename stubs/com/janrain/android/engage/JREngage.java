// Stand-in for the JanRain Engage SDK, which no registry serves: no sign-in service, the dialog never completes.
package com.janrain.android.engage;

import android.content.Context;
import android.util.Log;

public class JREngage {

    private static final String TAG = JREngage.class.getName();

    private final String appId;
    private final JREngageDelegate delegate;
    private boolean alwaysForceReauthentication;

    private JREngage(String appId, JREngageDelegate delegate) {
        this.appId = appId;
        this.delegate = delegate;
    }

    public static JREngage initInstance(Context context, String appId, String tokenUrl,
            JREngageDelegate delegate) {
        Log.d(TAG, "initInstance: " + appId + ", tokenUrl " + tokenUrl);
        return new JREngage(appId, delegate);
    }

    public void setAlwaysForceReauthentication(boolean force) {
        alwaysForceReauthentication = force;
    }

    public void showAuthenticationDialog() {
        showAuthenticationDialog(null);
    }

    /**
     * Shows no dialog and at once reports jrAuthenticationDidNotComplete, unlike JanRain Engage,
     * which opens its provider sign-in dialog.
     */
    public void showAuthenticationDialog(String provider) {
        Log.d(TAG, "showAuthenticationDialog: " + appId + ", provider " + provider
                + ", force " + alwaysForceReauthentication + ", no sign-in service here");
        if (delegate != null) {
            delegate.jrAuthenticationDidNotComplete();
        }
    }
}
