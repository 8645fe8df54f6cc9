// Stand-in for the sign-in and billing SDK, which cannot be had here.
package com.jiuzun.sdk.notifier;

import com.jiuzun.sdk.user.UserInfo;

public interface SwitchAccountNotifier {
	void onCancel();
	void onFailed(String errCode, String errMsg);
	void onSuccess(UserInfo userInfo);
}
