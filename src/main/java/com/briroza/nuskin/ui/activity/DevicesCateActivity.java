/*
 * Device-connection menu with two rows. Tapping the scale row opens WeightDeviceSelectActivity,
 * and tapping the wristband row opens WristbandDeviceScanActivity. This activity also serves as
 * the top bar's listener. initViews looks the rows up by id, so it only works once setContentView
 * has run.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.widget.TipEditText;

/**
 * 连接设备: 选择体脂秤(WeightDeviceSelectActivity)或手环(WristbandDeviceScanActivity).
 */
public class DevicesCateActivity extends NuskinActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_cate);
    }

    @Override
    protected void initViews() {
        super.initViews();
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);
        //体脂秤
        TipEditText scale = (TipEditText) findViewById(R.id.scale);
        scale.setOnClickListener(this);
        //手环
        TipEditText wristband = (TipEditText) findViewById(R.id.wristband);
        wristband.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This screen is not finished here, so returning from either device screen lands back on
        // this menu; clicks from other views fall through to default and are ignored.
        switch (v.getId()) {
            case R.id.scale:
                startActivity(new Intent(this, WeightDeviceSelectActivity.class));
                break;
            case R.id.wristband:
                startActivity(new Intent(this, WristbandDeviceScanActivity.class));
                break;
            default:
                break;
        }
    }
}
