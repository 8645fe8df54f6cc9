/*
 * Hosts a web game inside a full-screen WebView and bridges it to the native game SDK. onCreate
 * checks the network, registers the notifier callbacks with JZSDK and starts SDK init. Only when
 * init succeeds does initWebView build the WebView and load the login page for this app id and
 * platform. After that, login, account switch, payment and age-verification results come back
 * through the notifiers and are pushed into the page by callWebMethod as Base64-encoded JSON.
 * Every Activity lifecycle event is also forwarded to the SDK.
 */
package com.midedex.mxsg;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jiuzun.sdk.JZSDK;
import com.jiuzun.sdk.SDKTools;
import com.jiuzun.sdk.notifier.ExitNotifier;
import com.jiuzun.sdk.notifier.InitNotifier;
import com.jiuzun.sdk.notifier.LoginNotifier;
import com.jiuzun.sdk.notifier.LogoutNotifier;
import com.jiuzun.sdk.notifier.PayNofitier;
import com.jiuzun.sdk.notifier.SwitchAccountNotifier;
import com.jiuzun.sdk.notifier.VerifiedNotifier;
import com.jiuzun.sdk.plugin.JZUser;
import com.jiuzun.sdk.user.UserInfo;
import com.lx.byzm.mz.R;

@SuppressLint("NewApi")
public class MainActivity extends Activity  {

    private final static String TAG = MainActivity.class.getSimpleName();
	
	private WebView mWebView;

	private MainActivity gameActivity;

	private static final boolean IS_DEBUG = true;

	/**
	 * Login page URL built in initWebView; logoutNotifier reloads it, so it is set before any
	 * logout can reload the page.
	 */
	private String finalGameURL;

    private final String GAME_URL = "https://passjh.jiuzungame.com/Wap/Login/WebGameLogin/";

    @SuppressLint("JavascriptInterface") 
	@SuppressWarnings("deprecation")
	@TargetApi(18)
	public void webViewSetting(){

		// A scale of 0 leaves the initial zoom to the WebView's default.
		mWebView.setInitialScale(0);
		mWebView.setVerticalScrollBarEnabled(false);
		WebSettings settings = mWebView.getSettings();	
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		String manufacturer = android.os.Build.MANUFACTURER;
		Log.d(TAG, "CordovaWebView is running on device made by: " + manufacturer);
		//Disable save password
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
		// Lets the game start audio or video without a tap first.
		settings.setMediaPlaybackRequiresUserGesture(false);
		// One private app directory ("app_database") backs the Web SQL database, the geolocation
		// permissions store and the AppCache.
		String databasePath = this.mWebView.getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		settings.setDatabaseEnabled(true);
		settings.setDatabasePath(databasePath);
		// Remote debugging is switched on only when the installed app carries the debuggable flag,
		// so release builds built without it never expose the WebView to a desktop inspector.
		if ((0 != (this.mWebView.getContext().getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
			enableRemoteDebugging();
		}
		settings.setGeolocationDatabasePath(databasePath);
		// Enable DOM storage
		settings.setDomStorageEnabled(true);
		// Enable built-in geolocation
		settings.setGeolocationEnabled(true);
		// Enable AppCache
		settings.setAppCacheMaxSize(5 * 1048576);
		// Cap set just above is 5 × 1048576 bytes, that is 5 MiB.
		settings.setAppCachePath(databasePath);
		settings.setAppCacheEnabled(true);
		settings.getUserAgentString();
	}

    @TargetApi(18)
    @SuppressLint("NewApi")
    private void enableRemoteDebugging() {
        try {
            // Static switch that applies to every WebView in the process, not just mWebView.
            WebView.setWebContentsDebuggingEnabled(true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

	/**
	 * 游戏SDK初始化回调
	 */
	InitNotifier initNotifier = new InitNotifier(){

		@Override
		public void onFailed(String errCode, String errMsg) {
			debug("initNotifier onFailed");

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Init failure leaves no WebView; the dialog's button only finishes the
					// activity.
					showExitDialog("初始化失败","请尝试重新打开应用");
				}
			});
		}

		@Override
		public void onSuccess() {
			debug("initNotifier onSuccess");

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// WebView construction is deferred until here so the page never loads before
					// the SDK can answer it.
					initWebView();
				}
			});
		}
		
	};
	
	/**
	 * 游戏SDK登陆回调
	 */
	LoginNotifier loginNotifier = new LoginNotifier(){

		@Override
		public void onCancel() {
			debug("loginNotifier onCancel:");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Cancelling login finishes the activity and then ends the whole process, so
					// nothing of the SDK stays alive in the background.
					MainActivity.this.finish();
					System.exit(0);
				}
			});
		}

		@Override
		public void onFailed(String errCode, String errMsg) {
			debug("loginNotifier onFailed:");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setTitle("登录失败");
					builder.setMessage("是否重新尝试登录?");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							debug("login");
							// A retry is only started when the SDK reports a login method;
							// otherwise the dialog just closes and the user is left on the current
							// screen.
							if (JZUser.getInstance().isSupport("login")){
								JZUser.getInstance().login();
							}else{
								debug("sdk不支持login方法");
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							MainActivity.this.finish();
						}
					});
					builder.show();
				}
			});
		}
		/**
		 * userInfo为登陆成功后的用户信息对象，以Base64编码的JSON传给网页
		 */
		@Override
		public void onSuccess(UserInfo userInfo) {
			debug("loginNotifier onSuccess userInfo=" + new Gson().toJson(userInfo));
			debug("loginNotifier onSuccess call back json =" + new Gson().toJson(userInfo));
			// UserInfo is serialized with Gson, turned into bytes and Base64-encoded with flags 0
			// (DEFAULT). The page's loginNotifier function receives that string as its only
			// argument.
			callWebMethod("loginNotifier", Base64.encodeToString(new Gson().toJson(userInfo).getBytes(), 0));
		}
		
	};
	
	/**
	 * 游戏SDK登出回调
	 */
	LogoutNotifier logoutNotifier = new LogoutNotifier(){
		@Override
		public void onFailed(String errCode, String errMsg) {
			debug("logoutNotifier onFailed message=" + errCode);
		}
		@Override
		public void onSuccess() {
			debug("logoutNotifier onSuccess");
			
			if (mWebView != null){
				// After logout the existing page is reloaded from finalGameURL so the user lands
				// on the login page again; a fresh WebView is only built if none exists yet.
				mWebView.loadUrl(finalGameURL);
			}else{
				initWebView();
			}
		}
		
	};
	
	/**
	 * 游戏SDK切换账号回调
	 */
	SwitchAccountNotifier switchAccountNotifier = new SwitchAccountNotifier(){
		@Override
		public void onCancel() {
			debug("switchAccountNotifier onCancel");
		}
		
		@Override
	 	public void onFailed(String errCode, String errMsg) {
			debug("switchAccountNotifier onFailed");
		}
	 	
		@Override
	 	public void onSuccess(UserInfo userInfo) {
			debug("switchAccountNotifier onSuccess userInfo=" + new Gson().toJson(userInfo));
			debug("switchAccountNotifier onSuccess call back json =" + new Gson().toJson(userInfo));
			// A switched account is sent through the same page function as a normal login, so the
			// page handles both the same way.
			callWebMethod("loginNotifier", Base64.encodeToString(new Gson().toJson(userInfo).getBytes(), 0));
		}
	};
	
	/**
	 * 游戏SDK订单异步通知回调
	 */
	PayNofitier payNotifier = new PayNofitier(){
		@Override
		public void onCancel(String cpOrderId) {
			debug("payNotifier onCancel message=cpOrderID=" + cpOrderId);
		}

		@Override
		public void onFailed(String cpOrderId, String errmsg, String trace) {
			debug("payNotifier onFailed message=" + errmsg + "cpOrderID=" + cpOrderId + "trace=" + trace);
		}
		
		/**
		 * 支付成功回调
		 */
		@Override
		public void onSuccess(String sdkOrderId, String cpOrderId,
				String extrasParams) {
			debug("payNotifier onSuccess sdkOrderID=" + sdkOrderId + "cpOrderID=" + cpOrderId + "extrasParams=" + extrasParams);
			// Only success reaches the page, with result code 0; cancel and failure above are
			// logged and nothing more.
			reportPayStatus(0, sdkOrderId, cpOrderId, extrasParams);
		}
		
	};
	
	/**
	 * 退出游戏回调
	 */
	ExitNotifier exitNotifier = new ExitNotifier(){
		@Override
		public void onFailed(String errCode, String errMsg) {

		}
		@Override
		public void onSuccess() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.finish();
					System.exit(0);
				}
			});
		}
		
	};
	
	/**
	 * 防沉迷认证回调
	 */
	VerifiedNotifier verifiedNotifier = new VerifiedNotifier(){
		@Override
		public void onSuccess(boolean isAuth, int age, String userId) {
			// Keys are isAuth, age and userid. For example, true, 20 and "u1" give
			// {"isAuth":true,"age":20,"userid":"u1"} before Base64 encoding.
			JsonObject json = new JsonObject();
			json.addProperty("isAuth", isAuth);
			json.addProperty("age", age);
			json.addProperty("userid", userId);
			callWebMethod("verifiedNotifier", Base64.encodeToString(json.toString().getBytes(), 0));
		}
	};
	
	/**
	 * 显示警告对话框（用于显示错误提示信息）
	 * @param title 标题
	 * @param msg	消息内容
	 */
	private void showExitDialog(String title,String msg){
		// Used when the app cannot go on. The activity only finishes when the button is pressed,
		// so the dialog stays up over an empty screen until then.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MainActivity.this.finish();
			}
		});
		builder.show();
	}
	
	/**
	 * The call is posted to the UI thread and then queued on the WebView, so notifiers may invoke
	 * it from any thread. For example, methodName "payNotifier" and json "eyJh" give
	 * "javascript:payNotifier("eyJh")". Base64 uses only letters, digits, '+', '/' and '=', so the
	 * payload cannot close the JS string literal.
	 */
	public void callWebMethod(final String methodName, final String json) {
		runOnUiThread(new Runnable() {
			public void run() {
				mWebView.post(new Runnable() {
					public void run() {
						String call = "javascript:" + methodName + "(\"" + json + "\")";
						Log.d(TAG, "call js :" + call);
						mWebView.loadUrl(call);
					}
				});
				
			}
		});
	}
	
	/**
	 * 调试输出
	 */
	public void debug(String msg){
		// IS_DEBUG is a constant true, so every debug call reaches the log, including the serialized
		// user info.
		if (IS_DEBUG){
			Log.d(TAG, msg);
		}
	}

	/**
	 * 获取IMEI
	 */
	@SuppressWarnings("finally")
	public String getIMEI(Context context){
		TelephonyManager tm;
		// Never returns null: a null device id, a missing service or any exception all end with
		// the empty string, because the return sits in finally.
		String imei = "";
		try {
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
			if (imei == null){
				imei = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			return imei;
		}
	}

	public void initWebView(){
		// Layout comes from setContentView in onCreate; this lookup needs it to have run first.
		mWebView = findViewById(R.id.webview);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.getSettings().setSupportMultipleWindows( true );
	    webViewSetting();// 设置网页信息
		// Page scripts reach the bridge object under the global name "gameActivity". gameActivity
		// is assigned in onCreate before SDK init, so it is set by the time this runs from the
		// init callback.
		mWebView.addJavascriptInterface(new AndroidtoJs(this.gameActivity), "gameActivity");

	 	// For example, app id "123" and platform "abc" give GAME_URL + "123/abc".
	 	finalGameURL = GAME_URL +  JZSDK.getInstance().getSdkAppId() + "/" + JZSDK.getInstance().getPf();
	 	
		Log.d(TAG, "finalGameURL=" + finalGameURL);
		mWebView.loadUrl(finalGameURL);
	}

	/**
	 * Key casing differs on purpose as written ("sdkOrderID" versus "cpOrderId"); the page's
	 * payNotifier must read exactly these names.
	 */
	public void reportPayStatus(int code, String sdkOrderId, String cpOrderId, String extrasParams){
		JsonObject json = new JsonObject();
		json.addProperty("result", code);
		json.addProperty("sdkOrderID", sdkOrderId);
		json.addProperty("cpOrderId", cpOrderId);
		json.addProperty("extrasParams", extrasParams);
		callWebMethod("payNotifier", Base64.encodeToString(json.toString().getBytes(), 0));
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK sees the result before the framework handles it.
        JZSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onBackPressed() {
        // When the SDK offers its own exit flow, the process only ends through
        // exitNotifier.onSuccess. Otherwise a local confirm dialog is shown: its negative button
        // finishes the activity and its neutral button only closes the dialog.
        if (JZUser.getInstance().isSupport("exit")) {
            JZUser.getInstance().exit();
        } else {
            new AlertDialog.Builder(this).setMessage("确定退出游戏吗？")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
							dialog.dismiss();
                        }
                    }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();

        }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        JZSDK.getInstance().onConfigurationChanged(newConfig);
	}


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		/**
		 * 网络判断
          */
		if (!SDKTools.isNetworkAvailable(this)) {
			// On no network, no notifier is registered and the SDK is never initialized, so
			// initWebView is never reached and the dialog is the only way out.
			showExitDialog("网络连接失败", "请确认网络正常后重新打开游戏");
		} else {
			// Notifiers are registered before init so the init callback and any later event find a
			// listener.
			JZSDK.getInstance().setInitNotifier(initNotifier);
			JZSDK.getInstance().setLoginNotifier(loginNotifier);
			JZSDK.getInstance().setLogoutNotifier(logoutNotifier);
			JZSDK.getInstance().setSwitchAccountNotifier(switchAccountNotifier);
			JZSDK.getInstance().setPayNotifier(payNotifier);
			JZSDK.getInstance().setExitNotifier(exitNotifier);
			JZSDK.getInstance().setVerifiedNotifier(verifiedNotifier);

        // Both window changes must come before setContentView; requesting a window feature after
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.setContentView(R.layout.activity_main);

			// Stored for the JavaScript bridge that initWebView creates later.
			this.gameActivity = MainActivity.this;

			debug("onCreate");
        /**
         * 初始化SDK
         */
			JZSDK.getInstance().init(this);
			// init(this) must precede onCreate() on the SDK; success or failure then arrives
			// through initNotifier.
			JZSDK.getInstance().onCreate();

		}
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
		JZSDK.getInstance().onRestoreInstanceState(savedInstanceState);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        JZSDK.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        JZSDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onStart() {
        JZSDK.getInstance().onStart();
        super.onStart();
	}

    @Override
    public void onResume() {
        JZSDK.getInstance().onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        JZSDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to the SDK.
        JZSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStop() {
        JZSDK.getInstance().onStop();
        super.onStop();
	}

    @Override
    public void onRestart() {
        JZSDK.getInstance().onRestart();
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        // The SDK is torn down before the framework destroys the activity.
        JZSDK.getInstance().onDestroy();
        super.onDestroy();
    }

}
