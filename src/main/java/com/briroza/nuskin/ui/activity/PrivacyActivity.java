/*
 * Shows one friend's name, avatar and sex from the launching intent, loads the privacy settings
 * the user has toward that friend, and lets them be saved or the friend deleted. The friend's id
 * is read from the friendUserId extra into mUserId. It goes into the query of the load request and
 * into the JSON bodies of the save and delete requests. PrivacyWidget holds the list: it is filled
 * from the load response and read back when saving. Load errors are handled here with a login
 * prompt, a go-back dialog or a retry dialog, depending on the error type.
 */
package com.briroza.nuskin.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briroza.common.utils.Utils;
import com.briroza.common.utils.glide.GlideUtils;
import com.briroza.common.widget.StatusView;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.Privacy;
import com.briroza.nuskin.model.exchanged.FriendParamMaker;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.widget.PrivacyWidget;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.List;

public class PrivacyActivity extends NuskinActivity implements View.OnClickListener {
    private ImageView mHeader;
    private TextView mName;
    private PrivacyWidget mPrivacyList;
    private View mDeleteView;
    private LoadingDialog mLoadingDialog;
    private StatusView mStatusView;
    private String mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        // mUserId must be read before getPrivacies, which puts it in the request URL.
        mUserId = getIntent().getStringExtra("friendUserId");
        // The header views are set in initViews, so that method must have run by now.
        updateUIByIntent();
        getPrivacies();
    }

    @Override
    protected void initViews() {
        super.initViews();
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);

        mName = (TextView) findViewById(R.id.name);
        mHeader = (ImageView) findViewById(R.id.header);
        mPrivacyList = (PrivacyWidget) findViewById(R.id.privacy_list);
        mStatusView = (StatusView) findViewById(R.id.status_view);

        Button save = (Button) findViewById(R.id.save);
        save.setOnClickListener(this);

        mDeleteView = findViewById(R.id.delete);
        mDeleteView.setOnClickListener(this);
    }

    private void updateUIByIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String header = intent.getStringExtra("headPic");
            GlideUtils.loadHeader(this, header, mHeader);
            String name = intent.getStringExtra("userName");
            mName.setText(name);
            // A missing sex extra defaults to 1, which selects the boy icon; every other value
            // selects the girl icon.
            int sex = intent.getIntExtra("sex", 1);
            Drawable drawable;
            if (sex == 1) {
                drawable = getResources().getDrawable(R.drawable.icon_boy);
            } else {
                drawable = getResources().getDrawable(R.drawable.icon_girl);
            }
            // The sex icon is drawn to the right of the name.
            mName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
    }

    private void getPrivacies() {
        mStatusView.showLoading();
        // The friend id travels in the query string, with the URL ending in ?friendUserId=
        // followed by the id, and the body is empty.
        String url = Utils.plusString(Url.getPrivacyToFriend(), "?friendUserId=", mUserId);
        NuskinHttp.post(this, url, "", new HttpCallBack(this) {

            @Override
            public void onSuccess(String response) {
                mStatusView.dismiss();
                // An empty response leaves the widget untouched rather than clearing it.
                if (!TextUtils.isEmpty(response)) {
                    List<Privacy> privacyList = JSON.parseArray(response, Privacy.class);
                    mPrivacyList.setPrivacies(privacyList);
                }
            }

            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                mStatusView.dismiss();
                // Every error type is handled here and the method returns true without calling the
                // base callback: token errors prompt a login, deleted errors show the message and
                // go back, and anything else offers a retry.
                if (type == ERROR_TOKEN) {
                    dialogTogoLogin();
                } else if (type == ERROR_DELETED) {
                    dialogGoBack(errorMessage);
                } else {
                    // The retry dialog is not cancelable and has only a yes button, so the only
                    // way out is another getPrivacies call.
                    BaseDialog dialog = new BaseDialog.Builder(PrivacyActivity.this).setMessage(R.string.get_privacy_fail_retry)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getPrivacies();
                                }
                            }).setCancelable(false).create();
                    dialog.show();
                }
                return true;
            }
        });
    }

    private void savePrivacies() {
        String param = getSaveParam();
        mLoadingDialog = LoadingDialog.show(this);
        NuskinHttp.post(this, Url.savePrivacyToFriend(), param, new HttpCallBack(this) {

            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss(mLoadingDialog);
                dialog(R.string.update_statue_success, true);
            }

            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                LoadingDialog.dismiss(mLoadingDialog);
                // The generic failure message shows only when the base callback did not handle the
                // error.
                if (!super.onError(errorMessage, type, e)) {
                    dialog(R.string.update_statue_fail);
                }
                return true;
            }
        });
    }

    private String getSaveParam() {
        FriendParamMaker maker = new FriendParamMaker();
        // The save body pairs the widget's current list with the friend id.
        maker.lstPrivacyVO = mPrivacyList.getPrivacies();
        maker.friendUserId = mUserId;
        return JSON.toJSONString(maker);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                savePrivacies();
                break;
            case R.id.delete:
                ensureDeleteFriend();
                break;
        }
    }

    /**
     * Deletion needs confirmation; cancel just closes the dialog.
     */
    private void ensureDeleteFriend() {
        BaseDialog dialog = new BaseDialog.Builder(this).setMessage(R.string.ensure_delete_friend)
                .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete();
                    }
                }).create();
        dialog.show();
    }

    private void delete() {
        JSONObject json = new JSONObject();
        json.put("friendUserId", mUserId);
        mLoadingDialog = LoadingDialog.show(this);
        // Disabling the delete view stops a second delete while the request runs; both callbacks
        // enable it again.
        mDeleteView.setEnabled(false);
        NuskinHttp.post(this, Url.deleteFriend(), json.toString(), new HttpCallBack(this) {
            @Override
            public void onSuccess(String response) {
                mDeleteView.setEnabled(true);
                // A successful delete closes this screen.
                finish();
            }

            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                mDeleteView.setEnabled(true);
                mLoadingDialog.dismiss();
                return super.onError(errorMessage, type, e);
            }
        });
    }
}
