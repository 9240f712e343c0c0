// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (sharing SDK not served here).
// The sharing service can't be had: share() hands the outcome straight to the listener,
// onComplete with what was shared.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    /** The action reported to the listener for share(). */
    public static final int ACTION_SHARE = 9;

    private final String mName;
    private PlatformActionListener mListener;

    protected Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * Shares the params: the outcome goes to the listener, onComplete with the shared values,
     * onError when there is nothing to share.
     */
    public void share(ShareParams params) {
        PlatformActionListener listener = mListener;
        if (params == null) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, new IllegalArgumentException("share params is null"));
            }
            return;
        }
        if (listener != null) {
            // Runs at once on the calling thread; in ShareSDK the listener is told later, after
            // the platform answers.
            listener.onComplete(this, ACTION_SHARE, params.toMap());
        }
    }

    /**
     * What to share, kept as named values.
     */
    public static class ShareParams {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public ShareParams() {
        }

        public void setShareType(int shareType) {
            mParams.put("shareType", shareType);
        }

        public void setTitle(String title) {
            mParams.put("title", title);
        }

        public String getTitle() {
            return (String) mParams.get("title");
        }

        public void setTitleUrl(String titleUrl) {
            mParams.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            mParams.put("text", text);
        }

        public String getText() {
            return (String) mParams.get("text");
        }

        public void setUrl(String url) {
            mParams.put("url", url);
        }

        public String getUrl() {
            return (String) mParams.get("url");
        }

        public void setImageUrl(String imageUrl) {
            mParams.put("imageUrl", imageUrl);
        }

        public HashMap<String, Object> toMap() {
            return new HashMap<>(mParams);
        }
    }
}
