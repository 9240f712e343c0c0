/*
 * Shows the details of one device-not-activated result. onCreate reads the "id" extra and posts it
 * as JSON. A successful response is parsed into MessageNoActiveDetail, and bindData2Views fills
 * the round avatar and three text views that initViews looked up. The loading dialog shown when
 * the request starts is dismissed on both success and error.
 */
package com.briroza.nuskin.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.briroza.common.utils.glide.transform.GlideCircleTransform;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.MessageNoActiveDetail;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.util.HelpUtils;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @name 设备未激活结果详情
 */
public class MessageNoActiveDetailActivity extends NuskinActivity {

	private LoadingDialog mLoadingDialog;

	private String id;
	/**
	 * Stays null until a successful response is parsed; bindData2Views binds nothing while it is
	 * null.
	 */
	private MessageNoActiveDetail info = null;

	private ImageView ivHead;
	private TextView tvName, tvTime, tvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_no_active_detail);
		// If the extra is absent, id is null and Android's JSONObject.put drops the key, so the
		// request body becomes "{}".
		id = getIntent().getStringExtra("id");
		getMessageDetail();
	}

	/**
	 * 获取设备数据信息
	 */
	private void getMessageDetail() {
		mLoadingDialog = LoadingDialog.show(this);

		JSONObject json = new JSONObject();
		try {
			// The catch only logs, and the request below is still sent with whatever the object
			// holds.
			json.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		NuskinHttp.post(this, Url.getNoActiveResultById(),
				json.toString(), new HttpCallBack(this) {

					@Override
					public void onSuccess(String response) {
						LoadingDialog.dismiss(mLoadingDialog);
						info = JSON.parseObject(response, MessageNoActiveDetail.class);
						bindData2Views();
					}

					@Override
					public boolean onError(String errorMessage, int type,
										   Exception e) {
						// Runs the base error handling first, then dismisses the dialog and
						// returns true.
						super.onError(errorMessage, type, e);
						LoadingDialog.dismiss(mLoadingDialog);
						return true;
					}
				});
	}

	/**
	 * 绑定数据
	 */
	private void bindData2Views(){
		// Each text field is set only when its value is non-empty, so an empty value leaves the
		// view's layout text in place.
		if (info != null) {
			//设置头像
			Glide.with(this).load(info.getHeadPic())
					.transform(new GlideCircleTransform(this))
					.placeholder(R.drawable.about)
					.into(ivHead);

			//名字
			if (!TextUtils.isEmpty(info.getUsername())) {
				tvName.setText(info.getUsername());
			}

			//时间
			if (!TextUtils.isEmpty(info.getUseProdDate())) {
				// The raw use date is converted by HelpUtils.long2Date and inserted into the
				// placeholder of the localized time string.
				tvTime.setText(String.format(getString(R.string.str_message_center_no_active_detail_time), HelpUtils.long2Date(info.getUseProdDate())));
			}

			//内容
			if (!TextUtils.isEmpty(info.getContent())) {
				tvContent.setText(info.getContent());
			}
		}
	}

	@Override
	protected void initViews() {
		super.initViews();

		TopBar topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setOnTopBarListener(this);

		ivHead = (ImageView) findViewById(R.id.iv_head);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvContent = (TextView) findViewById(R.id.tv_content);
	}
}
