/*
 * Shows one of three leaderboards, points, fat or sport, chosen by the "activity_type" extra. The
 * intent's name, photo and sex fill the header at once. The first-page response then replaces them
 * and adds the user's own value and friend and system ranks. All pages arrive through the one
 * shared mHttpCallBack. The adapter's loading-more flag, set by the list listener before each
 * request, decides whether a response replaces or extends the rows, and every request is built
 * from the adapter's getParam().
 */
package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.briroza.common.utils.glide.GlideUtils;
import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.exchanged.RankingMaker;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.RankingAdapter;
import com.briroza.nuskin.ui.widget.xlistview.XListView;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

public class RankingsActivty extends NuskinActivity implements View.OnClickListener{

	private static final String TAG = RankingsActivty.class.getSimpleName();

	/**
	 * These three values are the accepted "activity_type" extras; points is used when the extra is
	 * missing.
	 */
	public static final int TYPE_JIFEN = 10;

	public static final int TYPE_FAT = 11;

	public static final int TYPE_SPORT = 12;

	private TopBar mTopBar;

	private TextView mName;

	private ImageView mHeader;

	private TextView mTipMineValue;

	private TextView mMineValue;

	private TextView mFriendsRanking;

	private TextView mSystemRanking;

	private RankingAdapter mAdapter;

	private XListView mListView;

	private String mNameString;

	private String mHeaderPic;

	private int mSex;

	private ImageView mExchangeView;

	/**
	 * Holds one of the TYPE_ constants; it picks the request URL, the labels and which field of
	 * the ranking response is shown as the user's value.
	 */
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rankings);
		// Uses the views and adapter assigned in initViews, and must run before the first request
		// so the adapter already has its type and URL.
		updateUIByIntent();
		// First page; the response goes to setData because the adapter is not yet in loading-more
		// state.
		NuskinHttp.post(this, mAdapter.getParam(), "", mHttpCallBack);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mTopBar = (TopBar) findViewById(R.id.top_bar);
		mTopBar.setOnTopBarListener(this);
		mName = (TextView) findViewById(R.id.name);
		mHeader = (ImageView) findViewById(R.id.header);
		mTipMineValue = (TextView) findViewById(R.id.tip_mine_values);
		mMineValue = (TextView) findViewById(R.id.mine_values);
		mFriendsRanking = (TextView) findViewById(R.id.friend_ranking);
		mSystemRanking = (TextView) findViewById(R.id.system_ranking);
		mAdapter = new RankingAdapter(this);
		mListView = (XListView) findViewById(R.id.list);
		mListView.setXListViewListener(mListListener);
		mListView.setAdapter(mAdapter);
		mExchangeView = (ImageView) findViewById(R.id.exchange_jifen);
		mExchangeView.setOnClickListener(this);

		// The animated gift icon opens points exchange; updateUIByIntent hides it for the fat and
		// sport types.
		Glide.with(this).load(R.drawable.icon_gif_gift).asGif().into(mExchangeView);
	}

	private void updateUIByIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			mType = intent.getIntExtra("activity_type", TYPE_JIFEN);
			mHeaderPic = intent.getStringExtra("headPic");
			GlideUtils.loadHeader(this, mHeaderPic, mHeader);
			mNameString = intent.getStringExtra("userName");
			mName.setText(mNameString);
			// A missing "sex" extra defaults to 1, which shows the boy icon; any other value shows
			// the girl icon.
			mSex = intent.getIntExtra("sex", 1);

			Drawable drawable;
			if (mSex == 1) {
				drawable = getResources().getDrawable(R.drawable.icon_boy);
			} else {
				drawable = getResources().getDrawable(R.drawable.icon_girl);
			}
			mName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			mAdapter.setType(mType);
			// Any other type value still reaches the adapter, but sets no title, value label or
			// URL here.
			switch (mType) {
			case TYPE_JIFEN:
				mTopBar.setText(R.string.ranking_jifen);
				// The rules image is added only for the points type, and onRightClick opens the
				// points rules screen.
				mTopBar.setRightImageResource(R.drawable.top_jifen_rules);
				mTipMineValue.setText(R.string.now_jifen);
				mExchangeView.setVisibility(View.VISIBLE);
				mAdapter.setUrl(Url.getJiFenRanking());
				break;
			case TYPE_FAT:
				mTopBar.setText(R.string.ranking_fat);
				mTipMineValue.setText(R.string.now_fat);
				mAdapter.setUrl(Url.getFatRanking());
				mExchangeView.setVisibility(View.GONE);
				break;
			case TYPE_SPORT:
				mTopBar.setText(R.string.ranking_sport);
				mTipMineValue.setText(R.string.now_sport);
				mAdapter.setUrl(Url.getSportRanking());
				mExchangeView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	private void updateUIByMaker(RankingMaker maker) {
		// A response can arrive after the user has left; views are then left untouched.
		if (isFinishing()) {
			Log.i(TAG, "activity is finishing");
		} else {
			GlideUtils.loadHeader(this, maker.headPic, mHeader);
			mName.setText(maker.userName);
			Drawable drawable;
			if (maker.sex == 1) {
				drawable = getResources().getDrawable(R.drawable.icon_boy);
			} else {
				drawable = getResources().getDrawable(R.drawable.icon_girl);
			}
			mName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

			// The value is read from the response according to mType, so the same response model
			// serves all three rankings.
			mMineValue.setText(maker.getValue(mType));
			mFriendsRanking.setText(String.valueOf(maker.rankInFriend));
			mSystemRanking.setText(String.valueOf(maker.rankInSystem));
		}
	}

	private HttpCallBack mHttpCallBack = new HttpCallBack(this) {

		@Override
		public boolean onError(String errorMessage, int type, Exception e) {
			// Re-enabling pull-to-refresh and stopping both spinners keeps the list from staying
			// stuck in a loading state after a failed page.
			mListView.setPullRefreshEnable(true);
			mListView.stopLoadMore();
			mListView.stopRefresh();
			return super.onError(errorMessage, type, e);
		}

		@Override
		public void onSuccess(String response) {
			RankingMaker maker = JSON.parseObject(response, RankingMaker.class);
			// A load-more page is appended and leaves the header alone; a first or refreshed page
			// replaces the rows and refreshes the header.
			if (mAdapter.isLoadingMoreState()) {
				mAdapter.plusData(maker.lstUserVO);
			} else {
				mAdapter.setData(maker.lstUserVO);
				updateUIByMaker(maker);
			}
			// The page counter advances after every successful page; onRefresh resets it before
			// asking for the first page again.
			mAdapter.plusPagerNumber();
			mListView.setPullRefreshEnable(true);
			// For example, with countRanks 25 and pages of 10, the third page brings the count to
			// 25, so load-more is switched off and the list marked as ended.
			if (mAdapter.getRealCount() >= maker.countRanks) {
				mListView.setPullLoadEnable(false);
				mListView.setEnd();
			} else {
				mListView.setPullLoadEnable(true);
			}

			mListView.stopLoadMore();
			mListView.stopRefresh();
		}
	};

	private XListView.IXListViewListener mListListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// Clearing the flag first makes the response replace the rows instead of adding a
			// duplicate first page.
			mAdapter.setLoadingMoreState(false);
			mAdapter.resetPagerNumber();
			String param = mAdapter.getParam();
			NuskinHttp.post(RankingsActivty.this, param, "", mHttpCallBack);
		}

		@Override
		public void onLoadMore() {
			// The counter is not reset here, so the request asks for the page after the last one
			// received.
			mAdapter.setLoadingMoreState(true);
			String param = mAdapter.getParam();
			NuskinHttp.post(RankingsActivty.this, param, "", mHttpCallBack);
		}
	};

	@Override
	public void onRightClick(View v) {
		Intent intent = new Intent(this, JifenRuleActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Only the gift icon registers this listener, so no view id check is needed.
		Intent intent = new Intent(this, PointsExchangeActivity.class);
		startActivity(intent);
	}
}
