// Stand-in for the sign-in and billing SDK, which cannot be had here: keeps the notifiers, reads the
// app id and pf from the manifest's meta-data, and has nothing to do in the lifecycle calls.
package com.jiuzun.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.jiuzun.sdk.notifier.ExitNotifier;
import com.jiuzun.sdk.notifier.InitNotifier;
import com.jiuzun.sdk.notifier.LoginNotifier;
import com.jiuzun.sdk.notifier.LogoutNotifier;
import com.jiuzun.sdk.notifier.PayNofitier;
import com.jiuzun.sdk.notifier.SwitchAccountNotifier;
import com.jiuzun.sdk.notifier.VerifiedNotifier;

public class JZSDK {
	private static final JZSDK INSTANCE = new JZSDK();

	public InitNotifier initNotifier;
	public LoginNotifier loginNotifier;
	public LogoutNotifier logoutNotifier;
	public SwitchAccountNotifier switchAccountNotifier;
	public PayNofitier payNotifier;
	public ExitNotifier exitNotifier;
	public VerifiedNotifier verifiedNotifier;
	private String sdkAppId;
	private String pf;

	public static JZSDK getInstance() {
		return INSTANCE;
	}

	public void setInitNotifier(InitNotifier notifier) { initNotifier = notifier; }
	public void setLoginNotifier(LoginNotifier notifier) { loginNotifier = notifier; }
	public void setLogoutNotifier(LogoutNotifier notifier) { logoutNotifier = notifier; }
	public void setSwitchAccountNotifier(SwitchAccountNotifier notifier) { switchAccountNotifier = notifier; }
	public void setPayNotifier(PayNofitier notifier) { payNotifier = notifier; }
	public void setExitNotifier(ExitNotifier notifier) { exitNotifier = notifier; }
	public void setVerifiedNotifier(VerifiedNotifier notifier) { verifiedNotifier = notifier; }

	public void init(Activity activity) {
		Bundle meta = null;
		try {
			meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (meta == null || meta.get("jz_app_id") == null || meta.get("jz_pf") == null) {
			initNotifier.onFailed("-1", "jz_app_id or jz_pf is missing from the manifest's meta-data");
			return;
		}
		sdkAppId = String.valueOf(meta.get("jz_app_id"));
		pf = String.valueOf(meta.get("jz_pf"));
		initNotifier.onSuccess();
	}

	public String getSdkAppId() { return sdkAppId; }
	public String getPf() { return pf; }

	public void onCreate() {}
	public void onStart() {}
	public void onRestart() {}
	public void onResume() {}
	public void onPause() {}
	public void onStop() {}
	public void onDestroy() {}
	public void onNewIntent(Intent intent) {}
	public void onSaveInstanceState(Bundle outState) {}
	public void onRestoreInstanceState(Bundle savedInstanceState) {}
	public void onConfigurationChanged(Configuration newConfig) {}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
}
