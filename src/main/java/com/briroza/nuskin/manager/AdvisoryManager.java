/*
 * Preloads three advisory payloads (the category list, sport advice and eating advice) and caches
 * each raw response string in the default SharedPreferences. Each payload is fetched only when its
 * cache is empty, or when forced. A failed request schedules a Handler message, and that message
 * repeats the fetch with force set to true. Building the singleton starts all three fetches at
 * once, using the force flag stored under KEY_FORCE_RELOAD.
 */
package com.briroza.nuskin.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

/**
 * 保健知识管理
 */

public class AdvisoryManager {

    private static final String TAG = "AdvisoryManager";
    private Context mContext;
    private static AdvisoryManager sInstance;
    private SharedPreferences mSharedPreferences;
    /**
     * Each retry code maps to exactly one fetch method in handleMessage. Each method removes its
     * own pending code before working, so at most one retry per payload is queued.
     */
    private static final int HANDLER_RETRY = 9;
    private static final int HANDLER_RETRY_SPORT = 10;
    private static final int HANDLER_RETRY_EATING = 11;
    public static final String KEY_FORCE_RELOAD = "force_to_reload_advisory";

    /**
     * A Handler built with no Looper binds to the constructing thread's looper, so the singleton
     * must first be created on a thread that has one, such as the main thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HANDLER_RETRY:
                    getAdvisoryCateList(true);
                    break;

                case HANDLER_RETRY_SPORT:
                    getSportAdvisoryKey(true);
                    break;

                case HANDLER_RETRY_EATING:
                    getEatingAdvisoryKey(true);
                    break;

                default:
                    break;
            }
        }
    };

    private AdvisoryManager(Context context) {
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Read only here at construction. This class never writes or resets the flag.
        boolean force = mSharedPreferences.getBoolean(KEY_FORCE_RELOAD, false);
        getAdvisoryCateList(force);
        getSportAdvisoryKey(force);
        getEatingAdvisoryKey(force);
    }

    public static AdvisoryManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdvisoryManager.class) {
                if (sInstance == null) {
                    // Stores the application context, so the long-lived singleton and its
                    // callbacks do not keep an activity alive.
                    sInstance = new AdvisoryManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Clears all three caches and refetches them. Each call also cancels that payload's pending
     * retry.
     */
    public void forceReload() {
        getAdvisoryCateList(true);
        getEatingAdvisoryKey(true);
        getSportAdvisoryKey(true);
    }

    public void getAdvisoryCateList(boolean force) {
        // A missing key returns "", and TextUtils.isEmpty treats it like no cache, so an empty
        // response body is also refetched on the next call.
        String cache = mSharedPreferences.getString("key_cacheadvisory_cate_info", "");
        // Removing the pending retry stops a direct call and an already queued retry from both
        // firing a request.
        mHandler.removeMessages(HANDLER_RETRY);
        if (force) {
            // With force set, the old value is deleted before the request. If the request fails,
            // the key stays absent until a retry succeeds.
            mSharedPreferences.edit().remove("key_cacheadvisory_cate_info").commit();
        } else if (!TextUtils.isEmpty(cache)) {
            Log.i(TAG, "getAdvisoryCateList: already have new advisory");
            return;
        }

        // Posts an empty body. Success overwrites the cache, while failure only schedules a retry.
        NuskinHttp.post("preload", Url.getAdvisoryCate(), "", new HttpCallBack(mContext) {
            @Override
            public boolean onError(String errorMessage, int type, Exception error) {
                // type 1: retry after a longer delay
                if (type == ERROR_TOKEN) {
                    mHandler.sendEmptyMessageDelayed(HANDLER_RETRY, 10 * 1000);
                } else {
                    // Any other error retries after 2 s (2 * 1000 ms), against 10 s for token
                    // errors. Both paths call getAdvisoryCateList(true), so each retry deletes the
                    // cache and posts again.
                    mHandler.sendEmptyMessageDelayed(HANDLER_RETRY, 2 * 1000);
                }
                return true;
            }

            @Override
            public void onSuccess(String response) {
                // commit writes to disk synchronously on the thread that runs the callback.
                mSharedPreferences.edit().putString("key_cacheadvisory_cate_info", response).commit();
            }
        });

    }


    /**
     * Same cache, force and retry flow as the category list, but it uses GET, its own cache key
     * and HANDLER_RETRY_SPORT.
     */
    public void getSportAdvisoryKey(boolean force) {
        String cache = mSharedPreferences.getString("key_cache_sport_advisory_cate_info", "");
        mHandler.removeMessages(HANDLER_RETRY_SPORT);
        if (force) {
            mSharedPreferences.edit().remove("key_cache_sport_advisory_cate_info").commit();
        } else if (!TextUtils.isEmpty(cache)) {
            Log.i(TAG, "getAdvisoryCateList: already have new advisory");
            return;
        }

        NuskinHttp.get("preload", Url.getSportAdvisoryInfo(), new HttpCallBack(mContext) {
            @Override
            public boolean onError(String errorMessage, int type, Exception error) {
                if (type == ERROR_TOKEN) {
                    mHandler.sendEmptyMessageDelayed(HANDLER_RETRY_SPORT, 10 * 1000);
                } else {
                    mHandler.sendEmptyMessageDelayed(HANDLER_RETRY_SPORT, 2 * 1000);
                }
                return true;
            }

            @Override
            public void onSuccess(String response) {
                mSharedPreferences.edit().putString("key_cache_sport_advisory_cate_info", response).commit();
            }
        });
    }

    /**
     * Same flow again for eating advice, with its own key and HANDLER_RETRY_EATING. Retries also
     * re-run with force set to true.
     */
    public void getEatingAdvisoryKey(boolean force) {
        String cache = mSharedPreferences.getString("key_cache_eating_advisory_cate_info", "");
        mHandler.removeMessages(HANDLER_RETRY_EATING);
        if (force) {
            mSharedPreferences.edit().remove("key_cache_eating_advisory_cate_info").commit();
        } else if (!TextUtils.isEmpty(cache)) {
            Log.i(TAG, "getAdvisoryCateList: already have new advisory");
            return;
        }

        NuskinHttp.get("preload", Url.getEatingAdvisoryInfo(), new HttpCallBack(mContext) {
            @Override
            public boolean onError(String errorMessage, int type, Exception error) {
                if (type == ERROR_TOKEN) {
                    mHandler.sendEmptyMessageDelayed(HANDLER_RETRY_EATING, 10 * 1000);
                } else {
                    mHandler.sendEmptyMessageDelayed(HANDLER_RETRY_EATING, 2 * 1000);
                }
                return true;
            }

            @Override
            public void onSuccess(String response) {
                mSharedPreferences.edit().putString("key_cache_eating_advisory_cate_info", response).commit();
            }
        });
    }


}
