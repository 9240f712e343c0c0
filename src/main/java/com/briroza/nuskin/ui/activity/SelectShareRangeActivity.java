/*
 * Lets the user pick who can see a share: everyone, only themselves, or chosen groups. The
 * caller's earlier choice arrives as a JSON RangeResult in the activity_result extra and is parsed
 * into mRangeResult, which sets the three check boxes and the group list. Taps on the rows change
 * the range through updateRange. The group list is fetched again on every resume, with earlier
 * picks marked. Pressing back writes the range and the adapter's selected groups back as JSON
 * under the same extra.
 */
package com.briroza.nuskin.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.utils.Utils;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.Group;
import com.briroza.nuskin.model.exchanged.RangeResult;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.SelectGroupAdapter;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.List;

public class SelectShareRangeActivity extends NuskinActivity implements View.OnClickListener {
    private static final String TAG = "SelectShareRange";
    private CheckBox mPublicState;
    private CheckBox mPrivateState;
    private CheckBox mPartState;
    private View mPublicRange;
    private View mPrivateRange;
    private View mPartRange;
    private ListView mListView;
    private SelectGroupAdapter mAdapter;
    /**
     * The one working copy of the choice: updateRange edits range and rangeName in place, and
     * onBackPressed adds the groups before serialising it.
     */
    private RangeResult mRangeResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_share_range);
        // Uses mAdapter and the check boxes, so initViews must have created them before this runs.
        updateUIByIntent();
    }

    @Override protected void initViews() {
        super.initViews();
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);

        mAdapter = new SelectGroupAdapter(this);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setAdapter(mAdapter);

        mPublicRange = findViewById(R.id.public_range_content);
        mPublicRange.setOnClickListener(this);
        mPublicState = (CheckBox) findViewById(R.id.public_range);

        mPrivateRange = findViewById(R.id.myself_range_content);
        mPrivateRange.setOnClickListener(this);
        mPrivateState = (CheckBox) findViewById(R.id.myself_range);

        mPartRange = findViewById(R.id.part_range_content);
        mPartRange.setOnClickListener(this);
        mPartState = (CheckBox) findViewById(R.id.part_range);
    }

    @Override protected void onResume() {
        super.onResume();
        getGroups();
    }

    private void updateUIByIntent() {
        String result = getIntent().getStringExtra("activity_result");
        Log.i(TAG, Utils.plusString(" updateUIByIntent result = ", result));
        mRangeResult = JSON.parseObject(result,RangeResult.class);
        // When the extra yields no object, a fresh RangeResult with default values is used, so the
        // calls below never see null.
        if (mRangeResult == null){
            //初始化
            mRangeResult = new RangeResult();

        }
        updateRange(mRangeResult.range);
        // Earlier group ids and groups go to the adapter so they show as selected; getGroups later
        // reads the same ids from mRangeResult.
        mAdapter.setSelectIds(mRangeResult.getGroupids());
        mAdapter.setSelectedGroup(mRangeResult.getGroups());
    }

    /**
     * Keeps the check boxes mutually exclusive and rangeName in step with the code: 0 is public, 1
     * is myself, 2 is part, and only 2 shows the group list. For example, updateRange(2) ticks
     * only mPartState, sets rangeName to the part_range string and makes mListView visible.
     */
    private void updateRange(int range) {
        mRangeResult.range = range;
        switch (range) {
            case 0:
                mRangeResult.rangeName = getString(R.string.public_range);
                mPublicState.setChecked(true);
                mPrivateState.setChecked(false);
                mPartState.setChecked(false);
                mListView.setVisibility(View.GONE);
                break;
            case 1:
                mRangeResult.rangeName = getString(R.string.myself_range);
                mPublicState.setChecked(false);
                mPrivateState.setChecked(true);
                mPartState.setChecked(false);
                mListView.setVisibility(View.GONE);
                break;
            case 2:
                mRangeResult.rangeName = getString(R.string.part_range);
                mPublicState.setChecked(false);
                mPrivateState.setChecked(false);
                mPartState.setChecked(true);

                mListView.setVisibility(View.VISIBLE);
                break;
            // Any other value is still stored in range, but the check boxes, the list and
            // rangeName stay as they were.
            default:
                break;
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()){
            case R.id.public_range_content:
                updateRange(0);
                break;
            case R.id.myself_range_content:
                updateRange(1);
                break;
            case R.id.part_range_content:
                updateRange(2);
                break;
            default:break;
        }
    }

    /**
     * Runs from onResume, so the list is reloaded and replaces the adapter's data each time the
     * screen comes back to the front.
     */
    private void getGroups(){
        NuskinHttp.get(this, Url.getGroupList(), new HttpCallBack(this) {
            @Override public boolean onError(String errorMessage, int type, Exception e){
                retry();
                return true;
            }

            @Override public void onSuccess(String result){
                List<Group> list = JSON.parseArray(result, Group.class);
                // Flags each fetched group whose id was selected before; the inner break stops at
                // the first match. With ids a and c and groups a, b, c, groups a and c get state
                // true and b stays unchanged.
                for (String id : mRangeResult.getGroupids())
                    for (Group group : list)
                        if (TextUtils.equals(id, group.id)) {
                            group.state = true;
                            break;
                        }
                mAdapter.setData(list);
            }
        });
    }

    /**
     * A prompt that can't be cancelled, shown after a failed load. Yes calls getGroups again,
     * which may bring this dialog back; cancel only closes it and leaves the list as it was.
     */
    public void retry(){
        BaseDialog dialog = new BaseDialog.Builder(this).setMessage(R.string.get_groups_error_retry)
            .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which){
                        getGroups();
                    }
                }).setCancelable(false).create();
        dialog.show();
    }

    @Override public void onBackPressed(){
        // The adapter's current selection replaces whatever came in with the intent before the
        // check below.
        mRangeResult.groupids = mAdapter.getSelectIds();
        mRangeResult.groups = mAdapter.getSelectedGroup();
        // Leaving with part range and no group chosen is blocked: a message shows and the activity
        // stays open. Every other case returns RESULT_OK with the JSON result.
        if (mRangeResult.range == 2 && mRangeResult.getGroupCount() == 0){
            dialog(R.string.please_select_group);
        } else {
            Intent intent = new Intent();
            intent.putExtra("activity_result", JSON.toJSONString(mRangeResult));
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }
}
