/*
 * Lets the user pick one of four display languages with radio buttons, saves the choice through
 * LanguageManager as a numeric type, and relaunches MainActivity in a fresh task. The saved type
 * is checked before the change listener is attached, so restoring it does not set off a relaunch.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.manager.AreaManager;
import com.briroza.nuskin.manager.LanguageManager;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;

public class LanguageSettings extends NuskinActivity implements RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "LanguageSettings";
	private LanguageManager mLanguageManager;
	private RadioGroup mLanguageContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language_settings);
		mLanguageManager = LanguageManager.getInstance();
		selectSavedLanguage();
		mLanguageContent.setOnCheckedChangeListener(this);
	}

	@Override
	protected void initViews() {
		super.initViews();
		TopBar topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setOnTopBarListener(this);
		topBar.setRightVisibility(View.INVISIBLE);
		mLanguageContent = (RadioGroup) findViewById(R.id.language_content);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The ids map to types 1 simplified Chinese, 2 traditional HK, 3 traditional TW and 4
		// English, the same mapping selectSavedLanguage reads back. An unlisted id skips the
		// update but still relaunches.
		switch(checkedId){
		case R.id.simplified_chinese:
			mLanguageManager.update(1);
			break;
		case R.id.english:
			mLanguageManager.update(4);
			break;
		case R.id.traditional_chinese_hk:
			mLanguageManager.update(2);
			break;
		case R.id.traditional_chinese_tw:
			mLanguageManager.update(3);
			break;
		}
		AreaManager.getInstance(this).initAreas(true);
		Intent intent = new Intent(this, MainActivity.class);
		// These flags clear the current task, so this screen and anything below it are dropped and
		// MainActivity starts as the new root.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
	
	private void selectSavedLanguage(){
		int type = mLanguageManager.getLanguageType();
		switch(type){
		case 1:
			mLanguageContent.check(R.id.simplified_chinese);
			break;
		case 2:
			mLanguageContent.check(R.id.traditional_chinese_hk);
			break;
		case 3:
			mLanguageContent.check(R.id.traditional_chinese_tw);
			break;
		case 4:
			mLanguageContent.check(R.id.english);
			break;
		// Any unknown or unset type falls back to simplified Chinese.
		default:
			mLanguageContent.check(R.id.simplified_chinese);
			break;
		}
	}
}
