/*
 * Shows body-indicator records for one day in a plain ListView, with no paging. On view creation
 * it requests the current date through getData. getData can be called again with another time, and
 * each successful response replaces the adapter's whole list. The request URL is the history
 * endpoint with the time added as the seachTime query value.
 */
package com.briroza.nuskin.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.utils.TimeUtil;
import com.briroza.common.utils.Utils;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.HistoryData;
import com.briroza.nuskin.ui.adapter.BodyIndicatorsAdapter;
import com.briroza.nuskin.ui.fragment.base.NuskinFragment;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

public class CalendarHistoricalDataFragment extends NuskinFragment{

    private BodyIndicatorsAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calendar_historical_data, null);
        mAdapter = new BodyIndicatorsAdapter(getActivity());
        mAdapter.setType(10002);
        ListView listView = (ListView) rootView.findViewById(R.id.list);
        listView.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getData(TimeUtil.getCurrentDate());
    }

    /**
     * Each call sends its own request and each response replaces the list, so when calls overlap,
     * the last response to arrive decides what is shown.
     */
    public void getData(long time){
        // Exceptions thrown while building the parameter or starting the request are only printed,
        // so a failure leaves the current list unchanged.
        try {
            NuskinHttp.get(this, getParam(time), new HttpCallBack(getActivity()) {
                @Override
                public void onSuccess(String response) {
                    HistoryData data = JSON.parseObject(response, HistoryData.class);
                    mAdapter.setData(data.lstModuleIndicatorsDay);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getParam(long time){
        // The long time is turned into decimal text and joined after the history URL and the query
        // key.
        return Utils.plusString(Url.getHistoryData(), "?seachTime=", time+"");
    }
}
