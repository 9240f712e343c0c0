/*
 * Shares three kinds of page through ShareSDK. shareHome, shareAdvisory and shareDailyRecord each
 * add their ids as query parameters to an address from Url and pick an image. All three then call
 * share, which opens a ShareDialog over the given activity. initPlatformDevInfo is static and
 * registers seven platforms' settings with ShareSDK, separately from the singleton. One listener,
 * held by the singleton, gets every platform's result and posts a toast on the main thread.
 */
package com.briroza.nuskin.manager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.line.Line;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.whatsapp.WhatsApp;

import com.briroza.common.widget.YToast;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.Area;
import com.briroza.nuskin.ui.widget.dialog.ShareDialog;

import java.util.HashMap;

/**
 * 分享管理: builds the share pages (home page, news, post) on Url's share addresses and opens the
 * share dialog with the channels of the user's area; the outcome is shown as a toast.
 */
public class ShareManager {
    private static final String TAG = "ShareManager";

    /**
     * Created lazily by getInstance with double-checked locking.
     */
    private static ShareManager sInstance;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ShareManager(Context context) {
        mContext = context;
    }

    public static ShareManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ShareManager.class) {
                if (sInstance == null) {
                    // Only the application context is kept, so the process-wide instance holds no
                    // activity.
                    sInstance = new ShareManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化各分享平台的开发者信息. The ids and keys are the app's own registrations on each
     * platform (placeholders here, like the ShareSDK app key in NuskinApplication).
     */
    public static void initPlatformDevInfo(Context context) {
        // Each registration takes the next number, so call order sets Id and SortId: the first
        // platform gets 1 and the seventh gets 7.
        int sortId = 1;
        ShareSDK.setPlatformDevInfo(WechatMoments.NAME, devInfo(sortId++, "AppId", "YOUR_WECHAT_APP_ID",
                "AppSecret", "YOUR_WECHAT_APP_SECRET", "BypassApproval", "false"));
        ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, devInfo(sortId++, "AppKey", "YOUR_WEIBO_APP_KEY",
                "AppSecret", "YOUR_WEIBO_APP_SECRET", "RedirectUrl", "YOUR_WEIBO_REDIRECT_URL"));
        ShareSDK.setPlatformDevInfo(QZone.NAME, devInfo(sortId++, "AppId", "YOUR_QQ_APP_ID",
                "AppKey", "YOUR_QQ_APP_KEY"));
        ShareSDK.setPlatformDevInfo(Facebook.NAME, devInfo(sortId++, "ConsumerKey", "YOUR_FACEBOOK_APP_ID",
                "ConsumerSecret", "YOUR_FACEBOOK_APP_SECRET"));
        ShareSDK.setPlatformDevInfo(Twitter.NAME, devInfo(sortId++, "ConsumerKey", "YOUR_TWITTER_CONSUMER_KEY",
                "ConsumerSecret", "YOUR_TWITTER_CONSUMER_SECRET", "CallbackUrl", "YOUR_TWITTER_CALLBACK_URL"));
        // No key pairs: these two platforms get only Id, SortId and the two shared flags.
        ShareSDK.setPlatformDevInfo(Line.NAME, devInfo(sortId++));
        ShareSDK.setPlatformDevInfo(WhatsApp.NAME, devInfo(sortId));
    }

    private static HashMap<String, Object> devInfo(int sortId, String... keyValues) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("Id", String.valueOf(sortId));
        info.put("SortId", String.valueOf(sortId));
        // keyValues alternates key and value. The i + 1 < length test drops an odd trailing key.
        // For example, with three strings, i=0 stores one pair and i=2 stops because 3 < 3 is
        // false.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            info.put(keyValues[i], keyValues[i + 1]);
        }
        // These flags are put after the pairs, so they override any pair with the same key.
        info.put("ShareByAppClient", "true");
        info.put("Enable", "true");
        return info;
    }

    /**
     * 分享首页
     */
    public void shareHome(Activity activity, String userId, String content) {
        // The Uri builder encodes the value and keeps any query the address already has. A null
        // userId becomes "userId=" with an empty value.
        String url = Uri.parse(Url.shareHomepage()).buildUpon()
                .appendQueryParameter("userId", nonNull(userId))
                .build().toString();
        share(activity, content, url, Url.sharePicURL());
    }

    /**
     * 分享资讯
     */
    public void shareAdvisory(Activity activity, String advisoryId, String content, String imageUrl) {
        // The news id goes in as "id"; a null id gives an empty value.
        String url = Uri.parse(Url.shareNews()).buildUpon()
                .appendQueryParameter("id", nonNull(advisoryId))
                .build().toString();
        share(activity, content, url, imageOrLogo(imageUrl));
    }

    /**
     * 分享日志
     */
    public void shareDailyRecord(Activity activity, String userId, String dailyRecordId, String content,
                                 String imageUrl) {
        // For a post, "id" comes before "userId" in the query.
        String url = Uri.parse(Url.sharePost()).buildUpon()
                .appendQueryParameter("id", nonNull(dailyRecordId))
                .appendQueryParameter("userId", nonNull(userId))
                .build().toString();
        share(activity, content, url, imageOrLogo(imageUrl));
    }

    /** Shares under the app's name as the title. */
    private void share(Activity activity, String content, String url, String imageUrl) {
        // With no activity, or one that is finishing, nothing is shown and no toast follows, so
        // the caller gets no outcome.
        if (activity == null || activity.isFinishing()) {
            Log.i(TAG, "share: no activity to show the dialog");
            return;
        }
        // ShareDialog is told only whether the user's area is mainland.
        boolean isMainland = AreaManager.getInstance(activity).getAreaId() == Area.Key.MAINLAND;
        ShareDialog dialog = new ShareDialog(activity);
        // The listener must be set before init, which hands it to each platform.
        dialog.setShareListener(mShareListener);
        dialog.init(isMainland, activity.getString(R.string.app_name_release), content, url, imageUrl);
        dialog.show();
    }

    private static String imageOrLogo(String imageUrl) {
        // A null or empty image falls back to the common share picture, which shareHome also uses.
        return TextUtils.isEmpty(imageUrl) ? Url.sharePicURL() : imageUrl;
    }

    private static String nonNull(String value) {
        // Keeps null out of appendQueryParameter by turning it into an empty value.
        return value == null ? "" : value;
    }

    /**
     * Platforms may answer on another thread, so the toast is posted to the main thread.
     */
    private final PlatformActionListener mShareListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            Log.i(TAG, "onComplete: " + platform.getName() + " " + res);
            // Each result gets one toast: success, failure or cancel.
            toast(R.string.share_success);
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            Log.e(TAG, "onError: " + platform.getName(), t);
            toast(R.string.share_failed);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Log.i(TAG, "onCancel: " + platform.getName());
            toast(R.string.share_cancel);
        }
    };

    /**
     * The toast uses the application context, so it can still show after the sharing activity has
     * closed.
     */
    private void toast(final int resId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                YToast.makeText(mContext, resId, 0).show();
            }
        });
    }
}
