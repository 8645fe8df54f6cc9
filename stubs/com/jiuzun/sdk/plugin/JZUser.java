// Stand-in for the sign-in and billing SDK, which cannot be had here: signs in local guest accounts,
// reports each as not verified for anti-addiction, and bills nothing, so every order stays unpaid.
package com.jiuzun.sdk.plugin;

import com.google.gson.JsonParser;
import com.jiuzun.sdk.JZSDK;
import com.jiuzun.sdk.user.UserInfo;

import java.util.Arrays;
import java.util.UUID;

public class JZUser {
	private static final JZUser INSTANCE = new JZUser();
	private int guests;

	public static JZUser getInstance() {
		return INSTANCE;
	}

	public boolean isSupport(String method) {
		return Arrays.asList("login", "logout", "switchLogin", "pay", "exit").contains(method);
	}

	public void login() {
		UserInfo user = signInGuest();
		JZSDK.getInstance().loginNotifier.onSuccess(user);
		JZSDK.getInstance().verifiedNotifier.onSuccess(false, 0, user.uid);
	}

	public void switchLogin() {
		UserInfo user = signInGuest();
		JZSDK.getInstance().switchAccountNotifier.onSuccess(user);
		JZSDK.getInstance().verifiedNotifier.onSuccess(false, 0, user.uid);
	}

	public void logout() {
		JZSDK.getInstance().logoutNotifier.onSuccess();
	}

	public void pay(String orderJson) {
		String cpOrderId = JsonParser.parseString(orderJson).getAsJsonObject().get("cpOrderId").getAsString();
		JZSDK.getInstance().payNotifier.onFailed(cpOrderId, "unpaid: no billing service here", "");
	}

	public void exit() {
		JZSDK.getInstance().exitNotifier.onSuccess();
	}

	private UserInfo signInGuest() {
		guests++;
		return new UserInfo("guest" + guests, "Guest " + guests, UUID.randomUUID().toString());
	}
}
