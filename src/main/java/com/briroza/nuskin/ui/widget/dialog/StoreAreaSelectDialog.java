/*
 * Wraps a BaseDialog that opens from the bottom and lists store areas, and passes the tapped area
 * to a callback. The constructor builds the adapter, the list and the dialog once; show only
 * displays it, so the data can't change afterwards through this class.
 */
package com.briroza.nuskin.ui.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.common.widget.dialog.RecycleListView;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.StoreArea;
import com.briroza.nuskin.ui.adapter.StoreAreaAdapter;

import java.util.List;

public class StoreAreaSelectDialog implements AdapterView.OnItemClickListener {

    private BaseDialog mDialog;
    private StoreAreaAdapter mAdapter;
    private CallBack mCallBack;

    public StoreAreaSelectDialog(Context context, List<StoreArea> data) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mAdapter = new StoreAreaAdapter(context);
        mAdapter.setData(data);
        // Inflated with no parent, so the layout's root view must be the RecycleListView this cast
        // expects.
        RecycleListView listView = (RecycleListView) inflater.inflate(R.layout.select_dialog, null);
        listView.setOnItemClickListener(this);
        listView.setAdapter(mAdapter);
        BaseDialog.Builder builder = new BaseDialog.Builder(context, R.style.Dialog_Bottom_NewLine);
        mDialog = builder.setView(listView)
                .isShowFromBottom(true)
                .create();
    }

    public void show() {
        mDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog closes on every tap; the callback then gets the adapter item at the tapped
        // position.
        mDialog.dismiss();
        if (mCallBack != null) {
            StoreArea area = mAdapter.getItem(position);
            mCallBack.select(area);
        }
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    public interface CallBack {
        void select(StoreArea area);
    }
}
