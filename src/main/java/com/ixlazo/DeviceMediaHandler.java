/*
 * Starts the camera, gallery or QR scanner on request from the web page and later reports the
 * result back as a javascript callback URL. The request side stores the "complete" callback name
 * in the static completeMethodName. The static onImageActivitySuccess,
 * onQrCodeReaderActivitySuccess and onActivityError methods are called once the started activity
 * returns, and they read that name. So a request must run before its result arrives, and a newer
 * request replaces the name of an older pending one. Images are scaled, rotated by EXIF
 * orientation, saved, and sent back as base64 plus a file URL.
 */
package com.ixlazo;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.google.common.io.BaseEncoding;
import com.google.common.io.Files;
import com.google.zxing.integration.android.IntentIntegrator;
import com.ixlazo.n392671.HomeActivity;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMediaHandler {
    private static final String TAG = DeviceMediaHandler.class.getName();

    public static final String URL_PREFIX = "device://media/";

    public static final String METHOD_SHOW_CAMERA = "showCamera";
    public static final String METHOD_SHOW_GALLERY = "showGallery";
    public static final String METHOD_READ_QR_CODE = "readQrCode";

    public static final String PARAM_COMPLETE_METHOD_NAME = "complete";

    /**
     * Shared by all instances and the static result methods; it stays set after a callback, so a
     * result with no request before it uses the previous name or null.
     */
    private static String completeMethodName;

    public static boolean canHandle(String url) {
        return url.startsWith(URL_PREFIX);
    }

    public static void onActivityError(int resultCode) {
        Log.d(TAG, "User cancelled the action");
        // Reports failure with a false flag whatever the resultCode is.
        HomeActivity.mApp.goUrl(DeviceUrl.callbackUrl(completeMethodName, false));
    }

    public static void onImageActivitySuccess(File file) {
        String jsUrl;
        try {
            // read the file into a scaled bitmap
            Bitmap outBitmap = GraphicUtils.resizeBitmap(file, 800);
            Log.d(TAG, "Scaled image to " + outBitmap .getWidth() + "x" + outBitmap.getHeight());

            // -1 is treated as no EXIF orientation; any other value is converted to a rotation in
            // degrees.
            int exifOrientation = GraphicUtils.extractExifOrientation(file);
            if(exifOrientation != -1) {
                int rotationAmount = GraphicUtils.getRotationAmount(exifOrientation);
                Log.d(TAG, "Exif orientation is " + exifOrientation + " so I'm rotating image by " + rotationAmount + " degrees");
                outBitmap = GraphicUtils.rotateBitmap(outBitmap, rotationAmount);
            } else {
                Log.d(TAG, "No exif data found");
            }

            // file the processed image is written to
            final File tmpFile = new File(HomeActivity.mApp.getApplicationContext().getDir("images", Context.MODE_PRIVATE),
                    "camera_attach.jpg");
            // Every image is written under the same file name in the private images directory, so
            // each result overwrites the previous one.
            GraphicUtils.saveBitmapToFile(outBitmap, tmpFile);
            final String imageUrl = Uri.fromFile(tmpFile).toString();

            // file contents are sent to javascript as a base64 string
            String imageDataArg = BaseEncoding.base64().encode(Files.toByteArray(tmpFile));

            // Create a javascript callback in the form of url, carrying the base64 image and its file url.
            jsUrl = DeviceUrl.callbackUrl(completeMethodName,true, imageDataArg, imageUrl);

        } catch (IOException e) {
            // Any IOException from scaling, saving or reading back becomes a false callback; the
            // log records whether the source file exists, which tells a missing capture from a
            // read failure.
            Log.e(TAG, "Failure reading from image file. File " + (file.exists() ? " exists" : "missing"));
            jsUrl = DeviceUrl.callbackUrl(completeMethodName, false);
        }

        // go to callback url
        HomeActivity.mApp.goUrl(jsUrl);
    }

    public static void onQrCodeReaderActivitySuccess(String data) {
        // go to callback url
        HomeActivity.mApp.goUrl(DeviceUrl.callbackUrl(completeMethodName, data));
    }

    public void handle(DeviceUrl url) {
        String method = url.getMethod();

        try {
            if(METHOD_SHOW_CAMERA.equals(method)) {
                handleShowCamera(url);
            } else if(METHOD_SHOW_GALLERY.equals(method)) {
                handleShowGallery(url);
            } else if(METHOD_READ_QR_CODE.equals(method)) {
                handleReadQrCode(url);
            } else {
                Log.d(TAG, "Don't know how to handle: " + method);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void handleReadQrCode(DeviceUrl url) throws JSONException {
        JSONObject params = url.getParamsJson();
        // getString throws when complete is missing, so handle logs it and no scanner starts; the
        // name is stored before the activity starts so the result methods can find it.
        completeMethodName = params.getString(PARAM_COMPLETE_METHOD_NAME);
        startQrCodeReaderActivity();
    }

    private void handleShowCamera(DeviceUrl url) throws JSONException {
        JSONObject params = url.getParamsJson();
        completeMethodName = params.getString(PARAM_COMPLETE_METHOD_NAME);
        Log.d(TAG, "Calling photo capture intent");
        HomeActivity.mApp.startImageCaptureIntent();
    }

    private void handleShowGallery(DeviceUrl url) throws JSONException {
        JSONObject params = url.getParamsJson();
        completeMethodName = params.getString(PARAM_COMPLETE_METHOD_NAME);
        // The gallery also requires a title, which is passed to the home activity's picker.
        String title = params.getString("title");
        Log.d(TAG, "Calling gallery intent");
        HomeActivity.mApp.startGalleryIntent(title);
    }

    private void startQrCodeReaderActivity() {
        Log.d(TAG, "Calling QR code reader intent");
        IntentIntegrator integrator = new IntentIntegrator(HomeActivity.mApp);
        // Limits the scan intent to this app's own package.
        integrator.setSingleTargetApplication(HomeActivity.mApp.getPackageName());
        // Only QR code formats are requested.
        integrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);
    }
}
