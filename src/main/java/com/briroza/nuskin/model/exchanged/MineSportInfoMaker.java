/*
 * Pairs a MineSport step summary with a Sport list; both getters return fresh defaults when fields
 * are null, without storing them.
 */
package com.briroza.nuskin.model.exchanged;

import com.briroza.nuskin.model.MineSport;
import com.briroza.nuskin.model.Sport;

import java.util.ArrayList;
import java.util.List;

public class MineSportInfoMaker {
    public MineSport step;
    public List<Sport> list;

    public List<Sport> getList() {
        return list == null ? new ArrayList<Sport>() : list;
    }

    public MineSport getStep(){
        return step == null ? new MineSport() : step;
    }
}
