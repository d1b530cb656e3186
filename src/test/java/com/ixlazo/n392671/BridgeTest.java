/*
 * Exercises the ui, geo, load and system bridge namespaces, the JavaScript interfaces, URL
 * routing, JavaScript dialogs and the back key through the real activity. go sends
 * namespace/method with Uri-encoded JSON, and cb asserts that a prefixed callback was sent. next
 * takes the next started activity intent and dlg returns the latest alert dialog. js calls an
 * interface method on the WebView, and child starts WebActivity from the next intent.
 */
package com.ixlazo.n392671;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.widget.Button;

import com.ixlazo.n392671.web.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.Locale;

public class BridgeTest extends AppTestBase {
    static final String P = "javascript: if (window.deviceUrlProcessed) { window.deviceUrlProcessed(); }";
    static final String F = "file:///android_asset/www/index.html";

    /**
     * Uri.encode escapes the JSON, so {text:'Hi'} becomes %7Btext%3A'Hi'%7D, which DeviceUrl
     * decodes back.
     */
    void go(String m, String json) { navigate("device://" + m + "/" + Uri.encode(json)); }
    /**
     * Matches the whole callback including its prefix, so a call sent without the prefix would not
     * count.
     */
    void cb(String s) { assertTrue(callbacks().contains(P + s)); }
    Intent next() { return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }
    AlertDialog dlg() { return ShadowAlertDialog.getLatestAlertDialog(); }
    Object js(String call) throws Exception { return Launcher.callInterface(webView, call); }
    /**
     * The child browser runs with exactly the extras the bridge put into the intent.
     */
    WebActivity child() { return Robolectric.buildActivity(WebActivity.class, next()).setup().get(); }

    void click(int b) {
        dlg().getButton(b).performClick();
        // Settling lets the callback posted by the button reach the recorded list.
        Launcher.settle();
    }

    @Test
    public void uiAndBadJson() {
        go("ui/setTitle", "{text:'Hi'}");
        assertEquals("Hi", activity.getTitle());
        go("ui/showToast", "{text:'Yo'}");
        assertEquals("Yo", ShadowToast.getTextOfLatestToast());
        go("ui/showShareMenu", "{title:'S',sharedUrl:'http://x/',text:'L'}");
        // The share menu is a chooser. The real intent is its EXTRA_INTENT, whose text is the text
        // and the shared URL joined by a space.
        Intent i = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("L http://x/", i.getStringExtra(Intent.EXTRA_TEXT));
        InputMethodManager m = activity.getSystemService(InputMethodManager.class);
        m.showSoftInput(webView, 0);
        go("ui/hideKeyboard", "");
        assertFalse(shadowOf(m).isSoftInputVisible());
        go("ui/showDialog", "{message:'M',actions:[{label:'Y',callback:'y'}]}");
        assertEquals("M", shadowOf(dlg()).getMessage());
        // A single action appears only on the positive button, and the negative button is hidden.
        assertEquals(View.GONE, dlg().getButton(BUTTON_NEGATIVE).getVisibility());
        click(BUTTON_POSITIVE);
        cb("y()");
        go("ui/showDialog", "{actions:[{label:'Y',callback:'y'},{label:'N',callback:'n'}]}");
        // With two actions, the second one is on the negative button.
        click(BUTTON_NEGATIVE);
        cb("n()");
        // Next come three invalid calls: a dialog without actions, an empty toast, and parameters
        // with bad percent-encoding. None of them may show anything, so the latest dialog and the
        // toast count stay as they were.
        AlertDialog last = dlg();
        go("ui/showDialog", "{message:'M'}");
        go("ui/showToast", "");
        navigate("device://ui/showToast/%zz");
        assertSame(last, dlg());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void geo() {
        // Before any location fix, the callback gets false.
        go("geo/getPosition", "{complete:'p'}");
        cb("p(false)");
        Location l = new Location("gps");
        l.setLatitude(12.5);
        l.setLongitude(-3.25);
        // After a simulated GPS fix, the callback gets the latitude and longitude as two numbers.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(l);
        Launcher.settle();
        go("geo/getPosition", "{complete:'p'}");
        cb("p(12.5,-3.25)");
    }

    @Test
    public void load() {
        go("load/url", "{url:'http://e/'}");
        // A plain load/url starts an outside activity with the URL as its data.
        assertEquals("http://e/", next().getDataString());
        // childBrowser opens WebActivity with these options as its extras, so #336699 becomes an
        // opaque 0xff336699 bar background.
        go("load/url", "{url:'file:///c',options:{childBrowser:true,showNavigation:true,"
                + "navigationBarBackground:'#336699',backButton:'Done'}}");
        WebActivity w = child();
        View bar = w.findViewById(R.id.navigation_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(0xff336699, ((ColorDrawable) bar.getBackground()).getColor());
        // The child's loadUrl is recorded in the same list, so its URL shows up here.
        assertTrue(callbacks().contains("file:///c"));
        Button back = w.findViewById(R.id.back_button);
        assertEquals("Done", back.getText());
        back.performClick();
        assertTrue(w.isFinishing());
        go("load/url", "{url:'file:///c',options:{childBrowser:true}}");
        assertEquals(View.GONE, child().findViewById(R.id.navigation_bar).getVisibility());
        go("load/video", "{url:'ytv://abc'}");
        assertEquals("http://m.youtube.com/#/watch?v=abc", next().getDataString());
        go("load/video", "{url:'http://vimeo.com/1'}");
        assertNull(next().getType());
        go("load/video", "{url:'http://v/a.mp4'}");
        assertEquals("video/*", next().getType());
        go("load/audio", "{url:'http://a/a.mp3'}");
        assertEquals("audio/*", next().getType());
        // The calendar intent carries the event name in the "title" extra.
        go("load/addToCalendar", "{name:'Ev'}");
        assertEquals("Ev", next().getStringExtra("title"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app for a link, as on a device
        callbacks().clear();
        go("load/url", "{url:'nosuch://x'}");
        navigate("external://nosuch://x");
        assertEquals("[" + P + "]", callbacks().toString());
    }

    @Test
    public void system() {
        go("system/getLocale", "{complete:'l'}");
        // The default test locale is en_US. The expected JSON escapes the slashes in the date
        // format, as JSONObject output does.
        cb("l({\"locale\":\"en_US\",\"measurementSystem\":\"U.S.\",\"dateFormat\":\"M\\/d\\/yy\","
                + "\"timeFormat\":\"h:mm a\",\"isPositionFixedSupported\":true})");
        // Changing the default locale changes the answer at once, here to de_DE with metric units.
        Locale.setDefault(Locale.GERMANY);
        go("system/getSysInfo", "{complete:'s'}");
        assertTrue(callbacks().toString().contains("\"de_DE\",\"measurementSystem\":\"Metric\""));
    }

    @Test
    public void interfaces() throws Exception {
        js("seStorage.setItem(\"k\",\"v\")");
        // Recreating the activity gives a new WebView. Reading the value back shows that storage
        // outlives it.
        webView = controller.recreate().get().findViewById(R.id.webview);
        assertEquals("v", js("seStorage.getItem(\"k\")"));
        js("seStorage.removeItem(\"k\")");
        assertNull(js("seStorage.getItem(\"k\")"));
        // The device id is a 16-character string.
        assertEquals(16, js("seDevice.getDeviceId()").toString().length());
        js("seActivityIndicator.show()");
        // show and hide act on the same progress dialog, the latest one shown.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        js("seActivityIndicator.hide()");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void routing() {
        navigate("external://http://x/p");
        assertEquals("http://x/p", next().getDataString());
        // The connect window URL is not followed: the WebView stays on the start page and one
        // toast appears.
        navigate("http://www.facebook.com/connect/window_comm.php?a");
        assertEquals(F, shadowOf(webView).getLastLoadedUrl());
        assertEquals(1, ShadowToast.shownToastCount());
        navigate("tel:1");
        assertEquals("tel:1", next().getDataString());
        // An unknown device namespace ends up loaded into the WebView, as the recorded list shows.
        // A plain http URL then becomes the last loaded URL.
        navigate("device://foo/bar");
        navigate("http://w/");
        assertTrue(callbacks().contains("device://foo/bar"));
        assertEquals("http://w/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void jsDialogs() {
        var c = shadowOf(webView).getWebChromeClient();
        var r = new ArrayList<Boolean>();
        // The receiver records the result each JsResult is completed with.
        JsResult.ResultReceiver rr = j -> r.add(j.getResult());
        c.onJsAlert(webView, "", "A", new JsResult(rr));
        assertEquals("A", shadowOf(dlg()).getMessage());
        JsResult no = new JsResult(rr);
        c.onJsConfirm(webView, "", "C", no);
        click(BUTTON_NEGATIVE);
        // The negative button cancels the confirm.
        assertTrue(shadowOf(no).wasCancelled());
        c.onJsConfirm(webView, "", "C", new JsResult(rr));
        click(BUTTON_POSITIVE);
        assertEquals("[true, true]", r.toString());
    }

    @Test
    public void back() {
        navigate(F + "#a");
        navigate(F + "#b");
        // Key code 4 is the back key, and it first steps back through the WebView's history.
        activity.onKeyDown(4, null);
        assertEquals(F + "#a", webView.getUrl());
        navigate("http://w/");
        activity.onKeyDown(4, null);
        // Back from a loaded http page lands on the start page. One more back at the start page
        // finishes the activity.
        assertEquals(F, webView.getUrl());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(4, null);
        assertTrue(activity.isFinishing());
    }
}
