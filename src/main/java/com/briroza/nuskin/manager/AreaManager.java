/*
 * Keeps the user's selected Area and the server's full area list, both cached as JSON strings in
 * the default SharedPreferences. Creating the singleton loads the list. When a fetch succeeds, the
 * stored selected area is replaced by the list entry with the same id, so its other fields follow
 * the server. Area ids are numeric strings that map to a two-letter region code, and a missing
 * area falls back to id 1.
 */
package com.briroza.nuskin.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.Area;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.List;

/**
 * 地区管理
 */

public class AreaManager {

    private static final String TAG = "AreaManager";
    private Context mContext;
    private static AreaManager sInstance;
    private SharedPreferences mSharedPreferences;
    private Area mArea;
    private String mAllAreaString;
    /**
     * Supports only ids 1 to 4. SparseArray.get returns null for any other id.
     */
    private static SparseArray<String> AREAS = new SparseArray<>();

    private static final int HANDLER_RETRY = 10001;
    public static final String KEY_FORCE_RELOAD = "force_to_reload_area";

    static {
        AREAS.put(1, "ZH");
        AREAS.put(2, "HK");
        AREAS.put(3, "TW");
        AREAS.put(4, "MO");
    }

    /**
     * A retry calls initAreas(false), so it fetches again only while no list is cached. A list
     * saved in the meantime stops the retry loop.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HANDLER_RETRY:
                    initAreas(false);
                    break;

                default:
                    break;
            }
        }
    };

    private AreaManager(Context context) {
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean force = mSharedPreferences.getBoolean(KEY_FORCE_RELOAD, false);
        initAreas(force);
    }

    /**
     * Builds the instance exactly as getInstance does, so the constructor's initial area fetch
     * starts as soon as init is first called.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            synchronized (AreaManager.class) {
                if (sInstance == null) {
                    sInstance = new AreaManager(context.getApplicationContext());
                }
            }
        }
    }

    public static AreaManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AreaManager.class) {
                if (sInstance == null) {
                    sInstance = new AreaManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * A null area is only logged and does not clear the stored one. Area.equals decides when the
     * write is skipped.
     */
    public void setArea(Area area) {
        if (area == null) {
            Log.i(TAG, "setArea:  area is null");
        } else if (area.equals(mArea)) {
            Log.i(TAG, "setArea: area is same");
        } else {
            mArea = area;
            mSharedPreferences.edit().putString("key_area", JSON.toJSONString(mArea)).commit();
        }

    }

    /**
     * Parses the stored JSON lazily on first access and then keeps it in memory. It returns null
     * when nothing has been stored.
     */
    public Area getArea() {
        if (mArea == null) {
            String areaString = mSharedPreferences.getString("key_area", null);
            if (!TextUtils.isEmpty(areaString)) {
                mArea = JSON.parseObject(areaString, Area.class);
            }
        }
        return mArea;
    }

    public int getAreaId() {
        Area area = getArea();
        return AreaManager.getAreaId(area);
    }

    public static int getAreaId(Area area) {
        // For example, null → 1, an area with id "" → 1, and an area with id "3" → 3. A
        // non-numeric id makes Integer.valueOf throw NumberFormatException.
        return ((area == null) || TextUtils.isEmpty(area.id)) ? 1 : Integer.valueOf(area.id);
    }

    /**
     * The catch handles a non-numeric id by falling back to id 1, which gives "ZH". A numeric id
     * outside 1 to 4, such as 5, does not throw and returns null.
     */
    public String getAreaCode() {
        String code;
        try {
            code = AREAS.get(getAreaId());
        } catch (Exception e) {
            code = AREAS.get(1);
        }
        return code;
    }

    public static String getAreaIdString(Area area) {
        // Unlike getAreaId, it returns the area's id as stored, even when that id is empty; only a
        // null area gives "1".
        return area == null ? String.valueOf(1) : area.id;
    }

    public void initAreas(boolean force) {
        // Loaded from the cache before any request, so getAllAreaString has the cached list right
        // away.
        mAllAreaString = mSharedPreferences.getString("key_all_area", null);
        if (TextUtils.isEmpty(mAllAreaString) || force) {
            NuskinHttp.get(TAG, Url.getSelectAreas(), new HttpCallBack(mContext) {
                @Override
                public boolean onError(String errorMessage, int type, Exception error) {
                    // Every error type retries after 10 s (10 * 1000 ms), through the handler and
                    // not forced.
                    mHandler.sendEmptyMessageDelayed(HANDLER_RETRY, 10 * 1000);
                    return true;
                }

                @Override
                public void onSuccess(String response) {
                    mAllAreaString = response;
                    mSharedPreferences.edit().putString("key_all_area", response).commit();
                    List<Area> areas = JSON.parseArray(mAllAreaString, Area.class);
                    Area currentArea = getArea();
                    if (currentArea != null) {
                        Log.i(TAG, "onSuccess: currentArea = " + currentArea.toString());
                        // refresh the stored area with the server's version of it
                        for (Area area : areas) {
                            // Areas are matched by id string. If no entry matches, the stored area
                            // object is kept and saved again unchanged.
                            if (TextUtils.equals(currentArea.id, area.id)) {
                                currentArea = area;
                                break;
                            }
                        }
                        Log.i(TAG, "onSuccess: currentArea2 = " + currentArea.toString());
                        mArea = currentArea;
                        mSharedPreferences.edit().putString("key_area", JSON.toJSONString(currentArea)).commit();
                    } else {
                        Log.d(TAG, "onSuccess: currentArea is null");
                    }

                }
            });
        } else {
            // Reached when a cached list exists and force is false, so no request is made.
            Log.i(TAG, "initAreas: mAllAreaString is null");
        }

    }

    /**
     * Null until a cached list is read or the first fetch succeeds.
     */
    public String getAllAreaString() {
        return mAllAreaString;
    }
}
