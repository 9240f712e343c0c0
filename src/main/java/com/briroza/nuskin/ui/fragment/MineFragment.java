/*
 * Builds the profile screen: a root view kept across view re-creation, a banner sized to the
 * screen, an avatar, a name, friend and points counters, and entries that each open another
 * activity. On every resume the user is refreshed. With a network it comes from the login
 * endpoint, and without one it comes from the user held by the application; either way it reaches
 * the views through updateUI. A second request on resume sets a new-message flag. That flag and
 * the unread-friends flag are shared by both callbacks and drive the message tip and the prompt on
 * an externally supplied control button. A guide overlay appears on resume until clicking it saves
 * a preference that turns it off.
 */
package com.briroza.nuskin.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.briroza.common.utils.AndroidInfo;
import com.briroza.common.utils.IntentUtils;
import com.briroza.common.utils.Utils;
import com.briroza.common.utils.glide.transform.GlideCircleTransform;
import com.briroza.common.utils.http.HttpUtils;
import com.briroza.common.widget.ImageTextView;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.highlight.HighLight;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.manager.AreaManager;
import com.briroza.nuskin.manager.CouponManager;
import com.briroza.nuskin.model.MessageCenterHasRemind;
import com.briroza.nuskin.model.User;
import com.briroza.nuskin.model.UserMaker;
import com.briroza.nuskin.ui.NuskinApplication;
import com.briroza.nuskin.ui.activity.AdvisoryCateActivity;
import com.briroza.nuskin.ui.activity.CateListDailyRecordActivity;
import com.briroza.nuskin.ui.activity.FriendListActivity;
import com.briroza.nuskin.ui.activity.MainActivity;
import com.briroza.nuskin.ui.activity.MessageCenterActivity;
import com.briroza.nuskin.ui.activity.MineShoppingActivity;
import com.briroza.nuskin.ui.activity.MineSportActivity;
import com.briroza.nuskin.ui.activity.MyFoodRecordActivity;
import com.briroza.nuskin.ui.activity.MyQuestionActivity;
import com.briroza.nuskin.ui.activity.PersonInfoActivity;
import com.briroza.nuskin.ui.activity.RankingsActivty;
import com.briroza.nuskin.ui.activity.SettingsActivity;
import com.briroza.nuskin.ui.fragment.base.NuskinFragment;
import com.briroza.nuskin.ui.widget.MineButton;
import com.briroza.nuskin.ui.widget.TipEditText;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends NuskinFragment implements View.OnClickListener {

    private static final String TAG = "MineFragment";
    private ImageView mHeader;
    private TextView mName;
    private MineButton mFriend;
    private MineButton mJifen;
    private ImageTextView mControlButton;
    /**
     * Set from the user's unReadFriendsApply in updateUI. It is always read together with
     * hasNewMessage, so whichever response arrives last still shows the combined prompt.
     */
    private boolean hasUnReadFriends;
    /**
     * Set only by the message-center response. It is OR'd with hasUnReadFriends before it reaches
     * the control button.
     */
    private boolean hasNewMessage;
    /**
     * Placeholder for avatar loads. It starts as the default drawable and is replaced by each
     * avatar that loads successfully, so a reload shows the previous picture instead of the
     * default.
     */
    private Drawable mCacheHeaderDrawable;
    /**
     * URL of the avatar last loaded successfully. An empty value means nothing has loaded or the
     * last load failed, and that forces updateHeader to load again.
     */
    private String mCacheHeaderPic;
    private View mBanner;
    private View mRootView;
    private TipEditText mMessageCenter;
    private TipEditText mShop;
    TipEditText mCoupon;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once per fragment instance, so it outlives any number of view re-creations.
        mCacheHeaderDrawable = getResources().getDrawable(R.drawable.default_header);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the cached root is detached from its old container
        // before it is returned; adding a view that still has a parent throws
        // IllegalStateException. The early return also skips every lookup and listener below, so
        // that wiring runs only on the first inflate.
        if (mRootView != null) {
            ViewGroup parenet = (ViewGroup) mRootView.getParent();
            if (parenet != null) {
                parenet.removeView(mRootView);
            }
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_mine, null);
        TopBar topbar = (TopBar) mRootView.findViewById(R.id.top_bar);
        // The fragment itself receives top-bar callbacks, and onRightClick below is the one it
        // handles here.
        topbar.setOnTopBarListener(this);
        mBanner = mRootView.findViewById(R.id.banner);
        TipEditText mineInfo = (TipEditText) mRootView.findViewById(R.id.mine_info);
        mineInfo.setOnClickListener(this);
        TipEditText questionInfo = (TipEditText) mRootView.findViewById(R.id.mine_qa);
        questionInfo.setOnClickListener(this);
        TipEditText foodInfo = (TipEditText) mRootView.findViewById(R.id.mine_meal);
        foodInfo.setOnClickListener(this);
        mMessageCenter = (TipEditText) mRootView.findViewById(R.id.mine_message);
        mMessageCenter.setOnClickListener(this);
        TipEditText ad = (TipEditText) mRootView.findViewById(R.id.mine_news);
        ad.setOnClickListener(this);
        TipEditText sport = (TipEditText) mRootView.findViewById(R.id.mine_sport);
        sport.setOnClickListener(this);
        mShop = (TipEditText) mRootView.findViewById(R.id.mine_shop);
        mShop.setOnClickListener(this);
        mCoupon = (TipEditText) mRootView.findViewById(R.id.mine_coupon);
        mCoupon.setOnClickListener(this);
        mHeader = (ImageView) mRootView.findViewById(R.id.header);
        mHeader.setOnClickListener(this);
        mName = (TextView) mRootView.findViewById(R.id.name);
        mFriend = (MineButton) mRootView.findViewById(R.id.friend);
        mFriend.setOnClickListener(this);
        mJifen = (MineButton) mRootView.findViewById(R.id.jifen);
        mJifen.setOnClickListener(this);
        // Cleared only on the first inflate, so the first updateHeader call always starts a load.
        mCacheHeaderPic = "";
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The banner takes the full screen width and a 16:9 height using integer division. For
        // example, a width of 1080 gives 1080 * 9 / 16 = 607.
        int[] screenSize = Utils.getScreenSize(getContext());
        int width = screenSize[0];
        int height = width * 9 / 16;
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        mBanner.setLayoutParams(lp);
        // Only the coupon entry depends on the area. Ids 2 and 4 hide it, while 1, 3 and any other
        // id show it. The shop label is the same in every branch.
        int areaId = AreaManager.getInstance(getContext()).getAreaId();
        switch (areaId) {
            case 1:
                mShop.setTipText(R.string.mine_nu360);
                mCoupon.setVisibility(View.VISIBLE);
                break;

            case 2:
                mShop.setTipText(R.string.mine_nu360);
                mCoupon.setVisibility(View.GONE);
                break;
            case 3:
                mShop.setTipText(R.string.mine_nu360);
                mCoupon.setVisibility(View.VISIBLE);
                break;
            case 4:
                mShop.setTipText(R.string.mine_nu360);
                mCoupon.setVisibility(View.GONE);
                break;
            default:
                mShop.setTipText(R.string.mine_nu360);
                mCoupon.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // These three run on every resume, so coming back from any activity opened below refreshes
        // the profile, the message tip and, while it is enabled, the guide.
        needVerifyToken();
        hasNewMessage();
        showHighLight();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击头像进入个人菜单
            case R.id.header:
                // Opens the record page for the signed-in user with that user's own details. The
                // tap does nothing while the application holds no user.
                NuskinApplication app = getNuskinApplication();
                User user = app.getUser_2();
                if (user != null) {
                    Intent cateListIntent = new Intent(getActivity(), CateListDailyRecordActivity.class);
                    cateListIntent.putExtra("headPic", user.headPic);
                    cateListIntent.putExtra("userName", user.username);
                    cateListIntent.putExtra("sex", user.getSex());
                    cateListIntent.putExtra("friendUserId", user.id);
                    startActivity(cateListIntent);
                }
                break;

            //点击好友栏进入好友列表界面
            case R.id.friend:
                Intent intent = new Intent(getActivity(), FriendListActivity.class);
                startActivity(intent);
                break;

            //点击积分栏进入积分排行榜
            case R.id.jifen:
                app = getNuskinApplication();
                user = app.getUser_2();
                // The rankings screen opens even with no user loaded; the avatar, name and sex are
                // added only when a user exists.
                Intent intent_1 = new Intent(getActivity(), RankingsActivty.class);
                intent_1.putExtra("activity_type", 10);
                if (user != null) {
                    intent_1.putExtra("headPic", user.headPic);
                    intent_1.putExtra("userName", user.username);
                    intent_1.putExtra("sex", user.getSex());
                }
                startActivity(intent_1);
                break;

            //点击个人资料进入编辑个人资料界面
            case R.id.mine_info:
                Intent intent_2 = new Intent(getActivity(), PersonInfoActivity.class);
                startActivity(intent_2);
                break;

            //点击我的问答进入我的问答列表界面
            case R.id.mine_qa:
                Intent intent_3 = new Intent(getActivity(), MyQuestionActivity.class);
                startActivity(intent_3);
                break;

            //点击消息中心进入消息列表界面
            case R.id.mine_message:
                Intent intent_4 = new Intent(getActivity(), MessageCenterActivity.class);
                startActivity(intent_4);
                break;

            //点击我的饮食跳转进入我的饮食界面
            case R.id.mine_meal:
                Intent intent_5 = new Intent(getActivity(), MyFoodRecordActivity.class);
                startActivity(intent_5);
                break;

            //点击我的运动跳转进入我的运动界面
            case R.id.mine_sport:
                Intent intent_6 = new Intent(getActivity(), MineSportActivity.class);
                startActivity(intent_6);
                break;

            //点击最新健康资讯进入资讯列表界面
            case R.id.mine_news:
                Intent intent_7 = new Intent(getActivity(), AdvisoryCateActivity.class);
                startActivity(intent_7);
                break;

            //点击Nu360商城进入各地区对应商城
            case R.id.mine_shop:
                Intent intent_8 = new Intent(getActivity(), MineShoppingActivity.class);
                startActivity(intent_8);
                break;

            //点击"我的优惠券"
            case R.id.mine_coupon:
                // The area id is turned into a string key for CouponManager, and the address it
                // returns for that area is opened in the browser.
                String aredId = String.valueOf(AreaManager.getInstance(getActivity()).getAreaId());
                String couponAddress = CouponManager.getInstance(getActivity()).getCouponAddress(aredId);
                IntentUtils.goToBrowser(getActivity(), couponAddress);
                break;
        }
    }

    private void needVerifyToken() {
        Log.i(TAG, "isAdded = " + isAdded());
        // getActivity() returns null once the fragment is detached, so nothing here runs in that
        // state.
        if (!isAdded()) return;
        //联网去验证token，如果没有网络则使用本地化的数据
        if (HttpUtils.hasNetWorkConection(getActivity())) {
            // When no token is stored this is null.
            final String token = mSharedPreferences.getString("token", null);
            getMineInfo(getActivity(), token);
        } else {
            // Offline, the views are filled from the user held by the application. If there is
            // none, the views keep what they already show.
            NuskinApplication application = getNuskinApplication();
            User user = application.getUser_2();
            if (user != null) {
                updateUI(user);
            }
        }
    }

    /**
     * Posts the token and device identity to the login URL. On success it caches the raw response,
     * rebuilds a User from it, stores that user in the application and passes it to updateUI. Only
     * the success path is handled here.
     */
    public void getMineInfo(Context context, String token) {
        JSONObject json = new JSONObject();
        try {
            // org.json's put removes the key when the value is null, so a missing token means the
            // body carries no token key at all.
            json.put("token", token);
            json.put("deviceId", AndroidInfo.deviceId(context));
            json.put("deviceType", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The null checks allow a call before onCreateView has assigned the buttons. When the
        // buttons exist, both show a loading state before the request goes out.
        if (mJifen != null) {
            mJifen.showLoading();
        }
        if (mFriend != null) {
            mFriend.showLoading();
        }
        NuskinHttp.post(this, Url.getLoginUrl(), json.toString(), new HttpCallBack(getActivity()) {

            @Override
            public void onSuccess(String response) {
                // The raw JSON is stored under key_user_cache before parsing.
                saveString("key_user_cache", response);
                UserMaker userMaker = JSON.parseObject(response, UserMaker.class);
                NuskinApplication application = getNuskinApplication();
                User user = userMaker.maker();
                // setUser runs only while an application object is available, but updateUI still
                // receives the new user.
                if (application != null) {
                    getNuskinApplication().setUser(user);
                }
                updateUI(user);
            }
        });
    }

    /**
     * The unread-friends flag is persisted and the combined prompt refreshed even while the
     * fragment is detached; the text and image views are touched only while it is added. For
     * example, unReadFriendsApply 0 gives false and 3 gives true.
     */
    private void updateUI(User user) {
        hasUnReadFriends = user.unReadFriendsApply >= 1;
        saveBoolean("key_has_new_friends", hasUnReadFriends);
        if (mControlButton != null)
            mControlButton.showPromt(hasUnReadFriends || hasNewMessage);
        if (isAdded()) {
            updateHeader(user.headPic);
            mName.setText(user.username);
            mFriend.setCount(user.getFriendsCountString());
            mFriend.showTips(hasUnReadFriends);
            mJifen.setCount(user.getPointString());
        }
    }

    private void updateHeader(final String headPic) {
        // Skips the load when the URL matches the one already loaded successfully. For example,
        // the first call compares "" with "a.jpg" and loads; on success the cache becomes "a.jpg",
        // so the next resume with "a.jpg" returns here.
        if(TextUtils.equals(mCacheHeaderPic,headPic)){
            Log.d(TAG, "updateHeader: has loaded");
            return;
        }
        // The request is built on the application context, so it is tied to the application's
        // lifecycle rather than this fragment's. The circle transform crops the avatar, and
        // DiskCacheStrategy.ALL caches both the source and the transformed image.
        Glide.with(getContext().getApplicationContext()).load(headPic)
                .placeholder(mCacheHeaderDrawable)
                .transform(new GlideCircleTransform(getActivity()))
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Clearing the key after a failure makes the next updateHeader call retry,
                        // even with the same URL.
                        mCacheHeaderPic = "";
                        // Returning false leaves Glide to finish its default handling on the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The URL is recorded only after success, and the loaded drawable becomes
                        // the placeholder for the next load.
                        mCacheHeaderDrawable = resource;
                        mCacheHeaderPic = headPic;
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mHeader);
    }

    public void hasNewMessage() {
        // Issued on every resume, and independent of the profile request, so the two responses can
        // arrive in either order.
        NuskinHttp.get(this, Url.getHasNewMessage(), new HttpCallBack(getActivity()) {
            @Override
            public void onSuccess(String response) {
                MessageCenterHasRemind remind = JSON.parseObject(response, MessageCenterHasRemind.class);
                // Boolean.valueOf(String) is true only for "true" in any letter case; anything
                // else, including null, counts as false. For example, investigation "false" and
                // noactive "TRUE" give true.
                hasNewMessage = Boolean.valueOf(remind.getInvestigation())
                        || Boolean.valueOf(remind.getNoactive());
                // Both flags feed the control button, so an unread friend request keeps the prompt
                // on even when there are no new messages.
                if (mControlButton != null)
                    mControlButton.showPromt(hasUnReadFriends || hasNewMessage);
                // The view is touched only while the fragment is added, because the response can
                // arrive after it has been detached.
                if (isAdded()) {
                    if (hasNewMessage) {
                        mMessageCenter.showTips(true);
                    } else {
                        mMessageCenter.showTips(false);
                    }
                }
            }
        });
    }

    /**
     * Supplies the button outside this fragment's view that mirrors the combined prompt. Until it
     * is set, the flags are only stored.
     */
    public void setControlButton(ImageTextView imageTextView) {
        mControlButton = imageTextView;
    }

    private void showHighLight() {
        // The guide runs on every resume while this preference is true, and true is its default.
        // Only the mask click in hightLight sets it to false.
        boolean showGuide = mSharedPreferences.getBoolean("show_new_guide", true);
        if (!showGuide) {
            Log.i(TAG, "showHighLight: is false");
        } else {
            // Posted on the banner with a 200 ms delay, so hightLight runs on the UI thread after
            // the resume pass instead of inside onResume.
            mBanner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hightLight();
                }
            }, 200);
        }
    }

    private void hightLight() {
        // Builds a mask with two targets. The friend button's tip goes to the right of it, centred
        // on its height. The start tip is anchored at the left edge, two fifths down the screen.
        HighLight mask = new HighLight(getActivity())//
                .shadow(false)
                .addHighLight(R.id.friend, R.layout.hight_light_mine_friend, 7, new HighLight.OnPosCallback() {
                    @Override
                    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                        // rectF holds the friend button's bounds. For example, top 400 and height
                        // 100 give a topMargin of 450.
                        marginInfo.leftMargin = rectF.right;
                        marginInfo.topMargin = rectF.top + rectF.height() / 2;
                    }
                })
                .addHighLight(R.id.header, R.layout.hight_light_start, 0, new HighLight.OnPosCallback() {
                    @Override
                    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                        int[] screenSize = Utils.getScreenSize(getContext());
                        marginInfo.leftMargin = 0;
                        // Uses the second value from getScreenSize. For example, 1920 gives 1920 *
                        // 2 / 5 = 768.
                        marginInfo.topMargin = screenSize[1] * 2 / 5;
                    }
                });
        // Clicking the mask saves the flag as false, so later resumes skip the guide. It then
        // casts the host to MainActivity and selects R.id.home there.
        mask.setClickCallback(new HighLight.OnClickCallback() {
            @Override
            public void onClick() {
                saveBoolean("show_new_guide", false);
                ((MainActivity) getActivity()).setSelectedFragment(R.id.home);
            }
        }).show();
    }
}
