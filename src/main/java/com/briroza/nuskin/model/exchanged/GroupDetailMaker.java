/*
 * Holds a group's id, name and members; getFriendIds copies member user ids in list order into a
 * new list, which is empty when no members are set.
 */
package com.briroza.nuskin.model.exchanged;

import com.briroza.nuskin.model.Friend;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailMaker {
    public String groupId;
    public String name;
    public List<Friend> lstUserVO;

    public List<String> getFriendIds() {
        List<String> ids = new ArrayList<>();
        if (lstUserVO != null) {
            for (Friend friend : lstUserVO) {
                ids.add(friend.userId);
            }
        }
        return ids;
    }
}
