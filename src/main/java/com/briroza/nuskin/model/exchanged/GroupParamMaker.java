/*
 * Plain holder of a group id, a name and a list of user ids.
 */
package com.briroza.nuskin.model.exchanged;

import java.util.List;

public class GroupParamMaker {
    public String groupId;
    public String name;
    public List<String> lstUserIds;
}
