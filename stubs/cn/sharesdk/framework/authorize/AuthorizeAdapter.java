// Stand-in for ShareSDK's cn.sharesdk.framework.authorize.AuthorizeAdapter (sharing SDK not served here).
package cn.sharesdk.framework.authorize;

/**
 * Hook into the platform authorize page; subclasses adjust it in onCreate.
 */
public class AuthorizeAdapter {
    private boolean mLogoHidden;

    public void onCreate() {
    }

    public void hideShareSDKLogo() {
        mLogoHidden = true;
    }

}
