/*
 * Plain holder of a long day value and a Sport list.
 */
package com.briroza.nuskin.model.exchanged;

import com.briroza.nuskin.model.Sport;

import java.util.List;

public class SportMaker {
    public long day;
    public List<Sport> list;
}
