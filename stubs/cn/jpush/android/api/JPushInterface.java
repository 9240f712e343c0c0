// Stand-in for JPush's cn.jpush.android.api.JPushInterface (push SDK not served here).
// The push service can't be had: it keeps the alias and tags it is given (readable through
// getAlias()/getTags()) and answers every call with success (code 0).
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static boolean sInited;
    private static String sAlias;
    private static final Set<String> sTags = new LinkedHashSet<>();

    private JPushInterface() {
    }

    public static void init(Context context) {
        sInited = true;
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            sAlias = alias;
        }
        if (callback != null) {
            // Called at once with code 0; in the JPush SDK the answer comes later from the push
            // service and can carry an error code.
            callback.gotResult(0, alias, getTags());
        }
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            sTags.clear();
            if (tags != null) {
                sTags.addAll(tags);
            }
        }
        if (callback != null) {
            callback.gotResult(0, getAlias(), getTags());
        }
    }

    /** The alias last set (empty after a removal), or null if never set. */
    public static synchronized String getAlias() {
        return sAlias;
    }

    /** A copy of the tags last set. */
    public static synchronized Set<String> getTags() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(sTags));
    }
}
