/*
 * Downloads URLs to local files on background AsyncTasks and keeps the tasks in a table keyed by
 * source URL. The fragment is retained, so the table survives activity recreation. startDownload
 * adds a task and starts it, and getStatus and getLocalUri query it by URL. A successful task
 * calls its callback on the main thread; a failed one deletes its partial file and leaves the
 * table.
 */
package com.ixlazo.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Retained fragment without a view that downloads resources for the page.
 */
public class DownloadFragment extends Fragment {

	public static final String TAG = DownloadFragment.class.getName();

	/**
	 * Holds one entry per URL. Starting the same URL again replaces the entry, but the earlier
	 * task still runs and still calls its own callback.
	 */
	private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this object, and so the tasks map, when the activity is recreated.
		setRetainInstance(true);
	}

	public void startDownload(String url, String dest, OnCompleteCallback callback) {
		DownloadTask task = new DownloadTask(url, dest, callback);
		tasks.put(url, task);
		task.execute();
	}

	public AsyncTask.Status getStatus(String url) {
		DownloadTask task = tasks.get(url);
		// Null means no download was started for this URL, or it failed and was removed.
		return task == null ? null : task.getStatus();
	}

	public String getLocalUri(String url) {
		DownloadTask task = tasks.get(url);
		// A running task's file may be partial, so only FINISHED counts. The exists check covers a
		// file deleted since the download ended.
		if (task != null && task.getStatus() == AsyncTask.Status.FINISHED && new File(task.dest).exists()) {
			return task.dest;
		}
		return null;
	}

	private class DownloadTask extends AsyncTask<Void, Void, Boolean> {
		private final String url;
		private final String dest;
		private final OnCompleteCallback callback;

		DownloadTask(String url, String dest, OnCompleteCallback callback) {
			this.url = url;
			this.dest = dest;
			this.callback = callback;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(dest);
				try {
					ByteStreams.copy(in, out);
				} finally {
					in.close();
					out.close();
				}
				return true;
			} catch (IOException e) {
				Log.e(TAG, "Download of " + url + " failed", e);
				// Deleting the partial file means getLocalUri can never return a broken download.
				new File(dest).delete();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// Runs on the main thread. Only failures leave the map, so a successful entry keeps
			// answering getLocalUri.
			if (success) {
				callback.onComplete(dest);
			} else {
				tasks.remove(url);
			}
		}
	}

	public interface OnCompleteCallback {

		public void onComplete(String downloadDest);

	}

}
