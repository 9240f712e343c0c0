/*
 * Displays the user agreement as HTML in a WebView behind a status view. A non-empty
 * "key_agreement" extra is used directly; otherwise the agreement is fetched from the server. Both
 * paths go through load, which parses the Agreement JSON, loads its agreementDetails and dismisses
 * the loading view.
 */
package com.briroza.nuskin.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.widget.StatusView;
import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.Agreement;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

public class AgreementActivity extends NuskinActivity {
	
	public static final String KEY_AGREEMENT = "key_agreement";
	
	private TopBar mTopBar;
	private WebView mContent;
	private StatusView mStatusView;

	private static final String TAG = "AgreementActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		
		String agreementString = getIntent().getStringExtra(KEY_AGREEMENT);
		// Loading is shown before either path starts, so it stays visible until load dismisses it.
		mStatusView.showLoading();
		if (TextUtils.isEmpty(agreementString)) {
			getAgreement();
		} else {
			load(agreementString);
		}
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		mTopBar = (TopBar) findViewById(R.id.top_bar);
		mTopBar.setOnTopBarListener(this);
		mContent = (WebView) this.findViewById(R.id.content);
		mStatusView = (StatusView) this.findViewById(R.id.status);
	}
	
	private void getAgreement() {
		NuskinHttp.get(this, Url.getAgreementUrl(), new HttpCallBack(this) {
			@Override
			public boolean onError(String errorMessage, int type, Exception e) {
				// The error state replaces the loading view before the base error handling runs.
				mStatusView.showError();
				return super.onError(errorMessage, type, e);
			}
    		@Override
    		public void onSuccess(String response) {
				load(response);
			}
    	});
	}
	
	private void load(String agreementString) {
		// An empty string is only logged, so the status view keeps showing loading.
		if (TextUtils.isEmpty(agreementString)) {
			Log.i(TAG, "load: agreementString is null");
		} else {
			Agreement result = JSON.parseObject(agreementString, Agreement.class);
			mContent.loadDataWithBaseURL("null", result.agreementDetails, "text/html", "utf-8", null);
			mStatusView.dismiss();
		}
	}
	
}
