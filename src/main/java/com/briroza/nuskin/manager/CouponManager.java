/*
 * Fetches coupon data and caches the raw response in the default SharedPreferences under a key
 * built from the area id. On failure it retries every 10 s. The instance is held only weakly, so
 * getInstance builds a new one whenever the previous instance has been garbage-collected.
 */
package com.briroza.nuskin.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.briroza.common.utils.Utils;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.lang.ref.WeakReference;

/**
 * 优惠券管理
 */

public class CouponManager {

    private Context mContext;
    private Handler mHandler;
    /**
     * A weak reference lets the manager be collected when no caller holds it. Its Handler and any
     * pending retry runnables keep it reachable until they run.
     */
    private static WeakReference<CouponManager> sInstance;

    private CouponManager(Context context) {
        mContext = context;
        mHandler = new Handler();
    }

    public static CouponManager getInstance(Context context) {
        if (sInstance == null || sInstance.get() == null) {
            synchronized (CouponManager.class) {
                if (sInstance == null || sInstance.get() == null) {
                    CouponManager couponManager = new CouponManager(context.getApplicationContext());
                    sInstance = new WeakReference<>(couponManager);
                }
            }
        }
        return sInstance.get();
    }

    public void update() {
        // Uses AreaManager's id, which falls back to 1 when no area is selected.
        int aredId = AreaManager.getInstance(mContext).getAreaId();
        update(String.valueOf(aredId));
    }

    public void update(String areaid) {
        getCoupon(areaid);
    }

    /**
     * 获取地区优惠券地址
     *
     * @param aredId 地区id
     */
    public String getCouponAddress(String aredId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sp.getString(getCacheKey(aredId), null);
    }

    /**
     * 更新优惠券
     */
    private void getCoupon(final String areaId) {
        // The area id is not sent with the request. It only selects the cache key that the
        // response is stored under.
        NuskinHttp.get((Url.getCoupon()), new HttpCallBack(mContext) {
            @Override
            public boolean onError(String errorMessage, int type, Exception error) {
                // There is no retry limit. Each failure schedules exactly one more attempt on the
                // Handler, which is bound to the looper of the thread that built the manager.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getCoupon(areaId);
                    }
                }, 10 * 1000);
                return true;
            }

            @Override
            public void onSuccess(String response) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                sp.edit().putString(getCacheKey(areaId), response).commit();
            }
        });

    }

    /**
     * 获取存储优惠券的key
     */
    public static String getCacheKey(String areaid) {
        // The key joins this prefix with the area id, so each area has its own entry.
        // getCouponAddress reads the same key.
        return Utils.plusString("key_caupon_cache_", areaid);
    }
}
