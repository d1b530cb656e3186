package com.ixlazo.n392671;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.common.io.ByteStreams;
import com.google.zxing.integration.android.IntentIntegrator;
import com.ixlazo.DeviceStorageHandler;
import com.ixlazo.n392671.provider.LocalStorageContentProvider;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Base64;
import javax.imageio.ImageIO;

public class MediaStorageTest extends AppTestBase {
    // APP1 Exif, big-endian, IFD0 with one entry: orientation 6 (turn 90)
    static final byte[] EXIF = { -1, -31, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
            0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0 };

    String dev(String m, String json) {
        return "device://" + m + "/" + Uri.encode(json);
    }

    Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Searches the recorded callbacks newest first for one where "}" is directly followed by fn
     * and "(". It parses everything between "(" and the last character as a JSON array, so the
     * callback string must end with ")". Returns null if fn was never called.
     */
    JSONArray cb(String fn) throws Exception {
        for (int i = callbacks().size() - 1; i >= 0; i--) {
            String u = callbacks().get(i);
            int p = u.indexOf("}" + fn + "(");
            if (p >= 0) return new JSONArray("[" + u.substring(p + fn.length() + 2, u.length() - 1) + "]");
        }
        return null;
    }

    /**
     * Writes a blank 1600x1200 JPEG. When rotated is true, the Exif segment is spliced in right
     * after the two-byte start-of-image marker, where JPEG readers look for it.
     */
    File jpeg(File f, boolean rotated) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, b);
        byte[] j = b.toByteArray();
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(j, 0, 2);
            if (rotated) out.write(EXIF);
            out.write(j, 2, j.length - 2);
        }
        return f;
    }

    /**
     * Returns the file through the media provider, the way a picker or camera app hands back a
     * content URI.
     */
    void result(int code, File f) {
        activity.onActivityResult(code, Activity.RESULT_OK, new Intent().setData(Launcher.MediaProvider.uriFor(f.getPath())));
    }

    /**
     * The callback must be [true, base64 JPEG, file URI of camera_attach.jpg in the app's images
     * directory], and the decoded image must be w by h.
     */
    void image(JSONArray a, int w, int h) throws Exception {
        assertTrue(a.getBoolean(0));
        BufferedImage im = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(a.getString(1))));
        assertEquals(w + "x" + h, im.getWidth() + "x" + im.getHeight());
        assertEquals(Uri.fromFile(new File(activity.getDir("images", 0), "camera_attach.jpg")).toString(), a.get(2));
    }

    @Test
    public void camera() throws Exception {
        // Request code 1. The rotated 1600x1200 shot is expected back at 600x800, so the app both
        // turns and shrinks it. RESULT_OK with no data and RESULT_CANCELED must both give [false].
        String cam = dev("media/showCamera", "{\"complete\":\"cam\"}");
        navigate(cam);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started().getAction());
        result(1, jpeg(new File(activity.getFilesDir(), "r.jpg"), true));
        image(cb("cam"), 600, 800);

        for (int code : new int[] { Activity.RESULT_OK, Activity.RESULT_CANCELED }) {
            callbacks().clear();
            navigate(cam);
            activity.onActivityResult(1, code, null);
            assertEquals("[false]", cb("cam").toString());
        }
    }

    @Test
    public void gallery() throws Exception {
        // The gallery uses request code 2 through a chooser titled from the JSON. A missing file
        // gives [false], and so does a URI whose _data is null.
        navigate(dev("media/showGallery", "{\"complete\":\"gal\",\"title\":\"Pick\"}"));
        Intent i = started();
        Intent pick = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + " Pick", i.getAction() + " " + i.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
        result(2, jpeg(new File(activity.getFilesDir(), "g.jpg"), false));
        image(cb("gal"), 800, 600);
        result(2, new File(activity.getFilesDir(), "none.jpg"));
        assertEquals("[false]", cb("gal").toString());
        callbacks().clear();
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Launcher.MediaProvider.uriFor(null)));
        assertEquals("[false]", cb("gal").toString());
    }

    @Test
    public void qrCode() throws Exception {
        // The scan intent must target the app's own package, and no dialog may appear. The
        // SCAN_RESULT extra comes back as the first callback argument.
        navigate(dev("media/readQrCode", "{\"complete\":\"qr\"}"));
        Intent scan = started();
        assertEquals("com.google.zxing.client.android.SCAN " + activity.getPackageName(),
                scan.getAction() + " " + scan.getPackage());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "TEXT"));
        assertEquals("TEXT", cb("qr").get(0));
    }

    /**
     * Returns the download, status and URL-lookup commands, in that order, for the same resource,
     * all answering through callback cb.
     */
    String[] jobs(String url) {
        String p = "{\"complete\":\"cb\",\"url\":\"" + url + "\"}";
        return new String[] { dev("storage/downloadResource", p), dev("storage/statusForResource", p),
                dev("storage/urlForResource", p) };
    }

    @Test
    public void download() throws Exception {
        File src = new File(activity.getFilesDir(), "res.txt");
        Files.write(src.toPath(), "abc".getBytes());
        String url = src.toURI().toString();
        String[] j = jobs(url);
        // Before any download, the status is STATE_UNKNOWN and the URL lookup returns the original
        // URL.
        navigate(j[1]);
        assertEquals("STATE_UNKNOWN", cb("cb").get(0));
        navigate(j[2]);
        assertEquals(url, cb("cb").get(0));

        // These go straight to the client, so the status is read while the download task still
        // waits in Launcher.background. Launcher.settle then runs it.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, j[0]);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, j[1]);
        assertEquals("STATE_DOWNLOADING", cb("cb").get(0));
        Launcher.settle();
        // The finished download answers with a content URI for the cache file named by the URL's
        // hash. Reading it through the resolver gives the file's "abc".
        String uri = cb("cb").getString(0);
        File dest = new File(activity.getCacheDir(), DeviceStorageHandler.generateHashName(url));
        assertEquals(LocalStorageContentProvider.constructUri(dest.getPath()), uri);
        assertEquals("abc", new String(ByteStreams.toByteArray(
                activity.getContentResolver().openInputStream(Uri.parse(uri)))));
        navigate(j[1]);
        assertEquals("STATE_DOWNLOADED", cb("cb").get(0));
        navigate(j[2]);
        assertEquals(uri, cb("cb").get(0));
    }

    @Test
    public void failedDownloads() throws Exception {
        // Binding port 0 and closing the socket yields a local port with nothing listening. Both a
        // missing file and that port must give no callback, no cache file and a status of
        // STATE_UNKNOWN.
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        s.close();
        for (String url : new String[] { "file:/none/x.txt", "http://127.0.0.1:" + s.getLocalPort() + "/x" }) {
            callbacks().clear();
            navigate(jobs(url)[0]);
            assertNull(cb("cb"));
            assertFalse(new File(activity.getCacheDir(), DeviceStorageHandler.generateHashName(url)).exists());
            navigate(jobs(url)[1]);
            assertEquals("STATE_UNKNOWN", cb("cb").get(0));
        }
    }
}
