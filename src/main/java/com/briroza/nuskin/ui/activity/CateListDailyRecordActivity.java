/*
 * Lists the daily records of the user named by the "friendUserId" extra, with a header built from
 * the name, picture and sex extras, paged through XListView refresh and load-more. Every onResume
 * reloads through refreshDate, which rebuilds the adapter's page counter from the server's record
 * count. Pull-to-refresh and load-more use the shared callback instead. Both paths end in
 * updateListStatus, which replaces or appends the data and toggles load-more. Tapping a record
 * opens its detail for a result, so the returned praise state can be written back into that
 * record.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.DailyRecord;
import com.briroza.nuskin.model.exchanged.DailyRecordResult;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.CateDailyRecordAdapter;
import com.briroza.nuskin.ui.widget.xlistview.XListView;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

public class CateListDailyRecordActivity extends NuskinActivity implements AdapterView.OnItemClickListener {

    private XListView mListView;
    private CateDailyRecordAdapter mAdapter;
    /**
     * The last tapped record, kept so onActivityResult can update its praise flag in place.
     */
    private DailyRecord mDailyRecord;
    
    public String mHeaderPic;
    public String mName;
    private String mUserId;
    public int mSex;
    /**
     * Adapter mode from "activity_type", default 1; mode 2 also changes the top bar title.
     */
    public int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_friend_circle_home);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDate();
    }

    @Override
    protected void initNecessaryData() {
        super.initNecessaryData();
        // Runs before initViews, which passes mType, mUserId and the header values into the
        // adapter.
        Intent intent = getIntent();
        mHeaderPic = intent.getStringExtra("headPic");
        mName = intent.getStringExtra("userName");
        mUserId = intent.getStringExtra("friendUserId");
        mSex = intent.getIntExtra("sex", 1);
        mType = intent.getIntExtra("activity_type", 1);
    }

    @Override
    protected void initViews() {
        super.initViews();
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);
        if (mType == 2) {
        	topBar.setText(R.string.friend_journal);
		}

        mAdapter = new CateDailyRecordAdapter(this, mType);
        mAdapter.setParamKey(mUserId);
        mAdapter.setHeader(mHeaderPic, mName, mSex);
        
        mListView = (XListView) findViewById(R.id.list);
        mListView.setXListViewListener(mListListener);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
    }

    private void getDailyRecordList() {
        // Posts an empty body to the adapter's paged parameter URL.
        NuskinHttp.post(this, mAdapter.getParam(), "", mHttpCallBack);
    }

    private XListView.IXListViewListener mListListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            mAdapter.setLoadingMoreState(false);
            mAdapter.resetPagerNumber();
            getDailyRecordList();
        }

        @Override
        public void onLoadMore() {
            mAdapter.setLoadingMoreState(true);
            getDailyRecordList();
        }
    };

    private HttpCallBack mHttpCallBack = new HttpCallBack(this) {

    	@Override
        public boolean onError(String errorMessage, int type, Exception e) {
        	mListView.setPullRefreshEnable(true);
        	mListView.stopLoadMore();
        	mListView.stopRefresh();
			return super.onError(errorMessage, type, e);
        }
        
        @Override
        public void onSuccess(String response) {
            DailyRecordResult result = JSON.parseObject(response, DailyRecordResult.class);
            updateListStatus(result);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // Skips both the XListView headers and the adapter's own header rows. With one of each,
        // position 2 maps to record 0, and taps on header rows give a negative index and are
        // ignored.
        int header = mListView.getHeaderViewsCount();
        int adapterHeader = mAdapter.getAdapterHeaderCount();
        if (position - header - adapterHeader >= 0) {
            mDailyRecord = mAdapter.getItem(position - header - adapterHeader);
            
            Intent intent = new Intent(CateListDailyRecordActivity.this, DailyRecordDetailActivity.class);
            intent.putExtra("journalId", mDailyRecord.id);
            intent.putExtra("isPraise", mDailyRecord.isPraiseforBoolean());
            intent.putExtra("userId", mDailyRecord.userId);
            intent.putExtra("detail", JSON.toJSONString(mDailyRecord));
            intent.putExtra("key_header_clickable", false);
            // Request code 20001 is not checked in onActivityResult.
            startActivityForResult(intent, 20001);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Any returned Intent updates the last tapped record, whatever the request or result code;
    	// a missing "isPraise" keeps the current value, which is stored as 1 or 0.
    	if (mDailyRecord != null && data != null) {
    		boolean praise = data.getBooleanExtra("isPraise", mDailyRecord.isPraiseforBoolean());
    		mDailyRecord.isPraise = praise ? 1 : 0;
        	mAdapter.notifyDataSetChanged();
		}
    }

    public void refreshDate() {
        // The counter and the loading-more flag are reset before getRefreshParam is read, so the
        // request reflects the reset state.
        mAdapter.resetPagerNumber();
        mAdapter.setLoadingMoreState(false);
        String param = mAdapter.getRefreshParam();
        NuskinHttp.post(this, param, "", new HttpCallBack(this) {
        	
        	@Override
            public boolean onError(String errorMessage, int type, Exception e) {
            	// On error only refresh is re-enabled; the page counter is not changed.
            	mListView.setPullRefreshEnable(true);
    			return super.onError(errorMessage, type, e);
            }
        	
            @Override
            public void onSuccess(String response) {
                DailyRecordResult result = JSON.parseObject(response, DailyRecordResult.class);
                int recordCount = result.getDailyRecordCount();
                // pages of 10 records
                mAdapter.setPagerNumber((recordCount - 1) / 10);
                updateListStatus(result);
            }
        });
    }
    
    private void updateListStatus(DailyRecordResult result) {
        // In loading-more state the new records are appended; otherwise setData replaces the list.
        if (mAdapter.isLoadingMoreState()) {
            mAdapter.plusData(result.list);
        } else {
            mAdapter.setData(result.list, true);
        }
        mAdapter.plusPagerNumber();

        mListView.setPullRefreshEnable(true);
        // Load-more stays on until getRealCount reaches result.count: 20 of 25 keeps it on, while
        // 25 of 25 turns it off and marks the end of the list.
        if (mAdapter.getRealCount() >= result.count) {
            mListView.setPullLoadEnable(false);
            mListView.setEnd();
        } else {
            mListView.setPullLoadEnable(true);
        }

        mListView.stopLoadMore();
        mListView.stopRefresh();
    }
    
}
