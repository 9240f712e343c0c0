/*
 * Request body for a friend operation: state, friend user id, comma-joined group ids and privacy
 * entries.
 */
package com.briroza.nuskin.model.exchanged;

import com.briroza.nuskin.model.Privacy;

import java.util.List;

public class FriendParamMaker {
    public int state;
    public String friendUserId;
    public String groupIds;
    public List<Privacy> lstPrivacyVO;
}
