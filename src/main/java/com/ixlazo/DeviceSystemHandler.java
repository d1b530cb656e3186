/*
 * Answers system requests from the page, matching method names case-insensitively. "getLocale" and
 * "getSysInfo" both reply with a JSON description of locale and formats through the page's
 * "complete" callback. "setAlias" stores a user id on the IxlazoApp, and "pageChange" records a
 * Flurry page view. Other names are ignored without logging.
 */
package com.ixlazo;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.ixlazo.n392671.HomeActivity;
import com.ixlazo.n392671.IxlazoApp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSystemHandler {
	private static final String TAG = DeviceSystemHandler.class.getName();

	public void handle(DeviceUrl url) {
		String method = url.getMethod();

		if ("getLocale".equalsIgnoreCase(method) || "getSysInfo".equalsIgnoreCase(method)) {
			handleGetLocale(url.getParamsJson());
		} else if ("setAlias".equalsIgnoreCase(method)) {
			handleSetUser(url.getParamsJson());
		} else if ("pageChange".equalsIgnoreCase(method)) {
			handlePageChange();
		}
	}

	private void handlePageChange() {
		FlurryAgent.onPageView();
	}

	/**
	 * Null params do nothing. A missing "userId" is logged and leaves the current user id as it
	 * was.
	 */
	private void handleSetUser(JSONObject jsonParams) {
		if (jsonParams != null) {
			IxlazoApp app = (IxlazoApp) HomeActivity.mApp.getApplication();
			try {
				app.setCurrentUserId(jsonParams.getString("userId"));
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * The reply object holds "locale" (for example "en_US") and "measurementSystem". It adds
	 * "dateFormat" and "timeFormat" only when the platform formats are SimpleDateFormat, and
	 * always sets "isPositionFixedSupported" to true. Null params or a missing "complete" key send
	 * nothing to the page.
	 */
	public void handleGetLocale(JSONObject jsonParams) {
		if (jsonParams != null) {
			try {
				String complete = jsonParams.getString("complete");

				JSONObject system = new JSONObject();
				Locale locale = Locale.getDefault();
				String localeString = locale.toString();
				String measureSystem = getMeasurementSystem(locale);

				system.put("locale", localeString);
				system.put("measurementSystem", measureSystem);

				String dateFormat = getDateFormatPattern(android.text.format.DateFormat.getDateFormat(HomeActivity.mApp));
				if (dateFormat != null) {
					system.put("dateFormat", dateFormat);
				}

				String timeFormat = getDateFormatPattern(android.text.format.DateFormat.getTimeFormat(HomeActivity.mApp));
				if (timeFormat != null) {
					system.put("timeFormat", timeFormat);
				}

				system.put("isPositionFixedSupported", true);

				HomeActivity.mApp.goUrl(DeviceUrl.callbackUrl(complete, system));
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * Gets the pattern of the given date format.
	 * 
	 * @param dateFormat
	 *            The date format object.
	 * @return The pattern of the format if it is a SimpleDateFormat,
	 *         otherwise null.
	 */
	private String getDateFormatPattern(DateFormat dateFormat) {
		String dateFmtPattern = null;
		if (dateFormat instanceof SimpleDateFormat) {
			SimpleDateFormat sdf = (SimpleDateFormat) dateFormat;
			dateFmtPattern = sdf.toPattern();
		}
		return dateFmtPattern;
	}

	/**
	 * Only country "US", in any case, yields "U.S.". Every other country, including an empty one,
	 * yields "Metric", so en_GB gives "Metric".
	 */
	private String getMeasurementSystem(Locale locale) {
		String system = "Metric";
		if ("US".equalsIgnoreCase(locale.getCountry())) {
			system = "U.S.";
		}
		return system;
	}
}
