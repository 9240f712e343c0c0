/*
 * Unpacks a response: maker() copies the friend counts into userinfo and returns it, or null when
 * absent.
 */
package com.briroza.nuskin.model;

public class UserMaker {
    public User userinfo;
    public Blob global;
    public int friends;
    public int unReadFriendsApply;

    public User maker() {
        if (this.userinfo == null) {
            return null;
        }
        userinfo.setFriendsCount(friends);
        userinfo.unReadFriendsApply=unReadFriendsApply;
        return this.userinfo;
    }

    public Blob getBlob() {
        // Forces the id to 0 before returning, and throws if global is null.
        global.setId(0L);
        return global;
    }
}
