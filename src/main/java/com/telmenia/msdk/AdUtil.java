/*
 * Wraps an ad mediation SDK and an app-log SDK behind static calls for a game. onAppCreate reads
 * the ad ids and starts the app log. onActCreate then stores the activity, adds a splash container
 * over the main view and initializes the ad SDK. The SDK's start callback preloads a rewarded
 * video and loads the splash. All state lives in static fields shared by the public entry points
 * and the SDK listener objects, so onAppCreate must run before onActCreate, and onActCreate before
 * any load or show call. Each rewarded or splash event becomes a JSON message for the game through
 * AdCallback and, when gLogUrl is set, a semicolon-separated log line posted on a background
 * thread.
 */
package com.telmenia.msdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the class is used without instances and holds one activity, one
 * callback and one rewarded ad at a time.
 */
public class AdUtil {
    public static String TAG = "AdUtil";
    /**
     * Activity from onActCreate; showToast and loadAndShowSplash call runOnUiThread on it and
     * would throw NullPointerException if called before onActCreate.
     */
    private static Activity context;
    private static AdCallback gAdCallback;
    /**
     * Set only in the TTAdSdk.start success callback; while it is false, loadAndShowVideo reports
     * error 501 to the game and returns without loading.
     */
    private static boolean sdkInitRet = false;

    /**
     * Filled by onAppCreate and possibly replaced by resetAdParams; they are read when each ad
     * request is built, so a reset affects the next load, not one already in flight.
     */
    private static String gAdAppId = "", gVideoAdId = "", gSplashAdId = "", gGameAppId = "";
    /**
     * gUserId goes into every log body as uid; gSdkId is sent in every game message and every log
     * line.
     */
    public static int gUserId = 0, gSdkId = 12;
    /**
     * gActDay is recomputed in initSdk from the install time, and gRegDay changes only through
     * setCustParams; both go into every log line.
     */
    private static int gChannel = 0, gRegDay = 1, gActDay = 1;
    /**
     * gMediaSource is set by resetAdParams and, if still null, is written into log lines as the
     * text null; a null gVersion is left out of the log JSON, and a null or empty gLogUrl turns
     * off all log posting.
     */
    public static String gMediaSource, gLogUrl, gVersion;
    //日志序号
    private static int gProId = 10000;

    //激励视频广告
    private static TTRewardVideoAd mTTRewardVideoAd;
    /**
     * -1 is also stored after a load or playback error; loadAndShowVideo treats -1 like 0 and
     * starts a fresh load with auto-show.
     */
    private static int mVideoStatus = 0; //0->初始状态，1->加载中，2->加载完成
    /**
     * When true, the cached-video callback shows the ad at once and a load error is also reported
     * to the game; false means a silent preload.
     */
    private static boolean mAutoShowVideo = false;
    /**
     * Three-second timeout started when a show request arrives during a load; it is cancelled by
     * the load-success or cache callback.
     */
    private static Timer mLoadTimer;
    /**
     * mVideoPositionId is the position of the latest loadAndShowVideo call and is reported by
     * every rewarded callback, including those of a preload started earlier.
     */
    private static int mVideoPositionId, mVideoCallCount = 0;
    //开屏广告
    private static FrameLayout mMainView, mSplashLayout;
    //屏幕宽、高
    private static int mScreenWidth, mScreenHeight;

    /**
     * One listener instance serves every rewarded load, so its callbacks update the shared status
     * fields rather than per-request state.
     */
    private static TTAdNative.RewardVideoAdListener mTTRewardedAdLoadListener = new TTAdNative.RewardVideoAdListener() {
        //ad load success
        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            Log.i(TAG, "load RewardVideo ad success!");
            // Marking the ad ready here lets loadAndShowVideo show it directly on its next call,
            // even before the cache callback arrives.
            mVideoStatus = 2;
            mTTRewardVideoAd = ad;

            // Stops the pending timeout so it cannot report a failure for a load that succeeded.
            if (mLoadTimer != null) {
                mLoadTimer.cancel();
                mLoadTimer = null;
            }
        }

        //video cache finish
        @Override
        public void onRewardVideoCached(TTRewardVideoAd ad) {
            mVideoStatus = 2;
            mTTRewardVideoAd = ad;
            Log.i(TAG, "onRewardVideoCached....缓存成功");
            // Only a load started by a show request, or upgraded to one while loading, plays at
            // once; a preload just stays ready.
            if (mAutoShowVideo){
                showRewardAd(ad);
            }

            sendAdLog(10, mVideoPositionId, 1);

            if (mLoadTimer != null){
                mLoadTimer.cancel();
                mLoadTimer = null;
            }
        }

        //ad pre load success
        @Override
        public void onRewardVideoCached() {
        }

        //error
        @Override
        public void onError(int code, String msg) {
            Log.e(TAG, "load RewardVideo ad error : " + code + ", " + msg);
            // A failed preload is only logged; the game hears of the failure only when it was
            // waiting for this ad.
            if (mAutoShowVideo) {
                SendMsg("ad_error", mVideoPositionId, 1, 501, "Video LoadFail("+code+")", null);
            }
            sendAdLog(5, mVideoPositionId, 1, "Video LoadFail("+code+")", null);
            // With status -1 the next loadAndShowVideo call skips the waiting branch and requests
            // a new ad.
            mVideoStatus = -1;
        }
    };

    /**
     * Attached to each ad in showRewardAd; every callback reports under the current
     * mVideoPositionId with ad type 1.
     */
    private static TTRewardVideoAd.RewardAdInteractionListener mTTRewardedAdShowListener = new TTRewardVideoAd.RewardAdInteractionListener() {
        //广告点击
        @Override
        public void onAdVideoBarClick() {
            Log.i(TAG, "onRewardClick");
            sendAdLog(7, mVideoPositionId, 1);
        }

        //播放完成
        @Override
        public void onVideoComplete() {
            Log.i(TAG, "onVideoComplete");
            SendMsg("ad_playend", mVideoPositionId, 1, 200, null, null);
            sendAdLog(8, mVideoPositionId, 1);
        }

        //广告播放出错
        @Override
        public void onVideoError() {
            Log.i(TAG, "onVideoError");
            SendMsg("ad_error", mVideoPositionId, 1, 500, "video play error", null);
            sendAdLog(5, mVideoPositionId, 1, "video play error", null);
            // Dropping the ad and marking -1 forces the next show request to load a new one.
            mTTRewardVideoAd = null;
            mVideoStatus = -1;
        }

        //验证返回
        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
        }

        //发放奖励
        @Override
        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
            // The game gets ad_award only for a valid reward, while log event 4 is sent either
            // way.
            if (isRewardValid) {
                SendMsg("ad_award", mVideoPositionId, 1, 200, null, null);
            }

            sendAdLog(4, mVideoPositionId, 1);
        }

        @Override
        public void onSkippedVideo() {
            sendAdLog(11, mVideoPositionId, 1);
        }

        //激励视频广告显示
        @Override
        public void onAdShow() {
            Log.i(TAG, "onRewardedAdShow");
            // Reads the eCPM of the ad actually shown; the result is null when the mediation
            // manager has no show data, and the log line then has empty price fields.
            JSONObject ecpmInfo = getAdEcpmInfo(mTTRewardVideoAd.getMediationManager());
            SendMsg("ad_showed", mVideoPositionId, 1, 200, null, ecpmInfo);
            sendAdLog(6, mVideoPositionId, 1, "", ecpmInfo);
        }

        //广告关闭
        @Override
        public void onAdClose() {
            // Clearing the ad and status before loadVideoAd(false) starts a silent preload, so a
            // later show request finds a ready ad if that preload has finished.
            mTTRewardVideoAd = null;
            mVideoStatus = 0;
            Log.i(TAG, "onRewardedAdClosed");
            loadVideoAd(false);

            SendMsg("ad_closed", mVideoPositionId, 1, 200, null, null);
            sendAdLog(3, mVideoPositionId, 1);
        }
    };

    /**
     * Must run before onActCreate, since initSdk reads gAdAppId and gChannel set here. Each of the
     * keys adAppId, videoId, splashId, channel and applogId must be present, or toString throws
     * NullPointerException, and channel must be an integer string, or parseInt throws
     * NumberFormatException.
     */
    public static void onAppCreate(Application app, Map<String, Object> adParam) {
        Log.i(TAG, "onAppCreate");
        //获取AdAppId
        gAdAppId = adParam.get("adAppId").toString();
        gVideoAdId = adParam.get("videoId").toString();
        gSplashAdId = adParam.get("splashId").toString();
        Log.i(TAG, "appId=" + gAdAppId + ", gVideoAdId=" + gVideoAdId+", gSplashAdId="+gSplashAdId);

        String sChannel = adParam.get("channel").toString();
        gChannel = Integer.parseInt(sChannel);

        String sAppLogId = adParam.get("applogId").toString();

        // The channel string goes to the app log unchanged, while gChannel keeps its parsed value
        // for the ad SDK and the logs.
        InitConfig config = new InitConfig(sAppLogId, sChannel);
        config.setUriConfig(0);
        AppLog.setEncryptAndCompress(true);
        config.setAutoStart(true);
        AppLog.init(app, config);
    }

    /**
     * Stores the activity, main view and callback, measures the full screen, adds the splash
     * container, then initializes the ad SDK; installTime must be in seconds since the epoch, as
     * initSdk compares it with the current time in seconds.
     */
    public static void onActCreate(Activity context, FrameLayout mainView, int installTime, AdCallback adCall) {
        Log.i(TAG, "onActCreate");
        AdUtil.context = context;
        mMainView = mainView;
        gAdCallback = adCall;

        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes system bar areas, so the splash size requested later covers the
        // whole display.
        context.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        FrameLayout.LayoutParams spParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        spParam.gravity = Gravity.CENTER;
        //新建一个 FrameLayout 作为加载 Splash 广告的容器。
        mSplashLayout = new FrameLayout(context);
        // Added before the SDK starts, so the splash view has a full-screen parent drawn over the
        // game view when the start callback loads it.
        mMainView.addView(mSplashLayout, spParam);
        //先初始化广告SDK
        initSdk(context.getApplication(), installTime);
    }

    //初始化广告SDK
    private static void initSdk(Application app, int installTime) {
        // Whole days since install, counted from one: with installTime 90000 seconds before now,
        // 90000 / 86400 = 1, plus 1 gives day 2.
        gActDay = (int) ((new Date().getTime() / 1000 - installTime) / 86400) + 1;
        // An installTime in the future gives zero or less, which is raised to day 1.
        if (gActDay < 1)
            gActDay = 1;

        //创建分层用户信息对象MediationConfigUserInfoForSegment
        MediationConfigUserInfoForSegment mUserInfoForSegment = new MediationConfigUserInfoForSegment();
        // The segment user id is the value read by getAndroidId, which is null if the lookup
        // throws.
        mUserInfoForSegment.setUserId(getAndroidId(app));
        mUserInfoForSegment.setGender("male");
        mUserInfoForSegment.setChannel(""+gChannel);
        mUserInfoForSegment.setSubChannel(""+gChannel);
        mUserInfoForSegment.setAge(999);
        mUserInfoForSegment.setUserValueGroup("msdk-normal-group");
        Map map = new HashMap();
        // The regDay custom info carries gActDay, the days since install, not gRegDay.
        map.put("regDay", ""+gActDay);
        mUserInfoForSegment.setCustomInfos(map);

        MediationConfig mediationConfig = new MediationConfig.Builder()
                .setMediationConfigUserInfoForSegment(mUserInfoForSegment)
                .build();
        // This step only configures the SDK; ads are requested once start reports success below.
        TTAdSdk.init(app, new TTAdConfig.Builder()
                .appId(gAdAppId)
                .useMediation(true) //可选项，如需接入聚合广告SDK需设置为true
                .supportMultiProcess(true)
                .customController(getTTCustomController())
                .setMediationConfig(mediationConfig)
                .build());
        //建议在开屏页面调用TTAdSdk.start(),尽早完成穿山甲SDK初始化
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                Log.i(TAG, "tt sdk init success: " + TTAdSdk.isInitSuccess());
                // Set before the loads, so loadAndShowVideo accepts show requests from here on.
                sdkInitRet = true;
                //初始化成功，预加载激励广告内容
                loadVideoAd(false);
                //加载开屏广告内容
                loadAndShowSplash(0);
            }

            @Override
            public void fail(int code, String msg) {
                // On failure sdkInitRet stays false and no splash or video is loaded, so later
                // show requests get error 501.
                Log.i(TAG, "tt sdk init fail:  code = " + code + " msg = " + msg);
            }
        });
    }

    /**
     * Overrides that return false or an empty string withhold write storage, audio recording, the
     * Android ID and the MAC address from the SDK; the remaining methods return the base class
     * defaults.
     */
    private static TTCustomController getTTCustomController() {
        return new TTCustomController() {

            @Override
            public boolean isCanUseWifiState() {
                return super.isCanUseWifiState();
            }

            @Override
            public String getDevOaid() {
                return super.getDevOaid();
            }

            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isLimitPersonalAds() {
                        return super.isLimitPersonalAds();
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return super.isProgrammaticRecommend();
                    }
                };
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return false;
            }

            @Override
            public String getMacAddress() {
                return "";
            }

            @Override
            public boolean isCanUsePermissionRecordAudio() {
                return false;
            }

            @Override
            public String getAndroidId() {
                return "";
            }

            @Override
            public boolean isCanUseAndroidId() {
                return false;
            }
        };
    }

    //重置投放广告参数
    public static void resetAdParams(String pParams){
        Log.i(TAG, "重置投放广告参数！"+pParams);
        Log.i(TAG, "配置表的广告参数"+gVideoAdId);
        // Parses JSON such as {platform:3, params:{media_source:ab, video_id:..., splash_id:...}}.
        // Non-empty ids replace the current ones, and gMediaSource becomes platform_source, here
        // 3_ab; missing, empty or unparsable input gives 0_00.
        int platform = 0;
        String mediaSource = "";
        if (pParams != null && !pParams.isEmpty()){
            try {
                JSONObject verOb = new JSONObject(pParams);
                if (verOb.has("platform"))
                    platform = verOb.optInt("platform");
                JSONObject paramOb = verOb.optJSONObject("params");
                if (paramOb != null){
                    // optString yields an empty string for a missing key, so absent ids leave the
                    // current ones in place and an absent source falls back to 00.
                    mediaSource = paramOb.optString("media_source");
                    String tSlot = paramOb.optString("video_id");
                    String tSplash = paramOb.optString("splash_id");
                    if (tSlot != null && !tSlot.isEmpty()){
                        Log.i(TAG, "激励视频广告Id => "+tSlot);
                        gVideoAdId = tSlot;
                    }
                    if (tSplash != null && !tSplash.isEmpty()){
                        Log.i(TAG, "横幅广告Id => "+tSplash);
                        gSplashAdId = tSplash;
                    }
                }
            }catch (Exception e){
                Log.e(TAG, "广告参数解析失败"+e.getMessage());
            }
        }
        //设置广告来源
        if (mediaSource == null || mediaSource.isEmpty()){
            mediaSource = "00";
        }
        gMediaSource = platform+"_"+mediaSource;
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
     */
    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * At density 3, 100 px gives 33.33 + 0.5, truncated to 33 dp.
     */
    public static int pxToDp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((pxValue / scale) + 0.5f);
    }

    /**
     * Returns null for a null context or when the label lookup throws, so callers must handle
     * null.
     */
    public static String getAppName(Context context) {
        if (context == null)
            return null;
        try {
            return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
        } catch (Throwable e) {
            Log.e(TAG, "fail to getAppName");
            return null;
        }
    }

    /**
     * Returns null if the lookup throws.
     */
    private static String getAndroidId(Context context) {
        String sAndroidId = null;
        try {
            sAndroidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sAndroidId;
    }

    /**
     * Posts to the UI thread, so it can be called from any thread once onActCreate has set the
     * activity.
     */
    private static void showToast(final String msg){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns null when the manager or its show data is null; putOpt leaves out null fields, so
     * the object may hold only unit.
     */
    private static JSONObject getAdEcpmInfo(MediationBaseManager pMgr){
        JSONObject ecpmInfo = null;
        if (pMgr != null){
            MediationAdEcpmInfo showEcpm = pMgr.getShowEcpm();
            if (showEcpm != null){
                String sPreEcpm = showEcpm.getEcpm();	//最终播放广告的预估收益
                String sPtfId = showEcpm.getSdkName();	//最终播放广告的广告平台
                String sRitId = showEcpm.getSlotId();	//最终播放广告的广告代码位Id
                ecpmInfo = new JSONObject();
                try {
                    ecpmInfo.putOpt("preEcpm", sPreEcpm);
                    ecpmInfo.putOpt("ptfId", sPtfId);
                    ecpmInfo.putOpt("ritId", sRitId);
                    ecpmInfo.putOpt("unit", 1);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        return ecpmInfo;
    }

    //加载并展示开屏广告
    public static void loadAndShowSplash(int pPositionId){
        Log.i(TAG, "开屏广告加载"+gSplashAdId);

        // The load runs on the UI thread because showSplashAd adds the result view to
        // mSplashLayout; splash logs are sent with position 0 and ad type 6.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //创建TTAdNative对象
                TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
                // Requests a creative sized to the full screen measured in onActCreate.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(gSplashAdId)
                        .setImageAcceptedSize(mScreenWidth, mScreenHeight)
                        .build();
                //加载开屏广告
                mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
                    //开屏广告展示
                    @Override
                    public void onSplashRenderSuccess(CSJSplashAd ad) {
                        // The ad is displayed only after rendering succeeds; the load-success
                        // callback just logs.
                        showSplashAd(ad);
                    }

                    //开屏广告异步加载成功
                    @Override
                    public void onSplashLoadSuccess(CSJSplashAd splashAd) {
                        Log.i(TAG, "onSplashLoadSuccess");
                    }

                    //开屏广告异步加载失败
                    @Override
                    public void onSplashLoadFail(CSJAdError error) {
                        Log.i(TAG, "onSplashLoadFail:" + error.getCode() + "," + error.getMsg());
                        // Either failure removes the container, so the game view underneath is no
                        // longer covered.
                        removeSplashView();
                        sendAdLog(5, 0, 6, "Splash LoadFail("+error.getCode()+")", null);
                    }

                    //开屏广告渲染失败
                    @Override
                    public void onSplashRenderFail(CSJSplashAd splashAd, CSJAdError error) {
                        // Render failures are logged with the same LoadFail text as load failures.
                        removeSplashView();
                        sendAdLog(5, 0, 6, "Splash LoadFail("+error.getCode()+")", null);
                    }
                }, 3500);
            }
        });
    }

    //展示开屏广告
    private static void showSplashAd(CSJSplashAd ad){
        // The listener is set before the view is attached, so the show callback can log event 6
        // with the eCPM of the shown splash.
        ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd splashAd) {
                Log.i(TAG, "onSplashAdShow");
                sendAdLog(6, 0, 6, "", getAdEcpmInfo(splashAd.getMediationManager()));
            }

            @Override
            public void onSplashAdClose(CSJSplashAd splashAd, int closeType) {
                // Closing removes the whole container and nulls it; showSplashAd builds a new one
                // next time.
                removeSplashView();
            }

            @Override
            public void onSplashAdClick(CSJSplashAd splashAd) {
            }
        });
        // A splash shown after the first one closed gets a new container over the game view.
        if (mSplashLayout == null) {
            mSplashLayout = new FrameLayout(context);
            mMainView.addView(mSplashLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        //把开屏广告添加到布局中
        mSplashLayout.addView(ad.getSplashView());
    }

    /**
     * Does nothing when the container is already gone, so a close after a failure, or a second
     * close, changes nothing.
     */
    private static void removeSplashView(){
        if (mSplashLayout != null) {
            mMainView.removeView(mSplashLayout);
            mSplashLayout = null;
        }
    }

    //加载并展示视频
    public static void loadAndShowVideo(int pPositionId) {
        // The position and call count are recorded before any check, so even a rejected request
        // makes later rewarded callbacks report this position.
        mVideoPositionId = pPositionId;
        mVideoCallCount++;
        Log.i(TAG, "========loadAndShowVideo ");
        if (!sdkInitRet){
            SendMsg("ad_error", mVideoPositionId, 1, 501, "sdk init fail", null);
            return;
        }
        // A load is already running, so no second load is started: the running one is flagged to
        // auto-show and a 3-second timeout begins, replacing any earlier timer so only one is
        // pending.
        if (mVideoStatus == 1) {
            Log.i(TAG, "广告还在加载中……");
            showToast("正在努力加载广告，请稍稍等候……");
            mAutoShowVideo = true;
            if (mLoadTimer != null){
                mLoadTimer.cancel();
                mLoadTimer = null;
            }
            mLoadTimer = new Timer();
            mLoadTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread. If the load is still pending, auto-show is turned
                    // off so a late cached ad stays a silent preload, and the game gets error 501.
                    // Status stays at 1, so a later request still waits on this load.
                    if (mVideoStatus == 1) {
                        mAutoShowVideo = false;
                        Log.e(TAG, "load RewardVideo ad timeout");
                        SendMsg("ad_error", mVideoPositionId, 1, 501, "Video LoadFail(Time out)", null);
                        sendAdLog(5, mVideoPositionId, 1, "Video LoadFail(Time out)", null);
                    }
                }
            }, 3000);
            return;
        }

        // Status 2 with a held ad plays that ad; status 0 or -1, or a missing ad, starts a load
        // that shows on arrival.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTTRewardVideoAd != null && mVideoStatus == 2) {
                    //展示广告
                    showRewardAd(mTTRewardVideoAd);
                } else {
                    loadVideoAd(true);
                }
            }
        });
    }

    //加载视频广告
    private static void loadVideoAd(boolean autoShow) {
        // Status moves to 1 before the request, so a show request that comes while loading takes
        // the waiting branch of loadAndShowVideo.
        mVideoStatus = 1;
        mAutoShowVideo = autoShow;

        // 1、创建 TTAdNative 对象。
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);

        // 2、构造一个 AdSlot 传入广告请求所需的配置信息。
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(gVideoAdId)
                .setOrientation(1) //竖屏
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setExtraObject("pangle", "pangleRewardCustomData")
                        .setExtraObject("gdt", "gdtRewardCustomData")
                        .setExtraObject("baidu", "baiduRewardCustomData")
                        .build()
                )
                .build();

        // 3、调用广告加载请求，加载结果通过 TTAdNative.RewardVideoAdListener 回调给调用端。
        mTTAdNative.loadRewardVideoAd(adSlot, mTTRewardedAdLoadListener);
    }

    //展示视频广告
    private static void showRewardAd(TTRewardVideoAd ttRewardedAd) {
        // Status returns to 0 at show time, so while this ad plays, a new show request starts a
        // fresh load rather than replaying it.
        mVideoStatus = 0;
        // The shared interaction listener is attached before showing, so onAdShow can read this
        // ad's eCPM through mTTRewardVideoAd.
        ttRewardedAd.setRewardAdInteractionListener(mTTRewardedAdShowListener);
        ttRewardedAd.showRewardVideoAd(context);
    }

    public static void setUserId(int userId){
        gUserId = userId;
        // The id is also registered with the app log as its unique user id and is written as uid
        // in each log body.
        AppLog.setUserUniqueID(""+gUserId);
    }

    /**
     * Only affects values read afterwards: gRegDay and gChannel go into later log lines, but the
     * ad SDK keeps the channel it was initialized with.
     */
    public static void setCustParams(int regDay, int channel) {
        gRegDay = regDay;
        gChannel = channel;
    }

    //发送消息到游戏层
    public static void SendMsg(String pEvent, int pPositionId, int pAdType, int pCode, String pMsg, JSONObject pAddInfo){
        // putOpt skips null values, so addInfo and errorMsg are absent from the message when
        // passed as null.
        JSONObject adResult = new JSONObject();
        try {
            adResult.putOpt("module", "ad");
            adResult.putOpt("sdkName", "QttAd");
            adResult.putOpt("eventKey", pEvent);
            adResult.putOpt("code", pCode);
            adResult.putOpt("positionId", pPositionId);
            adResult.putOpt("sdkId", gSdkId);
            adResult.putOpt("adType", pAdType);
            adResult.putOpt("taskId", 0);
            adResult.putOpt("addInfo", pAddInfo);
            adResult.putOpt("errorMsg", pMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Delivered synchronously on the calling thread, which may be the UI thread, an SDK thread
        // or the timer thread.
        sendToGame(adResult);
    }

    //1、激活 2、注册 3、激励视频关闭 4、激励视频完成发放 5、广告错误 6、广告展示
    // 7、广告点击 8、播放完成 9、视频下载开始 10、完成填充 11、跳过播放
    private static void sendAdLog(int event, int adPosId, int adType){
        // Short form with no error text and no eCPM; the error field then prints as null.
        sendAdLog(event, adPosId, adType, null, null);
    }

    /**
     * Builds one log line and posts it; with gLogUrl unset, nothing is built and gProId does not
     * advance.
     */
    private static void sendAdLog(int event, int adPosId, int adType, String errorMsg, JSONObject ecpmInfo){
        if (gLogUrl == null || gLogUrl.isEmpty())
            return;

        // The sequence number starts at 10000, so the first posted line carries 10001.
        gProId++;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String uTime = df.format(new Date());
        //adPosId, adType, sdkType,event, msg; gEcpm, gActNum, gRegNum,FormId, RitId, Platform_MediaSource
        String msg = String.format(Locale.US, "%d;%d;%d;%s;%s", adPosId, adType, gSdkId, event, errorMsg);
        if (ecpmInfo != null) {
            String preEcpm = ecpmInfo.optString("preEcpm"); //预估价格
            String ptfId = ecpmInfo.optString("ptfId"); //广告平台ID
            String ritId = ecpmInfo.optString("ritId"); //代码位ID
            // With eCPM data this appends price, gActDay, gRegDay, platform, slot id, an empty
            // field and gMediaSource, so both branches add the same seven fields.
            msg = String.format(Locale.US, "%s;%s;%d;%d;%s;%s;%s;%s", msg, preEcpm, gActDay, gRegDay, ptfId, ritId, "", gMediaSource);
        } else {
            // Continuing the example with gActDay 1, gRegDay 1 and gMediaSource 0_00 gives
            // 2;1;12;3;null;;1;1;;;;0_00.
            msg = String.format(Locale.US, "%s;;%d;%d;;;;%s", msg, gActDay, gRegDay, gMediaSource);
        }
        // The final line is time;sequence;165; followed by the fields above.
        msg = uTime+";"+gProId+";165;"+msg;
        //event, event_info
        ArrayList<String> events = new ArrayList<>();
        events.add(msg);
        //任务消息
        JSONObject logData = new JSONObject();
        try {
            // Seconds since the epoch, stored as tp beside the serialized body.
            long timestamp = new Date().getTime() / 1000;

            logData.putOpt("uid", gUserId);
            logData.putOpt("ver", gVersion);
            logData.putOpt("chn", gChannel);
            logData.putOpt("uuid", "user_uuid");
            logData.putOpt("events", new JSONArray(events));

            JSONObject signData = new JSONObject();
            String sign = "";

            signData.putOpt("tp", timestamp);
            signData.putOpt("sign", sign);
            // The log body is sent as a JSON string inside the outer object, not as a nested
            // object.
            signData.putOpt("body", logData.toString());

            // The reply is ignored, and posting happens on a new thread, so this method returns
            // before the request finishes.
            httpPost(gLogUrl, signData.toString(), new HttpRspListener() {
                @Override
                public void onResponse(int code, String response) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each call starts its own thread and OkHttpClient and blocks that thread in execute.
     */
    private static void httpPost(final String actUrl, final String pData, final HttpRspListener listener){
        new Thread(new Runnable() {
            public void run() {
                try {
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    OkHttpClient client = new OkHttpClient();
                    RequestBody body = RequestBody.create(JSON, pData);
                    Request request = new Request.Builder()
                            .addHeader("Content-type", "application/json")
                            .url(actUrl)
                            .post(body)
                            .build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();

                    // Any completed exchange is reported as 200 whatever the HTTP status; 102
                    // covers exceptions, including a missing body.
                    listener.onResponse(200, responseData);
                } catch (Exception e) {
                    listener.onResponse(102, "error");
                }
            }
        }).start();
    }

    /**
     * 把消息转发给游戏层的回调
     */
    private static void sendToGame(JSONObject data) {
        // Without a callback the message is logged and dropped; nothing is queued for later.
        Log.i("JavaToGame", data.toString());
        if (gAdCallback != null) {
            gAdCallback.sendToGame(data.toString());
        } else {
            Log.e("JavaToGame", "please call JavaToGame.setJavaToGame() first");
        }
    }

    public static void loadAndShowNative(int pPositionId, JSONObject layoutObj) {
    }

    public static void setNativeVisible(int pAdPositionId, boolean pShow) {
    }

    public static void clearNative(int pPositionId) {
    }

    public static void loadNative() {
    }

    // //////////////横幅广告\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
    public static void clearBanner() {
    }

    public static void loadAndShowBanner(int pPositionId) {
    }

    public static void setBannerVisible(boolean visible) {
    }

    // //////////////插屏广告\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
    public static void loadAndShowInterstitial(int pPositionId) {
    }

    public static void loadInterstitial(boolean show) {
    }

    // //////////////全屏广告\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
    public static void loadInterstitialFull(boolean show) {
    }

    public static void loadAndShowInterstitialFull(int pPositionId) {
    }

    //////////////激励视频广告\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

    public static void showVideo() {
    }

    public static boolean clearVideo(int pPositionId) {
        return true;
    }

    public static void clearAll() {
    }

    /**
     * These match the ad types this class reports: 1 for rewarded video and 6 for splash.
     */
    public static String getSurportAdTypes(){
        return "1,6";
    }

    /**
     * Receives each game message as a JSON string, on whatever thread produced it.
     */
    public interface AdCallback {
        void sendToGame(String message);
    }

    /**
     * @param listener 获取到oaid后回调
     */
    public static void initMiitSdk(final OaidRspListener listener) {
        Log.i("AdUtil", "GameLog:调用appLog获取oaid");
        // Registers an observer with the app log; the listener gets 200 and the id when the id is
        // loaded, and a null listener is ignored.
        AppLog.setOaidObserver(new IOaidObserver() {
            @Override
            public void onOaidLoaded(Oaid oaid) {
                Log.i("AdUtil", "GameLog:appLog获取oaid gOaid=" + oaid.id);
                if (listener != null) {
                    listener.onComplete(200, oaid.id);
                }
            }
        });
    }

    /**
     * This class calls it only with code 200 and the loaded id.
     */
    public interface OaidRspListener {
        void onComplete(int code, String oaid);
    }

    /**
     * Receives 200 with the body text, or 102 with error, on the request thread.
     */
    private interface HttpRspListener {
        void onResponse(int code, String rspStr);
    }
}
