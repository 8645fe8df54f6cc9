// Stand-in for the sign-in and billing SDK, which cannot be had here.
package com.jiuzun.sdk.notifier;

public interface VerifiedNotifier {
	void onSuccess(boolean isAuth, int age, String userId);
}
