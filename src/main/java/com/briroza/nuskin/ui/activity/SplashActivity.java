/*
 * Shows a launch screen that picks where the app goes next. On every launch it first resets stored
 * login and area data if the saved version type is not 3, then clears the push tags and alias.
 * After that it either verifies a saved token with the server or skips verification. A
 * three-second delayed GO_TO_NEXT message and the login callback share the isVerifyOk flag. Once
 * the flag is true, whichever of them runs opens GuideActivity on the first launch of a new
 * version and LoginActivity otherwise. A rejected token instead opens LoginActivity with a
 * re-login extra.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.alibaba.fastjson.JSON;
import com.briroza.common.utils.AndroidInfo;
import com.briroza.common.utils.PackagesUtils;
import com.briroza.common.utils.Utils;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.database.DatabaseHelper;
import com.briroza.nuskin.manager.AreaManager;
import com.briroza.nuskin.manager.LanguageManager;
import com.briroza.nuskin.model.Area;
import com.briroza.nuskin.model.UserMaker;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.service.InitService;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;
import com.briroza.nuskin.util.jpush.JPushUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends NuskinActivity{

    private static final String TAG = "SplashActivity";

    /**
     * Message id handled by RecycleHandler; it is posted once with a delay and may be posted again
     * by the login callback.
     */
    private static final int GO_TO_NEXT = 0x02;

    /**
     * Set true by the no-auto-login path and by both non-token outcomes of verifyToken; until then
     * each GO_TO_NEXT message is dropped.
     */
    private boolean isVerifyOk = false;    //是否已经验证登录的token
    /**
     * Set during init by ifNeedToForceReload and read by RecycleHandler to choose GuideActivity
     * over LoginActivity.
     */
    private boolean isFirstEnterThisVerison;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before verifyToken runs, because the request callbacks call hasMessages and
        // sendEmptyMessage on it.
        mHandler = new RecycleHandler();
        // init must run before canAutoLogin, because a version type other than 3 removes the token
        // and the auto-login flag, which sends that launch down the no-login path.
        init();

        JPushUtils jPushUtils  = JPushUtils.getInstance(this);
        // Runs on every launch; setCachedUrl sets tags again and a successful login sets the alias
        // again.
        jPushUtils.remvoeTagsDelay();
        jPushUtils.remvoeAliasDelay();

        if (canAutoLogin()) {
            setCachedUrl();
            verifyToken();   //验证token
        } else {
            // With no token there is nothing to verify, so the delayed message alone moves the
            // screen on.
            isVerifyOk = true;
            startInitService(); //查询区域，配置广告等
        }
        // Keeps the screen up for at least 3000 ms. If verification ends sooner, this message is
        // still queued and the callback posts nothing. If it ends later, this message finds
        // isVerifyOk false and is dropped, and the callback posts a fresh one.
        mHandler.sendEmptyMessageDelayed(GO_TO_NEXT, 3000);
    }

    private void init() {
        ifNeedToForceReload();   //是否强制重新加载数据
        LanguageManager manager = LanguageManager.init(this);
        manager.update();     //切换语言
    }

    @Override
    protected boolean needShowUpdateVersionDialog() {
        return false;
    }

    /**
     * 是否能够自动登录
     */
    private boolean canAutoLogin() {
        // Needs both the auto-login flag and a token; a null or "" token counts as no token.
        boolean isAutoLogin = mSharedPreferences.getBoolean("key_auto_login", false);
        String token = mSharedPreferences.getString("token", null);
        return isAutoLogin && !TextUtils.isEmpty(token);
    }

    public void setCachedUrl() {
        // Runs before verifyToken, so the server URL is set from the saved area before the login
        // URL is read.
        Area area = AreaManager.getInstance(this).getArea();
        Url.setServerUrl(area);
        JPushUtils jPushUtils = JPushUtils.getInstance(this);
        jPushUtils.setTags(AreaManager.getAreaIdString(area));
    }

    /**
     * 验证token
     */
    protected void verifyToken() {
        String token = mSharedPreferences.getString("token", null);
        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
            json.put("deviceId", AndroidInfo.deviceId(this));
            json.put("deviceType", "android");
        } catch (JSONException e) {
            // A JSONException is only logged, and the request is still sent with whatever fields
            // were added.
            e.printStackTrace();
        }
        NuskinHttp.post(this, Url.getLoginUrl(), json.toString(), new HttpCallBack(this) {
            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                startInitService();
                // On a rejected token, removing the stored token stops the next launch from
                // auto-logging in. isVerifyOk stays false, so the pending GO_TO_NEXT does nothing
                // after finish.
                if (type == ERROR_TOKEN) {
                    mSharedPreferences.edit().remove("token").commit();
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("key_re_login", true);
                    mContext.startActivity(intent);
                    SplashActivity.this.finish();
                } else {
                    // Any other error is treated as verified, and the splash continues as if the
                    // login succeeded.
                    isVerifyOk = true;
                    // Skips posting while the delayed message is still queued, so the next screen
                    // is opened only once.
                    if (!mHandler.hasMessages(GO_TO_NEXT)) {
                        mHandler.sendEmptyMessage(GO_TO_NEXT);
                    }
                }
                return true;
            }

            @Override
            public void onSuccess(String response) {
                startInitService();
                // Keeps the raw response under key_user_cache before it is parsed.
                saveString("key_user_cache", response);   //缓存用户信息
                UserMaker maker = JSON.parseObject(response, UserMaker.class);
                getNuskinApplication().setUser(maker.maker());// 保存当前用户信息
                DatabaseHelper helper = DatabaseHelper.getInstance(SplashActivity.this);
                helper.upateBlob(maker.getBlob());  //用户头像刷新
                JPushUtils jPushUtils = JPushUtils.getInstance(SplashActivity.this);
                jPushUtils.setAlias(maker.userinfo.id);

                isVerifyOk = true;
                if (!mHandler.hasMessages(GO_TO_NEXT)) {
                    mHandler.sendEmptyMessage(GO_TO_NEXT);
                }
            }
        });//登录
    }

    private void startInitService() {
        Intent intent = new Intent(this, InitService.class);
        startService(intent);
    }

    /**
     *	是否强制重新加载一些数据
     */
    private void ifNeedToForceReload() {
        // Defaults to 0, so a fresh install always takes the reset branch.
        int verisonType = mSharedPreferences.getInt("key_version_type", 0);
        // Called on every launch because it also stores the current version code and name.
        isFirstEnterThisVerison = isFirstEnterThisVerison();
        Log.i(TAG, Utils.plusString("saved verisonType = ", verisonType , "  ,now versionType = ", 3));
        // Example: a saved type of 0 is not 3, so the reset branch clears the login keys and both
        // area keys, sets both reload flags, and marks a first entry so GuideActivity opens.
        if (verisonType != 3) {
            saveBoolean("force_to_reload_area", true);
            saveBoolean("force_to_reload_advisory", true);
            mSharedPreferences.edit().remove("key_auto_login").commit();
            mSharedPreferences.edit().remove("token").commit();
            mSharedPreferences.edit().remove("key_area").commit();		// 清除已保存的当前区域
            mSharedPreferences.edit().remove("key_all_area").commit();	// 清除已保存的所有区域
            isFirstEnterThisVerison = true;
        } else {
            // When the type already matches, only a newer version sets the reload flags, and login
            // data is kept.
            if (isFirstEnterThisVerison) {
                saveBoolean("force_to_reload_area", true);
                saveBoolean("force_to_reload_advisory", true);
            }
        }
        // Storing 3 makes the next launch take the else branch.
        saveInt("key_version_type", 3);
    }

    private boolean isFirstEnterThisVerison() {
        int originVersion = mSharedPreferences.getInt("saved_version_code", 0);
        String savedVersionName = mSharedPreferences.getString("saved_version_name", null);
        int localVersion = PackagesUtils.getVersion(this);
        String localVersionName = PackagesUtils.getVersionName(this);
        Log.d(TAG, "originVersion = " + originVersion + " ,localVersion = " + localVersion);
        // The saved values are overwritten before the return, which compares the values read
        // above. A second call in the same run therefore returns false.
        saveInt("saved_version_code", localVersion);
        saveString("saved_version_name", localVersionName);
        // Needs a different name and a higher code. Saved 5/"1.0" with local 6/"1.1" gives true,
        // and the same name with a higher code gives false.
        return !TextUtils.equals(savedVersionName, localVersionName) && localVersion > originVersion;
    }

    // 禁用返回键
    @Override
    public void onBackPressed() {
        // 啥都不干,禁用按钮
    }

    @Override
    protected void resetStatusBar() {
        // Guarded because SYSTEM_UI_FLAG_IMMERSIVE needs API 19 (KITKAT).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = this.getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private class RecycleHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GO_TO_NEXT:
                    // The login callback posts GO_TO_NEXT again once it sets isVerifyOk, so
                    // dropping this one loses nothing.
                    if (!isVerifyOk) {
                        Log.d(TAG, "handleMessage: unverified token ok");
                        // the task is not finished, will wait.
                    } else {
                        if (isFirstEnterThisVerison) {
                            Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                            SplashActivity.this.startActivity(intent);
                        } else {
                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            SplashActivity.this.startActivity(intent);
                        }
                        // Finishing removes the splash from the back stack after either target
                        // opens.
                        SplashActivity.this.finish();
                    }
                    break;
            }
        }
    }
}
