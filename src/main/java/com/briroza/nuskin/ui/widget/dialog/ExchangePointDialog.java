/*
 * Lets the user pick a store and a quantity for a gift, then submits the exchange to the server.
 * The store is chosen in SelectStoreActivity: tapping the store field starts it with request code
 * 2. The host activity must then pass the result back through onActivityResult, which stores the
 * ids and shows the store name. The quantity lives only as text in mCount, starts at 1, and the
 * minus and plus buttons clamp it between 1 and the gift's maxApply. submit refuses to post until
 * a store id is set, and shows a loading overlay that closes on success or error.
 */
package com.briroza.nuskin.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briroza.common.BaseActivity;
import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.Gift;
import com.briroza.nuskin.ui.activity.SelectStoreActivity;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

public class ExchangePointDialog extends Dialog implements android.view.View.OnClickListener {
    private TextView mStore;
    private TextView mCount;
    private Gift mGift;
    private LoadingDialog mLoadingDialog;
    private String mStoreId;
    private String mStoreAreaId;
    private String mStoreAreaName;
    private BaseActivity mActivity;
    private final int DEFAULT_MAX_COUNT=10;


    /**
     * The context is cast to BaseActivity, which also starts the store picker and so receives its
     * result.
     */
    public ExchangePointDialog(Context context) {
        super(context, R.style.Dialog_Transparent);
        this.mActivity = (BaseActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exchange_point);
        mStore = (TextView) findViewById(R.id.store);
        mStore.setOnClickListener(this);
        mCount = (TextView) findViewById(R.id.count);
        mCount.setText("1");
        View reduce = findViewById(R.id.reduce);
        reduce.setOnClickListener(this);
        View plus = findViewById(R.id.plus);
        plus.setOnClickListener(this);
        View cancle = findViewById(R.id.cancel);
        cancle.setOnClickListener(this);
        View yes = findViewById(R.id.yes);
        yes.setOnClickListener(this);
    }

    public void setGift(Gift gift) {
        this.mGift = gift;
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Four fifths of the screen width, set after super.show(); a 1080-pixel wide screen gives
        // 864.
        lp.width = getScreenSize()[0] * 4 / 5;
        window.setAttributes(lp);
    }

    public int[] getScreenSize() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;

            case R.id.yes:
                submit();
                break;

            case R.id.store: {
                // The current selection and the gift id are passed along so the picker receives
                // what was chosen before.
                Intent intent = new Intent(mActivity, SelectStoreActivity.class);
                intent.putExtra("storeId", this.mStoreId);
                intent.putExtra("areaId", this.mStoreAreaId);
                intent.putExtra("area_name", this.mStoreAreaName);
                intent.putExtra("goodsId", mGift.id);
                mActivity.startActivityForResult(intent, 2);
            }
            break;

            case R.id.reduce: {
                // The text is only ever set by this class to an integer, so parsing it works. At
                // "1", the decrement gives 0, which is raised back to 1.
                int count = Integer.valueOf(mCount.getText().toString());
                if (--count < 1) {
                    count = 1;
                }
                mCount.setText(String.valueOf(count));
            }
            break;

            case R.id.plus: {
                int count = Integer.valueOf(mCount.getText().toString());
                // With maxApply 3 and text "3", the increment gives 4, so the count stays at 3 and
                // a notice about the limit is shown.
                if (++count > mGift.maxApply) {
                    count = mGift.maxApply;
                    dialog(R.string.exchanged_max_gift);
                }
                mCount.setText(String.valueOf(count));
            }
            break;
        }
    }

    /**
     * Every call is handled as a store-picker result and overwrites the stored ids with the
     * returned extras. data must be non-null because its extras are read directly.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mStoreId = data.getStringExtra("storeId");
        mStoreAreaId = data.getStringExtra("areaId");
        mStoreAreaName = data.getStringExtra("area_name");
        mStore.setText(data.getStringExtra("store_name"));
    }

    private void submit() {
        // A null or empty store id shows a prompt instead of posting.
        if (TextUtils.isEmpty(mStoreId)) {
            dialog(R.string.please_select_store);
        } else {
            mLoadingDialog = LoadingDialog.show(mActivity);
            JSONObject json = new JSONObject();
            json.put("goodsId", mGift.id);
            // The quantity is read straight from the displayed text.
            json.put("num", mCount.getText());//兑换数量
            json.put("storeId", mStoreId);
            NuskinHttp.post(mActivity, Url.exchangeGift(), json.toJSONString(), new HttpCallBack(mActivity) {

                @Override
                public boolean onError(
                        String errorMessage, int type, Exception e) {
                    LoadingDialog.dismiss(mLoadingDialog);
                    return super.onError(errorMessage, type, e);
                }

                @Override
                public void onSuccess(String response) {
                    LoadingDialog.dismiss(mLoadingDialog);
                    // The success notice is its own dialog on the activity, so it stays visible
                    // after this one is dismissed.
                    ExchangePointDialog.this.dialog(R.string.exchanged_gift_success);
                    ExchangePointDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Builds a message dialog on the activity for the given string resource, with a yes button
     * that has no click listener.
     */
    private void dialog(int message) {
        BaseDialog dialog = new BaseDialog.Builder(mActivity)
                .setMessage(message)
                .setPositiveButton(R.string.yes, null)
                .create();
        dialog.show();
    }
}
