/*
 * Gives page script a device id string, computed once and then cached in a static field. The
 * platform ANDROID_ID is used unless it is null or one fixed value. In those cases an id is read
 * from a DEVICEID file in the app's files directory, or created and written there, so this
 * fallback stays the same across launches.
 */
package com.ixlazo.javascript;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.ixlazo.n392671.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.util.UUID;

public class AndroidDevice {
    private static final String TAG = AndroidDevice.class.getName();
    public static final String JS_INTERFACE_NAME = "seDevice";

    /**
     * Static, so it is shared by all instances, and null means the id has not been computed yet.
     */
    private static String sID = null;
    private static final String DEVICE_ID = "DEVICEID";
    private final Context context;

    public AndroidDevice(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public String getDeviceId() {
        if (sID == null) {
            sID = getAndroidDeviceId();
        }

        return sID;
    }

    private String getAndroidDeviceId() {
        Log.d(TAG, "getAndroidDeviceId");
        String deviceId = Settings.Secure.getString(HomeActivity.mApp.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        try {
            //if ANDROID_ID is not provided or wrong deviceID is returned
            if (deviceId == null || "9774d56d682e549c".equals(deviceId)) {
                File installation = new File(this.context.getFilesDir(), DEVICE_ID);
                if (installation.exists()) {
                    deviceId = readDeviceIdFile(installation);
                } else {
                    // A UUID is 8-4-4-4-12 hex with dashes. After the dash swap, the first 16 kept
                    // chars are 8 hex, the digit, 4 hex, the digit and 2 hex, the same length as
                    // the fixed value above.
                    deviceId = UUID.randomUUID().toString();
                    // dashes become one random digit between 0 and 8
                    deviceId = deviceId.replace('-', String.valueOf(new SecureRandom().nextInt(9)).charAt(0));
                    deviceId = deviceId.substring(0, 16);
                    writeDeviceIdFile(installation, deviceId);
                }
            }
        } catch (Exception e) {
            // Any I/O failure reaches the caller of getDeviceId as an unchecked exception. sID
            // stays null, so the next call tries again.
            throw new RuntimeException(e);
        }

        return deviceId;
    }

    private static String readDeviceIdFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The array is sized from the file length, so the whole stored id is read back. Both the
        // read and the write use the platform default charset.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeDeviceIdFile(File installation, String id) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        out.write(id.getBytes());
        out.close();
    }
}
