/*
 * Shows a paged list of advisories for one category, using XListView pull-to-refresh and
 * load-more. The adapter holds the paging state and builds the request from it. Refresh resets the
 * page counter and the loading-more flag, and load-more sets that flag. The shared callback then
 * replaces or appends the results, advances the counter, and turns load-more off once the adapter
 * holds as many items as the server's countNews. Tapping an item opens AdvisoryDetailActivity with
 * that item's id, title, date, image and count.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.Advisory;
import com.briroza.nuskin.model.exchanged.AdviceListMaker;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.AdvisoryListAdapter;
import com.briroza.nuskin.ui.widget.xlistview.XListView;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

public class AdvisoryListActivity extends NuskinActivity implements AdapterView.OnItemClickListener {
	
	private TopBar mTopBar;
	
	private AdvisoryListAdapter mAdapter;
	private XListView mListView;
	private String mAdvisoryCateId;
	private String mAdvisoryCateImage;
	
	private static final String TAG = AdvisoryListActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advisory_list);
		getAdvisoryList();
	}

	@Override
	protected void initNecessaryData() {
		super.initNecessaryData();
		// These extras are read here because initViews hands them to the adapter, so they must be
		// set before it runs.
		mAdvisoryCateId = getIntent().getStringExtra("id");
		mAdvisoryCateImage = getIntent().getStringExtra("cate_image");
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		mTopBar = (TopBar) findViewById(R.id.top_bar);
		mTopBar.setOnTopBarListener(this);
		
		mAdapter = new AdvisoryListAdapter(this);
		mAdapter.setParamKey(mAdvisoryCateId);
		mAdapter.setCatePhoto(mAdvisoryCateImage);

		mListView = (XListView) findViewById(R.id.list);
		mListView.setXListViewListener(mListListener);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
	}
	
	private void getAdvisoryList() {
    	// Uses the adapter's current parameter string as the URL, so the page fetched depends on
    	// the counter and state set before the call.
    	NuskinHttp.get(this, mAdapter.getParam(), mHttpCallBack);
    }
    
    private HttpCallBack mHttpCallBack = new HttpCallBack(this) {
    	@Override
        public boolean onError(String errorMessage, int type, Exception e) {
        	// On error the indicators stop and refresh is re-enabled, but the page counter is left
        	// as it was, so the next attempt asks for the same page.
        	mListView.setPullRefreshEnable(true);
        	mListView.stopLoadMore();
        	mListView.stopRefresh();
    		return super.onError(errorMessage, type, e);
        }
        @Override
        public void onSuccess(String response) {
        	AdviceListMaker maker = JSON.parseObject(response, AdviceListMaker.class);
        	
            if (mAdapter.isLoadingMoreState()) {
                mAdapter.plusData(maker.getAdvisoryList());
            } else {
                mAdapter.setData(maker.getAdvisoryList());
            }
            
            mAdapter.plusPagerNumber();
            
            mListView.setPullRefreshEnable(true);
            // For example, with countNews 25, 20 loaded items keep load-more on, while 25 turn it
            // off and mark the end of the list.
            if (mAdapter.getCount() >= maker.countNews) {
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
            mAdapter.setLoadingMoreState(false);
            mAdapter.resetPagerNumber();
            getAdvisoryList();
        }
        @Override
        public void onLoadMore() {
            mAdapter.setLoadingMoreState(true);
            getAdvisoryList();
        }
    };
    
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
    	// Positions include XListView header rows, so with one header a tap at position 3 reads
    	// adapter item 2.
    	int header = mListView.getHeaderViewsCount();
        final Advisory entry = mAdapter.getItem(position - header);
        
        Intent intent = new Intent(AdvisoryListActivity.this, AdvisoryDetailActivity.class);
        intent.putExtra("journalId", entry.id);
        intent.putExtra("title", entry.newTitle);
        intent.putExtra("date", entry.getFormatDate());
        intent.putExtra("imageUrl", entry.imgurl);
        // No "isPraise" extra is sent, so the detail screen starts unselected until its detail
        // request returns.
        intent.putExtra("fav_count", entry.praiseNum);
        startActivity(intent);
    }

}
