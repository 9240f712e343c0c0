/*
 * Shows the description of one body indicator. The code comes from the "activity_type" intent
 * extra (0 when absent), and the title comes from KEY_TITLE. The code is posted as JSON, and the
 * reply text is loaded into the WebView as an HTML page. The status view shows loading until the
 * reply arrives and shows an error if the request fails.
 */
package com.briroza.nuskin.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.briroza.common.widget.StatusView;
import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class IndicatorInfoActivity extends NuskinActivity {
	
	private TopBar mTopBar;
	private StatusView mStatusView;
	private WebView mContent;
	public static final String KEY_TITLE = "key_title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indicator_info);
		int type = getIntent().getIntExtra("activity_type", 0);
		String title = getIntent().getStringExtra(KEY_TITLE);
		mTopBar.setText(title);
		getDetail(type);
		mStatusView.showLoading();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		mTopBar = (TopBar)findViewById(R.id.top_bar);
		mTopBar.setOnTopBarListener(this);
		mContent = (WebView)findViewById(R.id.content);
		mStatusView = (StatusView)findViewById(R.id.status);
	}
	
	private void getDetail(int indicationCode){
		JSONObject object = new JSONObject();
		try {
			// For a code of 3 the request body is {"indicatoCode":3}.
			object.put("indicatoCode", indicationCode);
			NuskinHttp.post(this, Url.getIndicatorInfo(), object.toString(), new HttpCallBack(this) {
				@Override
				public boolean onError(String json, int type, Exception e) {
					mStatusView.showError();
					return super.onError(json, type, e);
				}
				
				@Override
				public void onSuccess(String json) {
					load(json);
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private void load(String html){
		// The reply body itself is used as the page markup; it is not parsed as JSON.
		mContent.loadDataWithBaseURL("null", html,"text/html", "utf-8", null);
		mStatusView.dismiss();
	}

}
