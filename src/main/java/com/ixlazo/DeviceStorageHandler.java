package com.ixlazo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Charsets;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.ixlazo.fragment.DownloadFragment;
import com.ixlazo.n392671.HomeActivity;
import com.ixlazo.n392671.provider.LocalStorageContentProvider;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStorageHandler {
	public static final String URL_PREFIX = "device://storage/";
	public static final String METHOD_DOWNLOAD_RESOURCE = "downloadResource";
	public static final String METHOD_STATUS_FOR_RESOURCE = "statusForResource";
	public static final String METHOD_URL_FOR_RESOURCE = "urlForResource";
	public static final String PARAM_COMPLETE_METHOD_NAME = "complete";
	public static final String PARAM_URL = "url";

	public static final String STATE_DOWNLOADED = "STATE_DOWNLOADED";
	public static final String STATE_DOWNLOADING = "STATE_DOWNLOADING";
	public static final String STATE_UNKNOWN = "STATE_UNKNOWN";

	private static final String TAG = DeviceStorageHandler.class.getName();

	/**
	 * Both fields are required. getString throws JSONException when either key is missing, and
	 * handle's catch then ends the request.
	 */
	class DownloadParams {
		public String url;
		public String jsCallback;

		public DownloadParams(JSONObject json) throws JSONException {
			url = json.getString(PARAM_URL);
			jsCallback = json.getString(PARAM_COMPLETE_METHOD_NAME);
		}
	}

	public static boolean canHandle(String url) {
		return url.startsWith(URL_PREFIX);
	}

	public static String generateHashName(String url) {
		String hashName = url;
		String fileName;
		if (!TextUtils.isEmpty(hashName)) {
			HashCode sha1 = Hashing.sha1().hashString(hashName, Charsets.UTF_8);
			String extension = Files.getFileExtension(hashName);
			if (TextUtils.isEmpty(extension)) {
				fileName = sha1.toString();
			} else {
				fileName = sha1.toString() + "." + extension;
			}
			hashName = fileName;
		}

		return hashName;
	}

	/**
	 * Null maps to STATE_UNKNOWN, FINISHED maps to STATE_DOWNLOADED, and PENDING or RUNNING map to
	 * STATE_DOWNLOADING.
	 */
	public static String getDownloadStatus(AsyncTask.Status status) {
		String returnStatus = STATE_UNKNOWN;
		if (status == null) {
			return returnStatus;
		}

		switch (status) {
		case FINISHED:
			returnStatus = STATE_DOWNLOADED;
			break;
		default:
			returnStatus = STATE_DOWNLOADING;
			break;
		}

		return returnStatus;
	}

	/**
	 * Reports whether the system download list activity resolves for a launcher intent. Returns
	 * false before Gingerbread and on any exception from the package manager query.
	 */
	public static boolean isDownloadManagerAvailable(Context context) {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				return false;
			}
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			return list.size() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Unknown method names are only logged at debug level, so the page gets no callback for them.
	 */
	public void handle(DeviceUrl url) {
		String method = url.getMethod();
		try {
			if (METHOD_DOWNLOAD_RESOURCE.equals(method)) {
				handleDownloadResource(url);
			} else if (METHOD_STATUS_FOR_RESOURCE.equals(method)) {
				handleStatusForResource(url);
			} else if (METHOD_URL_FOR_RESOURCE.equals(method)) {
				handleUrlForResource(url);
			} else {
				Log.d(TAG, "Don't know how to handle: " + method);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	private void handleDownloadResource(DeviceUrl url) throws JSONException {
		final DownloadParams params = new DownloadParams(url.getParamsJson());

		DownloadFragment fragment = (DownloadFragment) HomeActivity.mApp.getSupportFragmentManager().findFragmentByTag(
				DownloadFragment.TAG);

		// The destination is the cache file named by generateHashName, so repeated downloads of
		// one URL write to the same path.
		String dest = new File(HomeActivity.mApp.getCacheDir(), generateHashName(params.url)).getAbsolutePath();
		fragment.startDownload(params.url, dest, new DownloadFragment.OnCompleteCallback() {
			@Override
			public void onComplete(String downloadDest) {
				// The page receives a content URI built by LocalStorageContentProvider for the
				// finished file, not its file path.
				String completeCurl = DeviceUrl.callbackUrl(params.jsCallback,
						LocalStorageContentProvider.constructUri(downloadDest));
				HomeActivity.mApp.goUrl(completeCurl);
			}
		});
	}

	private void handleStatusForResource(DeviceUrl url) throws JSONException {
		final DownloadParams params = new DownloadParams(url.getParamsJson());

		DownloadFragment fragment = (DownloadFragment) HomeActivity.mApp.getSupportFragmentManager().findFragmentByTag(
				DownloadFragment.TAG);

		// The fragment is expected under its tag. The task status is turned into one of the three
		// STATE_ strings before it goes to the page.
		AsyncTask.Status status = fragment.getStatus(params.url);
		String parameter = getDownloadStatus(status);

		String completeCurl = DeviceUrl.callbackUrl(params.jsCallback, parameter);
		HomeActivity.mApp.goUrl(completeCurl);
	}

	private void handleUrlForResource(DeviceUrl url) throws JSONException {
		final DownloadParams params = new DownloadParams(url.getParamsJson());

		DownloadFragment fragment = (DownloadFragment) HomeActivity.mApp.getSupportFragmentManager().findFragmentByTag(
				DownloadFragment.TAG);

		// When the fragment has no local copy (a null or empty result), the page gets its own
		// remote URL back, so it can load the resource either way.
		String localUri = fragment.getLocalUri(params.url);
		String parameter = TextUtils.isEmpty(localUri) ? params.url : LocalStorageContentProvider
				.constructUri(localUri);

		String completeCurl = DeviceUrl.callbackUrl(params.jsCallback, parameter);
		HomeActivity.mApp.goUrl(completeCurl);
	}
}
