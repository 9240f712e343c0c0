/*
 * Lets the user pick a group, or a made-up entry standing for all groups, from a bottom-anchored
 * list dialog. The constructor fills the adapter and builds the dialog once. onItemClick closes
 * the dialog and reports either a freshly made all-groups Group or an adapter item to the
 * callback. List position 0 is reserved for the all-groups choice, so the other positions are
 * shifted down by one when read from the adapter.
 */
package com.briroza.nuskin.ui.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.common.widget.dialog.RecycleListView;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.Group;
import com.briroza.nuskin.ui.adapter.GroupAdapter;

import java.util.List;

public class GroupSelectDialog implements AdapterView.OnItemClickListener {
    private BaseDialog mDialog;
    private GroupAdapter mAdapter;
    private CallBack mCallBack;
    /**
     * Kept so getAll can look up the string resource for the all-groups title.
     */
    private Context mContext;

    public GroupSelectDialog(Context context, List<Group> data) {
        this.mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        mAdapter = new GroupAdapter(context);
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

    public void dismiss() {
        mDialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog closes even when no callback is registered.
        mDialog.dismiss();
        if (mCallBack != null) {
            // Position 0 means all groups; position 3, for example, maps to adapter item 2.
            if (position == 0) {
                mCallBack.select(getAll());
            } else {
                Group group = mAdapter.getItem(position - 1);
                mCallBack.select(group);
            }
        }
    }

    public interface CallBack {
        void select(Group group);
    }

    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * Returns a new Group on each call, and only its title is assigned here, taken from the all
     * string resource.
     */
    public Group getAll() {
        Group group = new Group();
        group.title = mContext.getResources().getString(R.string.all);
        return group;
    }
}
