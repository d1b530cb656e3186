package com.ixlazo.n392671;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;
import com.ixlazo.fragment.ads.*;
import com.ixlazo.twitter.TwitterDialog;
import com.mopub.mobileads.MoPubView;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

public class OutsideServicesTest extends AppTestBase {
	final String HIDE = "device://ui/hideSplashScreen";
	/**
	 * Left unclosed on purpose: each test ends the params object and the outer object itself. For
	 * example, PAY + "}}" sends no productId.
	 */
	final String PAY = "{'callback':'pOk','errorCallback':'pErr','cancelCallback':'pNo','params':{'publicKey':'K'";

	boolean go(String path, String json) {
		// Single quotes become double quotes before UTF-8 URL encoding, so tests can write JSON
		// without escapes.
		return navigate("device://" + path + "/" + URLEncoder.encode(json.replace('\'', '"'), StandardCharsets.UTF_8));
	}

	/**
	 * Pauses, stops and destroys the current activity before building the new one, so only one is
	 * live. A null k starts it with no extra.
	 */
	void restart(String k, String v) {
		controller.pause().stop().destroy();
		Intent i = new Intent(activity, HomeActivity.class);
		controller = Robolectric.buildActivity(HomeActivity.class, k == null ? i : i.putExtra(k, v)).setup();
		activity = controller.get();
		webView = (WebView) activity.findViewById(R.id.webview);
		navigate(HIDE);
	}

	boolean sent(String s) {
		// True if any recorded callback contains s anywhere.
		return callbacks().stream().anyMatch(u -> u.contains(s));
	}

	static String logs(String t) {
		// Joins the tag's log messages with "|", in order, for example "Facebook cancel|engage
		// fail|engage fail".
		return ShadowLog.getLogsForTag(t).stream().map(l -> l.msg).collect(Collectors.joining("|"));
	}

	/**
	 * Settling after the click lets the button's handler and any tasks it starts finish before the
	 * next assertion.
	 */
	static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Launcher.settle();
	}

	/**
	 * Counts every dialog shown so far, not only the ones still open. Tests compare counts across
	 * a restart to prove no new prompt appeared.
	 */
	static int dialogs() {
		return ShadowDialog.getShownDialogs().size();
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	String pushPref() {
		return activity.getPreferences(0).getString("pushEnabled", "");
	}

	@Test
	public void pushOptIn() {
		// A fresh launch asks for push. Accepting it enables push and stores "true", and a second
		// launch asks nothing more.
		restart(null, null);
		assertEquals("Would you like to receive push notifications from Ixlazo?", message());
		click(BUTTON_POSITIVE);
		assertTrue(PushManager.isPushEnabled());
		assertEquals("true", pushPref());
		int shown = dialogs();
		restart(null, null);
		assertEquals(shown, dialogs());
		assertTrue(logs("push").contains("notifications enabled"));
	}

	@Test
	public void pushDeclinedOrOff() {
		restart(null, null);
		// Declining stores "false". Later, even with the preference cleared, turning
		// pushServiceEnabled off keeps the prompt away.
		click(BUTTON_NEGATIVE);
		assertFalse(PushManager.isPushEnabled());
		assertEquals("false", pushPref());
		int shown = dialogs();
		restart(null, null);
		assertTrue(logs("push").contains("disabled by user"));
		activity.getPreferences(0).edit().clear().commit();
		((IxlazoApp) activity.getApplication()).options.pushServiceEnabled = false;
		navigate(HIDE);
		assertEquals(shown, dialogs());
		assertTrue(logs("push").contains("disabled by ua options"));
	}

	@Test
	public void startFromPush() {
		// An actionId extra makes the page run that remote action. A message extra shows the text
		// in an alert.
		restart("actionId", "A9");
		assertTrue(sent("executeRemoteAction(\"A9\")"));
		restart("message", "Hi");
		assertEquals("Hi", message());
	}

	@Test
	public void aliasPageChangeSessions() {
		go("system/setAlias", "{'userId':'u7'}");
		// An empty alias request leaves the earlier alias in place.
		go("system/setAlias", "{}");
		assertEquals("u7", PushManager.shared().getAlias());
		navigate("device://system/pageChange");
		controller.pause().stop();
		// Expects exactly one session start, one page view and one session end, in that order,
		// once the activity is paused and stopped.
		assertTrue(logs(FlurryAgent.class.getName()).matches("onStartSession: [^|]*\\|onPageView\\|onEndSession"));
	}

	void rate(int starts, int days) {
		go("ui/checkAppirater", "{'appirater_starts_before_prompt':" + starts + ",'days_before_prompt':" + days + "}");
	}

	@Test
	public void appiraterRate() {
		// With one start and zero days required, the prompt appears at once. Accepting it opens
		// the market page of the app's package.
		rate(1, 0);
		click(BUTTON_POSITIVE);
		assertEquals("market://details?id=com.ixlazo.n392671",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		assertTrue(logs(FlurryAgent.class.getName()).endsWith("logEvent: User rated the app on appirater"));
	}

	@Test
	public void appiraterWaitsAndRemembersNo() {
		// Neither one start with a one-day wait nor two starts with no wait prompts here.
		rate(1, 1);
		rate(2, 0);
		assertEquals(0, dialogs());
		restart(null, null);
		// Sets the first launch to one millisecond after the epoch, so any day threshold has
		// passed. After the restart, the two-start, one-day check then prompts.
		activity.getSharedPreferences("appirater", 0).edit().putLong("firstLaunch", 1).commit();
		rate(2, 1);
		click(BUTTON_NEGATIVE);
		assertTrue(logs(FlurryAgent.class.getName()).endsWith("logEvent: User refused to rate the app on appirater"));
		// Once the user has refused, even the loosest thresholds show no new dialog.
		restart(null, null);
		int shown = dialogs();
		rate(1, 0);
		assertEquals(shown, dialogs());
	}

	void ad(boolean show, String provider) throws Exception {
		Launcher.callInterface(webView, "seAdvertisement.ads(" + show + ",\"" + provider + "\",\"u1\")");
		Launcher.settle();
	}

	@Test
	public void ads() throws Exception {
		// Each provider name yields its own fragment type under that tag, with its view in
		// ads_container and not yet loaded.
		var fm = activity.getSupportFragmentManager();
		ViewGroup box = (ViewGroup) activity.findViewById(R.id.ads_container);
		String[] names = { "Flurry", "DoubleClickForPublishers", "MoPub" };
		Class<?>[] kinds = { FlurryAdsFragment.class, DfpAdsFragment.class, MoPubAdsFragment.class };
		for (int i = 0; i < 3; i++) {
			ad(true, names[i]);
			AdvertisementFragment f = (AdvertisementFragment) fm.findFragmentByTag(names[i]);
			assertSame(kinds[i], f.getClass());
			assertSame(box, f.getView().getParent());
			assertFalse(f.isLoaded());
		}
		var mopub = fm.findFragmentByTag("MoPub");
		// Asking for MoPub again reuses the same fragment. The MoPubView log shows two entries.
		ad(true, "MoPub");
		assertSame(mopub, fm.findFragmentByTag("MoPub"));
		assertEquals(2, ShadowLog.getLogsForTag(MoPubView.class.getName()).size());
		ad(false, "MoPub");
		assertTrue(mopub.isHidden());
		ad(true, "MoPub");
		assertFalse(mopub.isHidden());
		// An unknown provider adds no fragment.
		ad(true, "Nope");
		assertNull(fm.findFragmentByTag("Nope"));
		// A new unit id for Flurry updates the existing fragment, so the container still holds
		// three views.
		Launcher.callInterface(webView, "seAdvertisement.ads(true,\"Flurry\",\"u2\")");
		assertEquals("u2", ((AdvertisementFragment) fm.findFragmentByTag("Flurry")).getUnitId());
		assertEquals(3, box.getChildCount());
		assertTrue(logs("com.flurry.android.FlurryAds").startsWith("enableTestAds: false|"));
	}

	@Test
	public void purchaseUnpaid() {
		// With the test product id, the cancel callback gets RESULT_USER_CANCELED, and the success
		// callback is never called.
		go("purchase/request", PAY + ",'productId':'android.test.purchased'}}");
		assertTrue(sent("pNo(\"RESULT_USER_CANCELED\")"));
		assertFalse(sent("pOk("));
	}

	@Test
	public void restoreAndNoProduct() {
		// Restore stores the public key in the shared preferences. A request without productId
		// only logs and calls none of the three callbacks.
		go("purchase/restore", PAY + "}}");
		assertEquals("K", activity.getSharedPreferences("com.ixlazo.shared.preferences", 0).getString("publicKey", null));
		go("purchase/request", PAY + "}}");
		assertEquals("no store here: nothing to restore", logs("BillingService"));
		assertFalse(sent("pOk(") || sent("pErr(") || sent("pNo("));
	}

	WebView twitter() {
		go("ui/showTwitterDialog", "{'networkHost':'127.0.0.1','callback':'tw'}");
		var d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof TwitterDialog && showing());
		return (WebView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
	}

	boolean redirect(WebView w, String q) {
		// Sends the sign-in redirect with query q to the dialog's client. Returns whether the
		// client took it over.
		boolean b = shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://127.0.0.1/cb?" + q);
		Launcher.settle();
		return b;
	}

	static boolean showing() {
		return ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void twitterSignIn() {
		WebView w = twitter();
		// The authorize page loads over https on the given host. A token plus verifier reaches the
		// page as tw("T","V") and closes the dialog.
		assertEquals("https://127.0.0.1/oauth/authorize", shadowOf(w).getLastLoadedUrl());
		assertTrue(redirect(w, "oauth_token=T&oauth_verifier=V"));
		assertTrue(sent("tw(\"T\",\"V\")"));
		assertFalse(showing());
	}

	@Test
	public void twitterDeniedOrFailed() {
		WebView w = twitter();
		// A token without a verifier is not taken over. A denied parameter is taken over and
		// closes the dialog. Error code -2, WebViewClient.ERROR_HOST_LOOKUP, also closes it, and
		// tw is never called.
		assertFalse(redirect(w, "oauth_token=T"));
		assertTrue(redirect(w, "denied=T"));
		assertFalse(showing());
		w = twitter();
		shadowOf(w).getWebViewClient().onReceivedError(w, -2, "", "");
		assertFalse(showing());
		assertFalse(sent("tw("));
	}

	@Test
	public void facebookJanRain() {
		// The Facebook request is taken over, and its sign-in ends in a cancel. JanRain with
		// "Google" and with no provider both fail: the provider is logged in lower case or as
		// null. No callback reaches the page.
		assertTrue(go("ui/showFacebookDialog", "{'appId':'A','callback':'fb'}"));
		go("ui/showJanRainDialog", "{'appId':'A','callback':'jr','providers':'Google'}");
		go("ui/showJanRainDialog", "{'appId':'A','callback':'jr','providers':''}");
		assertEquals("Facebook cancel|engage fail|engage fail", logs("com.ixlazo.DeviceUiHandler"));
		assertTrue(logs("com.janrain.android.engage.JREngage").matches(".*provider google.*provider null.*"));
		assertFalse(sent("fb(") || sent("jr("));
	}
}
