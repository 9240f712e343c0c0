/*
 * Shows paged body-indicator history in a pull-to-refresh list. The adapter keeps the page counter
 * and builds each request parameter. The first load in onViewCreated, refresh and load-more all
 * call NuskinHttp.get with mAdapter.getParam() and report to the shared DataCallBack. That
 * callback replaces the data on page zero and appends it otherwise, advances the page, and turns
 * load-more on or off by comparing the adapter count with the server total.
 */
package com.briroza.nuskin.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.HistoryData;
import com.briroza.nuskin.ui.adapter.BodyIndicatorsAdapter;
import com.briroza.nuskin.ui.fragment.base.NuskinFragment;
import com.briroza.nuskin.ui.widget.xlistview.XListView;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

public class AllHistoricalDataFragment extends NuskinFragment {

    private XListView mListView;

    private BodyIndicatorsAdapter mAdapter;

    private DataCallBack mDataCallBack;

    private XListView.IXListViewListener mListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Resetting the page makes getParam ask for the first page again, so onSuccess
            // replaces the list instead of appending to it.
            mAdapter.resetPagerNumber();
            NuskinHttp.get(AllHistoricalDataFragment.this, mAdapter.getParam(), mDataCallBack);
        }

        @Override
        public void onLoadMore() {
            NuskinHttp.get(AllHistoricalDataFragment.this, mAdapter.getParam(), mDataCallBack);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_all_historical_data, null);
        mAdapter = new BodyIndicatorsAdapter(getActivity());
        mAdapter.setType(10002);
        mListView = (XListView) rootView.findViewById(R.id.list);
        mListView.setXListViewListener(mListener);
        // Both gestures stay disabled until onSuccess enables them, so no refresh or load-more can
        // be issued before mDataCallBack is created in onViewCreated.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here because onCreateView has already built mAdapter and mListView, which the
        // callback uses.
        mDataCallBack = new DataCallBack(getActivity());
        NuskinHttp.get(this, mAdapter.getParam(), mDataCallBack);
    }

    private class DataCallBack extends HttpCallBack {

        public DataCallBack(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(String response) {
            HistoryData data = JSON.parseObject(response, HistoryData.class);
            int pagerNumber = mAdapter.getPagerNumber();
            // Page zero means the first load or a refresh, so the list is replaced; any later page
            // is appended.
            if (pagerNumber == 0) {
                mAdapter.setData(data.lstModuleIndicatorsDay);
            } else {
                mAdapter.plusData(data.lstModuleIndicatorsDay);
            }

            mAdapter.plusPagerNumber();

            // For example, a total of 25 with 20 rows loaded keeps load-more on; once the next
            // page brings the count to 25, load-more is switched off and the list is marked as
            // ended.
            if (mAdapter.getCount() >= data.countModuleIndicatorsDay) {
                mListView.setPullLoadEnable(false);
                mListView.setEnd();
            } else {
                mListView.setPullLoadEnable(true);
            }

            // Both indicators are stopped whichever gesture started the request.
            mListView.setPullRefreshEnable(true);
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
    }
}
