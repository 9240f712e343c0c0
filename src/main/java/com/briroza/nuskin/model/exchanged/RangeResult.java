/*
 * Holds a range value and name with group id and Group lists; the list getters create and store
 * empty lists on demand, so they never return null.
 */
package com.briroza.nuskin.model.exchanged;

import com.briroza.nuskin.model.Group;

import java.util.ArrayList;

public class RangeResult {
    public int range;
    public ArrayList<String> groupids;
    public ArrayList<Group> groups;
    public String rangeName;

    public int getRange() {
        return range;
    }

    public ArrayList<String> getGroupids() {
        if (groupids == null) {
            groupids = new ArrayList<>();
        }
        return groupids;
    }

    public ArrayList<Group> getGroups() {
        if (groups == null) {
            groups = new ArrayList<>();
        }
        return groups;
    }

    /**
     * Counts groupids, not groups.
     */
    public int getGroupCount(){
        return getGroupids().size();
    }
}
