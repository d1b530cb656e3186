package com.ixlazo;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.ixlazo.fragment.AudioPlayerFragment;
import com.ixlazo.n392671.HomeActivity;
import com.ixlazo.n392671.service.AudioPlayerService;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAudioPlayerHandler {
    private static final String TAG = DeviceAudioPlayerHandler.class.getName();

    public static final String URL_PREFIX = "device://streamer/";

    public static final String METHOD_GET_STREAM_STATE = "getStreamState";
    public static final String METHOD_REGISTER_STREAM_STATE_CALLBACK = "registerStreamStateCallback";
    public static final String METHOD_UNREGISTER_STREAM_STATE_CALLBACK = "unregisterStreamStateCallback";
    public static final String METHOD_SET_STREAM_URL = "setStreamUrl";
    public static final String METHOD_PLAY = "play";
    public static final String METHOD_STOP = "stop";

    public static final String PARAM_SUCCESS_METHOD_NAME = "success";
    public static final String PARAM_ERROR_METHOD_NAME = "error";
    public static final String PARAM_CALLBACK_METHOD_NAME = "callback";
    public static final String PARAM_STREAM_URL = "url";

    public static final String STATE_UNKNOWN = "STATE_UNKNOWN";

    // player state codes mapped to the names passed to javascript
    private static final SparseArray<String> stateNames = new SparseArray<String>();
    static {
        stateNames.put(AudioPlayerService.STATE_IDLE, "STATE_IDLE");
        // Preparing is reported under the same name as idle, so javascript never sees a separate
        // preparing state.
        stateNames.put(AudioPlayerService.STATE_PREPARING, "STATE_IDLE");
        stateNames.put(AudioPlayerService.STATE_PLAYING, "STATE_PLAYING");
        stateNames.put(AudioPlayerService.STATE_STOPPED, "STATE_STOPPED");
        stateNames.put(AudioPlayerService.STATE_ERROR, "STATE_ERROR");
    }

    public static boolean canHandle(String url) {
        // A null url throws NullPointerException rather than returning false.
        return url.startsWith(URL_PREFIX);
    }

    public void handle(DeviceUrl url) {
        JSONObject params = url.getParamsJson();
        // optString gives an empty name instead of throwing when the key is missing, so an absent
        // callback never aborts the call by itself.
        final String jsSuccessCallback = params.optString(PARAM_SUCCESS_METHOD_NAME);
        final String jsErrorCallback = params.optString(PARAM_ERROR_METHOD_NAME);

        try {
            // The fragment is looked up again on every call, so each command acts on whichever
            // fragment holds the tag at that moment.
            AudioPlayerFragment apFragment = (AudioPlayerFragment)
                HomeActivity.mApp.getSupportFragmentManager()
                    .findFragmentByTag(AudioPlayerFragment.TAG);

            String method = url.getMethod();

            if (METHOD_GET_STREAM_STATE.equals(method)) {

                // Without a url parameter, the state of the fragment's current stream is asked
                // for.
                String streamUrl = params.optString(PARAM_STREAM_URL,
                    apFragment.getStreamUrl());

                int state = apFragment.getStreamState(streamUrl);
                // Any state code not in stateNames is reported as STATE_UNKNOWN.
                String stateName = stateNames.get(state, STATE_UNKNOWN);

                HomeActivity.mApp.goUrl(DeviceUrl.callbackUrl(jsSuccessCallback, stateName));

            } else if (METHOD_REGISTER_STREAM_STATE_CALLBACK.equals(method)) {

                // getString throws when the callback name is missing, which jumps to the catch and
                // fires the error callback instead of registering anything.
                final String jsCallback = params.getString(PARAM_CALLBACK_METHOD_NAME);

                // The anonymous callback captures jsCallback, so every later state change loads
                // that name with the mapped state string.
                apFragment.setOnStateChangeCallback(
                    new AudioPlayerFragment.OnStateChangeCallback() {
                        @Override
                        public void onStateChanged(int state) {
                            String stateName = stateNames.get(state, STATE_UNKNOWN);
                            HomeActivity.mApp.goUrl(DeviceUrl.callbackUrl(jsCallback, stateName));
                        }
                    });

            } else if (METHOD_UNREGISTER_STREAM_STATE_CALLBACK.equals(method)) {

                // Unregistering loads no callback URL, even when a success name was given.
                apFragment.setOnStateChangeCallback(null);

            } else if (METHOD_SET_STREAM_URL.equals(method)) {

                // Unlike the state query, the url is required here; a missing one throws and is
                // reported through the error callback.
                String streamUrl = params.getString(PARAM_STREAM_URL);

                apFragment.setStreamUrl(streamUrl);

                HomeActivity.mApp.goUrl(DeviceUrl.callbackUrl(jsSuccessCallback));

            } else if (METHOD_PLAY.equals(method)) {

                boolean success = apFragment.startPlayback();

                // startPlayback's boolean result picks the callback, so a failed start is reported
                // without any exception.
                HomeActivity.mApp.goUrl(DeviceUrl.callbackUrl(success ? jsSuccessCallback : jsErrorCallback));

            } else if (METHOD_STOP.equals(method)) {

                apFragment.stopPlayback();
                HomeActivity.mApp.goUrl(DeviceUrl.callbackUrl(jsSuccessCallback));

            }
        }
        catch (JSONException ex) {
            Log.e(TAG, ex.getMessage(), ex);

            // The reply is skipped when no error callback name was supplied.
            if (!TextUtils.isEmpty(jsErrorCallback)) {
                HomeActivity.mApp.goUrl(DeviceUrl.callbackUrl(jsErrorCallback));
            }
        }
    }
}
