/*
 * Bottom sheet that offers share targets through ShareSDK and passes the chosen one its prepared
 * parameters. Callers set the result listener, then call init, then show. init builds one Share
 * entry per platform, each holding its ShareParams, its Platform and a type code, and wraps the
 * entries in a ShareAdapter that onCreate attaches to the grid. The mainland list is WeChat
 * Moments, Sina Weibo and QZone with a visible cancel button; otherwise it is Facebook, Twitter,
 * WeChat Moments, Line and WhatsApp with cancel hidden. Tapping an entry first checks that the
 * client app for its type code is installed, and only then shares and closes.
 */
package com.briroza.nuskin.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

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

import com.renrera.share.adapter.ShareAdapter;
import com.renrera.share.modle.Share;
import com.briroza.common.widget.YToast;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "ShareDialog";
    /**
     * Package names probed by isAppInstalled; onItemClick maps each of the type codes 1 to 5 to
     * one of them.
     */
    private static final String WECHAT_PACKAGE_NAME = "com.tencent.mm";
    private static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
    private static final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    private static final String LINE_PACKAGE_NAME = "jp.naver.line.android";
    private static final String WHATS_APP_PACKAGE_NAME = "com.whatsapp";

    private ShareAdapter mAdapter;
    /**
     * Attached to each Platform while the entries are built, so later changes reach only entries
     * built afterwards.
     */
    private PlatformActionListener mShareListener;
    /**
     * Chosen by init and applied in onCreate, because the cancel view does not exist until the
     * layout is inflated.
     */
    private int mCancelVisibility;

    public ShareDialog(Context context) {
        super(context, R.style.ShareDialog);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        final GridView grid = (GridView) findViewById(R.id.list);
        grid.setOnItemClickListener(this);
        // mAdapter comes from init, so init has to run before the dialog is first shown and
        // onCreate runs.
        grid.setAdapter(mAdapter);
        final View cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        cancel.setVisibility(mCancelVisibility);
    }

    /**
     * Every entry receives the same title, content, url and imageUrl, and each builder decides
     * which of them its platform gets. Calling init again replaces mAdapter, but a grid that was
     * already created keeps the adapter it was given.
     */
    public void init(boolean isMainland, String title, String content, String url, String imageUrl) {
        Log.i(TAG, "init: imageUrl = " + imageUrl + " ,url = " + url);
        List<Share> data = new ArrayList<>();
        if (isMainland) {
            data.add(getWechatShare(title, content, url, imageUrl));
            data.add(getSinaShare(title, content, url, imageUrl));
            data.add(getQZoneShare(title, content, url, imageUrl));
            mCancelVisibility = View.VISIBLE;
        } else {
            data.add(getFaceBookShare(title, content, url, imageUrl));
            data.add(getTwitterShare(title, content, url, imageUrl));
            data.add(getWechatShare(title, content, url, imageUrl));
            data.add(getLineShare(title, content, url, imageUrl));
            data.add(getWhatsAppShare(title, content, url, imageUrl));
            mCancelVisibility = View.GONE;
        }
        mAdapter = new ShareAdapter(getContext());
        mAdapter.setData(data);
    }

    @Override
    public void show() {
        super.show();
        final Window window = getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width, pinned to the bottom edge, so the dialog spans the display like a
        // sheet.
        final int width = getScreenSize()[0];
        lp.width = width;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    public int[] getScreenSize() {
        final DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    @Override
    public void onClick(View v) {
        // Only the cancel view registers this listener, so any click here just closes the dialog.
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Share entry = mAdapter.getItem(position);
        // The type code decides which client must be installed: 1 needs WeChat, 2 needs QQ (QZone
        // entries use 2), 3 needs Instagram, 4 needs Line and 5 needs WhatsApp. Code 6, used for
        // Sina Weibo, Facebook and Twitter, has no check and goes straight to sharing.
        if (entry.type == 1 && !isAppInstalled(getContext(), WECHAT_PACKAGE_NAME)) {
            YToast.makeText(getContext(), R.string.wechat_client_inavailable, 1).show();
        } else if (entry.type == 2 && !isAppInstalled(getContext(), QQ_PACKAGE_NAME)) {
            YToast.makeText(getContext(), R.string.qq_client_inavailable, 1).show();
        } else if (entry.type == 3 && !isAppInstalled(getContext(), INSTAGRAM_PACKAGE_NAME)) {
            YToast.makeText(getContext(), R.string.instagram_client_inavailable, 1).show();
        } else if (entry.type == 4 && !isAppInstalled(getContext(), LINE_PACKAGE_NAME)) {
            YToast.makeText(getContext(), R.string.line_client_inavailable, 1).show();
        } else if (entry.type == 5 && !isAppInstalled(getContext(), WHATS_APP_PACKAGE_NAME)) {
            YToast.makeText(getContext(), R.string.whatsapp_client_inavailable, 1).show();
        } else {
            // Sharing starts and the dialog closes at once; the outcome is reported later to the
            // listener set on the Platform.
            entry.share();
            dismiss();
            YToast.makeText(getContext(), R.string.sharing_background, 0).show();
        }
    }

    private Share getWechatShare(String title, String content, String url, String imageUrl) {
        int shareType = Platform.SHARE_WEBPAGE;
        // The imageUrl argument is overwritten with Url.sharePicURL(), so this entry always uses
        // that image whatever the caller passed.
        imageUrl = Url.sharePicURL();
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.setShareType(shareType);
        // The content string is set as the title, and no separate text is set for this entry.
        sp.setTitle(content);
        sp.setTitleUrl(url);
        sp.setUrl(url);
        sp.setImageUrl(imageUrl);
        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        platform.setPlatformActionListener(mShareListener);
        Share wechat = new Share(R.drawable.ic_wechat_moments, R.string.wechat_moments);
        wechat.type = 1;
        wechat.setParams(sp);
        wechat.setPlatform(platform);
        return wechat;
    }

    private Share getSinaShare(String title, String content, String url, String imageUrl) {
        int shareType = Platform.SHARE_WEBPAGE;
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        sp.setShareType(shareType);
        sp.setTitle(title);
        // Text is the content and the URL joined by a space, so content "Hi" and url "u" give "Hi
        // u". No title URL or web URL is set for this platform.
        sp.setText(plusString(content, " ", url));
        sp.setImageUrl(imageUrl);
        Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        platform.setPlatformActionListener(mShareListener);
        Share sina = new Share(R.drawable.icon_sinaweibo, R.string.sina_weibo);
        sina.type = 6;
        sina.setParams(sp);
        sina.setPlatform(platform);
        return sina;
    }

    private Share getQZoneShare(String title, String content, String url, String imageUrl) {
        int shareType = Platform.SHARE_WEBPAGE;
        QZone.ShareParams sp = new QZone.ShareParams();
        sp.setShareType(shareType);
        sp.setTitle(title);
        sp.setTitleUrl(url);
        sp.setText(content);
        sp.setUrl(url);
        sp.setImageUrl(imageUrl);
        Platform platform = ShareSDK.getPlatform(QZone.NAME);
        platform.setPlatformActionListener(mShareListener);
        Share qzone = new Share(R.drawable.ic_qzone, R.string.qzone);
        // Type 2 makes onItemClick require the QQ client before sharing to QZone.
        qzone.type = 2;
        qzone.setParams(sp);
        qzone.setPlatform(platform);
        return qzone;
    }

    private Share getFaceBookShare(String title, String content, String url, String imageUrl) {
        int shareType = Platform.SHARE_WEBPAGE;
        Facebook.ShareParams sp = new Facebook.ShareParams();
        sp.setShareType(shareType);
        sp.setTitle(title);
        sp.setTitleUrl(url);
        sp.setText(plusString(content, " ", url));
        sp.setUrl(url);
        sp.setImageUrl(imageUrl);
        Platform platform = ShareSDK.getPlatform(Facebook.NAME);
        platform.setPlatformActionListener(mShareListener);
        Share sina = new Share(R.drawable.ic_facebook, R.string.facebook);
        // Type 6 has no install check, so a Facebook share starts whether or not its client is
        // present.
        sina.type = 6;
        sina.setParams(sp);
        sina.setPlatform(platform);
        return sina;
    }

    private Share getTwitterShare(String title, String content, String url, String imageUrl) {
        int shareType = Platform.SHARE_WEBPAGE;
        Twitter.ShareParams sp = new Twitter.ShareParams();
        sp.setShareType(shareType);
        sp.setTitle(title);
        sp.setTitleUrl(url);
        sp.setText(plusString(content, " ", url));
        sp.setUrl(url);
        sp.setImageUrl(imageUrl);
        Platform platform = ShareSDK.getPlatform(Twitter.NAME);
        platform.setPlatformActionListener(mShareListener);
        Share sina = new Share(R.drawable.ic_twitter, R.string.twitter);
        // Also type 6, so there is no install check for Twitter.
        sina.type = 6;
        sina.setParams(sp);
        sina.setPlatform(platform);
        return sina;
    }

    private Share getLineShare(String title, String content, String url, String imageUrl) {
        int shareType = Platform.SHARE_WEBPAGE;
        // Line uses the generic Platform.ShareParams rather than a platform-specific subclass.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(shareType);
        sp.setTitle(title);
        sp.setTitleUrl(url);
        sp.setText(plusString(content, " ", url));
        sp.setUrl(url);
        sp.setImageUrl(imageUrl);
        Platform platform = ShareSDK.getPlatform(Line.NAME);
        platform.setPlatformActionListener(mShareListener);
        Share sina = new Share(R.drawable.ic_line, R.string.line);
        // Type 4 requires the Line client before sharing.
        sina.type = 4;
        sina.setParams(sp);
        sina.setPlatform(platform);
        return sina;
    }

    private Share getWhatsAppShare(String title, String content, String url, String imageUrl) {
        int shareType = Platform.SHARE_WEBPAGE;
        WhatsApp.ShareParams sp = new WhatsApp.ShareParams();
        sp.setShareType(shareType);
        sp.setTitle(title);
        sp.setTitleUrl(url);
        sp.setText(plusString(content, " ", url));
        sp.setUrl(url);
        sp.setImageUrl(imageUrl);
        Platform platform = ShareSDK.getPlatform(WhatsApp.NAME);
        platform.setPlatformActionListener(mShareListener);
        Share whatsApp = new Share(R.drawable.ic_whatsapp, R.string.whatsapp);
        // Type 5 requires the WhatsApp client before sharing.
        whatsApp.type = 5;
        whatsApp.setParams(sp);
        whatsApp.setPlatform(platform);
        return whatsApp;
    }

    /**
     * Must be called before init, since init attaches the listener to each Platform only while it
     * builds the entries.
     */
    public void setShareListener(PlatformActionListener shareListener) {
        mShareListener = shareListener;
    }

    /**
     * Joins the String.valueOf form of each argument and skips the empty ones, so ("", " ", "u")
     * gives " u". A null argument becomes "null" and is kept, because only empty strings are
     * skipped.
     */
    public String plusString(Object... strs) {
        StringBuilder builder = new StringBuilder();
        for (Object str : strs) {
            String _str = String.valueOf(str);
            if (!TextUtils.isEmpty(_str)) {
                builder.append(str);
            }
        }
        return builder.toString();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is turned into false.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
}
