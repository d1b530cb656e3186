package com.ixlazo;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device URL the page navigates to: device://NAMESPACE/METHOD/URL-ENCODED-JSON.
 */
public class DeviceUrl {
    private static final String TAG = DeviceUrl.class.getName();

    private static final String URL_PREFIX = "device://";

    private final String mUrl;
    /**
     * Stays empty unless the URL has the prefix and a slash after the namespace. The namespace
     * itself is not kept.
     */
    private String mMethod = "";
    private String mParams = "";

    public DeviceUrl(String url) {
        mUrl = url;

        if (url.startsWith(URL_PREFIX)) {
            int methodStart = url.indexOf('/', URL_PREFIX.length());
            if (methodStart >= 0) {
                int methodEnd = url.indexOf('/', methodStart + 1);
                if (methodEnd < 0) {
                    mMethod = url.substring(methodStart + 1);
                } else {
                    mMethod = url.substring(methodStart + 1, methodEnd);
                    mParams = url.substring(methodEnd + 1);
                }
            }
        }
    }

    public String getUrl() {
        return mUrl;
    }

    public String getMethod() {
        return mMethod;
    }

    public JSONObject getParamsJson() {
        try {
            // Form decoding also turns + into a space. An empty mParams, a stray %
            // (IllegalArgumentException) and text that is not a JSON object all end in the catch.
            return new JSONObject(URLDecoder.decode(mParams, "UTF-8"));
        } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
            Log.d(TAG, "No JSON parameters in " + mUrl);
            return new JSONObject();
        }
    }

    /**
     * Builds javascript:function(a1,a2,...) with each argument as a JavaScript literal.
     */
    public static String callbackUrl(String function, Object... args) {
        StringBuilder url = new StringBuilder("javascript:").append(function).append('(');

        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (i > 0) {
                url.append(',');
            }

            // Null, booleans, numbers and JSON values print as valid JavaScript through toString,
            // and a null argument prints as null. Everything else becomes a quoted, escaped
            // string, so callbackUrl("st", "STATE_IDLE") gives javascript:st("STATE_IDLE").
            if (arg == null || arg instanceof Boolean || arg instanceof Number
                    || arg instanceof JSONObject || arg instanceof JSONArray) {
                url.append(arg);
            } else {
                url.append(JSONObject.quote(String.valueOf(arg)));
            }
        }

        return url.append(')').toString();
    }
}
