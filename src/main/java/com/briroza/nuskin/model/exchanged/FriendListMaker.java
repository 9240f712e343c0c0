/*
 * Merges a caller's selection into the fetched friend list by user id, so loaded friends show
 * whether they are already chosen.
 */
package com.briroza.nuskin.model.exchanged;

import android.text.TextUtils;

import com.briroza.nuskin.model.Friend;

import java.util.ArrayList;
import java.util.List;

public class FriendListMaker {
    public int totalFriends;
    public List<Friend> lstUserVO;

    /**
     * Null lstUserVO gives a new empty list that is not stored; a null selection returns lstUserVO
     * unchanged; mutates both lists otherwise.
     */
    public List<Friend> makeStateFriendList(List<Friend> selectedFriends) {
        if (lstUserVO == null) {
            return new ArrayList<>();
        } else if (selectedFriends == null) {
            return lstUserVO;
        }

        int count = selectedFriends.size();
        for (int i = 0; i < count; i++) {
            Friend select = selectedFriends.get(i);

            for (Friend friend : lstUserVO) {
                if (TextUtils.equals(select.userId, friend.userId)) {
                    friend.state = true;
                    // The selected slot is replaced by the matched Friend, so both lists share it;
                    // e.g. selected [id 7] with loaded [3, 7] marks the second and the selection
                    // becomes that object.
                    selectedFriends.set(i, friend);
                    break;
                }
            }
        }

        return lstUserVO;
    }
}
