/*
 * Holds gifts with a count; getList returns a new empty list, not stored, when the field is null.
 */
package com.briroza.nuskin.model.exchanged;

import com.briroza.nuskin.model.Gift;

import java.util.ArrayList;
import java.util.List;

public class GiftMaker {
    public int count;
    public List<Gift> list;

    public List<Gift> getList() {
        return list == null ? new ArrayList<Gift>() : list;
    }
}
