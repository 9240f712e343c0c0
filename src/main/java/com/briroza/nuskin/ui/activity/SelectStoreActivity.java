/*
 * Shows the stores of one area for a given item and returns the store the user taps. An area id,
 * area name, store id and goods id come in as extras. With no area, the area picker opens at once;
 * otherwise the store list is loaded for that area. The picker is built from area JSON cached
 * under key_cache_store_area, which each showing refreshes from the server, and picking an area
 * reloads the list. Tapping a store finishes with its id and name plus the current area.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.manager.AreaManager;
import com.briroza.nuskin.model.Store;
import com.briroza.nuskin.model.StoreArea;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.StoreListAdapter;
import com.briroza.nuskin.ui.widget.dialog.StoreAreaSelectDialog;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.List;

/**
 * 选择门店
 */
public class SelectStoreActivity extends NuskinActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "SelectStoreActivity";

    private StoreListAdapter mAdapter;
    /**
     * The area currently shown; the picker updates it, and it is returned together with the chosen
     * store.
     */
    private String mStoreAreaId;
    /**
     * The store to mark when the list arrives; this class reads it but never changes it.
     */
    private String mStoreId;
    private TopBar mTopBar;
    private String mGiftId;
    private String mStoreAreaName;

    @Override protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_store);
        updateUIByIntent();
    }

    @Override protected void initViews(){
        super.initViews();
        mTopBar = (TopBar) findViewById(R.id.top_bar);
        mTopBar.setOnTopBarListener(this);

        mAdapter = new StoreListAdapter(this);
        ListView list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(this);
        list.setAdapter(mAdapter);
    }

    private void updateUIByIntent(){
        Intent intentCurrent = getIntent();
        mStoreAreaId = intentCurrent.getStringExtra("areaId");
        mStoreAreaName = intentCurrent.getStringExtra("area_name");
        mStoreId = intentCurrent.getStringExtra("storeId");
        mGiftId = intentCurrent.getStringExtra("goodsId");
        // ignoreError is true here, so no error message shows when no areas are cached yet; the
        // picker opens once getStoreArea gets a non-empty response.
        if(TextUtils.isEmpty(mStoreAreaId)) {
            showAreaDialog(true);
        } else {
            // With an area but no store id, the list is not loaded and only the log line is
            // written, though the title still shows the area name.
            if(TextUtils.isEmpty(mStoreId)) {
                Log.i(TAG,"updateUIByIntent: mStoreId is null");
            } else {
                getStoreList(mStoreAreaId);
            }

            mTopBar.setText(mStoreAreaName);
        }
    }

    @Override public void onRightClick(View view){
        super.onRightClick(view);
        showAreaDialog();
    }

    /**
     * Asks for the areas under the area held by AreaManager, not mStoreAreaId, filtered by
     * mGiftId. It passes the raw response to saveString under the key that showAreaDialog looks
     * up. With autoShow, the picker opens once a non-empty response is saved.
     */
    private void getStoreArea(final boolean autoShow){
        JSONObject json = new JSONObject();
        json.put("areaId", AreaManager.getInstance(this).getAreaId());
        json.put("goodsId", mGiftId);
        NuskinHttp.post(this, Url.getStoreArea(), json.toJSONString(), new HttpCallBack(this){
            @Override public void onSuccess(String result){
                saveString("key_cache_store_area", result);
                if(!TextUtils.isEmpty(result) && autoShow) {
                    showAreaDialog();
                }
            }
        });
    }

    private void showAreaDialog(){
        showAreaDialog(false);
    }

    /**
     * With nothing cached, it fetches the areas and shows the picker when they arrive, plus an
     * error message unless ignoreError is set. With a cache, it shows the cached list at once and
     * refreshes the cache in the background for next time.
     */
    private void showAreaDialog(boolean ignoreError){
        String json = mSharedPreferences.getString("key_cache_store_area", null);
        if(TextUtils.isEmpty(json)) {
            getStoreArea(true);
            if(!ignoreError) {
                dialog(R.string.store_area_is_null_retry);
            }
        } else {
            getStoreArea(false);
            List<StoreArea> list = JSON.parseArray(json, StoreArea.class);
            StoreAreaSelectDialog dialog = new StoreAreaSelectDialog(this, list);
            dialog.setCallBack(new StoreAreaSelectDialog.CallBack(){
                @Override public void select(StoreArea area){
                    mTopBar.setText(area.name);
                    mStoreAreaId = area.id;
                    mStoreAreaName = area.name;
                    getStoreList(area.id);
                }
            });
            dialog.show();
        }
    }

    private void getStoreList(String areaId){
        JSONObject json = new JSONObject();
        json.put("areaId", areaId);
        json.put("goodsId", mGiftId);
        NuskinHttp.post(this, Url.getStoreList(), json.toJSONString(), new HttpCallBack(this){
            @Override public void onSuccess(String result){
                List<Store> list = JSON.parseArray(result, Store.class);
                // An empty or missing response clears the adapter so stores from an earlier area
                // don't remain.
                if (list == null || list.size() == 0){
                    Log.i(TAG, "onSuccess: nodata");
                    mAdapter.clear();
                    return;
                }
                // Marks the first store whose id equals mStoreId as selected; if no id matches,
                // nothing is marked.
                for (Store store : list)
                    if (TextUtils.equals(store.id, mStoreId)) {
                        store.isSelected = true;
                        break;
                    }
                mAdapter.setData(list);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both store and area are sent back under the same keys this screen reads, so the caller
        // can reopen it with the same selection.
        Store store = mAdapter.getItem(position);
        Intent data = new Intent();
        data.putExtra("storeId",store.id);
        data.putExtra("store_name",store.name);
        data.putExtra("areaId", mStoreAreaId);
        data.putExtra("area_name", mStoreAreaName);
        setResult(RESULT_OK,data);
        finish();
    }
}
