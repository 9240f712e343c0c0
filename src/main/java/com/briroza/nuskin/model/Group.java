/*
 * Friend group record whose equality depends only on id.
 */
package com.briroza.nuskin.model;

import android.text.TextUtils;
import android.util.Log;

/**
 * <p>朋友小组</p>
 */
public class Group {
    
    private static final String TAG = "Group";

    public String id;
    public String title;
    public String createBy;
    public String userNum;
    public String groupFlag;
    public boolean state;

    /**
     * Two groups are equal when their ids match, and two null ids count as equal; any non-Group,
     * null included, gives false after an info log line.
     */
    @Override
    public boolean equals(Object o) {

        boolean same = false;

        if(!(o instanceof Group)) {
            Log.i(TAG, "equals: is not same");
        } else {
            Group g = (Group) o;
            same = TextUtils.equals(id, g.id);
        }

        return same;
    }

    public static final class Key {
        public static final String ID = "groupId";
    }
}
