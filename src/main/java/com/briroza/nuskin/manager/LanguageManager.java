/*
 * Tracks the app language as an integer type (1 zh, 2 hk, 3 tw, 4 en), saved under KEY_LANGUAGE.
 * The type is sent as the "language" HTTP header and applied to the app's Resources as a Locale.
 * The Locale combines the type's language code with AreaManager's region code. init must run
 * before getInstance, which throws otherwise.
 */
package com.briroza.nuskin.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;

import com.briroza.common.utils.Utils;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.Locale;

/**
 * 国际化
 */

public class LanguageManager {

    private Context mContext;
    private static LanguageManager sInstance;
    private int mLanguageType;
    /**
     * Maps a language type to the language code given to Locale. Any other type returns null.
     */
    private static SparseArray<String> LANGUAGES = new SparseArray<>();
    public static final String KEY_LANGUAGE = "key_language";
    public static final int DEFAULT_LANGUAGE_TYPE = 1;
    private static final String TAG = "LanguageManager";

    static {
        LANGUAGES.put(1, "zh");
        LANGUAGES.put(4, "en");
        LANGUAGES.put(2, "hk");
        LANGUAGES.put(3, "tw");
    }

    public LanguageManager(Context context) {
        mContext = context;
    }

    /**
     * Builds only while no instance exists, and stores the context as given.
     */
    public static LanguageManager init(Context context) {
        if (sInstance == null) {
            synchronized (LanguageManager.class) {
                sInstance = new LanguageManager(context);
            }
        }
        return sInstance;
    }

    public static LanguageManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("sInstance is not LanguageManager");
        }
        return sInstance;
    }

    public void checkLanguage() {
        Resources res = mContext.getResources();
        Configuration config = res.getConfiguration();
        int localType = getLocaleLanguageType(config.locale);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        int type = sp.getInt(KEY_LANGUAGE, -1);
        // Updates when nothing is saved yet (-1), or when the saved type differs from the
        // in-memory or system-derived type. For example, saved 4 with a zh-CN system locale gives
        // localType 1, so update() reapplies type 4.
        if (mLanguageType != type || localType != type) {
            update();
        }
    }

    public void update() {
        int type = getLanguageType();
        update(type);
    }

    /**
     * The header is set first, and that step also saves the type. The Locale is then built, e.g.
     * type 1 in area 1 gives Locale("zh", "ZH").
     */
    public void update(int languageType) {
        Log.i(TAG, "update: languageType = " + languageType);
        updateHttpHeader(languageType);
        String areaCode = AreaManager.getInstance(mContext).getAreaCode();
        String languageCode = LANGUAGES.get(languageType);
        Locale local = createLocal(languageCode, areaCode);
        update(local, true);
    }

    /**
     * With force set, the configuration is applied even when the locale already matches.
     * update(int) always passes true.
     */
    private void update(Locale locale, boolean force) {
        Resources res = mContext.getResources();
        Configuration config = res.getConfiguration();
        DisplayMetrics metrics = res.getDisplayMetrics();
        if (locale == null) {
            Log.i(TAG, "local is null");
        } else if (locale.equals(config.locale) && !force) {
            Log.i(TAG, "local is same");
        } else {
            config.locale = locale;
            res.updateConfiguration(config, metrics);
        }

    }

    public void updateHttpHeader() {
        int type = getLanguageType();
        updateHttpHeader(type);
    }

    public void updateHttpHeader(int languageType) {
        Log.i(TAG, Utils.plusString("updateHttpHeader: mLanguageType =", mLanguageType, " ,languageType = " + languageType));
        // The header is set on every call, but the preference is written only on a change. apply
        // writes asynchronously.
        NuskinHttp.headers.put("language", String.valueOf(languageType));
        if (mLanguageType != languageType) {
            mLanguageType = languageType;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            sp.edit().putInt(KEY_LANGUAGE, mLanguageType).apply();
        }

    }

    /**
     * 获取缓存的语言选择，如没有，则获取系统语言
     */
    public int getLanguageType() {
        // 0 means not yet loaded. It then falls back to the saved type, or to the type derived
        // from the system locale when none is saved.
        if (mLanguageType == 0) {
            Resources res = mContext.getResources();
            Configuration config = res.getConfiguration();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            mLanguageType = sp.getInt(KEY_LANGUAGE, getLocaleLanguageType(config.locale));
        }
        return mLanguageType;
    }

    /**
     * The cached type is returned only for a null locale. Any other locale maps directly:
     * Locale("en", "US") gives 4 and Locale("fr") gives 1.
     */
    public int getLanguageType(Locale locale) {
        int type = getLanguageType();
        if (locale == null) {
            Log.i(TAG, "local is null");
        } else {
            String language = locale.getLanguage();
            String country = locale.getCountry();
            if (TextUtils.equals("zh", language) && TextUtils.equals("HK", country)) {
                type = 2;
            } else if (TextUtils.equals("zh", language) && TextUtils.equals("TW", country)) {
                type = 3;
            } else if (TextUtils.equals("en", language)) {
                type = 4;
            } else {
                type = 1;
            }
        }
        return type;
    }

    /**
     * Same mapping, but a null locale gives DEFAULT_LANGUAGE_TYPE and the saved type is not read.
     */
    public int getLocaleLanguageType(Locale locale) {
        int type = DEFAULT_LANGUAGE_TYPE;
        if (locale == null) {
            Log.i(TAG, "local is null");
        } else {
            String language = locale.getLanguage();
            String country = locale.getCountry();
            if (TextUtils.equals("zh", language) && TextUtils.equals("HK", country)) {
                type = 2;
            } else if (TextUtils.equals("zh", language) && TextUtils.equals("TW", country)) {
                type = 3;
            } else if (TextUtils.equals("en", language)) {
                type = 4;
            }
        }
        return type;
    }


    public Locale createLocal(String language, String area) {
        // java.util.Locale lowercases the language and uppercases the country, so ("hk", "HK")
        // keeps both as given.
        Locale locale = new Locale(language, area);
        return locale;
    }
}
