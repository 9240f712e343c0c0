package com.briroza.nuskin.ui.fragment.base;

import android.app.Activity;

import com.briroza.common.BaseFragment;
import com.briroza.common.utils.http.okhttp.OkHttpUtils;
import com.briroza.nuskin.R;
import com.briroza.nuskin.ui.NuskinApplication;

/**
 * Base fragment for the app screens, the fragment side of NuskinActivity: gives the application
 * and app name, and drops the requests tagged with this fragment when it is destroyed.
 */
public class NuskinFragment extends BaseFragment {

    /**
     * 获取Application; null while the fragment is not attached to an activity.
     */
    protected NuskinApplication getNuskinApplication() {
        // getActivity() is null before attach and after detach, so callers must handle a null
        // result.
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        // The cast assumes the app's Application class is NuskinApplication.
        return (NuskinApplication) activity.getApplication();
    }

    /**
     * 获取app名称
     *
     * @return app名称
     */
    protected String getAppName() {
        // This is always the release app name string.
        return getString(R.string.app_name_release);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests tagged with this fragment are dropped so their callbacks never reach a
        // destroyed screen.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
