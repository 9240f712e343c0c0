/*
 * Hides the ShareSDK logo on the authorization page as soon as it is created.
 */
package com.renrera.share.adapter;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class ShareSdkAdapter extends AuthorizeAdapter {
    @Override
    public void onCreate() {
        hideShareSDKLogo();
    }
}
