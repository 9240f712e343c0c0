/*
 * Shows the user's coupon page in a WebView. The page address comes from shared preferences under
 * "key_coupon" when it is present. Otherwise it is fetched from the coupon endpoint, stored under
 * that key and then loaded, so later launches skip the request. A StatusView shows loading from
 * view setup until a page finishes or the request fails.
 */
package com.briroza.nuskin.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briroza.common.widget.StatusView;
import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

public class CouponActivity extends NuskinActivity {

    private static final String TAG = CouponActivity.class.getSimpleName();

    private TopBar mTopBar;
    private WebView mWebView;
    private StatusView mStatusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_only_webview);
        // mTopBar is only assigned in initViews, so this line depends on initViews having run by
        // the time setContentView returns.
        mTopBar.setText(R.string.mine_coupon);
        getInfo();
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTopBar = (TopBar) findViewById(R.id.top_bar);
        mTopBar.setOnTopBarListener(this);
        mWebView = (WebView) findViewById(R.id.web);
        mWebView.setWebViewClient(mWebViewClient);
        mStatusView = (StatusView) findViewById(R.id.status_view);
        mStatusView.showLoading();
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the loading indicator from initViews when any page finishes, including pages
            // reached by following links.
            mStatusView.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps navigation inside this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    };

    private void getInfo() {
        String coupon = mSharedPreferences.getString("key_coupon", null);
        // A null value and an empty stored value both count as missing, and either one triggers
        // the network request.
        if ( ! TextUtils.isEmpty(coupon)) {
            Log.i(TAG, "getInfo: coupon = " + coupon);
            mWebView.loadUrl(coupon);
        } else {
            NuskinHttp.get(this, Url.getCoupon(), new HttpCallBack(this) {
                @Override
                public boolean onError(String errorMessage, int type, Exception e) {
                    // Without this, the loading indicator would stay on screen after a failed
                    // request, since no page load will finish.
                    mStatusView.dismiss();
                    return super.onError(errorMessage, type, e);
                }

                @Override
                public void onSuccess(String response) {
                    Log.i(TAG, "onSuccess: response = " + response);
                    // The whole response body is used as the page address and cached, so the
                    // stored address is reused on later launches while it stays non-empty.
                    saveString("key_coupon", response);
                    mWebView.loadUrl(response);
                }
            });
        }
    }
}
