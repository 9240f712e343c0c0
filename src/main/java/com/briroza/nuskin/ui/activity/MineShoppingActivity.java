/*
 * Opens the shop web page for the user's current area. onCreate starts fetching the area list,
 * reads the stored area id, sets the title and toasts a wait message. When the list arrives, the
 * matching area's URL is loaded into the WebView. The status view shows loading from initViews
 * until the area response, an error or a finished page dismisses it, and navigation stays inside
 * the WebView.
 */
package com.briroza.nuskin.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.briroza.common.widget.StatusView;
import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.manager.AreaManager;
import com.briroza.nuskin.manager.LanguageManager;
import com.briroza.nuskin.model.Area;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.util.WebViewUtils;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.List;

/**
 * Desc: 我要购物
 */
public class MineShoppingActivity extends NuskinActivity {

    private static final String TAG = "MineShoppingActivity";
    private TopBar mTopBar;
    private WebView mWebView;
    private StatusView mStatusView;
    /**
     * Area id read from AreaManager; the response callback compares it as a string against each
     * Area id.
     */
    private int mCurrentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_shopping);
        // The request starts before mCurrentId is assigned below; the callback reads the field
        // when it runs, not when the request is made.
        getDetail();
        mCurrentId = AreaManager.getInstance(this).getAreaId();
        String title = "";
        // Ids 1 to 4 all pick the same string. Any other id leaves the title empty, so the toast
        // shows the message with an empty name.
        switch (mCurrentId) {
            case 1:
                title = getString(R.string.mine_nu360);
                break;
            case 2:
            case 4:
                title = getString(R.string.mine_nu360);
                break;
            case 3:
                title = getString(R.string.mine_nu360);
                break;
        }
        mTopBar.setText(title);
        // The title fills the format argument of the wait message.
        String tip = getString(R.string.please_wait_connecting_shop, title);
        toast(tip);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTopBar = (TopBar) findViewById(R.id.top_bar);
        mTopBar.setOnTopBarListener(this);

        mWebView = (WebView) findViewById(R.id.web);
        mWebView.setWebViewClient(mWebViewClient);
        WebViewUtils.init(this, mWebView);

        mStatusView = (StatusView) findViewById(R.id.status_view);
        mStatusView.showLoading();
    }

    private void getDetail() {
        NuskinHttp.get(this, Url.getSelectAreas(), new HttpCallBack(this) {

            @Override
            public void onSuccess(String response) {
                List<Area> areas = JSON.parseArray(response, Area.class);
                Area select = null;
                for (Area area : areas) {
                    // The first area whose id string equals the stored id wins. For example, a
                    // stored id of 2 matches an area with id "2".
                    if (TextUtils.equals(String.valueOf(mCurrentId), area.id)) {
                        select = area;
                        break;
                    }
                }
                mStatusView.dismiss();
                // With no match the failure is only logged; the status view is already dismissed
                // and the WebView stays blank.
                if (null == select) {
                    Log.i(TAG, "onSuccess: no selected area");
                } else {
                    int areaId = AreaManager.getAreaId(select);
                    int language = LanguageManager.getInstance().getLanguageType();
                    // The English URL is used only when the matched area's id is 2 or 4 and the
                    // language type is 4; every other case loads tsz_url.
                    if ((areaId == 2 || areaId == 4) && language == 4) {
                        mWebView.loadUrl(select.url_en);
                    } else {
                        mWebView.loadUrl(select.tsz_url);
                    }
                }
            }

            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                // Dismisses the status view and returns true; no page is loaded.
                mStatusView.dismiss();
                return true;
            }
        });
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every navigated URL in this same WebView and returns true, so links do not
            // leave the screen.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Dismisses the status view when a page finishes, including pages opened from links.
            mStatusView.dismiss();
        }
    };
}
