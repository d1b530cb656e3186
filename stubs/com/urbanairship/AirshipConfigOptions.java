// Stand-in for the Urban Airship config options, which no registry serves: reads airshipconfig.properties.
package com.urbanairship;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AirshipConfigOptions {

    private static final String TAG = AirshipConfigOptions.class.getName();

    private static final String CONFIG_FILENAME = "airshipconfig.properties";
    private static final String KEY_PUSH_SERVICE_ENABLED = "pushServiceEnabled";

    public boolean pushServiceEnabled;

    public static AirshipConfigOptions loadDefaultOptions(Context ctx) {
        AirshipConfigOptions options = new AirshipConfigOptions();
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = ctx.getAssets().open(CONFIG_FILENAME);
            properties.load(in);
        } catch (IOException e) {
            Log.w(TAG, "Could not read " + CONFIG_FILENAME + ": " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.w(TAG, "Could not close " + CONFIG_FILENAME, e);
                }
            }
        }

        // Only pushServiceEnabled is read, while the Urban Airship loader also takes the app keys
        // and other settings from this file.
        String value = properties.getProperty(KEY_PUSH_SERVICE_ENABLED);
        if (value == null) {
            Log.w(TAG, KEY_PUSH_SERVICE_ENABLED + " not set, push service stays disabled");
        } else {
            options.pushServiceEnabled = Boolean.parseBoolean(value.trim());
        }
        Log.d(TAG, KEY_PUSH_SERVICE_ENABLED + " = " + options.pushServiceEnabled);
        return options;
    }
}
