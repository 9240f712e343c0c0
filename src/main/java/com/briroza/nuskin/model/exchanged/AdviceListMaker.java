/*
 * Holds a list of Advisory items plus a count; the getter creates and stores an empty list the
 * first time the field is null.
 */
package com.briroza.nuskin.model.exchanged;

import com.briroza.nuskin.model.Advisory;

import java.util.ArrayList;
import java.util.List;

public class AdviceListMaker {

    public List<Advisory> lstNewsVo;
    public int countNews;

    public List<Advisory> getAdvisoryList() {
        if (lstNewsVo == null) {
            lstNewsVo = new ArrayList<>();
        }
        return lstNewsVo;

    }
}
