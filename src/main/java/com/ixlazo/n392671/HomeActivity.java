/*
 * Hosts a web app bundled in the assets inside a WebView and connects it to device services.
 * onCreate builds the WebView through runWithAssets, installs the JavaScript bridge objects and
 * the custom view and chrome clients, and adds the download and audio fragments once. The web
 * client sends device: URLs to UrlHandler and external: URLs to other apps, and the back key walks
 * the page's hash-navigation history. Lifecycle callbacks toggle the static running flag that
 * gates URL handling, sync cookies, start and stop location updates, and open and close the
 * analytics session. Camera, gallery and QR-scanner results come back through onActivityResult and
 * go to DeviceMediaHandler.
 */
package com.ixlazo.n392671;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.flurry.android.FlurryAgent;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixlazo.DeviceMediaHandler;
import com.ixlazo.DeviceUrl;
import com.ixlazo.UrlHandler;
import com.ixlazo.fragment.AudioPlayerFragment;
import com.ixlazo.fragment.DownloadFragment;
import com.ixlazo.javascript.ActivityIndicator;
import com.ixlazo.javascript.Advertisement;
import com.ixlazo.javascript.AndroidDevice;
import com.ixlazo.javascript.PreferencesStorage;
import com.ixlazo.n392671.web.HtmlWebViewClient;
import com.urbanairship.push.PushManager;
import com.zemariamm.appirater.AppirateUtils;
import com.zemariamm.appirater.AppiraterBase;
import com.zemariamm.appirater.AppiraterPreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Extends AppiraterBase, whose rating dialog reports the user's choice back through processNever
 * and processRate.
 */
public class HomeActivity extends AppiraterBase {

    private static final String TAG = HomeActivity.class.getName();

    private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    private static final String ANALYTICS_CODE_KEY = "analytics_code";
    private static final String SETTINGS_FILENAME = "settings.properties";

    private static final int CAMERA_ACTIVITY = 1;
    private static final int GALLERY_ACTIVITY = 2;
    static final String PREFERENCE_PUSH_ENABLED = "pushEnabled";

    /**
     * Static, so it outlives a single activity instance; onPause resets it, so the push prompt
     * appears at most once per foreground period.
     */
    private static boolean pushNotificationsDialogShown = false;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null before the first create and after
     * destruction.
     */
    public static HomeActivity mApp;
    /**
     * Reset to 0 on every create; loadVersion and saveVersion move it to and from the "version"
     * key in the PREFS_NAME preferences.
     */
    private static int mVersion = 0;

    private WebView mWebview;
    UrlHandler mDeviceHandler;

    public static final String PREFS_NAME = "LFiveMinutesHome";

    /**
     * Makes checkAppirater act at most once; onCreate and onRestart clear it so a new start can
     * check again.
     */
    private boolean checkedAppirater = false;

    /**
     * True only between onResume and onPause; while it is false, shouldOverrideUrlLoading lets the
     * WebView load URLs itself.
     */
    public static boolean running = false;

    /**
     * Remembered between startImageCaptureIntent and onActivityResult, where it is the fallback
     * when the camera result has no media-store URI.
     */
    private File mImageCaptureOutputFile;
    /**
     * Facebook authentication stuff
     */
    private final Facebook facebook =  new Facebook("YOUR_FACEBOOK_APP_ID");
   /**
    * Called by the rating base class when the user declines; only logs an analytics event.
    */
   @Override
    public void processNever() {
           FlurryAgent.logEvent("User refused to rate the app on appirater");

   };
    /**
     * Called by the rating base class when the user chooses to rate; only logs an analytics event.
     */
    @Override
    public void processRate() {
        FlurryAgent.logEvent("User rated the app on appirater");
    };
   /**
    * Converts elapsed seconds to whole days; for example, 200000 seconds gives 2 days, so with
    * numDays 3 nothing happens and the flag stays false for a later retry. Once the days are
    * reached, the flag is set even when shouldAppirater declines.
    */
   public void checkAppirater(int numStarts, int numDays){
       if(!checkedAppirater){
           long dayDiff = AppiraterPreferences.havePassedSeconds(this) / 60 /60/24;
           if(dayDiff >=numDays){
               checkedAppirater = true;
               if (AppirateUtils.shouldAppirater(this, numStarts)) {
                   AppirateUtils.appiraterDialog(this, this);
                 }
           }
       }
   }
    /**
     * Returns the single Facebook instance; onActivityResult passes every result to its
     * authorizeCallback.
     */
    public Facebook getFacebook(){
      return facebook;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh instance must be allowed to run the rating check again.
        checkedAppirater = false;

        mApp = this;
        mVersion = 0;

        mDeviceHandler = new UrlHandler();
        // Must exist before onResume, because startLocationUpdates hands this listener to
        // LocationManager.
        mLocationListener = new LocationListener();

        // Creates the sync manager that runWithAssets, onResume and onPause later reach through
        // getInstance().
        CookieSyncManager.createInstance(this);

        runWithAssets();

        // Only on a fresh start; after recreation the fragment manager restores both fragments,
        // and adding them again would duplicate them.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.add(DownloadFragment.instantiate(this, DownloadFragment.class.getName()),
                    DownloadFragment.TAG);

            ft.add(
                    AudioPlayerFragment.instantiate(this, AudioPlayerFragment.class.getName()),
                    AudioPlayerFragment.TAG
            );

            ft.commit();
        }


    }


    /**
     * Shows a plain message with a single OK button and no listener; used when a push intent
     * carries "message" but no "actionId".
     */
    public void showPushNotification(String message) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);

        dlg.setMessage(message);
        dlg.setPositiveButton(android.R.string.ok, null);

        dlg.show();
    }

    /**
     * Back is consumed whenever a WebView exists; other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;

        if ((mWebview != null) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            boolean isAtStart = false;
            WebBackForwardList historyList = mWebview
                    .copyBackForwardList();
            int currentIndex = historyList.getCurrentIndex();

            // With no earlier entry, the user is already at the start, so back closes the
            // activity.
            if (currentIndex > 0) {
                WebHistoryItem previousHistoryItem = historyList
                        .getItemAtIndex(currentIndex - 1);

                // An earlier entry without a fragment marks the start of in-page navigation; for
                // example, history [index.html, index.html#news] at index 1 makes back finish the
                // activity.
                if (!previousHistoryItem.getUrl().contains("#")) {
                    isAtStart = true;
                }
            } else {
                isAtStart = true;
            }

            if (mWebview.canGoBack() && !isAtStart) {
                WebHistoryItem curItem = historyList.getCurrentItem();

                // On a non-asset page, the fallback is the nearest earlier bundled page rather
                // than a plain goBack.
                if (!curItem.getUrl().startsWith("file://")) {
                    currentIndex = historyList.getCurrentIndex();
                    WebHistoryItem prevAppItem = null;

                    for (int i = currentIndex; i >= 0; i--) {
                        WebHistoryItem historyItem = historyList.getItemAtIndex(i);

                        if (historyItem.getUrl().startsWith("file://")) {
                            prevAppItem = historyItem;
                            break;
                        }
                    }

                    if (prevAppItem != null) {
                        // Drops the fragment, so index.html#news reloads as index.html and the web
                        // app starts over at its root.
                        String url = prevAppItem.getUrl()
                                .replaceFirst("#.*", "");

                        mWebview.loadUrl(url);
                    } else {
                        finish();
                    }
                } else {
                    // Both pages are bundled and hash-separated, so normal history back is enough.
                    mWebview.goBack();
                }
            } else {
                finish();
            }

            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    private class IxlaZoWebViewClient extends HtmlWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Defaults to true; only about:blank and the not-running case return false to let the
            // WebView load by itself.
            boolean handled = true;

            // The base client gets the first chance; this logic runs only when it did not take the
            // URL.
            if (!super.shouldOverrideUrlLoading(view, url)) {
                String currentUrl = view.getUrl();
                // The Facebook comment-login callback page is never shown; the app returns to its
                // bundled start page and tells the user login succeeded.
                if (url.indexOf("www.facebook.com/connect/window_comm.php") >= 0) {
                    view.loadUrl("file:///android_asset/www/index.html");
                    String loggedInWithFacebookComments = HomeActivity.this.getString(R.string.logged_in_with_facebook_comments);
                    Toast toast =
                        Toast.makeText(HomeActivity.this,
                                       loggedInWithFacebookComments,
                                       Toast.LENGTH_LONG);

                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (running) {
                    if ("about:blank".equalsIgnoreCase(url)) {
                        handled = false;
                    } else if(url.startsWith("external://")){
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url.substring("external://".length()))));
                        } catch (ActivityNotFoundException e) {
                            Log.d("external", "No application for " + url);
                        }
                    } else {

                        // A device: call issued from a remote page clears the back list, so the
                        // back key cannot return to that remote page.
                        if (url.startsWith("device:") &&
                                !currentUrl.startsWith("file://")) {
                            mWebview.clearHistory();
                        }

                        // URLs that UrlHandler does not consume are loaded explicitly into the
                        // WebView, and handled stays true.
                        if (!mDeviceHandler.handleUrl(url)) {
                            view.loadUrl(url);
                        }
                    }
                } else {
                    handled = false;
                }
            }

            return handled;
        }

        /**
         * Any certificate error cancels that load instead of continuing.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }

    private class IxlaZoWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(android.webkit.ConsoleMessage consoleMessage) {
            String tag = "Web Console";
            String msg = consoleMessage.message() + " -- From line "
                                                  + consoleMessage.lineNumber()
                                                  + " of " + consoleMessage.sourceId();

            switch (consoleMessage.messageLevel()) {
                case ERROR:
                    Log.e(tag, msg);
                    break;
                case WARNING:
                    Log.w(tag, msg);
                    break;
                default:
                    Log.d(tag, msg);
                    break;
            }

            // Returning true marks the message as handled by this client.
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(HomeActivity.this);

            dlg.setMessage(message);
            dlg.setPositiveButton(android.R.string.ok, null);

            dlg.show();

            // Confirms right after showing the dialog, so the page's alert() returns without
            // waiting for the OK tap.
            result.confirm();

            return true;
        }


        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(HomeActivity.this);

            dlg.setTitle(R.string.confirm).setMessage(message).setCancelable(true);

            dlg.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }

                    });
            dlg.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }

                    });

            dlg.create().show();

            return true;
        }
    }

    public void goUrl(String url) {
        // Null or empty URLs are ignored.
        if (!TextUtils.isEmpty(url)) {
            // Every "javascript:" gets the page callback prepended; for example,
            // "javascript:foo()" becomes "javascript: if (window.deviceUrlProcessed) {
            // window.deviceUrlProcessed(); }foo()".
            if (url.contains("javascript:")) {
                url = url.replace("javascript:",
                                  "javascript: if (window.deviceUrlProcessed) { window.deviceUrlProcessed(); }");
            }

            Log.d("DeviceUrl", url);

            mWebview.loadUrl(url);
        }
    }

    /**
     * Runs the same page callback as goUrl without any payload; it is a no-op if the page has not
     * defined window.deviceUrlProcessed.
     */
    public void deviceUrlProcessed() {
        mWebview.loadUrl("javascript: if (window.deviceUrlProcessed) { window.deviceUrlProcessed(); }");
    }

    @Override
    protected void onResume() {
        // Set first, so URL interception is active as soon as the activity is in the foreground.
        running = true;

        super.onResume();

        CookieSyncManager.getInstance().startSync();
        startLocationUpdates();

        if (mWebview != null) {
            // Tells the page the app came back, but only if it defines onResumeApp.
            mWebview.loadUrl("javascript: if (typeof onResumeApp == 'function') { onResumeApp(); }");
        }
    }

    @Override
    protected void onPause() {
        running = false;

        super.onPause();

        // Flushes cookies to storage before stopping the periodic sync that onResume started.
        CookieSyncManager.getInstance().sync();
        CookieSyncManager.getInstance().stopSync();

        stopLocationUpdates();
        // Lets the push prompt show again on the next hideSplashScreen if the user left it
        // unanswered.
        pushNotificationsDialogShown=false;
    }

    @Override
    protected void onStart() {
        // Opens the analytics session before the base onStart; onStop closes it again.
        initFlurry();
        super.onStart();
    }

    /**
     * Reads analytics_code from settings.properties in the assets; a missing file is only logged,
     * and a missing or empty value falls back to FLURRY_API_KEY. try-with-resources closes the
     * stream on both paths.
     */
    protected void initFlurry() {
        String flurryAPIKey = null;
        Resources resources = this.getResources();
        AssetManager assets = resources.getAssets();

        try (InputStream in = assets.open(SETTINGS_FILENAME)) {
            Properties properties = new Properties();
            properties.load(in);

            flurryAPIKey = (String) properties.get(ANALYTICS_CODE_KEY);
        } catch (IOException e) {
            Log.e("settings", "Error while reading analytics code from settings", e);
        }

        if (flurryAPIKey == null || "".equals(flurryAPIKey)) {
            flurryAPIKey = FLURRY_API_KEY;
        }
        FlurryAgent.onStartSession(this, flurryAPIKey);
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        // Coming back from the stopped state allows one more rating check.
        super.onRestart();
        checkedAppirater = false;
    }

    /**
     * The stored choice has three states: "true" enables push, "false" disables it, and anything
     * else (default "undefined") asks the user. The app options override all of this when push is
     * turned off.
     */
    public void startPushNotifications() {
        Log.d("push", "starting push notifications");

        IxlazoApp app = (IxlazoApp)getApplication();

        if (app.options.pushServiceEnabled) {
            // getPreferences is private to this activity, so the choice is kept apart from the
            // PREFS_NAME file.
            final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            String pushEnabled = preferences.getString(PREFERENCE_PUSH_ENABLED, "undefined");

            if ("true".equals(pushEnabled)) {
                Log.d("push", "notifications enabled");
                PushManager.enablePush();
            } else if ("false".equals(pushEnabled)) {
                Log.d("push", "notifications disabled by user");
                PushManager.disablePush();
            } else {
                if (!pushNotificationsDialogShown) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(this);

                    dlg.setTitle(R.string.push_notifications);

                    String appName = getString(R.string.ixlazo_app_name);
                    String wouldYouLikeToReceivePushFrom = getString(R.string.would_you_like_to_receive_push_from);

                    dlg.setMessage(wouldYouLikeToReceivePushFrom + " " + appName + "?");

                    // Shared by both buttons; the choice is stored only when a button is tapped,
                    // so a dismissed dialog leaves the state unset and the user is asked again
                    // later.
                    final SharedPreferences.Editor editor = preferences.edit();

                    dlg.setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    editor.putString(PREFERENCE_PUSH_ENABLED, "true");
                                    PushManager.enablePush();
                                    editor.commit();
                                }

                            });
                    dlg.setNegativeButton(R.string.no_thanks,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    editor.putString(PREFERENCE_PUSH_ENABLED, "false");
                                    PushManager.disablePush();
                                    editor.commit();
                                }

                            });
                    dlg.setIcon(R.drawable.icon);
                    dlg.show();
                    // Marked right after showing, so repeated calls in the same foreground period
                    // do not stack dialogs.
                    pushNotificationsDialogShown = true;
                }
            }
        } else {
            Log.d("push", "notifications disabled by ua options");
            // Service disabled in the app options forces push off regardless of the user's stored
            // choice.
            PushManager.disablePush();
        }
    }

    /**
     * Check to see if launching activity was triggered by push notification.
     */
    private void navigateToPushAction() {
        // Reads the launching intent; "actionId" takes precedence over "message", and with neither
        // extra nothing happens.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("actionId")) {
                String actionId = extras.getString("actionId");
                navigateToPushAction(actionId);
            } else if (extras.containsKey("message")) {
                String message = extras.getString("message");
                showPushNotification(message);
            }
        }
    }


    public void navigateToPushAction(String actionId) {
        if (actionId != null) {
            // Turns the action id into an executeRemoteAction callback URL and runs it in the page
            // through goUrl.
            goUrl(DeviceUrl.callbackUrl("executeRemoteAction", actionId));
        }
    }

      public void hideSplashScreen() {
        // Push setup happens before the views are swapped, and the push action runs last, once the
        // WebView is visible.
        startPushNotifications();
        findViewById(R.id.splashscreen).setVisibility(View.INVISIBLE);
        findViewById(R.id.webview).setVisibility(View.VISIBLE);
        navigateToPushAction();
    }

    void runWithAssets() {
        // Must come before findViewById, which returns views only from the inflated layout.
        setContentView(R.layout.main);

        CookieSyncManager.getInstance().startSync();

        mWebview = (WebView) findViewById(R.id.webview);

        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setLightTouchEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // These two file-URL settings exist only from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }

        mWebview.setVerticalScrollBarEnabled(true);
        mWebview.setHorizontalScrollBarEnabled(true);
        mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // The page reaches these objects as window.seStorage, seDevice, seAdvertisement and
        // seActivityIndicator.
        mWebview.addJavascriptInterface(new PreferencesStorage(this), "seStorage");
        mWebview.addJavascriptInterface(new AndroidDevice(this), "seDevice");
        mWebview.addJavascriptInterface(new Advertisement(this), "seAdvertisement");
        mWebview.addJavascriptInterface(new ActivityIndicator(this), "seActivityIndicator");

        // Both clients are installed before loadUrl, so the first navigation already passes
        // through them.
        mWebview.setWebViewClient(new IxlaZoWebViewClient());
        mWebview.setWebChromeClient(new IxlaZoWebChromeClient());

        mWebview.requestFocus();
        mWebview.setFocusableInTouchMode(true);
        mWebview.loadUrl("file:///android_asset/www/index.html");
    }

    void runWithVersion() {
    }

    public int getVersion() {
        return mVersion;
    }

    void loadVersion() {
        // Missing key yields 0, the same value onCreate sets.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        mVersion = settings.getInt("version", 0);
    }

    void saveVersion() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("version", mVersion);
        editor.commit();
    }

    /**
     * Best fix seen so far; null until the first update arrives.
     */
    Location mLocation;
    LocationListener mLocationListener;

    private class LocationListener implements android.location.LocationListener {
        /**
         * In milliseconds: 60 * 1000 is one minute, the window inside which accuracy decides
         * between fixes.
         */
        private static final int TIME_DISTANCE = 60 * 1000;

        @Override
        public void onLocationChanged(Location loc) {
            if (isBetterLocation(loc, mLocation)) {
                mLocation = loc;
            }

            // setup next start of location updates
            LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // Removes the listener after every fix, so each startLocationUpdates yields one fix;
            // getLocation restarts it.
            locManager.removeUpdates(this);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        /** Determines whether one Location reading is better than the current Location fix
          * @param location  The new Location that you want to evaluate
          * @param currentBestLocation  The current Location fix, to which you want to compare the new one
          */
        protected boolean isBetterLocation(Location location, Location currentBestLocation) {
            // Example: the current fix is 20 m at t=0 and the new one is 50 m at t=30 s from the
            // same provider. The time delta is not significant, the accuracy delta is 30 (less
            // accurate but not by more than 200), and the fix is newer, so the result is true. At
            // 300 m the delta is 280 and the result is false.
            boolean result;

            if (currentBestLocation == null) {
                // A new location is always better than no location
                result = true;
            } else {
                // Check whether the new location fix is newer or older
                long timeDelta = location.getTime() - currentBestLocation.getTime();
                boolean isSignificantlyNewer = timeDelta > TIME_DISTANCE;
                boolean isSignificantlyOlder = timeDelta < -TIME_DISTANCE;
                boolean isNewer = timeDelta > 0;

                // If it's been more than a minute since the current location, use the new location
                // because the user has likely moved
                if (isSignificantlyNewer) {
                    result = true;
                // If the new location is more than a minute older, it must be worse
                } else if (isSignificantlyOlder) {
                    result = false;
                } else {
                    // Check whether the new location fix is more or less accurate
                    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                    boolean isLessAccurate = accuracyDelta > 0;
                    boolean isMoreAccurate = accuracyDelta < 0;
                    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                    // Check if the old and new location are from the same provider
                    boolean isFromSameProvider = isSameProvider(location.getProvider(),
                            currentBestLocation.getProvider());

                    // Determine location quality using a combination of timeliness and accuracy
                    if (isMoreAccurate) {
                        result = true;
                    } else if (isNewer && !isLessAccurate) {
                        result = true;
                    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                        result = true;
                    } else {
                        result = false;
                    }
                }
            }

            return result;
        }

        /** Checks whether two providers are the same */
        private boolean isSameProvider(String provider1, String provider2) {
            // Two null providers count as the same; null against a name does not.
            if (provider1 == null) {
                return provider2 == null;
            }

            return provider1.equals(provider2);
        }
    }

    void stopLocationUpdates() {
        LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        locManager.removeUpdates(mLocationListener);
    }

    void startLocationUpdates() {
        LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Each enabled provider reports to the same listener every 15000 ms with no minimum
        // distance; the first fix from either removes both registrations.
        boolean gpsEnabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (gpsEnabled) {
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                              15000L,
                                              0f,
                                              mLocationListener);
        }

        boolean networkEnabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (networkEnabled) {
            locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                              15000L,
                                              0f,
                                              mLocationListener);
        }
    }

    /**
     * Restarts updates but returns the cached fix at once, so the value can be stale or null; the
     * requested fix arrives later in mLocation.
     */
    public Location getLocation() {
        stopLocationUpdates();
        startLocationUpdates();

        return mLocation;
    }

    public void startImageCaptureIntent() {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The camera is asked to write to tmp_attach.jpg at the root of external storage.
        mImageCaptureOutputFile = new File(Environment.getExternalStorageDirectory(), "tmp_attach.jpg");
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImageCaptureOutputFile));

        startActivityForResult(imageCaptureIntent, CAMERA_ACTIVITY);
    }

    public void startGalleryIntent(String title) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Wraps the picker in a chooser titled by the caller's text.
        startActivityForResult(Intent.createChooser(intent, title), GALLERY_ACTIVITY);
    }

    public String getPathFromMediaStore(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // managedQuery ties the cursor to the activity's lifecycle; only the DATA column of the
        // first row is read.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    @Override
    public void onDestroy() {
        mApp = null;

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch(requestCode){
           // Only a successful scan is forwarded; other result codes for the scanner are ignored.
           case IntentIntegrator.REQUEST_CODE:
            if(resultCode==RESULT_OK){
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode,resultCode,intent);
                DeviceMediaHandler.onQrCodeReaderActivitySuccess(result.getContents());
            }

        break;
        case CAMERA_ACTIVITY:
            if (resultCode == RESULT_OK) {
                File imageFile = null;

                // First tries the media-store path of the returned URI; a missing URI is thrown as
                // FileNotFoundException so the catch below handles it.
                try {
                    Uri imageUri = intent.getData();

                    if (imageUri == null) {
                        throw new FileNotFoundException();
                    }

                    String path = getPathFromMediaStore(imageUri);

                    imageFile = new File(path);

                    Log.d("camera", "Photo was captured into media album");
                    DeviceMediaHandler.onImageActivitySuccess(imageFile);
                } catch (Exception e) {
                    // the camera wrote into the output file instead of the media album
                    Log.d("camera", "Photo was captured into file "
                                    + mImageCaptureOutputFile.getAbsolutePath());
                    try {
                        // Copies the output file into the media album; a failure is logged, but
                        // the file is still reported as the captured image.
                        MediaStore.Images.Media.insertImage(getContentResolver(),
                                                            mImageCaptureOutputFile.getAbsolutePath(),
                                                            null,
                                                            null);
                    } catch (FileNotFoundException ex) {
                        Log.e("camera", "Failed save file to media album: " + ex.getMessage());
                    }

                    imageFile = mImageCaptureOutputFile;

                        DeviceMediaHandler.onImageActivitySuccess(imageFile);
                }
            } else {
                DeviceMediaHandler.onActivityError(resultCode);
            }

            break;

        case GALLERY_ACTIVITY:
            if (resultCode == RESULT_OK) {
                Uri imageUri = intent.getData();
                String path = getPathFromMediaStore(imageUri);

                // A provider without a file path reports an error, passing RESULT_OK as the code.
                if (path != null) {
                    File imageFile = new File(path);

                    DeviceMediaHandler.onImageActivitySuccess(imageFile);
                } else {
                    // the provider gives no file path for the picked image
                    DeviceMediaHandler.onActivityError(resultCode);
                }
            } else {
                DeviceMediaHandler.onActivityError(resultCode);
            }
        }

        // Runs for every request code, so the base class and the Facebook login also get their own
        // results.
        super.onActivityResult(requestCode, resultCode, intent);
        facebook.authorizeCallback(requestCode, resultCode, intent);
    }

}
