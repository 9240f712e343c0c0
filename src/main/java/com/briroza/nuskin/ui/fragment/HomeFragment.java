/*
 * Home screen that shows the user's progress: a day-count progress bar, a fat-loss ring, a
 * fat-ratio ring, a fat-ratio line chart with a target line, and a one-row indicators list. The
 * first onCreateView builds the layout once, renders any cached user and home JSON from shared
 * preferences, then requests fresh home data. A successful request caches the response and
 * re-renders; a failed one sets "home_info_need_refresh", which onResume checks to retry. Only
 * fresh server data can trigger the target-reached and 90-day reset prompts. Dismissing the
 * loading dialog animates the day progress to the stored used-day count and may show the new-user
 * guide overlay.
 */
package com.briroza.nuskin.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.briroza.common.utils.MathUtils;
import com.briroza.common.utils.http.HttpUtils;
import com.briroza.common.widget.ImageTextView;
import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.common.widget.highlight.HighLight;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.manager.AreaManager;
import com.briroza.nuskin.manager.ShareManager;
import com.briroza.nuskin.model.BodyIndicators;
import com.briroza.nuskin.model.ChartEntry;
import com.briroza.nuskin.model.Home;
import com.briroza.nuskin.model.User;
import com.briroza.nuskin.model.UserMaker;
import com.briroza.nuskin.ui.NuskinApplication;
import com.briroza.nuskin.ui.activity.DevicesCateActivity;
import com.briroza.nuskin.ui.activity.HistoricalDataActivity;
import com.briroza.nuskin.ui.activity.InputFoodRecordActivity;
import com.briroza.nuskin.ui.activity.MainActivity;
import com.briroza.nuskin.ui.activity.PersonInfoActivity;
import com.briroza.nuskin.ui.activity.WeightDeviceSelectActivity;
import com.briroza.nuskin.ui.adapter.BodyIndicatorsAdapter;
import com.briroza.nuskin.ui.fragment.base.NuskinFragment;
import com.briroza.nuskin.ui.widget.CircleProgress;
import com.briroza.nuskin.ui.widget.RuningProgress;
import com.briroza.nuskin.util.CheckUtils;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;
import com.briroza.nuskin.util.mpchart.ChartUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for share, connect device, detail records, measure and food; each opens a screen
 * or starts sharing.
 */
public class HomeFragment extends NuskinFragment implements View.OnClickListener {

	private static final String TAG = "HomeFragment";
	/**
	 * Its view tag carries the used-day count as an Integer, which apply() reads when it animates.
	 */
	private RuningProgress mRuningProgress;
	private CircleProgress mNowProgress;
	private CircleProgress mFatContentProgress;
	private LineChart mChart;
	private BodyIndicatorsAdapter mAdapter;
	private ImageTextView mConnectDevice;
	/**
	 * Kept across view recreation so the layout and its data are built only once per fragment
	 * instance.
	 */
	private View mRootView;
	/**
	 * Only one loading dialog is tracked; getInfo dismisses the old one before showing a new one.
	 */
	private LoadingDialog mLoadingDialog;
	private ImageView mBanner;
	/**
	 * Remembered so onResume can reload the banner image after the fragment returns.
	 */
	private String mBannerUrl;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A reused root may still be attached to its old container, and a view can have only one
		// parent, so it is detached before being returned again.
		if (mRootView != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null) {
				parent.removeView(mRootView);
			}
		} else {
			mRootView = inflater.inflate(R.layout.fragment_home, null);
			mRuningProgress = (RuningProgress) mRootView.findViewById(R.id.running_progress);
			// Starts at 0 so apply() can cast the tag to Integer even before any home data
			// arrives.
			mRuningProgress.setTag(0);
			mNowProgress = (CircleProgress) mRootView.findViewById(R.id.now_progress);
			mFatContentProgress = (CircleProgress) mRootView.findViewById(R.id.fat_content_progress);
			mChart = (LineChart) mRootView.findViewById(R.id.chart);
			mAdapter = new BodyIndicatorsAdapter(getActivity());
			mAdapter.setClickAble(true);
			ListView list = (ListView) mRootView.findViewById(R.id.list);
			list.setAdapter(mAdapter);
			mConnectDevice = (ImageTextView) mRootView.findViewById(R.id.connect_device);
			mConnectDevice.setOnClickListener(this);
			ImageTextView share = (ImageTextView) mRootView.findViewById(R.id.share);
			share.setOnClickListener(this);
			mBanner = (ImageView) mRootView.findViewById(R.id.banner);
			TextView detailRecords = (TextView) mRootView.findViewById(R.id.detail_records);
			detailRecords.setOnClickListener(this);
			ImageView measure = (ImageView) mRootView.findViewById(R.id.measure);
			measure.setOnClickListener(this);
			ImageView ivFood = (ImageView) mRootView.findViewById(R.id.food);
			ivFood.setOnClickListener(this);
			// Cache first, then network, so saved data shows while the request is running.
			getDataFromCache();
			getInfo();
		}
		return mRootView;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the profile prompt reappears until the user's information is
		// complete.
		checkPerfectinformation();
		// Cleared when a request starts and set again by its error callback, so a failed load is
		// retried on the next resume.
		boolean needRefresh = mSharedPreferences.getBoolean("home_info_need_refresh", false);
		Log.i(TAG, "onResume,needRefresh= " + needRefresh);
		if (needRefresh) {
			getInfo();
		}
		if (!TextUtils.isEmpty(mBannerUrl)) {
			Glide.with(this).load(mBannerUrl).into(mBanner);
		}
        mRuningProgress.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after every onCreateView, including when the root view is reused, so the chart is
		// styled each time.
		ChartUtils.initNuskinChart(getActivity(), mChart);
	}


	/**
	 * Fires whenever the loading dialog closes, on success or error, so the day progress animates
	 * and the guide is considered.
	 */
	private DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			apply(true);
			showHighLight();
		}
	};

	/**
	 * Restores the user before the home data because initUI's helpers read the user from the
	 * application; the home cache is rendered only when both cached strings exist.
	 */
	protected void getDataFromCache() {
		String userString = mSharedPreferences.getString("key_user_cache", null);
		if (!TextUtils.isEmpty(userString)) {
			UserMaker maker = JSON.parseObject(userString, UserMaker.class);
			getNuskinApplication().setUser(maker.maker());
		}
		String homeStr = mSharedPreferences.getString("key_home_cache", null);
		if(!TextUtils.isEmpty(homeStr)&&!TextUtils.isEmpty(userString)){
			Home home = JSON.parseObject(homeStr, Home.class);
			initUI(home,true);
		}
	}

	/**
	 * Needs at least two entries. Zero or empty values keep their x label but add no point. The y
	 * range starts at the target ratio so the target line stays inside the axis: target 25 with
	 * values "30", "", "28" gives points at x 0 and 2, max 30, min 25.
	 */
	private void initChartData(List<ChartEntry> data) {
		NuskinApplication app = getNuskinApplication();
		if(app==null){
			Log.e(TAG, "initChartData: app is null" );
			return;
		}
		User user = app.getUser_2();
		if(user==null){
			Log.e(TAG, "initChartData: user is null" );
			return;
		}
		if (data!=null&&data.size()>1) {
			int count = data.size();
			ArrayList<String> xVals = new ArrayList<String>();
			ArrayList<Entry> yVals = new ArrayList<Entry>();
			float maxTemp = (float) user.getTargetFatRatio();
			float minTemp = (float) user.getTargetFatRatio();
			for (int i = 0; i < count; i++) {
				ChartEntry entry = data.get(i);
				xVals.add(entry.itemName);
				float valueY = 0;
				if (!TextUtils.isEmpty(entry.itemValue)) {
					// Non-numeric text makes Float.valueOf throw NumberFormatException, which is
					// not caught here.
					valueY = Float.valueOf(entry.itemValue);
				}
				if(valueY!=0){
					Entry lineEntry = new Entry(valueY, i);
					yVals.add(lineEntry);
					maxTemp = Math.max(valueY, maxTemp);
					minTemp = Math.min(valueY, minTemp);
				}
			}
			ChartUtils.initAxis(mChart, maxTemp, minTemp);
			ArrayList<Entry> targetValsY = new ArrayList<Entry>();
			targetValsY.add(new Entry((float)user.getTargetFatRatio(), 0));
			// The target line runs from x 0 to x equal to count, one past the last label index, so
			// it spans the whole chart.
			targetValsY.add(new Entry((float)user.getTargetFatRatio(), count));
			LineDataSet actualFatLoss = new LineDataSet(yVals, null);
			actualFatLoss.setLineWidth(1.5f);
			actualFatLoss.setCircleSize(3f);
			actualFatLoss.setColor(Color.rgb(239, 137, 54));
			actualFatLoss.setCircleColor(Color.rgb(239, 137, 54));
			actualFatLoss.setCircleColorHole(Color.WHITE);
			actualFatLoss.setDrawValues(false);

			LineDataSet targetFatRate = new LineDataSet(targetValsY, null);
			targetFatRate.setLineWidth(1.5f);
			targetFatRate.setDrawCircles(false);
			targetFatRate.setColor(Color.rgb(148, 165, 69));
			targetFatRate.setDrawValues(false);

			ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
			lineDataSets.add(targetFatRate);
			lineDataSets.add(actualFatLoss);
			LineData lineData = new LineData(xVals, lineDataSets);
			mChart.setData(lineData);
		} else {
			Log.e(TAG, "initChartData: no entries" );
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.share:
			// Share text uses the user's name and the user id; area id 2 blanks the app name in
			// that text.
			User user = getNuskinApplication().getUser_2();
			String appName = getAppName();
			int areaId = AreaManager.getInstance(getContext()).getAreaId();
			if(areaId==2){
				appName = "";
			}
			String contentStr = getString(R.string.str_share_content, appName, user.username);
			Activity activity = getActivity();
			ShareManager share = ShareManager.getInstance(activity);
			share.shareHome(activity, user.id, contentStr);

			break;
		case R.id.connect_device:
			intent = new Intent(getActivity(), DevicesCateActivity.class);
			startActivity(intent);
			break;
		case R.id.detail_records:
			intent = new Intent(getActivity(), HistoricalDataActivity.class);
			startActivity(intent);
			break;
		case R.id.measure:
			intent = new Intent(getActivity(), WeightDeviceSelectActivity.class);
			startActivity(intent);
			break;
		case R.id.food:
			intent = new Intent(getActivity(), InputFoodRecordActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * When offline, no request is made and the refresh flag is left unchanged; the day progress is
	 * animated with whatever count is already stored.
	 */
	private void getInfo() {
		if(!HttpUtils.hasNetWorkConection(getActivity())){
			Log.i(TAG, "no net work");
			apply(true);
			return;
		}
		saveBoolean("home_info_need_refresh", false);
		LoadingDialog.dismiss(mLoadingDialog);
		mLoadingDialog = LoadingDialog.show(getActivity(),mDismissListener);
		NuskinHttp.get(this, Url.getHome(), new HttpCallBack(getActivity()) {
			@Override
			public boolean onError(String errorMessage, int errorType,Exception e) {
				saveBoolean("home_info_need_refresh", true);
				LoadingDialog.dismiss(mLoadingDialog);
				// A token error leads to the login dialog rather than the generic error dialog.
				if(errorType == ERROR_TOKEN){
					dialogTogoLogin();
				}else {
					showError();
				}
				return true;
			}

			@Override
			public void onSuccess(String response) {
				// The raw response is saved before parsing, so the next getDataFromCache call can
				// render it.
				saveString("key_home_cache", response);
				Home home = JSON.parseObject(response, Home.class);
				initUI(home,false);
				if(home!=null&&home.getBodyIndicators()!=null){
					saveString("key_current_weight", home.getBodyIndicators().getCurrentWeightString());
				}
				// Dismissing here triggers mDismissListener, which animates progress and may show
				// the guide.
				LoadingDialog.dismiss(mLoadingDialog);
			}
		});
	}

	private void showError() {
		// The callback may arrive after the fragment is detached, when showing a dialog from it is
		// not possible.
		if(isAdded()){
			dialog(R.string.home_info_error);
		}
	}

	private void initUI(Home home, boolean fromCache) {
        Log.i(TAG, "initUI fromCache = "+fromCache);
		Activity activity = getActivity();
		if(activity==null){
			Log.i(TAG, "activity is null");
			return;
		}
		if(home==null){
			Log.i(TAG, "home is null");
			return;
		}
		// Reset prompts are skipped for cached data so they show only once per fresh load, not
		// twice.
		if(!fromCache){
			checkWhetherNeedReset(home);
			checkTimeWhetherNeedReset(home);
		}
		if (!TextUtils.isEmpty(home.banner)&&isAdded()) {
			mBannerUrl = home.banner;
			Glide.with(getContext().getApplicationContext()).load(home.banner).into(mBanner);
		}
		// Stored only; the bar moves when apply() runs on dialog dismissal.
		mRuningProgress.setTag(home.usedDay);
		updateAdapter(home.indicators);
		initChartData(home.getFatRatio());
		initFatContent(home.indicators);
		initFatRatio(home.indicators);
	}

	private void updateAdapter(BodyIndicators indicators) {
		if(indicators==null){
			// Null indicators still give the list one row, built from an empty BodyIndicators.
			mAdapter.setOnlyOneData(new BodyIndicators());
		}else {
			mAdapter.setOnlyOneData(indicators);
		}
	}

	/**
	 * Fat mass is weight times ratio / 100, computed for the start, the goal and now. The label
	 * shows fat lost (never below 0). Progress is the share of the planned loss achieved, times
	 * 360: start 80 kg at 30% = 24, goal 70 at 20% = 14, now 75 at 26% = 19.5, so the label is
	 * 4.5, ratio 4.5/10 = 0.45 and progress 162.
	 */
	private void initFatContent(BodyIndicators indicators) {
		if(indicators==null){
			mFatContentProgress.set("0",0);
			return;
		}
		NuskinApplication app = getNuskinApplication();
		if(app==null){
			return;
		}
		User user = app.getUser_2();
		if(user==null){
			return;
		}
		//start
		double initFatContent = user.getInitWeigth()*user.getInitFatRatio()/100.0;
		//goal
		double targetFatContent = user.getTargetWeight()*user.getTargetFatRatio()/100.0;
		//current
		double nowFatContent = indicators.currentWeight*indicators.fatRatio/100.0;
		double value = Math.max(0,initFatContent-nowFatContent);
		Log.i(TAG,"initFatContent = "+initFatContent);
		Log.i(TAG,"targetFatContent = "+targetFatContent);
		Log.i(TAG,"nowFatContent = "+nowFatContent);

		double ratio;
		// Tested first, so no loss or a gain gives 0 even when the goal is not below the start.
		if(initFatContent<=nowFatContent){
			ratio = 0;
		}else if(initFatContent<=targetFatContent){
			ratio = 100;
		}else {
			ratio =(initFatContent-nowFatContent)/(initFatContent-targetFatContent);
		}
		int progress = (int) (ratio*360);
		mFatContentProgress.set(formatData(value),progress);

	}

	/**
	 * Same scheme on fat percentages alone: start 30, target 20, current 26 gives (30-26)/(30-20)
	 * = 0.4 and progress 144.
	 */
	private void initFatRatio(BodyIndicators indicators){
		if(indicators==null){
			mNowProgress.set("0",0);
			return;
		}
		NuskinApplication app = getNuskinApplication();
		if(app==null){
			return;
		}
		User user = app.getUser_2();
		if(user==null){
			return;
		}
		double initFatRatio = user.getInitFatRatio();
		double targetFatRatio = user.getTargetFatRatio();
		double ratio;
		if(initFatRatio<=indicators.fatRatio){
			ratio = 0;
		}else if(initFatRatio<=targetFatRatio){
			ratio = 100;
		}else {
			ratio = (initFatRatio-indicators.fatRatio)/(initFatRatio-targetFatRatio);
		}
		int progress = (int) (360*ratio);
		String show;
		// A zero ratio is shown as plain "0" rather than through getFatRatioString.
		if (indicators.fatRatio == 0) {
			show = "0";
		} else {
			show = indicators.getFatRatioString();
		}
		mNowProgress.set(show, progress);

	}

	private void checkWhetherNeedReset(Home data) {
		NuskinApplication app = getNuskinApplication();
		if(app==null){
			return;
		}
		User user = app.getUser_2();
		if(user==null){
			return;
		}
		BodyIndicators indicators = data.indicators;
		if(indicators==null){
			return;
		}
		BaseDialog.Builder builder = new BaseDialog.Builder(getActivity());
		builder.setCancelable(false);
		// The target counts as reached when either the fat ratio or the weight is at or below its
		// target.
		boolean targetWeight=(indicators.fatRatio<=user.getTargetFatRatio()||indicators.currentWeight<=user.getTargetWeight());
		Log.i(TAG,"targetWeight = "+targetWeight);
		// Clearing the ignore flag while the target is unmet lets the prompt appear again the next
		// time it is reached.
		if(!targetWeight){
			CheckUtils.removeWeightTargetFlag(mSharedPreferences);
		}
		boolean isIgnoreWeightTarget = CheckUtils.isIgnoreWeightTarget(mSharedPreferences);
		Log.i(TAG,"isIgnoreWeightTarget = "+isIgnoreWeightTarget);
		if(!isIgnoreWeightTarget&&
				targetWeight){
			Log.i(TAG,"currentFatRatio = "+indicators.fatRatio);
			Log.i(TAG,"targetFatRatio = "+user.getTargetFatRatio());
			Log.i(TAG,"currentWeight = "+indicators.currentWeight);
			Log.i(TAG,"targetWeight = "+user.getTargetWeight());
			builder.setMessage(R.string.reset_tr90_fat_ratio);
			builder.setNegativeButton(R.string.not_set, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Both buttons set the ignore flag, so the prompt shows once per reaching of
					// the target; "yes" also opens the profile with activity_type 1.
					CheckUtils.ignoreWeightTarget(mSharedPreferences);
				}
			});
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					CheckUtils.ignoreWeightTarget(mSharedPreferences);
					Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
					intent.putExtra("activity_type", 1);
					startActivity(intent);
				}
			});
			builder.create().show();;
		}
	}

	private void checkTimeWhetherNeedReset(Home data) {
		NuskinApplication app = getNuskinApplication();
		if(app==null){
			return;
		}
		// Below day 90 the ignore flag is cleared; the prompt needs more than 90 days, so on
		// exactly day 90 the flag is neither cleared nor is the prompt shown.
		if(data.usedDay<90){
			CheckUtils.removeTR90TargetFlag(mSharedPreferences);
		}
		boolean isIgnoreTR90Target = CheckUtils.isIgnoreTR90Target(mSharedPreferences);
		Log.i(TAG,"isIgnoreTR90Target = "+isIgnoreTR90Target);
		Log.i(TAG,"home.usedDay = "+data.usedDay);
		BaseDialog.Builder builder = new BaseDialog.Builder(getActivity());
		builder.setCancelable(false);
		if (!isIgnoreTR90Target &&
				data.usedDay > 90) {
			builder.setMessage(R.string.reset_tr90_start_time);
			builder.setNegativeButton(R.string.not_set, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					CheckUtils.ignoreTR90Target(mSharedPreferences);
				}
			});
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					CheckUtils.ignoreTR90Target(mSharedPreferences);
					Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
					intent.putExtra("activity_type", 1);
					startActivity(intent);
				}
			});
			builder.create().show();;
		}
	}

	/**
	 * Reads the day count stored as the tag by initUI (0 before any data) and animates or jumps to
	 * it.
	 */
	public void apply(boolean animation) {
		int progress = (Integer) mRuningProgress.getTag();
		Log.i(TAG, "progress = "+progress);
		mRuningProgress.to(progress, animation);
	}

	/**
	 * Delegates to MathUtils.roundToString with a precision of 1; used for the fat-loss label.
	 */
	public String formatData(double date) {
		return MathUtils.roundToString(date, 1);
	}

	private void checkPerfectinformation() {
		NuskinApplication app = getNuskinApplication();
		if(app==null){
			return;
		}
		User user = app.getUser_2();
		if(user==null){
			return;
		}
		if(user.isNeedPerfectinformation()){
			// Cannot be cancelled, so the only way out is "yes", which opens PersonInfoActivity.
			BaseDialog dialog = new BaseDialog.Builder(getActivity())
					.setMessage(R.string.please_perfection_info_first)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
							startActivity(intent);
						}
					})
					.setCancelable(false)
					.create();
			dialog.show();
		}
	}

	private void showHighLight() {
		// The guide is on by default when the key is missing; nothing here turns it off.
		if(!mSharedPreferences.getBoolean("show_new_guide",true)){
			Log.i(TAG, "showHighLight: is false");
			return;
		}
		// Posted to the root so it runs after layout, when the highlighted views have their
		// positions.
		mRootView.post(new Runnable() {

			@Override
			public void run() {
				hightLight();

			}
		});

	}

	private void hightLight() {
		// Shows three guide tips in sequence: connect device, measure and food input, each with
		// its own layout.
		new HighLight(getActivity())
		.shadow(false)
		.addHighLight(R.id.connect_device, R.layout.hight_light_connect_device, Gravity.FILL_HORIZONTAL, new HighLight.OnPosCallback() {

			@Override
			public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
				// Narrows the connect-device highlight to the icon's height plus padding and
				// insets it horizontally by twice the padding.
				int padding = getResources().getDimensionPixelSize(R.dimen.gap_grade_1);
				rectF.top += mConnectDevice.getIconRect().top-padding;
				rectF.left +=padding*2;
				rectF.bottom = rectF.top + mConnectDevice.getIconRect().height()+padding*2;
				rectF.right -=padding*2;
				marginInfo.rightMargin = rightMargin+padding*4;
				marginInfo.topMargin = rectF.top+rectF.height()/2f;

			}
		})
		.addHighLight(R.id.measure, R.layout.hight_light_measure_indicators, Gravity.LEFT, new HighLight.OnPosCallback() {

			@Override
			public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
				// Puts the tip's right margin at the target's width and aligns its top with the
				// target.
				marginInfo.rightMargin = rectF.width();
				marginInfo.topMargin = rectF.top;

			}
		})
		.addHighLight(R.id.food, R.layout.hight_light_input_diet, Gravity.LEFT, new HighLight.OnPosCallback() {

			@Override
			public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
				marginInfo.rightMargin = rectF.width();
				marginInfo.topMargin = rectF.top;

			}
		})
		.setClickCallback(new HighLight.OnClickCallback() {

			// Tapping the overlay switches the main activity to the "mine" tab; the cast assumes
			// the host is MainActivity.
			@Override
			public void onClick() {
				((MainActivity)getActivity()).setSelectedFragment(R.id.mine);

			}
		})
		.show();
	}
}
