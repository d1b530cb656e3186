package com.ixlazo.n392671;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ixlazo.fragment.AudioPlayerFragment;
import com.ixlazo.fragment.DownloadFragment;

import org.junit.Test;

public class AppStartTest extends AppTestBase {

    @Test
    public void startsWithThePageAndHidesTheSplashScreenWhenAsked() {
        assertEquals("file:///android_asset/www/index.html", callbacks().get(0));
        for (String name : new String[] { "seStorage", "seDevice", "seAdvertisement", "seActivityIndicator" }) {
            assertNotNull(name, shadowOf(webView).getJavascriptInterface(name));
        }
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(DownloadFragment.TAG));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(AudioPlayerFragment.TAG));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashscreen).getVisibility());

        // true means the client consumed the device URL instead of letting the WebView load it.
        assertTrue(navigate("device://ui/hideSplashScreen"));

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.splashscreen).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }
}
