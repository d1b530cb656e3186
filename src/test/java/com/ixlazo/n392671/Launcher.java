/*
 * Runs HomeActivity from a script file and prints what each step changes. Each non-blank line of
 * the file named by the page property becomes one of these: a URL for the app's WebViewClient, a
 * back key, a JavaScript alert or confirm, a link in a dialog, a button click, an activity result,
 * a GPS fix, or a call on a JavaScript interface. After each line, report prints the changes.
 * prepareHost must run before the activity is built. settle then drains the shared background list
 * and the main looper together. The static fields loaded, toasts and asked carry state from one
 * report to the next.
 */
package com.ixlazo.n392671;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Starts the real HomeActivity under Robolectric and plays the page's, the user's and the other
 * apps' part from the file named by -Dpage (see README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class Launcher {
    /** Background tasks (downloads), run between the lines. */
    public static final List<Runnable> background = new ArrayList<Runnable>();

    /** Stand-in for Android's media provider: answers _data with the path a URI was made for. */
    public static class MediaProvider extends ContentProvider {
        /**
         * A path's index in this list is the id at the end of its URI. The list is static and
         * never cleared, so ids keep growing across tests in the same JVM.
         */
        private static final List<String> paths = new ArrayList<String>();

        public static Uri uriFor(String path) {
            paths.add(path);
            return Uri.parse("content://media/external/images/media/" + (paths.size() - 1));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Projection, selection, arguments and sort are ignored. The cursor always has one row
            // with a single _data column. A non-numeric last segment throws NumberFormatException,
            // and an unknown index throws IndexOutOfBoundsException.
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            cursor.addRow(new Object[] { paths.get(Integer.parseInt(uri.getLastPathSegment())) });
            return cursor;
        }

        /**
         * The other provider methods change nothing: onCreate reports success, insert returns null
         * and delete and update report zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The host's part: GPS on, media provider, the streams of -Dstreams and background executor in place. */
    public static void prepareHost() {
        // AsyncTasks are appended to background instead of running, so they run only when settle
        // drains the list.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // The streams property is split on single spaces. Each name is registered with a 60000 ms
        // duration and no preparation delay.
        for (String stream : System.getProperty("streams", "").split(" ")) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The app's location calls find the GPS provider enabled.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Lets the main looper and the background tasks run until both are idle. */
    public static void settle() {
        // A task can post to the main looper, and a message can queue a new task, so both are
        // drained until neither has work. The list is copied before it is cleared, because a
        // running task may add to background while it is being iterated.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            List<Runnable> tasks = new ArrayList<Runnable>(background);
            background.clear();
            tasks.forEach(Runnable::run);
        } while (!background.isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls NAME.method(JSON args) on a JavaScript interface from a thread of its own, as a device's bridge does. */
    public static Object callInterface(WebView webView, String call) throws Exception {
        // For seAdvertisement.ads(true,"Flurry","u1"), the interface name is seAdvertisement and
        // the method is ads. The arguments become the JSON array [true,"Flurry","u1"], which has
        // three values.
        int dot = call.indexOf('.');
        int paren = call.indexOf('(');
        Object target = shadowOf(webView).getJavascriptInterface(call.substring(0, dot));
        JSONArray args = new JSONArray("[" + call.substring(paren + 1, call.lastIndexOf(')')) + "]");
        // Picks the first public method with that name and argument count. JSON values are passed
        // as parsed: Boolean, Integer, String or JSONObject. JSON null becomes Java null instead
        // of JSONObject.NULL.
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(call.substring(dot + 1, paren))
                    && method.getParameterCount() == args.length()) {
                Object[] values = new Object[args.length()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = args.isNull(i) ? null : args.get(i);
                }
                // The method runs on its own thread named JavaBridge, while the test thread blocks
                // in get. Any exception it throws comes back wrapped in an ExecutionException.
                // settle then runs whatever the call posted.
                FutureTask<Object> bridge = new FutureTask<Object>(() -> method.invoke(target, values));
                new Thread(bridge, "JavaBridge").start();
                Object result = bridge.get();
                settle();
                return result;
            }
        }
        // No public method matched both the name and the argument count.
        throw new NoSuchMethodException(call);
    }

    @Test
    public void run() throws Exception {
        // Must come before the activity is built, so tasks started during onCreate already land in
        // background.
        prepareHost();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        // One string extra in the form key=value, split at the first '='. A value without '=' adds
        // no extra.
        String extras = System.getProperty("extras", "");
        if (extras.contains("=")) {
            start.putExtra(extras.substring(0, extras.indexOf('=')), extras.substring(extras.indexOf('=') + 1));
        }
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, start).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        report(activity);

        // Blank lines and lines starting with # are skipped. Every other line is echoed with "> "
        // before it runs.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("page")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split(" ");
            // The app's WebViewClient receives the URL as if the page had navigated there. The
            // printed boolean tells whether the app took it over.
            if (line.matches("^(device|external|https?|mailto|tel|about|file):.*")) {
                boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, line);
                System.out.println("  handled by the app: " + handled);
            } else if (line.equals("back")) {
                // After the back key, the printed URL comes from the WebView's history, which
                // RecordingWebView fills.
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                System.out.println("  showing: " + webView.getUrl());
            } else if (words[0].equals("alert") || words[0].equals("confirm")) {
                // The text after the keyword is the message, so "confirm Delete all?" asks "Delete
                // all?". Confirming prints at once. A cancel is only noticed later, in report.
                asked = new JsResult(r -> System.out.println("  page got: confirmed"));
                WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
                String text = line.substring(words[0].length()).trim();
                if (words[0].equals("alert")) {
                    chrome.onJsAlert(webView, webView.getUrl(), text, asked);
                } else {
                    chrome.onJsConfirm(webView, webView.getUrl(), text, asked);
                }
            } else if (words[0].equals("dialog")) {
                // The latest dialog's content view must hold a WebView as its first child,
                // otherwise the cast throws. words[1] is the URL given to that WebView's client.
                WebView inside = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
                boolean handled = shadowOf(inside).getWebViewClient().shouldOverrideUrlLoading(inside, words[1]);
                System.out.println("  handled by the dialog: " + handled);
            } else if (words[0].equals("click")) {
                // Only "positive" and "negative" are recognised; any other word clicks the neutral
                // button.
                int button = words[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE
                        : words[1].equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            } else if (words[0].equals("result")) {
                // Format is "result REQUEST RESULT [X]". A fourth word containing '=' becomes a
                // string extra; any other fourth word is registered as a path and set as the data
                // URI. For example, "result 1 -1 /a.jpg" passes request 1 with RESULT_OK and data
                // from uriFor. With only three words the intent is empty.
                Intent data = new Intent();
                if (words.length > 3 && words[3].contains("=")) {
                    data.putExtra(words[3].substring(0, words[3].indexOf('=')), words[3].substring(words[3].indexOf('=') + 1));
                } else if (words.length > 3) {
                    data.setData(MediaProvider.uriFor(words[3]));
                }
                activity.onActivityResult(Integer.parseInt(words[1]), Integer.parseInt(words[2]), data);
            } else if (words[0].equals("location")) {
                // "location LAT LON" builds a GPS fix stamped with the current time and hands it
                // to the app's location listeners.
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(Double.parseDouble(words[1]));
                location.setLongitude(Double.parseDouble(words[2]));
                location.setTime(System.currentTimeMillis());
                shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
            } else {
                // Every other line is an interface call. JSONObject.wrap prints strings, maps and
                // collections as JSON, and a null result as null.
                System.out.println("  returned: " + JSONObject.wrap(callInterface(webView, line)));
            }
            report(activity);
        }
    }

    /**
     * Count of toasts already reported, so only new ones print. If several appeared in one step,
     * only the latest text is printed.
     */
    private static int toasts = 0;
    /**
     * The result of the latest alert or confirm, kept until a cancel is reported. A confirm leaves
     * it set.
     */
    private static JsResult asked;

    private static void report(HomeActivity activity) {
        // Settling first makes the report cover everything the step caused.
        settle();
        if (asked != null && shadowOf(asked).wasCancelled()) { // Robolectric's JsResult only notes a cancel
            System.out.println("  page got: cancelled");
            asked = null;
        }
        for (String url : RecordingWebView.loaded) {
            System.out.println("  loaded: " + url);
        }
        // Cleared after printing so each URL is reported once.
        RecordingWebView.loaded.clear();
        Intent started;
        // Prints every activity intent started since the last report, draining the queue.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("  started: " + started.getAction() + " " + started.getPackage() + " " + started.getData() + " "
                    + started.getType() + " " + started.getComponent() + " " + started.getExtras());
        }
        // Only the most recent dialog is reported, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + dialog.getClass().getSimpleName() + " " + describe(dialog));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        // "(finishing)" marks an activity that has begun to close, for example after a back key
        // with no history left.
        System.out.println("  title: " + activity.getTitle() + (activity.isFinishing() ? " (finishing)" : ""));
    }

    /**
     * Builds text such as "Rate?" [Yes] [No]: the message in quotes, then each visible button's
     * label in brackets. Visibility 0 is View.VISIBLE. Dialogs that are not AlertDialogs add
     * nothing.
     */
    private static String describe(Dialog dialog) {
        if (!(dialog instanceof AlertDialog)) {
            return "";
        }
        AlertDialog alert = (AlertDialog) dialog;
        StringBuilder text = new StringBuilder();
        TextView message = (TextView) alert.findViewById(android.R.id.message);
        text.append('"').append(message == null ? "" : message.getText()).append('"');
        for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
            if (alert.getButton(button) != null && alert.getButton(button).getVisibility() == 0) {
                text.append(" [").append(alert.getButton(button).getText()).append(']');
            }
        }
        return text.toString();
    }
}
