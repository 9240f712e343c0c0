/*
 * Settings menu: each row opens its own screen, and the logout button asks for confirmation before
 * signing the user out. Signing out sends a logout request, removes the stored token, and starts
 * the login screen in a fresh task so no earlier screen can be returned to.
 */
package com.briroza.nuskin.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.widget.TipEditText;
import com.briroza.nuskin.util.http.NuskinHttp;

public class SettingsActivity extends NuskinActivity implements View.OnClickListener {

    @Override protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);
        //有关之我们
        TipEditText about = (TipEditText) findViewById(R.id.about);
        about.setOnClickListener(this);
        //设置语言
        TipEditText language = (TipEditText) findViewById(R.id.language);
        language.setOnClickListener(this);
        //重置密码
        TipEditText resetPassword = (TipEditText) findViewById(R.id.reset_password);
        resetPassword.setOnClickListener(this);
        TipEditText help = (TipEditText) findViewById(R.id.help);
        help.setOnClickListener(this);
        //更换绑定手机
        TipEditText changePhone = (TipEditText) findViewById(R.id.change_phone);
        changePhone.setOnClickListener(this);
        //推送设置
        View notifitionSettings = findViewById(R.id.notify);
        notifitionSettings.setOnClickListener(this);
        //退出登录
        Button logout = (Button) findViewById(R.id.logout);
        logout.setOnClickListener(this);
    }

    @Override public void onClick(View v){
        switch (v.getId()){
            case R.id.about:
                Intent about = new Intent(this,AboutActivity.class);
                startActivity(about);
                break;
            case R.id.language:
                Intent languageSettings = new Intent(this,LanguageSettings.class);
                startActivity(languageSettings);
                break;
            case R.id.reset_password:
                Intent resetPassword = new Intent(this, ForgetOrModifyPasswordActivity.class);
                // The password screen is opened with activity_type 11 from this row; nothing else
                // in this class uses that value.
                resetPassword.putExtra("activity_type", 11);
                startActivity(resetPassword);
                break;
            case R.id.change_phone:
                Intent changePhone = new Intent(this,ModifyPhoneActivity.class);
                startActivity(changePhone);
                break;
            case R.id.help:
                Intent help = new Intent(this,HelpCatesActivity.class);
                startActivity(help);
                break;
            case R.id.notify:
                Intent notifySettings = new Intent(this,NotificationSettings.class);
                startActivity(notifySettings);
                break;
            case R.id.logout:
                //退出登陆
                BaseDialog.Builder dialog = new BaseDialog.Builder(this)
                        .setMessage(R.string.ensure_logout)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The request is sent without waiting for a reply; commit then
                                // removes the token synchronously, so it is gone before the login
                                // screen starts.
                                doLogout();
                                mSharedPreferences.edit().remove("token").commit();
                                Intent intent = new Intent(SettingsActivity.this,LoginActivity.class);
                                // NEW_TASK with CLEAR_TASK drops every activity in the current
                                // task, so pressing back on the login screen can't reach this
                                // screen or anything beneath it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });

                // Nothing happens until the user confirms; cancel has no listener and only
                // dismisses the dialog.
                dialog.create().show();
                break;
            default:break;
        }

    }
    /**
     * No callback is passed, so the success or failure of the logout request is never checked.
     */
    private void doLogout(){
        NuskinHttp.get(Url.getLogoutUrl(), null);
    }
}
