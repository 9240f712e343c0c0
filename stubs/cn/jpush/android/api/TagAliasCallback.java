// Stand-in for JPush's cn.jpush.android.api.TagAliasCallback (push SDK not served here).
package cn.jpush.android.api;

import java.util.Set;

/**
 * Answer to {@link JPushInterface#setAlias} and {@link JPushInterface#setTags}: code 0 is success.
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
