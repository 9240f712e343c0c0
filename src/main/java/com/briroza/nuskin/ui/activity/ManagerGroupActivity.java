/*
 * Screen that either creates a group or edits an existing one, as chosen by the "activity_type"
 * extra. In edit mode it fetches the group by "groupId" and fills the name field and member grid.
 * A friend picker result, keyed by REQUEST_CODE_ADD_FRIEND, replaces the member list. Confirming
 * in the top bar builds JSON from the name and the adapter's member ids and posts it to one
 * add-or-update endpoint. The remove button shows only in edit mode and asks for confirmation
 * before deleting; a successful save or delete finishes the screen.
 */
package com.briroza.nuskin.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.utils.Utils;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.exchanged.GroupDetailMaker;
import com.briroza.nuskin.model.exchanged.GroupParamMaker;
import com.briroza.nuskin.model.exchanged.SelectFriendMaker;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.ManagerGroupAdapter;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.List;

/**
 * 添加或修改群（需要区分是添加群的界面还是修改群资料界面）
 */
public class ManagerGroupActivity extends NuskinActivity implements View.OnClickListener {

    /**
     * Request code whose RESULT_OK data carries the selected friends as JSON under "key_result".
     */
    public static final int REQUEST_CODE_ADD_FRIEND = 10;
    public static final int TYPE_ADD = 1;
    /**
     * Any activity_type other than TYPE_ADD is handled as modify.
     */
    public static final int TYPE_MODIFY = 2;

    private static final String TAG = ManagerGroupActivity.class.getSimpleName();
    private TopBar mTopBar;
    private Button mRemoveButton;

    private EditText mNameInput;
    private ManagerGroupAdapter mAdapter;
    private int mActivityType;
    /**
     * Stays null in add mode and is copied as-is into the save parameters.
     */
    private String mGroupId;
    private LoadingDialog mLoadingDialog;
    /**
     * Holds the current member ids. onActivityResult replaces the whole object, and getDatail
     * overwrites its ids.
     */
    private SelectFriendMaker mSelectFriendMaker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_group);
        mSelectFriendMaker =new SelectFriendMaker();
        Intent intent = getIntent();
        mActivityType = intent.getIntExtra("activity_type", TYPE_ADD);//区分是修改还是添加
        // mTopBar and mRemoveButton are used here, so initViews must have set them already.
        if (mActivityType == TYPE_ADD) {
            mTopBar.setText(R.string.add_group);
            mRemoveButton.setVisibility(View.GONE);
        } else {
            mTopBar.setText(R.string.manger_group);
            mGroupId = intent.getStringExtra("groupId");
            mRemoveButton.setVisibility(View.VISIBLE);
            getDatail();
        }

    }

    @Override
    protected void initViews() {
        super.initViews();
        //top bar
        mTopBar = (TopBar) findViewById(R.id.top_bar);
        mTopBar.setOnTopBarListener(this);

        mAdapter = new ManagerGroupAdapter(this);
        GridView gridView = (GridView) findViewById(R.id.members);
        gridView.setAdapter(mAdapter);
        mNameInput = (EditText) findViewById(R.id.name);
        mRemoveButton = (Button) findViewById(R.id.remove);
        mRemoveButton.setOnClickListener(this);
    }

    /**
     * 删除群组
     */
    @Override
    public void onClick(View v) {
        BaseDialog dialog = new BaseDialog.Builder(this).setMessage(R.string.delete_dialog_ensure)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteGroup();
                    }
                }).setNegativeButton(R.string.cancel, null).create();
        dialog.show();
    }

    /**
     * 确定（各种判断，没有问题就添加，修改)
     */
    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        String param = getAddOrUpdateParam();
        // A null or empty result means validation failed and getAddOrUpdateParam has already shown
        // the reason.
        if (TextUtils.isEmpty(param)) {
            Log.i(TAG, "param is empty");
        } else {
            // Detaching the top bar listener blocks repeat submits while the request is in flight.
            // onError reattaches it; on success it is not needed because the activity finishes.
            mTopBar.setOnTopBarListener(null);
            mLoadingDialog = LoadingDialog.show(ManagerGroupActivity.this);
            String url = Url.addOrUpdateGroup();
            NuskinHttp.post(this, url, param, new HttpCallBack(this) {
                @Override
                public boolean onError(String errorMessage, int type, Exception e) {
                    // The listener and loading dialog are reset first, so they recover even when
                    // the base handler takes over the error.
                    mTopBar.setOnTopBarListener(ManagerGroupActivity.this);
                    LoadingDialog.dismiss(mLoadingDialog);
                    // When the base HttpCallBack has already handled the error, the add- or
                    // modify-specific failure dialog is skipped.
                    if (super.onError(errorMessage, type, e)) return true;
                    if (mActivityType == TYPE_ADD) {
                        dialog(R.string.group_create_fail);
                    } else {
                        dialog(R.string.group_modify_fail);
                    }
                    return true;
                }

                @Override
                public void onSuccess(String response) {
                    LoadingDialog.dismiss(mLoadingDialog);
                    finish();
                }
            });
        }
    }

    /**
     * 获取添加或者修改群的参数
     */
    private String getAddOrUpdateParam() {
        // Returns null after showing a dialog when the trimmed name is empty or there are no
        // member ids. For example, a name of "   " trims to "" and shows group_name_empty.
        String result = null;
        // 判断是否群名是否为空
        String name = mNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            dialog(R.string.group_name_empty);
            return result;
        }
        // 获取群成员id
        List<String> ids = mAdapter.getMemberIds();
        if (ids == null || ids.size() == 0) {
            dialog(R.string.group_no_member);
            return result;
        }
        GroupParamMaker maker = new GroupParamMaker();
        maker.groupId = mGroupId;
        maker.name = name;
        // Member ids are taken from the adapter, not from mSelectFriendMaker.
        maker.lstUserIds = ids;
        result = JSON.toJSONString(maker);

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current members unchanged; data is only read when the
        // result is RESULT_OK.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CODE_ADD_FRIEND:
                String dataString = data.getStringExtra("key_result");
                Log.i(TAG,"dataString = "+dataString);
                mSelectFriendMaker = JSON.parseObject(dataString, SelectFriendMaker.class);
                mAdapter.setData(mSelectFriendMaker.friends,true);
                mAdapter.setMemberIds(mSelectFriendMaker.ids);

                break;
            default:
                break;
        }
    }
    /**
     * 获取群的详情
     */
    public void getDatail(){
        // Group id goes in the query string as "id", and the POST body is empty.
        String url = Utils.plusString(new String[]{Url.getGroupDetail(),"?id=",mGroupId});
        NuskinHttp.post(this, url, "", new HttpCallBack(this) {
            @Override
            public void onSuccess(String response) {
                GroupDetailMaker maker = JSON.parseObject(response,GroupDetailMaker.class);
                // Member ids from the server seed mSelectFriendMaker and the adapter, so a save
                // without using the picker still sends the existing members.
                mSelectFriendMaker.ids = maker.getFriendIds();
                mAdapter.setData(maker.lstUserVO);
                mAdapter.setMemberIds(mSelectFriendMaker.ids);
                mNameInput.setText(maker.name);
            }
        });
    }
    /**
     * 删除群
     */
    public void deleteGroup(){

        mLoadingDialog = LoadingDialog.show(ManagerGroupActivity.this);
        // Group id is sent as the "groupId" query parameter.
        String url = Utils.plusString(new String[]{Url.deleteGroup(),"?groupId=",mGroupId});
        NuskinHttp.post(this, url, "", new HttpCallBack(this) {
            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                LoadingDialog.dismiss(mLoadingDialog);
                // On failure the screen stays open and the base callback decides the error
                // handling.
                return super.onError(errorMessage, type, e);
            }
            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss(mLoadingDialog);
                finish();
            }
        });
    }
}
