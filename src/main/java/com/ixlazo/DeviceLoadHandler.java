package com.ixlazo;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import com.ixlazo.n392671.HomeActivity;
import com.ixlazo.n392671.web.WebActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DeviceLoadHandler {
    private static final String TAG = DeviceLoadHandler.class.getName();

    public static final String URL_PREFIX = "device://load/";

    public static final String METHOD_URL = "url";
    public static final String METHOD_VIDEO = "video";
    public static final String METHOD_AUDIO = "audio";
    public static final String METHOD_ADD_TO_CALENDAR = "addToCalendar";

    public static final String PARAM_URL = "url";
    private static final String PARAM_OPTIONS = "options";

    public static final String PARAM_CHILD_BROWSER = "childBrowser";
    public static final String PARAM_SHOW_NAVIGATION = "showNavigation";
    public static final String PARAM_NAVIGATION_BAR_BACKGROUND = "navigationBarBackground";
    public static final String PARAM_BACK_BUTTON = "backButton";

    public static boolean canHandle(String url) {
        return url.startsWith(URL_PREFIX);
    }

    public void handle(DeviceUrl url) {
        // extract method name url (device://load/???)
        String method = url.getMethod();

        // ActivityNotFoundException here means no installed app accepted the intent; both
        // exceptions end the command without propagating to the caller.
        try {
            if(METHOD_URL.equals(method)) {
                handleLoadUrl(url);
            } else if(METHOD_VIDEO.equals(method)) {
                handleLoadVideo(url.getUrl());
            } else if(METHOD_AUDIO.equals(method)) {
                handleLoadAudio(url.getUrl());
            } else if(METHOD_ADD_TO_CALENDAR.equals(method)) {
                handleAddEventToCalendar(url);
            } else {
                // Unknown methods are only logged at debug level.
                Log.d(TAG, "Don't know how to handle: " + method);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "No application for " + method + ": " + e.getMessage());
        }
    }

    private void handleAddEventToCalendar(DeviceUrl url) throws JSONException {
        JSONObject paramsJson = url.getParamsJson();
        // Keys missing from the JSON are simply left out of the intent; a key that is present but
        // has the wrong type throws JSONException, which handle logs without starting anything.
        Intent intent = getCalIntent(paramsJson);
        // start intent
        HomeActivity.mApp.startActivity(intent);
    }

    private Intent getCalIntent(JSONObject paramsJson)
            throws JSONException
    {
        // CalendarContract is available from API 14, so older devices get an edit intent whose
        // extras are named by string literals.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return getCalIntentPreICS(paramsJson);
        } else {
            return getCalIntentICS(paramsJson);
        }
    }

    /**
     * startTimeMs and endTimeMs become the beginTime and endTime extras in milliseconds, name
     * becomes the title, and the other keys map to the matching Events columns.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private Intent getCalIntentICS(JSONObject paramsJson)
            throws JSONException
    {
        // ACTION_INSERT on the events content URI asks a calendar app to create an event prefilled
        // from the extras.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(CalendarContract.Events.CONTENT_URI);
        if(paramsJson.has("startTimeMs")) {
            long begin = paramsJson.getLong("startTimeMs");
            intent.putExtra("beginTime", begin);
        }
        if(paramsJson.has("endTimeMs")) {
            long end = paramsJson.getLong("endTimeMs");
            intent.putExtra("endTime", end);
        }
        if(paramsJson.has("allDay")) {
            boolean allday = paramsJson.getBoolean("allDay");
            intent.putExtra(CalendarContract.Events.ALL_DAY, allday);
        }
        if(paramsJson.has("description")) {
            String description = paramsJson.getString("description");
            intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
        }
        if(paramsJson.has("eventLocation")) {
            String location = paramsJson.getString("eventLocation");
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        }
        if(paramsJson.has("name")) {
            String name = paramsJson.getString("name");
            intent.putExtra(CalendarContract.Events.TITLE, name);
        }
        return intent;
    }

    private Intent getCalIntentPreICS(JSONObject paramsJson)
        throws JSONException
    {
        // Older form: an edit intent typed with the event item MIME type, since the
        // CalendarContract constants cannot be used before API 14.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        if(paramsJson.has("startTimeMs")) {
            long begin = paramsJson.getLong("startTimeMs");
            intent.putExtra("beginTime", begin);
        }
        if(paramsJson.has("endTimeMs")) {
            long end = paramsJson.getLong("endTimeMs");
            intent.putExtra("endTime", end);
        }
        if(paramsJson.has("allDay")) {
            boolean allday = paramsJson.getBoolean("allDay");
            intent.putExtra("allDay", allday);
        }
        if(paramsJson.has("description")) {
            String description = paramsJson.getString("description");
            intent.putExtra("description", description);
        }
        if(paramsJson.has("eventLocation")) {
            String location = paramsJson.getString("eventLocation");
            intent.putExtra("eventLocation", location);
        }
        if(paramsJson.has("name")) {
            String name = paramsJson.getString("name");
            intent.putExtra("title", name);
        }
        return intent;
    }

    /**
     * A "url" parameter is required; options are optional, and only a true childBrowser flag
     * selects WebActivity.
     */
    public void handleLoadUrl(DeviceUrl deviceUrl) throws JSONException {
        Context ctx = HomeActivity.mApp;
        JSONObject params = deviceUrl.getParamsJson();
        String url = params.getString(PARAM_URL);

        // optJSONObject returns null when options is absent or not an object, hence the null check
        // below.
        JSONObject options = params.optJSONObject(PARAM_OPTIONS);

        Intent intent;

        if (options != null && options.optBoolean(PARAM_CHILD_BROWSER, false)) {
            intent = new Intent(ctx, WebActivity.class);

            intent.putExtra("url", url);
            // Missing options default to false and empty strings in the extras handed to
            // WebActivity.
            intent.putExtra("showNavigation", options.optBoolean(PARAM_SHOW_NAVIGATION));
            intent.putExtra("navigationBarBackground", options.optString(PARAM_NAVIGATION_BAR_BACKGROUND));
            intent.putExtra("backButton", options.optString(PARAM_BACK_BUTTON));

        } else {
            // Without childBrowser the URL goes to whatever app handles a view intent; if none
            // accepts its scheme, ActivityNotFoundException is caught in handle.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }

        ctx.startActivity(intent);
    }

    public void handleLoadVideo(final String param) {
        String value = null;
        try {
            value = URLDecoder.decode(
                    param.substring(DeviceLoadHandler.URL_PREFIX.length() + DeviceLoadHandler.METHOD_VIDEO.length() + 1),
                    "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return;
        }
        String urlToLoad = null;

        final JSONTokener tokener = new JSONTokener(value);
        Object obj;
        try {
            // more() stops the scan at the end of the input. Each object found overwrites
            // urlToLoad, so the last object's url wins. An object without url throws, which ends
            // the scan and keeps any earlier value.
            while (tokener.more() && (obj = tokener.nextValue()) != null) {
                if (obj.getClass() == JSONObject.class) {
                    JSONObject jobj = (JSONObject) obj;
                    urlToLoad = jobj.getString("url");
                }
            } // while
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (urlToLoad != null) {
            try {
                if (urlToLoad.startsWith("ytv://")) {
                    String videoId = urlToLoad.substring("ytv://".length());
                    playYouTubeVideo(videoId);
                } else if (urlToLoad.indexOf("vimeo") != -1) {
                    HomeActivity.mApp.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(urlToLoad)));
                }
                else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(urlToLoad), "video/*");
                    HomeActivity.mApp.startActivity(intent);
                }
            }
            catch (ActivityNotFoundException e) {
                // The failure is caught here, so handle never sees a missing video player.
                Log.d("model", "Video URL not handled - no video players found.");
            }
        }
    }

    /**
     * Turns a matching activity into a ready explicit intent, or returns null so the next
     * candidate is tried.
     */
    private interface IntentResolver {
        Intent handle(String videoId, ResolveInfo resolveInfo);
    }

    /**
     * Plays YouTube video.
     * <p>
     *     Goes through the activities able to view the video URL and starts the first one
     *     a resolver accepts. Right now we are detecting only YouTube and browser apps.
     *     If none matches, the mobile YouTube page is opened.
     * </p>
     * @param videoId id of the YouTube video
     */
    private void playYouTubeVideo(String videoId) {
        // Installed apps are queried against the video URI; the mobile page URI is used for
        // browsers and for the final fallback.
        final Uri videoUri = Uri.parse("http://www.youtube.com/v/" + videoId);
        final Uri mobilePageUri = Uri.parse("http://m.youtube.com/#/watch?v=" + videoId);

        final Intent videoIntent = new Intent(Intent.ACTION_VIEW, videoUri);

        // MATCH_DEFAULT_ONLY limits the list to activities that can be started by an implicit
        // intent like this one.
        List<ResolveInfo> list = HomeActivity.mApp.getPackageManager().queryIntentActivities(videoIntent, PackageManager.MATCH_DEFAULT_ONLY);

        List<IntentResolver> resolvers = new ArrayList<IntentResolver>();
        resolvers.add(new IntentResolver() {
            @Override
            public Intent handle(String videoId, ResolveInfo resolveInfo) {
                // Matching is by substring of the activity class name, and the match is started
                // explicitly by package and class.
                if (resolveInfo.activityInfo.name.matches(".*youtube.*")){
                    return new Intent(Intent.ACTION_VIEW, videoUri).
                            setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                }
                return null;
            }
        });

        //add browser resolver at second place to give priority to YouTube app
        resolvers.add(new IntentResolver() {
            @Override
            public Intent handle(String videoId, ResolveInfo resolveInfo) {
                if (resolveInfo.activityInfo.name.matches(".*browser.*")){
                    return new Intent(Intent.ACTION_VIEW, mobilePageUri).
                            setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                }
                return null;
            }
        });

        // Resolvers form the outer loop, so every activity is tried against the first resolver
        // before any browser is considered; list order sets priority.
        for (IntentResolver resolver : resolvers) {
            for (ResolveInfo resolveInfo : list) {
                Intent intent = resolver.handle(videoId, resolveInfo);
                if (intent != null) {
                    // An ActivityNotFoundException from this start, or from the fallback below,
                    // reaches the catch in handleLoadVideo.
                    HomeActivity.mApp.startActivity(intent);
                    return;
                }
            }
        }

        // fall back to the mobile YouTube page
        HomeActivity.mApp.startActivity(new Intent(Intent.ACTION_VIEW,mobilePageUri));
    }

    /**
     * Plays an audio URL with the default audio player, falling back to any app that can view it.
     *
     * @param param device url carrying the audio url
     */
    public void handleLoadAudio(final String param) {
        String value = null;
        try {
            value = URLDecoder.decode(
                    param.substring(DeviceLoadHandler.URL_PREFIX.length() + DeviceLoadHandler.METHOD_AUDIO.length() + 1),
                    "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return;
        }
        String urlToLoad = null;

        final JSONTokener tokener = new JSONTokener(value);
        Object obj;
        try {
            // Same scan as in handleLoadVideo: the last object's url wins.
            while (tokener.more() && (obj = tokener.nextValue()) != null) {
                if (obj.getClass() == JSONObject.class) {
                    JSONObject jobj = (JSONObject) obj;
                    urlToLoad = jobj.getString("url");
                }
            } // while
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (urlToLoad != null) {
            try {
                // use default audio player
                Log.d("model", "Playing via default activity.");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(urlToLoad), "audio/*");
                HomeActivity.mApp.startActivity(intent);
            }
            catch(ActivityNotFoundException e) {
                Log.d("model", "Audio URL not handled - no audio players found.");
                try {
                    // ask for other apps
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(urlToLoad));
                    HomeActivity.mApp.startActivity(intent);
                } catch(ActivityNotFoundException e2) {}
            }
        }
    }

}
