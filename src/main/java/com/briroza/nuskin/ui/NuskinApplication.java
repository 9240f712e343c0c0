/*
 * Application object that starts the JPush and ShareSDK libraries at launch and keeps the
 * signed-in User in memory. setUser copies a new user's token into default preferences and the
 * shared NuskinHttp headers, starts the food reminder and caches the user as JSON; removeUser
 * clears the memory copy and the token; isLogin only checks the in-memory field.
 */
package com.briroza.nuskin.ui;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.briroza.nuskin.manager.NotificationManager;
import com.briroza.nuskin.model.User;
import com.briroza.nuskin.util.http.NuskinHttp;

public class NuskinApplication extends Application {

    private User mUser;

    static {
        // Glide keeps its requests under its own tag id, so adapters may setTag(Object) on image views
        com.bumptech.glide.request.target.ViewTarget.setTagId(com.briroza.nuskin.R.id.glide_tag);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //此处初始化推送
        JPushInterface.init(this);
        ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
    }

    public void setUser(User user) {
        // A null user is ignored, leaving any current user in place.
        if (user != null) {
            mUser = user;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            sp.edit().putString("token", mUser.token).apply();
            NuskinHttp.headers.put("token", mUser.token);
            NotificationManager manager = NotificationManager.getInstance(this);
            manager.startFoodReminder();

            // Stamped before serializing so the cached JSON carries the save time.
            mUser.saveTime = System.currentTimeMillis();
            sp.edit().putString("key_user_cache_", JSON.toJSONString(mUser)).apply();
        }
    }

    public User getUser_2() {
        return mUser;
    }

    public void removeUser() {
        mUser = null;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().remove("token").apply();
        NuskinHttp.headers.put("token", "");
    }


    public boolean isLogin() {
        return mUser != null;
    }

}
