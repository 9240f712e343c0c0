/*
 * Shows a list of areas in a bottom-anchored dialog and reports the tapped area to a registered
 * callback. The constructor fills the adapter, inflates the list from the shared select layout and
 * wraps it in a dialog that is built once. show() only displays that dialog, and onItemClick
 * closes it before handing over the choice.
 */
package com.briroza.nuskin.ui.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.common.widget.dialog.RecycleListView;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.Area;
import com.briroza.nuskin.ui.adapter.AreaAdapter;

import java.util.List;

public class AreaSelectDialog implements AdapterView.OnItemClickListener {
    private AreaAdapter mAdapter;
    private CallBack mCallBack;
    private BaseDialog mDialog;

    /**
     * The data list is handed to the adapter once here, so the dialog's rows are fixed after
     * construction.
     */
    public AreaSelectDialog(Context context, List<Area> data) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mAdapter = new AreaAdapter(context);
        mAdapter.setData(data);
        RecycleListView listView = (RecycleListView) inflater.inflate(R.layout.select_dialog, null);
        listView.setOnItemClickListener(this);
        listView.setAdapter(mAdapter);

        this.mDialog = new BaseDialog.Builder(context, R.style.Dialog_Bottom_NewLine)
                .setView(listView).isShowFromBottom(true)
                .create();
    }

    public void show() {
        mDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog closes even when no callback is set. List position maps one-to-one to the
        // adapter, so tapping row 2 delivers adapter item 2.
        mDialog.dismiss();
        if (mCallBack != null) {
            Area area = mAdapter.getItem(position);
            mCallBack.select(area);
        }
    }

    public interface CallBack {
        void select(Area group);
    }

    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }
}
