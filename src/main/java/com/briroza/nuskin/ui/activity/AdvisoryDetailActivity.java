/*
 * Shows one advisory article. The header views are first filled from the launching Intent's
 * extras. A detail request then replaces them with server values and loads the article HTML into a
 * WebView, while a separate post records the view. A favourite button toggles the article through
 * favourite and cancel requests, and detaches its own click listener until a callback answers, so
 * a second tap cannot start another request. When opened from a notification, the screen first
 * tries an automatic token login and, on leaving, opens the main or login screen; otherwise it
 * returns the favourite state to its caller.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.utils.AndroidInfo;
import com.briroza.common.utils.Utils;
import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.manager.ShareManager;
import com.briroza.nuskin.model.Advisory;
import com.briroza.nuskin.model.User;
import com.briroza.nuskin.model.UserMaker;
import com.briroza.nuskin.ui.NuskinApplication;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvisoryDetailActivity extends NuskinActivity implements View.OnClickListener {

    private WebView mContent;

    private TextView mTitle;

    private TextView mDate;

    private TextView mFavCount;

    private ImageView mFav;

    /**
     * Article id taken from the "journalId" extra; it is sent as the id parameter of the detail,
     * view, favourite and cancel calls and is passed to sharing.
     */
    public String mAdvisoryId;
    
    /**
     * Set from the "from_notif" extra; it routes back and up navigation through back2Main and
     * makes updateUIByIntent call verifyToken.
     */
    public boolean isFromNotif;
    
    /**
     * Image path handed to sharing; it comes first from the "imageUrl" extra and is later
     * overwritten by the server's imgurl.
     */
    private String mBannerPath;
    
    /**
     * Title used in the share text; both update methods keep it in step with the title view.
     */
    private String title;

	private static final String TAG = AdvisoryDetailActivity.class
			.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advisory_detail);
        ShareManager.initPlatformDevInfo(this);
        // Runs after setContentView because it writes into the view fields; the intent values show
        // at once, before getDetail's response replaces them.
        updateUIByIntent();
        getDetail();
        // Reports the page view; null is passed as the callback, so nothing in this class handles
        // the response.
        pvuv();
    }

    @Override
    protected void initViews() {
        super.initViews();
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);
        
        mTitle = (TextView) this.findViewById(R.id.title);
        mDate = (TextView) this.findViewById(R.id.date);
        mFavCount = (TextView) this.findViewById(R.id.fav_count);
        mFav = (ImageView) this.findViewById(R.id.fav);
        mFav.setOnClickListener(this);
        mContent = (WebView) this.findViewById(R.id.content);
        initWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Resumes the WebView by looking up its onResume method by name; any failure in the
            // lookup or the call is only printed, so the rest of onResume still runs.
            mContent.getClass().getMethod("onResume").invoke(mContent, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The favourite button is enabled only while the application reports a logged-in user;
        // this is rechecked on every resume, so a login made on another screen takes effect on
        // return.
        boolean isLogin = getNuskinApplication().isLogin();
        if (isLogin) {
            mFav.setEnabled(true);
        } else {
            mFav.setEnabled(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Mirrors onResume: it pauses the WebView through reflection and prints any failure
            // instead of throwing.
            mContent.getClass().getMethod("onPause").invoke(mContent, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateUIByIntent() {
    	Intent intent = getIntent();
        mAdvisoryId = intent.getStringExtra("journalId");
        isFromNotif = intent.getBooleanExtra("from_notif", false);
        
        // Assigns the field and the local in one step, so the share text has the intent's title
        // even if the detail request never succeeds.
        String title = (this.title = intent.getStringExtra("title"));
        mTitle.setText(title);
        
        String date = intent.getStringExtra("date");
        mDate.setText(date);
        
        // Defaults to not favourited when the caller omits "isPraise", as the list screen does;
        // the detail response later sets the real state.
        boolean isFav = intent.getBooleanExtra("isPraise", false);
        mFav.setSelected(isFav);
        
        // A missing count is shown as 0 in the formatted fav_count_number text.
        int count = intent.getIntExtra("fav_count", 0);
        String countStr = getString(R.string.fav_count_number, count);
        mFavCount.setText(countStr);
        
        mBannerPath = intent.getStringExtra("imageUrl");
        
        if (isFromNotif) {
        	// The login check starts here and runs asynchronously, alongside the detail request
        	// that onCreate starts next.
        	verifyToken();
        }
    }

    /**
     * Overwrites every header value the intent supplied with the parsed server copy, including the
     * banner path used by sharing.
     */
    private void updateUIByResult(Advisory ad) {
        String countStr = getString(R.string.fav_count_number, ad.praiseNum);
        this.title = ad.newTitle;
        mTitle.setText(title);
        mDate.setText(ad.getFormatDate());
        mFavCount.setText(countStr);
        mFav.setSelected(ad.isPraised());
        mBannerPath = ad.imgurl;
    }

    /**
     * Turns on JavaScript, DOM storage, a database under the app's "webview" database path, an app
     * cache in the external cache directory, and built-in zoom for the article HTML.
     */
    public void initWebView() {
        String databasePath = getDatabasePath("webview").getPath();
        String cachePath = this.getExternalCacheDir().getPath();

        WebSettings webSettings = mContent.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(databasePath);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(cachePath);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
    }
    
    private void getDetail() {
    	// The URL carries the article id and the current user id from getUserId_2 as query
    	// parameters.
    	String url = Utils.plusString(new String[]{Url.getAdvisoryDetail(), "?id=", mAdvisoryId, "&userId=", getUserId_2()});
        NuskinHttp.get(this, url, new HttpCallBack(this) {
            
            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                boolean retry = true;
                // A deleted article opens this activity's dialog and keeps retry true; every other
                // error type goes to the base HttpCallBack handling and returns its answer.
                if (type == ERROR_DELETED) {
                    AdvisoryDetailActivity.this.dialog(errorMessage, true);
                } else {
                	retry = super.onError(errorMessage, type, e);
                }
                return retry;
            }
            
        	@Override
        	public void onSuccess(String response) {
        		// The response is parsed as an Advisory; its content field is HTML and is loaded
        		// into the WebView before the header views are refreshed.
        		Advisory ad = JSON.parseObject(response, Advisory.class);
            	mContent.loadDataWithBaseURL("null", ad.content, "text/html", "utf-8", null);
        		updateUIByResult(ad);
        	}
        });
    }

    private void pvuv() {
    	String url = Utils.plusString(new String[]{Url.getAdvisoryPVUV(), "?id=", mAdvisoryId, "&userId=", getUserId_2()});
        NuskinHttp.post(this, url, "", null);
    }

    public void favAdvisory() {
    	// Unlike getDetail, the favourite and cancel URLs carry only the article id.
    	String url = Utils.plusString(new String[]{Url.favAdvisory(), "?id=", mAdvisoryId});
        NuskinHttp.post(this, url, "", new HttpCallBack(this) {
        	@Override
            public boolean onError(String errorMessage, int type, Exception e) {
                boolean retry = true;
                // Reattached first, so the button works again whatever the error type.
                mFav.setOnClickListener(AdvisoryDetailActivity.this);
                if (type == ERROR_DELETED) {
                    AdvisoryDetailActivity.this.dialog(errorMessage, true);
                } else {
                	retry = super.onError(errorMessage, type, e);
                }
                return retry;
            }
        	
            @Override
            public void onSuccess(String response) {
                // The state is flipped locally rather than read from the response; the body is
                // parsed as the new count, e.g. "13" is shown through fav_count_number as 13.
                boolean isFav = !mFav.isSelected();
                mFav.setSelected(isFav);
                
                String countStr = AdvisoryDetailActivity.this.getString(R.string.fav_count_number, Integer.valueOf(response));
                mFavCount.setText(countStr);
                
                // Re-enables the taps that onClick suspended.
                mFav.setOnClickListener(AdvisoryDetailActivity.this);
            }
        });
    }

    /**
     * Same flow as favAdvisory against the cancel endpoint: the listener is restored on success or
     * error, the selected state flips back, and the returned body becomes the count.
     */
    public void cancelFavAdvisory() {
    	String url = Utils.plusString(new String[]{Url.cancelFavAdvisory(), "?id=", mAdvisoryId});
        NuskinHttp.post(this, url, "", new HttpCallBack(this) {
        	@Override
            public boolean onError(String errorMessage, int type, Exception e) {
                boolean retry = true;
                mFav.setOnClickListener(AdvisoryDetailActivity.this);
                if (type == ERROR_DELETED) {
                    AdvisoryDetailActivity.this.dialog(errorMessage, true);
                } else {
                	retry = super.onError(errorMessage, type, e);
                }
                return retry;
            }
        	
            @Override
            public void onSuccess(String response) {
                boolean isFav = !mFav.isSelected();
                mFav.setSelected(isFav);
                
                String countStr = AdvisoryDetailActivity.this.getString(R.string.fav_count_number, Integer.valueOf(response));
                mFavCount.setText(countStr);
                
                mFav.setOnClickListener(AdvisoryDetailActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fav:
                // Detaching the listener blocks further taps until the request's callback
                // reattaches it.
                mFav.setOnClickListener(null);
                
                // The target state is the opposite of the current one: an unselected button gives
                // isFav true and calls favAdvisory, and a selected one calls cancelFavAdvisory.
                boolean isFav = !v.isSelected();
                if (isFav) {
                    favAdvisory();
                } else {
                    cancelFavAdvisory();
                }
                break;
        }
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        // The share text joins two string resources around the app name and ends with the current
        // title.
        String contentStr = Utils.plusString(new String[]{getString(R.string.str_share_unit1), getAppName(), getString(R.string.str_share_unit2), title});
        ShareManager share = ShareManager.getInstance(this);
        share.shareAdvisory(this, mAdvisoryId, contentStr, mBannerPath);
    }
    
    @Override
    public void onLeftClick(View v) {
    	super.onLeftClick(v);
    	// When opened from a notification, the top-bar back action also routes through back2Main
    	// after the base handling.
    	if (isFromNotif) {
    		back2Main();
    	}
    }
    
    @Override
    public void onBackPressed() {
    	// From a notification, back2Main opens the home or login screen; otherwise the current
    	// favourite state goes back as "isPraise" with RESULT_OK.
    	if (isFromNotif) {
    		back2Main();
    	} else {
    		Intent i = new Intent();
    		i.putExtra("isPraise", mFav.isSelected());
    		setResult(RESULT_OK, i);
    	}
    	// Still runs after back2Main has called finish.
    	super.onBackPressed();
    }

	/**
	 * Picks MainActivity for a logged-in user and LoginActivity otherwise; CLEAR_TOP closes any
	 * activities above an existing instance in the task, and this screen then finishes itself.
	 */
	private void back2Main() {
		Intent i = new Intent();
		boolean login = getNuskinApplication().isLogin();
		if (login) {
			i.setClass(this, MainActivity.class);
		} else {
			i.setClass(this, LoginActivity.class);
		}
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivity(i);
		
		finish();
	}
	
	/**
	 * Silent re-login: only when auto-login is on and a non-empty token is stored does it post the
	 * token, the device id and device type "android"; otherwise it just logs both conditions.
	 */
	public void verifyToken() {
		final boolean isAutoLogin = mSharedPreferences.getBoolean("key_auto_login", false);
		String token = mSharedPreferences.getString("token", null);
		if (isAutoLogin && !TextUtils.isEmpty(token)) {
			JSONObject json = new JSONObject();
			try {
				json.put("token", token);
				json.put("deviceId", AndroidInfo.deviceId(this));
				json.put("deviceType", "android");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			NuskinHttp.post(this, Url.getLoginUrl(), json.toString(), new HttpCallBack(this) {
				@Override
				public void onSuccess(String response) {
					// The raw response is cached under "key_user_cache" before it is parsed into a
					// UserMaker, whose maker() builds the User set on the application.
					saveString("key_user_cache", response);
					UserMaker maker = JSON.parseObject(response, UserMaker.class);
					//保存user
					NuskinApplication app = getNuskinApplication();
					User userModel = maker.maker();
					app.setUser(userModel);
				}
				
				@Override
				public boolean onError(String errorMessage, int type, Exception e) {
					// Skips the base HttpCallBack error handling and returns true, so a failed
					// re-login does nothing more here.
					return true;
				}
			});
		} else {
			Log.i(TAG, "isAutoLogin = " + isAutoLogin + "  ,token empty = " + TextUtils.isEmpty(token));
		}
	}
	
	/**
	 * Returns the id of getUser_2's user, or null when there is none.
	 */
	private String getUserId_2() {
		User user = getNuskinApplication().getUser_2();
		return user == null ? null : user.id;
	}

}
