/*
 * Runs the app's startup work as a started service. onCreate syncs the language once. Each
 * onStartCommand initializes area data, asks the server about a newer app version, initializes the
 * wristband and refreshes coupons. The version check posts the current version name. On success it
 * keeps the server response under "key_detail" in the default SharedPreferences and sets a static
 * flag that other classes read through isVersionUpdate. On error, while the device reports a
 * network connection, it asks mHandler to run the check again 30 seconds later, and each later
 * failure schedules another retry.
 */
package com.briroza.nuskin.ui.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.briroza.common.utils.PackagesUtils;
import com.briroza.common.utils.http.HttpUtils;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.manager.AreaManager;
import com.briroza.nuskin.manager.CouponManager;
import com.briroza.nuskin.manager.LanguageManager;
import com.briroza.nuskin.manager.WristbandManager;
import com.briroza.nuskin.model.Version;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class InitService extends Service{

    public static final String TAG = InitService.class.getSimpleName();
    
    public static final int HANDLER_RETRY_UPDATE = 1;
    public static final int HANDLER_RETRY_GET_COUPON = 2;

    /**
     * Static, so the result outlives this service instance and can be read without binding. It is
     * written by the version check and by any caller of setVersionUpdate.
     */
    private static boolean mVersionUpdate = false;

    /**
     * Only HANDLER_RETRY_UPDATE triggers work here, by re-running the version check on the thread
     * that created the handler. Any other message code is ignored.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case HANDLER_RETRY_UPDATE:
                    checkUpdateVersion();
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is only used through start
        // commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化 语言
        initLanguage();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 初始化 国家地域信息
        AreaManager.init(this);

        checkUpdateVersion();

        // 手环初始化
        initWristband();
        getCoupon();

        return super.onStartCommand(intent, flags, startId);
    }

    private void initLanguage(){
        LanguageManager manager = LanguageManager.init(getApplicationContext());

        // 同步手机语言
        manager.update();
    }

    public static boolean isVersionUpdate(){
        return mVersionUpdate;
    }

    public static void setVersionUpdate(boolean update){
        mVersionUpdate = update;
    }
    
    private void checkUpdateVersion() {

        // The installed version name becomes the only field of the request body,
        // {"currentVersion": versionName}.
        final String versionName = PackagesUtils.getVersionName(this);

        // put only throws for a null key or a non-finite number, so the catch just logs and the
        // request still goes out.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("currentVersion", versionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NuskinHttp.post(Url.getUpdateVersion(), jsonObject.toString(), new HttpCallBack(this) {
            @Override
            public void onSuccess(String result) {
                // A null parse result only logs, and leaves the stored detail and the flag as they
                // were.
                Version version = JSON.parseObject(result, Version.class);
                if (version == null) {
                    Log.i(TAG, "version is null ");
                } else {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    String ignoreVersion = sp.getString("sp_key_ignore_version", "");
                    Log.i(TAG, "ignoreVersion = " + ignoreVersion);

                    Log.i(TAG, "version.force = " + version.force);
                    // Force is checked first, so a forced version is stored and flagged even if it
                    // equals the ignored version. A non-forced response that is already newest, or
                    // whose newestVersion equals the stored ignore value, clears the detail and
                    // the flag. Any other response is stored and flagged.
                    if (version.force) {
                        // commit writes synchronously, so the stored detail is in place before the
                        // flag turns true for readers.
                        sp.edit().putString("key_detail", result).commit();
                        setVersionUpdate(true);
                    } else if (version.newest || TextUtils.equals(version.newestVersion, ignoreVersion)) {
                        sp.edit().remove("key_detail").commit();
                        setVersionUpdate(false);
                    } else {
                        sp.edit().putString("key_detail", result).commit();
                        setVersionUpdate(true);
                    }
                }
            }

            @Override
            public boolean onError(String error, int code, Exception exception) {
                // Without a connection no retry is queued, and the check runs again only on the
                // next onStartCommand.
                if (HttpUtils.hasNetWorkConection(InitService.this)) {
                    mHandler.sendEmptyMessageDelayed(HANDLER_RETRY_UPDATE, 30000L);
                }

                return true;
            }
        });

    }

    /**
     * 手环初始化
     */
    private void initWristband(){
        WristbandManager.init(this);
    }

    private void getCoupon(){
        CouponManager couponManager = CouponManager.getInstance(this);
        couponManager.update();
    }
}
