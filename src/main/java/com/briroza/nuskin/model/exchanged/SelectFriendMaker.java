package com.briroza.nuskin.model.exchanged;

import android.text.TextUtils;

import com.briroza.nuskin.model.Friend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The friends picked for a group and their user ids, passed between screens as JSON.
 */
public class SelectFriendMaker {
    public List<String> ids = new ArrayList<>();
    public List<Friend> friends = new ArrayList<>();

    /**
     * Rebuilds ids from friends (a null friends list becomes empty) and returns this maker.
     */
    public SelectFriendMaker makeByFriends() {
        if (friends == null) {
            friends = new ArrayList<>();
        }
        // ids is replaced, not merged, so ids added through addId before this call are dropped.
        ids = new ArrayList<>();
        for (Friend friend : friends) {
            // Going through addId means friends sharing a user id give one entry. A null friend in
            // the list throws NullPointerException here.
            addId(friend.userId);
        }
        return this;
    }

    public void addId(String id) {
        if (!ids.contains(id)) {
            ids.add(id);
        }
    }

    public void removeId(String id) {
        ids.remove(id);
    }

    public void addFriend(Friend friend) {
        for (Friend f : friends) {
            // The same instance or the same user id counts as already present. Two nulls match by
            // identity, so only one null is kept.
            if (f == friend || (f != null && friend != null && TextUtils.equals(f.userId, friend.userId))) {
                return;
            }
        }
        friends.add(friend);
    }

    /**
     * Removes the friend and any entry with the same user id.
     */
    public void removeFriend(Friend friend) {
        Iterator<Friend> it = friends.iterator();
        while (it.hasNext()) {
            Friend f = it.next();
            if (f == friend || (f != null && friend != null && TextUtils.equals(f.userId, friend.userId))) {
                it.remove();
            }
        }
    }
}
