package com.ixlazo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.janrain.android.engage.JREngage;
import com.janrain.android.engage.JREngageDelegate;
import com.janrain.android.engage.JREngageError;
import com.janrain.android.engage.net.async.HttpResponseHeaders;
import com.janrain.android.engage.types.JRActivityObject;
import com.janrain.android.engage.types.JRDictionary;
import com.ixlazo.n392671.HomeActivity;
import com.ixlazo.n392671.R;
import com.ixlazo.twitter.TwitterDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DeviceUiHandler {
	private static final String METHOD_CHECK_APPIRATER = "checkAppirater";
	private static final String METHOD_HIDE_KEYBOARD = "hideKeyboard";
	private static final String METHOD_HIDE_SPLASH_SCREEN = "hideSplashScreen";
	private static final String METHOD_SET_TITLE = "setTitle";
	private static final String METHOD_SHOW_DIALOG = "showDialog";
	private static final String METHOD_SHOW_FACEBOOK_DIALOG = "showFacebookDialog";
	private static final String METHOD_SHOW_JAN_RAIN_DIALOG = "showJanRainDialog";
	private static final String METHOD_SHOW_SHARE_MENU = "showShareMenu";
	private static final String METHOD_SHOW_TOAST = "showToast";
	private static final String METHOD_SHOW_TWITTER_DIALOG = "showTwitterDialog";
	private static final String PARAM_ACTIONS = "actions";
	private static final String PARAM_CALLBACK = "callback";
	private static final String PARAM_LABEL = "label";
	private static final String PARAM_MESSAGE = "message";
	private static final String PARAM_TITLE = "title";
	public static final String URL_PREFIX = "device://ui/";

	/**
	 * Describes one dialog button. Both "label" and "callback" are required, and a missing key
	 * throws JSONException out of handleShowDialog.
	 */
	class ActionParams {
		public String label;
		public String jsCallback;

		public ActionParams(JSONObject json) throws JSONException {
			label = json.getString(PARAM_LABEL);
			jsCallback = json.getString(PARAM_CALLBACK);
		}
	}

	private static final String TAG = DeviceUiHandler.class.getName();

	public static boolean canHandle(String url) {
		return url.startsWith(URL_PREFIX);
	}

	public void handle(String url) {
		int methodEnd = url.indexOf('/', URL_PREFIX.length() + 1);
		if (methodEnd < 0) {
			methodEnd = url.length();
		}

		DeviceUrl deviceUrl = new DeviceUrl(url);
		// Only JSONException is caught here. It is logged, and the request is dropped without any
		// reply to the page.
		try {
			String method = deviceUrl.getMethod();
			if (METHOD_SET_TITLE.equals(method)) {
				handleSetTitle(url, methodEnd + 1);
			} else if (METHOD_SHOW_DIALOG.equals(method)) {
				handleShowDialog(deviceUrl);
			} else if (METHOD_SHOW_TOAST.equals(method)) {
				handleShowToast(deviceUrl);
			} else if (METHOD_SHOW_SHARE_MENU.equals(method)) {
				handleShowShareMenu(url, methodEnd + 1);
			} else if (METHOD_HIDE_SPLASH_SCREEN.equals(method)) {
				handleHideSplashScreen(url, methodEnd + 1);
			} else if (METHOD_HIDE_KEYBOARD.equals(method)) {
				handleHideKeyboard();
			} else if (METHOD_CHECK_APPIRATER.equals(method)) {
				handleCheckAppirater(deviceUrl);
			} else if (METHOD_SHOW_FACEBOOK_DIALOG.equals(method)) {
				handleShowFacebookDialog(deviceUrl);
			} else if (METHOD_SHOW_JAN_RAIN_DIALOG.equals(method)) {
				handleShowJanRainDialog(deviceUrl);
			} else if (METHOD_SHOW_TWITTER_DIALOG.equals(method)) {
				handleShowTwitterDialog(deviceUrl);
			} else {
				Log.d(TAG, "Don't know how to handle: " + method);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}

	}

	/**
	 * Closes the soft keyboard using the WebView's window token, with no flags.
	 */
	private void handleHideKeyboard() {
		InputMethodManager imm = (InputMethodManager) HomeActivity.mApp.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
		// get some view from WebView
				HomeActivity.mApp.findViewById(R.id.webview).getApplicationWindowToken(), 0);
	}

	/**
	 * Both counts are required integers. A missing or non-numeric value throws JSONException, and
	 * no check runs.
	 */
	private void handleCheckAppirater(DeviceUrl deviceUrl) throws JSONException {
		JSONObject obj = deviceUrl.getParamsJson();
		int numStarts = obj.getInt("appirater_starts_before_prompt");
		int numDays = obj.getInt("days_before_prompt");

		HomeActivity.mApp.checkAppirater(numStarts, numDays);
	}

	/**
	 * JREngage is initialised on every call with the page's appId and no token URL. Only a
	 * successful authentication reaches the page, as the "token" from auth_info passed to the
	 * callback. Failures, cancellations and publishing events are only logged.
	 */
	private void handleShowJanRainDialog(DeviceUrl deviceUrl) throws JSONException {
		JSONObject paramsJson = deviceUrl.getParamsJson();
		final String callback = paramsJson.getString(PARAM_CALLBACK);
		final String appId = paramsJson.getString("appId");
		final String tokenUrl = null;
		final String provider = paramsJson.getString("providers");
		final JREngage engage = JREngage.initInstance(HomeActivity.mApp, appId, tokenUrl, new JREngageDelegate() {
			public void jrSocialPublishJRActivityDidFail(JRActivityObject activity, JREngageError error, String providerName) {
				Log.e(TAG, "JR fail");
			}

			public void jrSocialDidPublishJRActivity(JRActivityObject activity, String providerName) {
				Log.d(TAG, "JR did publish");
			}

			public void jrSocialDidNotCompletePublishing() {
				Log.e(TAG, "JR fail");
			}

			public void jrSocialDidCompletePublishing() {
				Log.d(TAG, "JR did publish");
			}

			public void jrEngageDialogDidFailToShowWithError(JREngageError error) {
				Log.e(TAG, "engage fail");
			}

			public void jrAuthenticationDidSucceedForUser(JRDictionary auth_info, String providerName) {
				String token = auth_info.getAsString("token");

				String jsstr = DeviceUrl.callbackUrl(callback, token);
				HomeActivity.mApp.goUrl(jsstr);
			}

			public void jrAuthenticationDidReachTokenUrl(String blogPostUrl, HttpResponseHeaders headers, String user,
					String provider) {
				Log.d(TAG, "JR did publish");
			}

			public void jrAuthenticationDidNotComplete() {
				Log.e(TAG, "engage fail");
			}

			public void jrAuthenticationDidFailWithError(JREngageError error, String providerName) {
				Log.e(TAG, "engage fail");
			}

			public void jrAuthenticationCallToTokenUrlDidFail(String tokenUrl, JREngageError error, String providerName) {
				Log.e(TAG, "engage fail");
			}
		});

		// Always force the reauthentication dialog to show.
		engage.setAlwaysForceReauthentication(true);

		// The showAuthenticationDialog() method will pop open the dialog that
		// authenticates the user.
		if (provider != null && !provider.equals(""))
			engage.showAuthenticationDialog(provider.toLowerCase());
		else
			engage.showAuthenticationDialog();
	}

	/**
	 * Creates the dialog for the page's "networkHost". On completion the callback receives
	 * oauth_token and oauth_verifier, in that order. Errors and cancellation are only logged, so
	 * the page hears nothing then.
	 */
	private void handleShowTwitterDialog(DeviceUrl deviceUrl) throws JSONException {
		JSONObject paramsJson = deviceUrl.getParamsJson();
		final String networkHost = paramsJson.getString("networkHost");
		final String callback = paramsJson.getString(PARAM_CALLBACK);

		TwitterDialog twitterDlg = TwitterDialog.createForNetworkHost(networkHost, HomeActivity.mApp,
				new TwitterDialog.DialogListener() {
					@Override
					public void onError() {
						Log.e(TAG, "Twitter error!");
					}

					@Override
					public void onComplete(Bundle values) {
						String accessToken = values.getString("oauth_token");
						String accessTokenVerifier = values.getString("oauth_verifier");

						String jsstr = DeviceUrl.callbackUrl(callback, accessToken, accessTokenVerifier);
						HomeActivity.mApp.goUrl(jsstr);
					}

					@Override
					public void onCancel() {
						Log.d(TAG, "Twitter cancel");
					}
				});

		twitterDlg.show();
	}

	private void handleShowFacebookDialog(DeviceUrl deviceUrl) throws JSONException {
		JSONObject paramsJson = deviceUrl.getParamsJson();
		final String appId = paramsJson.getString("appId");
		final String callback = paramsJson.getString(PARAM_CALLBACK);
		// The Facebook object is shared through HomeActivity.mApp, and each call replaces its app
		// id with the one the page sends.
		final Facebook facebook = HomeActivity.mApp.getFacebook();
		facebook.setAppId(appId);
		final String[] PERMISSIONS = new String[] { "offline_access", "read_friendlists", "publish_stream",
				"manage_friendlists", "email" };

		// Any earlier session is ended before authorizing. An exception from logout is ignored so
		// that authorization still goes ahead.
		try {
			facebook.logout(HomeActivity.mApp);
		} catch (Exception e) {

		}

		facebook.authorize(HomeActivity.mApp, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {

			@Override
			public void onFacebookError(FacebookError e) {
				Log.e(TAG, "Facebook error : " + e.getMessage());
			}

			@Override
			public void onError(DialogError e) {
				Log.e(TAG, "Facebook error : " + e.getMessage());
			}

			@Override
			public void onComplete(Bundle values) {
				// The token is read from the Facebook object after authorization, not from the
				// values bundle. Errors and cancellation below are only logged.
				String accessToken = facebook.getAccessToken();
				String jsstr = DeviceUrl.callbackUrl(callback, accessToken);
				HomeActivity.mApp.goUrl(jsstr);
			}

			@Override
			public void onCancel() {
				Log.d(TAG, "Facebook cancel");
			}
		});
	}

	/**
	 * The parameters are ignored; the call only tells HomeActivity to hide its splash screen.
	 */
	private void handleHideSplashScreen(String url, int paramsStart) {
		HomeActivity.mApp.hideSplashScreen();
	}

	/**
	 * URL-decodes the raw text after the method segment as UTF-8 and reads every JSON value in it.
	 * Each JSON object sets the activity title from "text", so with several objects the last one
	 * wins. optString yields "" for a missing "text", which sets an empty title. Non-object values
	 * are skipped, and malformed JSON throws JSONException back to handle.
	 */
	private void handleSetTitle(String url, int paramsStart) throws JSONException {
		String jsonStr;
		try {
			jsonStr = URLDecoder.decode(url.substring(paramsStart), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		}

		JSONTokener tokener = new JSONTokener(jsonStr);
		Object obj;
		while (tokener.more() && (obj = tokener.nextValue()) != null) {
			if (obj.getClass() == JSONObject.class) {
				JSONObject jobj = (JSONObject) obj;

				String title = jobj.optString("text");
				if (title != null) {
					HomeActivity.mApp.setTitle(title);
				}
			}
		}
	}

	/**
	 * Title and message default to "" and are left off the dialog when empty.
	 */
	private void handleShowDialog(DeviceUrl url) throws JSONException {
		JSONObject dlgParams = url.getParamsJson();

		String title = dlgParams.optString(PARAM_TITLE, "");
		String message = dlgParams.optString(PARAM_MESSAGE, "");

		AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.mApp);

		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}

		if (!TextUtils.isEmpty(message)) {
			builder.setMessage(message);
		}

		// "actions" must hold at least one entry. Index 0 becomes the positive button, the
		// optional index 1 becomes the negative button, and any further entries are ignored. A
		// missing or empty array throws JSONException before the dialog is shown.
		JSONArray actions = dlgParams.getJSONArray(PARAM_ACTIONS);
		final ActionParams positiveAction = new ActionParams(actions.getJSONObject(0));
		builder.setPositiveButton(positiveAction.label, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// A click calls the action's callback with no arguments.
				HomeActivity.mApp.goUrl(DeviceUrl.callbackUrl(positiveAction.jsCallback));
			}
		});

		if (actions.length() > 1) {
			final ActionParams negativeAction = new ActionParams(actions.getJSONObject(1));
			builder.setNegativeButton(negativeAction.label, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					HomeActivity.mApp.goUrl(DeviceUrl.callbackUrl(negativeAction.jsCallback));
				}
			});
		}
		builder.show();
	}

	/**
	 * "text" is required. The toast uses the application context, short duration and bottom-center
	 * placement.
	 */
	private void handleShowToast(DeviceUrl deviceUrl) throws JSONException {
		Context context = HomeActivity.mApp.getApplicationContext();
		CharSequence text = deviceUrl.getParamsJson().getString("text");
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}

	/**
	 * Decodes the raw text the same way as handleSetTitle, but uses only the first JSON object. It
	 * returns right after that object, whether or not a chooser was started.
	 */
	private void handleShowShareMenu(String url, int paramsStart) throws JSONException {
		String jsonStr;
		try {
			jsonStr = URLDecoder.decode(url.substring(paramsStart), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		}

		JSONTokener tokener = new JSONTokener(jsonStr);
		Object obj;
		while (tokener.more() && (obj = tokener.nextValue()) != null) {
			if (obj.getClass() == JSONObject.class) {
				JSONObject jobj = (JSONObject) obj;

				// Create intent to show chooser

				// Title for the menu
				String title = jobj.optString("title");
				String sharedUrl = jobj.optString("sharedUrl");
				String text = jobj.optString("text");

				String shareText = "";
				if (text != null && !"".equals(text)) {
					shareText = text;
				}
				if (sharedUrl != null && !"".equals(sharedUrl)) {
					// First concatenate the url with text if it exists
					if (!"".equals(shareText)) {
						shareText += " ";
					}
					shareText += sharedUrl;
				}

				if (title != null && sharedUrl != null) {
					// Sends the text as plain text through a system chooser titled with the page's
					// title.
					Intent share = new Intent(android.content.Intent.ACTION_SEND);
					share.setType("text/plain");
					share.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

					HomeActivity.mApp.startActivity(Intent.createChooser(share, title));
				}
				return;
			}
		}
	}
}
