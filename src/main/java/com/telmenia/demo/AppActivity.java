/*
 * Hosts the Cocos2d-x game screen and links it to the sign-in, payment, native-bridge, update and
 * speech helpers. onCreate stores a static reference to itself and starts those helpers. It also
 * registers an ad callback that turns the ad SDK's JSON events into native game events. Each
 * lifecycle callback calls super and then passes the event on to the same helpers. createFloatView
 * adds a centred panel showing the account and version, and onResume removes it once callout is
 * true.
 */
package com.telmenia.demo;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmenia.authorize.Authorize;
import com.telmenia.msdk.AdUtil;
import com.telmenia.pay.PayAgent;
import com.telmenia.speech.SpeechRecorder;
import com.telmenia.util.JNI;
import com.telmenia.util.QQ;
import com.telmenia.util.UpdateAPK;
import com.telmenia.util.Util;
import com.telmenia.util.WeChat;

import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity{
	private final String TAG = AppActivity.class.getName();
	/**
	 * Read and reset only in onResume here; when true, the next resume removes the floating view
	 * created by createFloatView.
	 */
	public boolean callout = false;
	private WindowManager mWindowManager;
	private LinearLayout mFloatLayout;

	/**
	 * Null until the first onCreate; afterwards it holds the most recently created activity.
	 */
	private static AppActivity instance = null;
	public static AppActivity getInstance()
	{
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initGameComponents because the ad callback reads instance when it looks up
		// event keys.
		instance = this;
		initGameComponents();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void initGameComponents(){
		Application application = this.getApplication();
		// Application-level initialisation runs before the activity-level init calls for the same
		// helpers further down.
		PayAgent.initOnCreateBack(application);
		Authorize.getInstance().initOnCreateBack(application);
		JNI.init(this);
		WeChat.init(this);
		QQ.init(this);
		UpdateAPK.getInstance().init(this);
		Authorize.getInstance().init(this);
		PayAgent.initAgent(this);
		SpeechRecorder.getInstance().init(this);
		// The stored registration time in epoch seconds, defaulting to the current time;
		// Integer.valueOf throws NumberFormatException if the stored text is not an integer.
		String createTime = Util.getValueForKey(this, "RegTime", (new Date().getTime() / 1000) + "");
		int regTime = Integer.valueOf(createTime);

		AdUtil.onActCreate(this, mFrameLayout, regTime, new AdUtil.AdCallback(){
			@Override
			public void sendToGame(String msg) {
				int positionId = 0;
				int adType = -1;
				int code = -2;
				String errorMsg = "";
				String ptfId = "";
				String ritId = "";
				String preEcpm = "";
				try{
					JSONObject obj = new JSONObject(msg);
					positionId = obj.optInt("positionId");
					adType = obj.optInt("adType");
					code = obj.optInt("code");
					String eventKey = obj.optString("eventKey");
					// An ad_error is reported to the game as ad_showed, and a success code of 200
					// is turned into 501 so the game sees a failed show.
					if(eventKey.equals("ad_error")){
						eventKey = "ad_showed";
						if(code == 200){
							code = 501;
						}
					}
					// The lookup key joins the event key and ad type, e.g. "ad_showed" with adType
					// 3 becomes "ad_showed_3".
					String cocosEventKey = Util.getLogIdConfigForKey(instance, eventKey + "_" + adType);
					// Base event id, e.g. positionId 5 and adType 3 give "5##3##0".
					String eventId = positionId + "##" + adType + "##0";
					// Events with no configured key are sent as a failed video show, whatever code
					// arrived.
					if(cocosEventKey.isEmpty()){
						cocosEventKey = "ad.videoShowed";
						code = 501;
					}
					errorMsg = obj.optString("errorMsg");
					JSONObject addInfo = obj.optJSONObject("addInfo");
					if(addInfo != null){
						preEcpm = addInfo.optString("preEcpm");
						ptfId = addInfo.optString("ptfId");
						ritId = addInfo.optString("ritId");
						// With addInfo present, "5##3##0" grows to
						// "5##3##0##<preEcpm>##<ptfId>##<ritId>", and missing fields appear as
						// empty strings.
						eventId += "##" + preEcpm + "##" + ptfId + "##" + ritId;
					}

					// An error message is added only for non-200 codes, so successful events never
					// carry one.
					if (code != 200 && errorMsg != null && !errorMsg.isEmpty()) {
						eventId += "##" + errorMsg;//回调预期EventId
					}

					// If the JSON fails to parse, the catch below runs and nothing reaches the
					// native side.
					JNI.getInstance().nativeEventDidFinished(cocosEventKey, code, eventId);

				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 1 pins sensor landscape and 2 pins portrait; any other value leaves the requested
		// orientation unchanged.
		int orientation = JNI.screenOrientation;
		if(orientation == 1){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else if(orientation == 2){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onStart(){
		super.onStart();
		Authorize.getInstance().onStart(this);
	}
	@Override
	protected void onRestart(){
		super.onRestart();
		Authorize.getInstance().onRestart(this);
	}
	@Override
	protected void onResume(){
		Log.i(TAG, "onResume");
		super.onResume();
		if(callout){
			callout = false;
			// The view is removed only if both references are set, but both are cleared in any
			// case.
			if(mFloatLayout != null && mWindowManager != null){
				mWindowManager.removeView(mFloatLayout);
			}
			mFloatLayout = null;
			mWindowManager = null;
		}
		Authorize.getInstance().onResume(this);
		PayAgent.onResume(this);
		// When the payment helper asks for it, the main thread sleeps for one second,
		// super.onResume runs a second time, and then the flag is cleared.
		if (PayAgent.needResumeAgain) {
			try {
				Thread.sleep(1000);
				super.onResume();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			PayAgent.needResumeAgain = false;
		}
		UpdateAPK.getInstance().onResume();
	}
	@Override
	protected void onPause(){
		super.onPause();
		Authorize.getInstance().onPause(this);
		PayAgent.onPause(this);
	}
	@Override
	protected void onStop(){
		super.onStop();
		Authorize.getInstance().onStop(this);
		PayAgent.onStop(this);
	}
	@Override
	protected void onDestroy(){
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		Authorize.getInstance().onDestroy(this);
		UpdateAPK.getInstance().onDestroy();
		PayAgent.onDestroy(this);
		JNI.onDestroy(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent");
		super.onNewIntent(intent);
		Authorize.getInstance().onNewIntent(this, intent);
		PayAgent.onNewIntent(this, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		QQ.onActivityResult(this, requestCode, resultCode, data);
		Authorize.getInstance().onActivityResult(this, requestCode, resultCode, data);
		PayAgent.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Authorize.getInstance().onAttachedToWindow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键优先关闭打开的WebView
		if(keyCode == KeyEvent.KEYCODE_BACK && JNI.webView_show()) {
			// Back is consumed here, so the activity stays open while a WebView is showing.
			JNI.webView_remove();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// TestCpp should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		// The chooser asks for RGB 5/6/5 with no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		return glSurfaceView;
	}

	/**
	 * Keeps the window manager and layout in fields so onResume can remove the view; a second call
	 * overwrites them, so only the latest view is tracked.
	 */
	public void createFloatView(String uid, String sdkVersion) {
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		// Over other apps only with the overlay permission, and with the overlay type from Android 8
		// on; without it the view stays in the game's own window.
		boolean overlay = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
		// In overlay mode the application's window manager is used; otherwise the activity's own
		// manager is used, which ties the view to this activity's window.
		mWindowManager = overlay ? (WindowManager)getApplication().getSystemService(WINDOW_SERVICE) : getWindowManager();
		//设置window type
		wmParams.type = !overlay ? LayoutParams.TYPE_APPLICATION : Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_SYSTEM_ALERT;
		//设置图片格式，效果为背景透明
		wmParams.format = PixelFormat.RGBA_8888;
		//设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;

		//悬浮窗居中显示
		wmParams.gravity = Gravity.CENTER;

		// 设置x、y初始值，相对于gravity
		wmParams.x = 0;
		wmParams.y = 0;

		//设置悬浮窗口长宽数据
		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;

		LayoutInflater inflater = LayoutInflater.from(getApplication());
		//获取浮动窗口视图所在布局
		mFloatLayout = (LinearLayout) inflater.inflate(R.layout.float_layout, null);
		TextView gameAccount = mFloatLayout.findViewById(R.id.uid);
		gameAccount.setText("游戏账号：" + uid);
        TextView gameVersion = mFloatLayout.findViewById(R.id.version);
		gameVersion.setText("游戏版本：V" + sdkVersion);
		// Adding the view fails at runtime if the chosen window type is not allowed.
		mWindowManager.addView(mFloatLayout, wmParams);
	}

	/**
	 * Runs only once per install: the "createShortcut" preference defaults to true and is set to
	 * false after the install broadcast is sent.
	 */
	private void createShortCut() {
		SharedPreferences sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
		boolean isCreateShortCut = sharedPreferences.getBoolean("createShortcut", true);
		if (isCreateShortCut) {
			Intent shortcutIntent = new Intent();
			shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			//重复设置为false
			shortcutIntent.putExtra("duplicate", false);
			//设置快捷方式名称
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
			//设置快捷方式的图标
			Intent.ShortcutIconResource iconref = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconref);
			//设置快捷方式被点击后即将启动的应用程序
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(getApplicationContext(), AppActivity.class));
			//发送广播，添加到桌面上
			sendBroadcast(shortcutIntent);
			sharedPreferences.edit().putBoolean("createShortcut", false).apply();
		}
	}
}
