/*
 * Fetches the points-rule content from the server and renders it as HTML in a WebView. A loading
 * status shows until the page finishes, a link is followed, or the request fails.
 */
package com.briroza.nuskin.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.briroza.common.widget.StatusView;
import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.JifenRule;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

/**
 * 积分规则
 *
 */
public class JifenRuleActivity extends NuskinActivity {
	private TopBar mTopBar;
	private WebView mWebView;
	private StatusView mStatusView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_only_webview);
		// mTopBar is only assigned in initViews, so that must have run before this line or the
		// call throws NullPointerException.
		mTopBar.setText(R.string.jifen_rule_explanation);
		getRule();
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
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mStatusView.dismiss();
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			mStatusView.dismiss();
			view.loadUrl(url);
			return true;
		}
	};
	
	private void getRule(){
		NuskinHttp.get(this, Url.getJiFenRule(), new HttpCallBack(this) {
			@Override
			public boolean onError(String errorMessage, int type, Exception e) {
				mStatusView.dismiss();
				return super.onError(errorMessage, type, e);
			}
			@Override
			public void onSuccess(String response) {
				JifenRule rule = JSON.parseObject(response, JifenRule.class);
				// The rule content is an HTML string loaded as UTF-8 under a literal "null" base
				// URL; on this path the status view is hidden by onPageFinished, not here.
				mWebView.loadDataWithBaseURL("null", rule.content, "text/html", "utf-8", null);
			}
		});
	}
}
