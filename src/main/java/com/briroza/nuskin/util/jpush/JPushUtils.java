/*
 * Registers this device's push alias and tags with the JPush SDK through one shared instance, and
 * removes them again. Every set or remove request goes through a single Handler: the public
 * methods post messages, and handleMessage makes the JPushInterface call. The callbacks log each
 * result. On code 6002, which they log as a timeout, they post the same request again after a
 * delay. A set request first drops any pending set or remove message of its kind, so a later set
 * cancels an earlier delayed removal. A removal posted after a set does not cancel that set.
 */
package com.briroza.nuskin.util.jpush;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.briroza.common.utils.AndroidInfo;
import com.briroza.common.utils.EncryptUtils;
import com.briroza.common.utils.Utils;

import java.util.HashSet;
import java.util.Set;

public class JPushUtils {
    private static final String TAG = "JPushUtils";

    /**
     * Created once, under the class lock, by getInstance; every later caller shares it.
     */
    private static JPushUtils sInstance;
    private Context mContext;
    private JPushUtils(Context context){
        mContext = context;
    }
    /**
     * Only the context passed on the first call is kept; the argument of any later call is
     * ignored. Other context types, such as an application context, are stored as they are.
     */
    public static JPushUtils getInstance(Context context) {
        if (sInstance == null) {
            synchronized (JPushUtils.class) {
                if (sInstance == null) {
                    //防止持有Activity的引用
                    if (context instanceof Activity || context instanceof Service) {
                        context = context.getApplicationContext();
                    }
                    sInstance = new JPushUtils(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * These message codes are the what values the Handler switches on. REMOVE_DELAY_TIME is the
     * default removal delay in milliseconds.
     */
    private static final int MSG_SET_TAGS = 1002;
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_REMOVE_TAGS = 1004;
    private static final int MSG_REMOVE_ALIAS = 1005;
    private static final int REMOVE_DELAY_TIME = 5000;
    /**
     * Built with no Looper argument, so it runs on the looper of the thread that first calls
     * getInstance. That thread must have a looper.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler alias = " + msg.obj);
                    //可能之前的任务还没有完成
                    mHandler.removeMessages(MSG_REMOVE_ALIAS);
                    mHandler.removeMessages(MSG_SET_ALIAS);
                    // obj holds the hashed alias from setAlias, or the alias handed back to
                    // mAliasCallback when it retries.
                    JPushInterface.setAlias(mContext, msg.obj.toString(), mAliasCallback);
                    break;
                case MSG_REMOVE_ALIAS:
                    remvoeAlias();
                    break;
                case MSG_SET_TAGS:
                    Log.d(TAG, "Set tag in handler tag = " + msg.obj);
                    // A null or non-Set obj is dropped with no SDK call. This is how setTags(null)
                    // ends.
                    if (msg.obj == null || !(msg.obj instanceof Set)) {
                        break;
                    }
                    Log.i(TAG, "handleMessage: set tags must remove tags brfore");
                    // Cancelling a queued removal here keeps it from later wiping the tags that
                    // are being set now.
                    mHandler.removeMessages(MSG_REMOVE_TAGS);
                    mHandler.removeMessages(MSG_SET_TAGS);
                    JPushInterface.setTags(mContext, (Set<String>) msg.obj, mTagsCallback);
                    break;
                case MSG_REMOVE_TAGS:
                    remvoeTags();
                    break;
                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };
    /**
     * On code 6002 this posts MSG_SET_ALIAS again with the returned alias after 1000 * 20 = 20000
     * ms. Every other non-zero code is only logged, with no retry.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = Utils.plusString("Set  alias success,alias = ", alias);
                    Log.i(TAG, logs);
                    break;
                case 6002:
                    logs = "Failed to set alias  timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 20);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
                    break;
            }
        }
    };
    /**
     * Works like mAliasCallback, but it re-posts MSG_SET_TAGS with the returned tag set after
     * 20000 ms.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = Utils.plusString("Set tag success,tag = ", tags.toString());
                    Log.i(TAG, logs);
                    break;
                case 6002:
                    logs = "Failed to set tag due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 20);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
                    break;
            }
        }
    };

    /**
     * 设置别名
     *
     * @param alias
     */
    public void setAlias(String alias) {
        // A null or empty alias returns before the message queue is touched, so any delayed alias
        // removal stays queued.
        if (TextUtils.isEmpty(alias)) {
            Log.i(TAG, " alias is empty");
            return;
        }

        // The alias sent to JPush is the caller's alias combined with this device's id and hashed
        // with EncryptUtils.md5. So the same alias gives a different value on each device.
        String deviceId = AndroidInfo.deviceId(mContext);
        Log.i(TAG, "deviceId = " + deviceId);
        alias = Utils.plusString(alias, deviceId);
        Log.i(TAG, " before alias  = " + alias);
        alias = EncryptUtils.md5(alias);
        Log.i(TAG, " after alias  = " + alias);

        // Clearing both kinds means only the newest alias is applied, and a removal queued earlier
        // can no longer clear it.
        mHandler.removeMessages(MSG_REMOVE_ALIAS);
        mHandler.removeMessages(MSG_SET_ALIAS);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    /**
     * 设置tag
     *
     * @param tag
     */
    public void setTags(String tag) {
        Log.i(TAG, "setTags: tag == " + tag);
        // An empty or null tag is ignored, and pending tag messages are left as they are.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        Set<String> tags = new HashSet<>();
        tags.add(tag);
        setTags(tags);
    }

    /**
     * 设置tag
     *
     * @param tags = 推送过滤tag
     */
    public void setTags(Set<String> tags) {
        // A null or empty set is only logged; the message is still posted. In the Handler a null
        // set is dropped, while an empty set is passed to JPushInterface.setTags just as
        // remvoeTags passes one.
        if (tags == null || tags.isEmpty()) {
            Log.i(TAG, "setTags: tag is null or empty");
        }
        mHandler.removeMessages(MSG_SET_TAGS);
        mHandler.removeMessages(MSG_REMOVE_TAGS);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tags));
    }

    /**
     * Removes the tags after the default 5000 ms.
     */
    public void remvoeTagsDelay() {
        remvoeTagsDelay(REMOVE_DELAY_TIME);
    }

    public void remvoeTagsDelay(int delay) {
        // Pending set messages are not cleared here, so a set queued before this removal still
        // runs first if it is due sooner.
        mHandler.sendEmptyMessageDelayed(MSG_REMOVE_TAGS, delay);
    }

    private void remvoeTags() {
        // Setting an empty tag set replaces all of the device's tags with none.
        Set<String> set = new HashSet<>();
        JPushInterface.setTags(mContext, set, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String tag, Set<String> tags) {
                String logs;
                switch (code) {
                    case 0:
                        logs = "remove tags success";
                        Log.i(TAG, logs);
                        break;
                    case 6002:
                        logs = "remove tags fail timeout. Try again after 60s.";
                        Log.i(TAG, logs);
                        // 延迟 60 秒后重试
                        mHandler.sendEmptyMessageDelayed(MSG_REMOVE_TAGS, 1000 * 60);
                        break;
                    default:
                        logs = "Failed with errorCode = " + code;
                        Log.e(TAG, logs);
                }
            }
        });
    }

    /**
     * Removes the alias after the default 5000 ms.
     */
    public void remvoeAliasDelay() {
        remvoeAliasDelay(REMOVE_DELAY_TIME);
    }

    /**
     * Like remvoeTagsDelay, this leaves pending alias-set messages in place. Only a later setAlias
     * cancels the removal.
     */
    public void remvoeAliasDelay(int delay) {
        mHandler.sendEmptyMessageDelayed(MSG_REMOVE_ALIAS, delay);
    }

    private void remvoeAlias() {
        // Setting an empty alias replaces the current alias. A timeout re-posts MSG_REMOVE_ALIAS
        // after 60000 ms.
        JPushInterface.setAlias(mContext, "", new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                String logs;
                switch (code) {
                    case 0:
                        logs = "remove alias  success";
                        Log.i(TAG, logs);
                        break;
                    case 6002:
                        logs = "remove alias fail timeout. Try again after 60s.";
                        Log.i(TAG, logs);
                        // 延迟 60 秒后重试
                        mHandler.sendEmptyMessageDelayed(MSG_REMOVE_ALIAS, 1000 * 60);
                        break;
                    default:
                        logs = "Failed with errorCode = " + code;
                        Log.e(TAG, logs);
                }
            }
        });
    }
}
