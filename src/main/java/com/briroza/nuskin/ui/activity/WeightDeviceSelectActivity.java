/*
 * Lets the user choose which scale to sync with: the region from AreaManager decides whether the
 * TW or the Synonor scale entry is shown. Tapping an entry opens the matching sync activity, and
 * the top bar's right button opens manual health data input.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.manager.AreaManager;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;

public class WeightDeviceSelectActivity extends NuskinActivity implements View.OnClickListener{

    private RelativeLayout rl642;
    private RelativeLayout rlTW;
    private RelativeLayout rlSynonor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_device_select);
        // Area 3 shows the TW scale, other areas show the Synonor scale
        if(AreaManager.getInstance(this).getAreaId()==3){
            rlTW.setVisibility(View.VISIBLE);
            rlSynonor.setVisibility(View.GONE);
        }else{
            rlTW.setVisibility(View.GONE);
            rlSynonor.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        TopBar topBar = (TopBar)findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);
        rlSynonor = (RelativeLayout)findViewById(R.id.rl_synonor);
        rl642 = (RelativeLayout)findViewById(R.id.rl_642);
        rlTW = (RelativeLayout)findViewById(R.id.rl_tw);
        rlSynonor.setOnClickListener(this);
        rl642.setOnClickListener(this);
        rlTW.setOnClickListener(this);
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        Intent intent = new Intent(this,InputHealthDataActivity.class);
        startActivity(intent);
    }

    @Override
        public void onClick(View v) {
            // Each case opens its sync screen without finishing this one, so back returns here.
            switch (v.getId()){
                case R.id.rl_synonor:
                    Intent intent = new Intent(this,BodyIndicatorsSyncActivity.class);
                    startActivity(intent);
                    break;

                case R.id.rl_tw:
                    Intent intent1 = new Intent(this,TwBodyIndicatorsSyncActivity.class);
                    startActivity(intent1);
                    break;

                default:
                break;
            }

        }
}
