// Stand-in for the sign-in and billing SDK, which cannot be had here.
package com.jiuzun.sdk.notifier;

public interface PayNofitier {
	void onCancel(String cpOrderId);
	void onFailed(String cpOrderId, String errmsg, String trace);
	void onSuccess(String sdkOrderId, String cpOrderId, String extrasParams);
}
