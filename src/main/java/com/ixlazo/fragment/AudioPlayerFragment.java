/*
 * Plays one audio stream through a bound AudioPlayerService and passes the service's state
 * broadcasts on to a listener. The fragment is retained, so it outlives activity recreation and
 * binds through the application context. A URL set with setStreamUrl is only staged: startPlayback
 * promotes it, stops and unbinds any current service, and binds again with a pending flag. The
 * play call itself waits until the service connection arrives.
 */
package com.ixlazo.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ixlazo.n392671.service.AudioPlayerService;

public class AudioPlayerFragment extends Fragment {
	
	public static final String TAG = AudioPlayerFragment.class.getName();
	
	private Context ctx;
	private AudioPlayerService apService;
	private OnStateChangeCallback callback;
	
	/**
	 * Set once a bind has been requested, and cleared in onServiceConnected, which then starts
	 * playback.
	 */
	private boolean playRequestPending = false;
	
	private String streamUrl;
	/**
	 * Staged URL, promoted to streamUrl only by the next startPlayback, so a playing stream keeps
	 * going until then.
	 */
	private String nextStreamUrl;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ctx = activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		ctx = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Because the instance is retained, this runs only when the fragment is finally destroyed,
		// not on each configuration change.
		stopPlayback();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The receiver is registered in onStart and removed in onStop, so state changes that
		// happen while the fragment is stopped never reach the callback.
		ctx.registerReceiver(receiver, new IntentFilter(AudioPlayerService.INTENT_ACTION_STATE_CHANGED));
	}

	@Override
	public void onStop() {
		super.onStop();
		ctx.unregisterReceiver(receiver);
	}
	
	public boolean startPlayback () {
		// For example, setStreamUrl("a") then startPlayback plays "a"; calling startPlayback again
		// without a new URL restarts "a".
		if (!TextUtils.isEmpty(nextStreamUrl)) {
			streamUrl = nextStreamUrl;
			nextStreamUrl = null;
		}
		
		if (TextUtils.isEmpty(streamUrl)) {
			return false;
		}
		
		// Stopping first sets apService to null, which lets bindService make a fresh bind.
		stopPlayback();
		
		bindService();
		// Setting this after the bind call is fine, because onServiceConnected is delivered later
		// on the main thread and not from inside bindService.
		playRequestPending = true;
		
		return true;
	}
	
	public void stopPlayback() {
		if (apService != null) {
			apService.stop();
		}
		unbindService();
	}
	
	private void bindService() {
		if (apService == null) {
			// through the application, as this retained fragment outlives the activity it is attached to
			ctx.getApplicationContext().bindService(new Intent(ctx, AudioPlayerService.class), connection, Context.BIND_AUTO_CREATE);
		}
	}
	
	private void unbindService() {
		if (apService != null) {
			ctx.getApplicationContext().unbindService(connection);
			apService = null;
		}
	}
	
	public int getStreamState() {
		return getStreamState(streamUrl);
	}
	
	public int getStreamState(String streamUrl) {
		int state = AudioPlayerService.STATE_IDLE;
		// Any URL other than the current stream, or no bound service, reports STATE_IDLE.
		if (this.streamUrl != null && this.streamUrl.equals(streamUrl) && apService != null) {
			state = apService.getState();
		}
		return state;
	}
	
	public String getStreamUrl() {
		return streamUrl;
	}
	
	public void setStreamUrl(String streamUrl) {
		this.nextStreamUrl = streamUrl;
	}
	
	public void setOnStateChangeCallback(OnStateChangeCallback callback) {
		this.callback = callback;
	}
	
	private final ServiceConnection connection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			apService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			AudioPlayerService.LocalBinder binder = (AudioPlayerService.LocalBinder) service;
			apService = binder.getService();
			
			if (playRequestPending) {
				playRequestPending = false;
				if (!TextUtils.isEmpty(streamUrl)) {
					apService.play(streamUrl);				
				}
			}					
		}
	};
	
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (callback != null) {
				// If the broadcast has no "state" extra, the callback receives -1.
				callback.onStateChanged(intent.getIntExtra("state", -1));
			}
		}
	};
	
	public interface OnStateChangeCallback {
		
		public void onStateChanged(int state);
		
	}

}
