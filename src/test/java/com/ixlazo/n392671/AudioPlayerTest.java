package com.ixlazo.n392671;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;

public class AudioPlayerTest extends AppTestBase {
    /**
     * Every callback to the page starts with this; on its own it just acknowledges a processed
     * device URL.
     */
    static final String P = "javascript: if (window.deviceUrlProcessed) { window.deviceUrlProcessed(); }";

    String go(String method, String json) throws Exception {
        callbacks().clear();
        navigate("device://streamer/" + method + "/" + URLEncoder.encode(json, "UTF-8"));
        StringBuilder s = new StringBuilder();
        for (String c : callbacks()) {
            // A bare P is dropped and a prefixed callback keeps only its call, so [P, P+"ok()",
            // P+"cb(\"STATE_IDLE\")"] becomes ok() cb("STATE_IDLE").
            s.append(c.equals(P) ? "" : c.replace(P, "") + " ");
        }
        return s.toString().trim();
    }

    String stream(MediaInfo info) throws Exception {
        File f = File.createTempFile("stream", ".mp3");
        f.deleteOnExit();
        String url = f.toURI().toString();
        // Without media info the shadow player rejects the source, which the errors test uses to
        // reach STATE_ERROR.
        if (info != null) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        }
        return url;
    }

    String later() {
        callbacks().clear();
        // Two seconds of looper time is longer than the one-second stream in stateCallback and the
        // 500 ms error offset in errors, so both events fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return callbacks().toString();
    }

    @Test
    public void playStopAndState() throws Exception {
        // A 60-second stream with no preparation delay, so play already reports STATE_PLAYING
        // inside go.
        String url = stream(new MediaInfo(60000, 0));
        assertEquals("st(\"STATE_IDLE\")", go("getStreamState", "{success:'st'}"));
        assertEquals("ok()", go("setStreamUrl", "{url:'" + url + "',success:'ok'}"));
        assertEquals("ok()", go("play", "{success:'ok',error:'err'}"));
        assertEquals("st(\"STATE_PLAYING\")", go("getStreamState", "{success:'st'}"));
        // Asking with the playing URL returns its state; asking with any other URL returns idle.
        assertEquals("st(\"STATE_PLAYING\")", go("getStreamState", "{success:'st',url:'" + url + "'}"));
        assertEquals("st(\"STATE_IDLE\")", go("getStreamState", "{success:'st',url:'file:/other'}"));
        assertEquals("ok()", go("stop", "{success:'ok'}"));
        // stopPlayback unbinds the service, so the fragment answers its default, idle
        assertEquals("st(\"STATE_IDLE\")", go("getStreamState", "{success:'st'}"));
    }

    @Test
    public void stateCallback() throws Exception {
        go("setStreamUrl", "{url:'" + stream(new MediaInfo(1000, 0)) + "'}");
        go("registerStreamStateCallback", "{callback:'cb'}");
        // ok() comes before the state callbacks, and the expected sequence goes from idle straight
        // to playing.
        assertEquals("ok() cb(\"STATE_IDLE\") cb(\"STATE_PLAYING\")", go("play", "{success:'ok'}"));
        // When the one-second stream ends, a single prefixed callback reports STATE_STOPPED.
        assertEquals("[" + P + "cb(\"STATE_STOPPED\")]", later());
        assertEquals("ok() cb(\"STATE_STOPPED\")", go("stop", "{success:'ok'}"));
        go("unregisterStreamStateCallback", "{}");
        // After unregistering, play only answers ok(), with no state callbacks.
        assertEquals("ok()", go("play", "{success:'ok'}"));
    }

    @Test
    public void errors() throws Exception {
        // No stream URL is set yet, so play calls its error callback. Registering without a
        // callback name fails the same way.
        assertEquals("err()", go("play", "{success:'ok',error:'err'}"));
        assertEquals("err()", go("registerStreamStateCallback", "{error:'err'}"));
        go("registerStreamStateCallback", "{callback:'cb'}");
        go("setStreamUrl", "{url:'" + stream(null) + "'}");
        assertEquals("ok() cb(\"STATE_ERROR\")", go("play", "{success:'ok'}"));
        MediaInfo bad = new MediaInfo(60000, 0);
        bad.scheduleErrorAtOffset(500, 1, -1004);
        go("setStreamUrl", "{url:'" + stream(bad) + "'}");
        // Starting the new stream first reports the previous player stopped, then idle and
        // playing. Its error scheduled at 500 ms arrives later as STATE_ERROR.
        assertEquals("ok() cb(\"STATE_STOPPED\") cb(\"STATE_IDLE\") cb(\"STATE_PLAYING\")", go("play", "{success:'ok'}"));
        assertEquals("[" + P + "cb(\"STATE_ERROR\")]", later());
    }
}
