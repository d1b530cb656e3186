package com.ixlazo;

import android.location.Location;

import com.ixlazo.n392671.HomeActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DeviceGeoHandler {
    private final String mPrefix = "device://geo/";

    public void handle(String data)
    {
        if(data.startsWith(mPrefix)) {
            int startInd = mPrefix.length();
            int endInd = data.indexOf('/',startInd+1);
            if (endInd >= 0) {
                String method = data.substring(startInd, endInd);
                if(method.equals("getPosition") ) {
                    handleGetPosition(data,endInd + 1);
                    return;
                }
            }
        }
    }

    /**
     * Returns null instead of throwing when the key is missing or cannot be read as a string, so
     * the caller can test a single null.
     */
    String getString(String name, JSONObject jobj) {
        String value = null;
        try {
            value = jobj.getString(name);
        } catch (JSONException e) {
            // do nothing, value is already set to null
        }
        return value;
    }

    private void handleGetPosition(String data, int paramsStart) {
        String value = null;
        try {
            value = URLDecoder.decode(data.substring(paramsStart), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return;
        }

        String completescript = null;

        final JSONTokener tokener = new JSONTokener(value);
        Object obj;
        try {
            // Only the first JSON object is used; any non-object values before it are passed over.
            while ((obj = tokener.nextValue()) != null) {
                if (obj.getClass() == JSONObject.class) {
                    JSONObject jobj = (JSONObject) obj;
                    completescript = getString("complete", jobj);
                    break;
                }
            } // while
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Without a callback name there is no reply at all, which also covers decoding or parse
        // failures.
        if(completescript != null) {

            Location loc = HomeActivity.mApp.getLocation();
            String s;

            if(loc == null) {
                s = DeviceUrl.callbackUrl(completescript, false);
            } else {
                s = DeviceUrl.callbackUrl(completescript, loc.getLatitude(), loc.getLongitude());
            }
            HomeActivity.mApp.goUrl(s);
        }
    }
}
