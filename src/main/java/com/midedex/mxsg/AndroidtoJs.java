/*
 * Forwards calls from the game page's JavaScript to the JZUser SDK. Each page method first asks
 * isSupport about the SDK's own method name. If the method is supported, the SDK call is queued on
 * the activity's UI thread; if not, it only reaches MainActivity.debug. Results go back to the
 * page later through the notifiers the activity registered, not as return values. getIMEI is the
 * one exception and returns its value directly.
 */
package com.midedex.mxsg;

import android.webkit.JavascriptInterface;

import com.jiuzun.sdk.plugin.JZUser;

/**
 * 网页调用游戏SDK的接口，在网页中名为 gameActivity
 */
public class AndroidtoJs {

	private MainActivity gameActivity;

	public AndroidtoJs(MainActivity gameActivity) {
		this.gameActivity = gameActivity;
	}

	/**
	 * The WebView calls these methods on a background thread, so each SDK call runs on the UI thread.
	 */
	private void callSdk(String method, Runnable call) {
		// The name checked is the SDK's, not the page's: switchAccount asks about "switchLogin". A
		// name isSupport does not list drops the call with only a debug message, so the page never
		// gets an answer.
		if (JZUser.getInstance().isSupport(method)) {
			gameActivity.runOnUiThread(call);
		} else {
			gameActivity.debug("sdk不支持" + method + "方法");
		}
	}

	@JavascriptInterface
	public void login() {
		callSdk("login", new Runnable() {
			@Override
			public void run() {
				JZUser.getInstance().login();
			}
		});
	}

	@JavascriptInterface
	public void logout() {
		callSdk("logout", new Runnable() {
			@Override
			public void run() {
				JZUser.getInstance().logout();
			}
		});
	}

	@JavascriptInterface
	public void switchAccount() {
		callSdk("switchLogin", new Runnable() {
			@Override
			public void run() {
				JZUser.getInstance().switchLogin();
			}
		});
	}

	/**
	 * orderJson goes to the SDK unchanged and unparsed here; the order's outcome comes back later
	 * through the pay notifier.
	 */
	@JavascriptInterface
	public void pay(final String orderJson) {
		callSdk("pay", new Runnable() {
			@Override
			public void run() {
				JZUser.getInstance().pay(orderJson);
			}
		});
	}

	@JavascriptInterface
	public String getIMEI() {
		return gameActivity.getIMEI(gameActivity);
	}
}
