/*
 * Lets the user pick one or more report reasons for a daily record and submits them to the server.
 * onCreate fills a grid adapter with reasons built from a string array. The confirm button reads
 * the chosen ids back from the adapter, closes this dialog and posts the ids as JSON together with
 * the record id, with a loading dialog shown during the request. The prompt for an empty selection
 * and the success notice appear as separate dialogs on the host activity.
 */
package com.briroza.nuskin.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.StringRes;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.BaseActivity;
import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.Report;
import com.briroza.nuskin.ui.adapter.ReportAdapter;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.ArrayList;
import java.util.List;

/**
 * 举报弹窗
 */

public class ReportDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "ReportDialog";
    private BaseActivity mActivity;
    private ReportAdapter mAdapter;
    private String mDailyRecordId;
    private LoadingDialog mLoadingDialog;
    private SharedPreferences mSharedPreferences;

    public ReportDialog(Context context, String dailyRecordId) {
        super(context, R.style.Dialog_Transparent);
        // The context must be a BaseActivity or this cast throws. The activity is later used for
        // the HTTP call, the loading dialog and the message dialogs.
        mActivity = (BaseActivity) context;
        mDailyRecordId = dailyRecordId;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report);
        mAdapter = new ReportAdapter(getContext());
        GridView list = (GridView) findViewById(R.id.list);
        list.setAdapter(mAdapter);

        View cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        View yes = findViewById(R.id.yes);
        yes.setOnClickListener(this);

        getReportCate();
    }

    @Override
    public void show() {
        super.show();
        final Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width becomes four fifths of the screen width in pixels, for example 720 * 4 / 5 = 576.
        int width = getScreenSize()[0] * 4 / 5;
        lp.width = width;
        window.setAttributes(lp);
    }

    public int[] getScreenSize() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel://取消
                dismiss();
                break;
            case R.id.yes://确定
                report();
                break;
        }
    }

    /**
     * Ids are one-based positions in the string array, so a three-entry array yields ids "1", "2"
     * and "3".
     */
    private void getReportCate() {
        List<Report> datas = new ArrayList<>();
        String[] reports = getContext().getResources().getStringArray(R.array.report);
        for (int i = 0; i < reports.length; i++) {
            Report report = new Report();
            report.remarks = reports[i];
            report.id = "" + (i + 1);
            datas.add(report);
        }
        mAdapter.setData(datas);
    }

    private void report() {
        List<String> ids = mAdapter.getIds();
        // With nothing selected, the prompt appears and this dialog stays open so the user can
        // choose.
        if (ids == null || ids.size() == 0) {
            dialog(R.string.please_select_report_cate);
            return;
        }
        // This dialog closes before the request is sent, so later prompts go through the activity
        // rather than through this dialog.
        dismiss();

        ParamMaker paramMaker = new ParamMaker();
        paramMaker.journalId = mDailyRecordId;
        paramMaker.reportTypeIds = ids;
        mLoadingDialog = LoadingDialog.show(mActivity);
        NuskinHttp.post(mActivity, Url.report(), JSON.toJSONString(paramMaker), new HttpCallBack(mActivity) {
            @Override
            public boolean onError(String errorMessage, int errorCode, Exception e) {
                LoadingDialog.dismiss(mLoadingDialog);
                // Hides the loading dialog, then leaves error display and the return value to the
                // default handling in HttpCallBack.
                return super.onError(errorMessage, errorCode, e);
            }

            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss(mLoadingDialog);
                dialog(R.string.report_success);
            }
        });
    }

    private void dialog(@StringRes int content) {
        // Built on mActivity because this dialog may already be dismissed; the positive button has
        // no listener and only closes the message.
        BaseDialog dialog = new BaseDialog.Builder(mActivity)
                .setMessage(content)
                .setPositiveButton(R.string.yes, null)
                .create();
        dialog.show();
    }

    /**
     * Request body for the report call, serialized with fastjson's JSON.toJSONString.
     */
    private class ParamMaker {
        public String journalId;//	当天的饮食记录表id
        public List<String> reportTypeIds;//	数组reportTypeId
    }
}
