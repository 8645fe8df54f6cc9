// Stand-in for the sign-in and billing SDK, which cannot be had here.
package com.jiuzun.sdk.notifier;

public interface ExitNotifier {
	void onFailed(String errCode, String errMsg);
	void onSuccess();
}
