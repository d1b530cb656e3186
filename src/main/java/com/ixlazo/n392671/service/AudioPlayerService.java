/*
 * Bound service that plays one audio URL at a time. play releases any current player, builds a new
 * MediaPlayer and prepares it asynchronously. The player's callbacks then start playback, stop on
 * completion, or record an error. Every change goes through setState, which stores the new state
 * and broadcasts INTENT_ACTION_STATE_CHANGED with the value in the "state" extra. Bound clients
 * reach the instance through LocalBinder.
 */
package com.ixlazo.n392671.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * Bound service streaming audio with MediaPlayer; each state change is broadcast.
 */
public class AudioPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    private static final String TAG = AudioPlayerService.class.getName();

    public static final String INTENT_ACTION_STATE_CHANGED = "com.ixlazo.n392671.service.AudioPlayerService.STATE_CHANGED";

    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_IDLE = 3;
    public static final int STATE_ERROR = 4;

    /**
     * A local binder, so the service can only be used in-process through getService.
     */
    private final IBinder mBinder = new LocalBinder();
    private MediaPlayer mPlayer;
    /**
     * Starts idle and is never set back to STATE_IDLE. Every later value comes from setState.
     */
    private int mState = STATE_IDLE;

    public class LocalBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    public int getState() {
        return mState;
    }

    public void play(String url) {
        // Releasing first keeps at most one player alive.
        releasePlayer();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnCompletionListener(this);

        try {
            mPlayer.setDataSource(url);
            // setDataSource or prepareAsync can throw for a bad URL, hence the broad catch.
            // STATE_PREPARING is broadcast only when both calls succeed.
            mPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (Exception e) {
            Log.e(TAG, "Cannot play " + url, e);
            releasePlayer();
            setState(STATE_ERROR);
        }
    }

    public void stop() {
        releasePlayer();
        setState(STATE_STOPPED);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(STATE_PLAYING);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "Player error " + what + "/" + extra);
        releasePlayer();
        setState(STATE_ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        releasePlayer();
        setState(STATE_STOPPED);
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            // release() stops the playback too
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void setState(int state) {
        Log.d(TAG, "state " + state);
        mState = state;
        // The int extra holds one of the STATE_ values, e.g. 1 for STATE_PLAYING.
        sendBroadcast(new Intent(INTENT_ACTION_STATE_CHANGED).putExtra("state", state));
    }
}
