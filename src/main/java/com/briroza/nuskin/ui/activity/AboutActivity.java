/*
 * About screen that shows the app version and, on the TopBar secret callback, a diagnostic dialog.
 * initViews binds the version label and wires both TopBar listeners; onCreate then fills the
 * label.
 */
package com.briroza.nuskin.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briroza.common.utils.AndroidInfo;
import com.briroza.common.utils.PackagesUtils;
import com.briroza.common.utils.Utils;
import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;

public class AboutActivity extends NuskinActivity {

    private TextView mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        String version = getString(R.string.link_version, PackagesUtils.getVersionName(this));
        // mVersion is only assigned in initViews; if that has not run by this point, setText
        // throws NullPointerException.
        mVersion.setText(version);
    }

    @Override
    protected void initViews() {
        super.initViews();
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnSecretListener(mSecretListener);
        topBar.setOnTopBarListener(this);

        mVersion = (TextView) findViewById(R.id.version);
    }

    private TopBar.OnSecretListener mSecretListener = new TopBar.OnSecretListener() {
        @Override
        public void onSecretClick(View v, int count) {
            // Only a count of exactly 5 opens the dialog; any other count does nothing.
            if (count == 5) {
                // The literal 3 always picks the 正式版本 label; the throwing default keeps level
                // definitely assigned for the compiler.
                String level;
                // build type: 0 dev, 1 QA, 2 UAT, 3 release
                switch (3) {
                    case 0:
                        level = "开发版本";
                        break;
                    case 1:
                        level = "QA版本";
                        break;
                    case 2:
                        level = "UAT版本";
                        break;
                    case 3:
                        level = "正式版本";
                        break;
                    default:
                        throw new IllegalArgumentException("version type error !");
                }

                int[] screen = Utils.getScreenSize(AboutActivity.this);
                int sw = getResources().getConfiguration().smallestScreenWidthDp;
                // Built with Utils.plusString from OS version, device model, screen size printed
                // as element 1 then element 0, smallest width in dp, app name, version name and
                // code, build label, package name and Url.getBaseUrl.
                dialog(Utils.plusString("========Android信息======= \n",
                        "版本: ", AndroidInfo.version(), "\n",
                        "手机型号: ", AndroidInfo.modom(), "\n",
                        "分辨率: ", screen[1], "*", screen[0], "\n",
                        "最小宽度: ", sw, "\n",
                        "====", getAppName(), "信息=== \n",
                        "版本：", PackagesUtils.getVersionName(AboutActivity.this), "\n",
                        "版本编号：", PackagesUtils.getVersion(AboutActivity.this), "\n",
                        "版本类型：", level, "\n",
                        "包名：", getPackageName(), "\n",
                        "请求地址：", "\n",
                        "  ", Url.getBaseUrl()));
            }
        }
    };
}
