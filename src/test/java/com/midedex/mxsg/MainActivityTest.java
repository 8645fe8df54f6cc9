/*
 * Runs MainActivity under Robolectric and drives it from both ends. The page side goes through the
 * AndroidtoJs object that the WebView shadow holds under the name gameActivity. The SDK side is
 * driven by calling the notifiers the activity keeps. Replies to the page show up as javascript:
 * URLs loaded into the WebView, each carrying one quoted Base64 argument of JSON text;
 * nextPageCall pumps the main looper until such a URL appears, and argument decodes it. Exit paths
 * are checked by trapping System.exit with a temporary SecurityManager, and dialog paths by
 * pressing buttons on the latest AlertDialog.
 */
package com.midedex.mxsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jiuzun.sdk.JZSDK;
import com.lx.byzm.mz.R;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Every started activity is expected to load this URL, and a page logout is expected to load
	 * it again.
	 */
	private static final String GAME_PAGE = "https://passjh.jiuzungame.com/Wap/Login/WebGameLogin/1001/mz";

	/**
	 * Thrown from checkExit so that System.exit unwinds back into exitStatus carrying its status,
	 * instead of stopping the test JVM. It extends SecurityException, the type checkExit is
	 * declared to throw.
	 */
	private static class ExitTrapped extends SecurityException {
		final int status;
		ExitTrapped(int status) { this.status = status; }
	}

	/**
	 * Returns the trapped status, for example 0 when the back key ends the game. If the action
	 * returns without exiting, the AssertionError after the try fails the test. The previous
	 * manager is restored in finally even when the action throws something else.
	 */
	private static int exitStatus(Runnable action) {
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Every permission must be allowed, or the setSecurityManager call in finally and
			// other ordinary calls would themselves be refused.
			@Override public void checkPermission(Permission perm) {}
			@Override public void checkExit(int status) { throw new ExitTrapped(status); }
		});
		try {
			action.run();
		} catch (ExitTrapped e) {
			return e.status;
		} finally {
			System.setSecurityManager(old);
		}
		throw new AssertionError("System.exit was not called");
	}

	private static MainActivity launch() {
		return Robolectric.setupActivity(MainActivity.class);
	}

	private static WebView webView(MainActivity activity) {
		return activity.findViewById(R.id.webview);
	}

	private static AndroidtoJs page(MainActivity activity) {
		// The cast fails if the activity registered an object of another type under gameActivity.
		return (AndroidtoJs) shadowOf(webView(activity)).getJavascriptInterface("gameActivity");
	}

	/** Runs queued tasks until the WebView loads another URL, and returns that URL. */
	private static String nextPageCall(MainActivity activity) {
		String before = shadowOf(webView(activity)).getLastLoadedUrl();
		// The loop stops when the last loaded URL changes or when the main looper has nothing left
		// to run. In the second case the old URL comes back, so a missing reply fails in
		// argument's startsWith check instead of hanging.
		while (before.equals(shadowOf(webView(activity)).getLastLoadedUrl()) && !shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		return shadowOf(webView(activity)).getLastLoadedUrl();
	}

	private static JsonObject argument(String call, String method) {
		// The payload is the text between the first and last double quote, so it must contain no
		// quote itself; flag 0 is Base64.DEFAULT.
		assertTrue(call, call.startsWith("javascript:" + method + "(\""));
		String base64 = call.substring(call.indexOf('"') + 1, call.lastIndexOf('"'));
		return JsonParser.parseString(new String(Base64.decode(base64, 0))).getAsJsonObject();
	}

	/**
	 * Idling after the click lets anything the click posted run before isFinishing is read.
	 */
	private static void clickAndCheckFinished(MainActivity activity, String title, String message, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void startWithNetworkInitialisesSdkAndLoadsGamePage() {
		MainActivity activity = launch();
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(activity.loginNotifier, JZSDK.getInstance().loginNotifier);
		assertEquals(activity.verifiedNotifier, JZSDK.getInstance().verifiedNotifier);
		assertEquals(GAME_PAGE, shadowOf(webView(activity)).getLastLoadedUrl());
		assertTrue(webView(activity).getSettings().getJavaScriptEnabled());
		assertTrue(page(activity) != null);
	}

	@Test
	public void startWithoutNetworkShowsDialogAndFinishes() {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes SDKTools.isNetworkAvailable return false, since that check
		// needs a non-null, connected NetworkInfo.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity activity = launch();
		assertNull(webView(activity));
		clickAndCheckFinished(activity, "网络连接失败", "请确认网络正常后重新打开游戏", AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void sdkInitFailureShowsDialogAndFinishes() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Without jz_pf in the meta-data, JZSDK.init calls initNotifier.onFailed, which the
		// activity answers with the init-failure dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("jz_pf");
		MainActivity activity = launch();
		clickAndCheckFinished(activity, "初始化失败", "请尝试重新打开应用", AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void backKeyExitsThroughSdk() {
		final MainActivity activity = launch();
		assertEquals(0, exitStatus(activity::onBackPressed));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lifecycleRunsThrough() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs every lifecycle callback, including a recreate, so that any throwing callback fails
		// the test.
		controller.pause().resume().pause().stop().restart().resume();
		controller = controller.recreate();
		controller.pause().stop().destroy();
		assertTrue(controller.get().isDestroyed());
	}

	@Test
	public void pageLoginSendsUserThenAntiAddictionState() {
		MainActivity activity = launch();
		page(activity).login();
		// Login answers the page twice in order: first loginNotifier with the user, then
		// verifiedNotifier for the same uid with isAuth false and age 0, as the JZUser stub
		// reports.
		String uid = argument(nextPageCall(activity), "loginNotifier").get("uid").getAsString();
		JsonObject verified = argument(nextPageCall(activity), "verifiedNotifier");
		assertEquals("{\"isAuth\":false,\"age\":0,\"userid\":\"" + uid + "\"}", verified.toString());
	}

	@Test
	public void loginFailureOffersRetryOrFinishes() {
		MainActivity activity = launch();
		// The first failure's positive button retries, which shows up as a new loginNotifier
		// reply; the second failure's negative button must finish the activity.
		activity.loginNotifier.onFailed("1", "failed");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		argument(nextPageCall(activity), "loginNotifier");
		activity.loginNotifier.onFailed("1", "failed");
		clickAndCheckFinished(activity, "登录失败", "是否重新尝试登录?", AlertDialog.BUTTON_NEGATIVE);
	}

	@Test
	public void loginCancelEndsTheGame() {
		final MainActivity activity = launch();
		assertEquals(0, exitStatus(activity.loginNotifier::onCancel));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pageLogoutReloadsGamePage() {
		MainActivity activity = launch();
		page(activity).login();
		// Idling drains what login queued, so a late login reply cannot overwrite the URL read
		// after logout.
		shadowOf(Looper.getMainLooper()).idle();
		page(activity).logout();
		assertEquals(GAME_PAGE, shadowOf(webView(activity)).getLastLoadedUrl());
	}

	@Test
	public void pageSwitchAccountSendsAnotherUser() {
		MainActivity activity = launch();
		page(activity).login();
		// Each JZUser sign-in counts up the guest number, so the first login gives guest1 and the
		// switch gives guest2.
		String first = argument(nextPageCall(activity), "loginNotifier").get("uid").getAsString();
		shadowOf(Looper.getMainLooper()).idle();
		page(activity).switchAccount();
		assertNotEquals(first, argument(nextPageCall(activity), "loginNotifier").get("uid").getAsString());
	}

	@Test
	public void pagePayStaysUnpaidUntilSdkReportsPayment() {
		MainActivity activity = launch();
		page(activity).pay("{\"cpOrderId\":\"cp-7\",\"amount\":600}");
		// The JZUser stub never bills: pay goes straight to payNotifier.onFailed, which only logs
		// under the MainActivity tag and loads no page call.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GAME_PAGE, shadowOf(webView(activity)).getLastLoadedUrl());
		assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(log -> log.msg.contains("payNotifier onFailed") && log.msg.contains("cpOrderID=cp-7")));
		// Calling the notifier by hand simulates a completed payment. The page then gets result 0
		// with the SDK and game order ids and the extras unchanged.
		activity.payNotifier.onSuccess("sdk-9", "cp-7", "x");
		assertEquals("{\"result\":0,\"sdkOrderID\":\"sdk-9\",\"cpOrderId\":\"cp-7\",\"extrasParams\":\"x\"}",
				argument(nextPageCall(activity), "payNotifier").toString());
	}

	@Test
	public void pageDeviceIdNeedsPhoneStatePermission() {
		MainActivity activity = launch();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setDeviceId("860000000000001");
		// getIMEI must give an empty string while phone-state permission is denied and the device
		// id once it is granted.
		phone.setReadPhoneStatePermission(false);
		assertEquals("", page(activity).getIMEI());
		phone.setReadPhoneStatePermission(true);
		assertEquals("860000000000001", page(activity).getIMEI());
	}
}
