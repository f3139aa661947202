/*
 * Launch screen that decides when the game activity starts. On first launch it shows a privacy
 * dialog; agreeing saves the choice and continues, while refusing ends the process.
 * initPermissions asks once for launch permissions on Android 6 and up and shows a panel
 * explaining them; the result leads on to initOaid. initOaid starts a 1500 ms fallback timer and
 * requests the OAID, which reschedules entry for 1000 ms later. Whichever timer fires first takes
 * enterTimer under a lock, loads or fetches the ad parameters, and opens AppActivity. The back and
 * home keys are swallowed throughout.
 */
package com.telmenia.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmenia.authorize.Authorize;
import com.telmenia.msdk.AdUtil;
import com.telmenia.util.NativeUtil;
import com.telmenia.util.NetUtil;
import com.telmenia.util.PermissionUtils;
import com.telmenia.util.UUID;
import com.telmenia.util.Util;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SplashActivity extends Activity {
    private static final String TAG = "##SplashActivity";
    /**
     * Set in onCreate and used by requestAdParams and enterGameActivity, which can run on timer or
     * network callback threads.
     */
    private static Activity context;
    private static final String SHARE_PREFERENCES = "GameSharedPreferences";
    private SharedPreferences sp;
    /**
     * Key for the ad-parameter JSON cached from an earlier successful fetch.
     */
    private static final String K_AD_PARAMS = "k_Ad_Params";

    /**
     * Request code for onActivityResult; the runtime permission request itself uses 100.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Shared by the OAID callback and the timer threads under synchronized(this); null means entry
     * has already started.
     */
    private Timer enterTimer = null;
    private Dialog dialog;
    private SpannableStringBuilder ssb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_splash);
        sp = getSharedPreferences(SHARE_PREFERENCES, MODE_PRIVATE);
        // False until onClickAgree stores true, so the dialog appears on every launch until the
        // user agrees.
        boolean privacyResult = sp.getBoolean("userAgreementResult", false);
        if(privacyResult){
            initPermissions();
        } else{
           showPrivacy();
        }
    }

    private void initPermissions(){
        // 仅在需要运行时权限的系统版本上弹出授权请求
        boolean permissionsRequested = sp.getBoolean("permissionsRequested", false);
        // permissionsRequested is written only in enterGameActivity and startGame, so the request
        // repeats on later launches until the game has been entered once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionsRequested) {
            List<String> listPermissionsNeeded = Authorize.getInstance().getLaunchPerimissionMap(this);
            if (listPermissionsNeeded.size() > 0) {
                showPermissionView(listPermissionsNeeded);
                // When this returns true, initOaid is left to onRequestPermissionsResult with code
                // 100; otherwise the flow continues right away.
                if (PermissionUtils.requestPermissions(this, listPermissionsNeeded, 100)) {
                    return;
                }
            }
        }
        initOaid();
    }

    private void initOaid(){
        // Fallback: the game is entered after 1500 ms even if the OAID callback never arrives.
        this.enterTimer = new Timer();
        this.enterTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                requestAdParams();
            }
        }, 1500);

        // The ad SDK is started from its XML config before the OAID request is made.
        Map<String, Object> configMap = Util.getConfigMap(this, R.xml.sdk_config_msdk);
        AdUtil.onAppCreate(this.getApplication(), configMap);
        AdUtil.initMiitSdk(new AdUtil.OaidRspListener() {
            @Override
            public void onComplete(int code, String oaid) {
                UUID.setOaid(oaid);
                NativeUtil.eLog(TAG, "oaid init, code = " + code + "oaid = " + oaid);
                // A null enterTimer means a timer has already fired, so nothing is
                // scheduled. Otherwise the fallback is replaced by a 1000 ms delay after the OAID
                // is known.
                synchronized (SplashActivity.this) {
                    if(enterTimer != null){
                        enterTimer.cancel();
                        // A cancelled Timer cannot schedule again, so a new one is created for the
                        // 1000 ms delay.
                        enterTimer = new Timer();
                        enterTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                requestAdParams();
                            }
                        }, 1000);
                    }
                }
            }
        });
    }

    private void requestAdParams(){
        // Only the first timer to fire goes on; it takes enterTimer and ends its thread.
        synchronized (this) {
            if (enterTimer == null) {
                return;
            }
            // Cancelling from inside its own task lets the timer thread end after this run; the
            // second timer, if any, then finds null and returns.
            enterTimer.cancel();
            enterTimer = null;
        }
        // Parameters are fetched only when nothing is cached and an adParamId is configured;
        // otherwise the cached string, possibly empty, is applied directly.
        String localString = Util.getPackageInfoStringForKey(SplashActivity.context, K_AD_PARAMS, "");
        String adParamId = Util.getSDKConfigForKey(SplashActivity.context, "adParamId");
        if((localString == null || localString.isEmpty()) && (adParamId != null && !adParamId.isEmpty())){
            String url = "https://api.adconfig.example/v1/ad_parms/" + adParamId;
            // The query carries the package name, device id and channel id, appended without URL
            // encoding.
            url += "?packageName=" + SplashActivity.context.getPackageName();
            url += "&deviceId=" + UUID.getIDFA(SplashActivity.context);
            int channelId = Util.getChannelID(SplashActivity.context);
            url += "&channel=" + channelId;
            NetUtil.httpGet(url, new NetUtil.HttpRspListener() {
                @Override
                public void onResponse(int code, String jsonStr) {
                    // A 200 response with a non-empty body is cached and applied; anything else
                    // applies empty parameters. Either way the game is entered.
                    if(code == 200 && jsonStr.length() > 0){
                        Util.setPackageInfoStringForKey(SplashActivity.context, K_AD_PARAMS, jsonStr);
                        AdUtil.resetAdParams(jsonStr);
                    }else {
                        NativeUtil.eLog(TAG, "无法获取到广告参数");
                        AdUtil.resetAdParams("");
                    }
                    enterGameActivity();
                }
            });
        }else {
            NativeUtil.eLog(TAG, "直接进入游戏");
            AdUtil.resetAdParams(localString);
            enterGameActivity();
        }
    }

    private void enterGameActivity(){
        // requestAdParams has already taken and cancelled enterTimer. This marks permissions as
        // requested for later launches.
        SharedPreferences preferences = this.getSharedPreferences(SHARE_PREFERENCES, MODE_PRIVATE);
        boolean permissionsRequested = preferences.getBoolean("permissionsRequested", false);
        if (!permissionsRequested) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("permissionsRequested", true);
            editor.apply();
        }
        // The static context is used here, so this works from whichever thread the network or
        // timer callback runs on.
        Intent intent = new Intent(context, AppActivity.class);
        startActivity(intent);
        // Finishing the splash screen means back from the game does not return here.
        SplashActivity.context.finish();
    }
    // 隐私协议 同意
    public void onClickAgree(View view) {
        // Saving the agreement means later launches go straight to initPermissions.
        dialog.dismiss();
        SharedPreferences.Editor et = sp.edit();
        et.putBoolean("userAgreementResult", true);
        et.apply();
        initPermissions();
    }
    // 隐私协议 拒绝
    public void onClickDisagree(View view) {
        dialog.dismiss();
        // Refusing ends the process at once, with no fallback screen.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    /**
     * 第一次打开弹出 用户协议和隐私政策 弹框
     */
    private void showPrivacy(){
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_show, null);
        TextView tvContent = dialogView.findViewById(R.id.tv_content);
        String content = tvContent.getText().toString();
        tvContent.setText(checkAutoLink(content));
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .show();
        // Not cancelable, so only the agree or refuse handlers can close it.
        dialog.setCancelable(false);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
        // The size comes from screen percentages, e.g. 1080 x 1920 pixels gives 972 x 614.
        attr.width = dm.widthPixels * 90 / 100;
        attr.height = dm.heightPixels * 32 / 100;
        //给AlertDialog设置LayoutParams，
        //必须在show()之后，否则报空指针异常
        dialog.getWindow().setAttributes(attr);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * 将隐私协议 部分文字 标记为 文字链接
     */
    private CharSequence checkAutoLink(String mContent){
        // Both links come from the SDK config; each match is tied to the matching URL when it is
        // clicked.
        String privacy_url = Util.getSDKConfigForKey(this, "privacyUrl");
        String service_url = Util.getSDKConfigForKey(this, "serviceUrl");
        ssb = new SpannableStringBuilder(mContent);
        String str = "《用户协议》";
        // Every occurrence of the bracketed title gets a clickable span, not just the first.
        Pattern pattern = Pattern.compile(str);
        Matcher matcher = pattern.matcher(ssb);
        while (matcher.find()) {
            setClickableSpan(ssb, matcher, service_url);
        }
        String str_privacy = "《隐私政策》";
        Pattern pattern_privacy = Pattern.compile(str_privacy);
        Matcher matcher_privacy = pattern_privacy.matcher(ssb);
        while (matcher_privacy.find()) {
            setClickableSpan(ssb, matcher_privacy, privacy_url);
        }
        return ssb;
    }

    /**
     * 为文字设置颜色与点击事件
     */
    private void setClickableSpan(SpannableStringBuilder spannable, Matcher matcher, String clickUrl) {
        final int s = matcher.start();
        final int e = matcher.end();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The URL is parsed only when the link is tapped.
                Uri uri = Uri.parse(clickUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);// 显示下划线
            }
        };
        int colorOrange = 0xffff7e00;
        // The colour span goes on the ssb field and the click span on the parameter; checkAutoLink
        // passes ssb for both, so they mark the same text.
        ssb.setSpan(new ForegroundColorSpan(colorOrange), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(clickableSpan, s, e, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult:" + requestCode);
        switch (requestCode) {
            case 100: {
                RelativeLayout permissionView = findViewById(R.id.permission_view);
                // The panel is hidden and OAID setup starts whatever permissions were granted or
                // denied.
                permissionView.setVisibility(View.GONE);
                NativeUtil.eLog(TAG, "请求权限返回, 初始化Oaid");
                initOaid();
            }
            break;
            default:
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Returning with REQUEST_CODE_ASK_PERMISSIONS reruns the permission check.
            case REQUEST_CODE_ASK_PERMISSIONS:{
                initPermissions();
            }
            break;
        }
    }
    /**
     * Does the same as enterGameActivity, but through sp and this activity instead of the static
     * context.
     */
    private void startGame() {
        boolean permissionsRequested = sp.getBoolean("permissionsRequested", false);
        if (!permissionsRequested) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("permissionsRequested", true);
            editor.apply();
        }
        Intent intent = new Intent(SplashActivity.this, AppActivity.class);
        startActivity(intent);
        finish();
    }

    private void showPermissionView(List<String> permissionList) {
        RelativeLayout permissionView = findViewById(R.id.permission_view);
        // The panel is shown before the info check, so it stays visible even when no descriptions
        // are found.
        permissionView.setVisibility(View.VISIBLE);
        Map<String, Map<String, String>> permissionInfoMap = PermissionUtils.getPermissionInfoMap(this, permissionList);
        if (permissionInfoMap == null || permissionInfoMap.isEmpty()) {
            return;
        }
        for (Map<String, String> info : permissionInfoMap.values()) {
            if(info.isEmpty()){
                continue;
            }
            // The bracketed heading comes from the "title" entry and the body from "content".
            // Entries missing either key are skipped.
            String title = info.get("title");
            String content = info.get("content");
            if(title == null || content == null){
                continue;
            }
            // Each item is added to the same info container below the panel's heading.
            LinearLayout permissionInfoView = findViewById(R.id.permission_info_view);
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout child = (LinearLayout)inflater.inflate(R.layout.permission_item, null);
            if(child == null){
                continue;
            }
            TextView textView = child.findViewById(R.id.text_title);
            textView.setText("【" + title + "】");
            textView = child.findViewById(R.id.text_content);
            textView.setText(content);
            permissionInfoView.addView(child);

        }
    }
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both keys are consumed, so the user cannot leave the splash screen with them.
        if( (keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            // 拦截掉home和返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
