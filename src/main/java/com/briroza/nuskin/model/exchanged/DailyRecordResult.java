/*
 * Carries one page of DailyRecord items; getDailyRecordCount reports the list size, 0 when null,
 * separately from count.
 */
package com.briroza.nuskin.model.exchanged;

import com.briroza.nuskin.model.DailyRecord;

import java.util.List;

public class DailyRecordResult {
    public int count;
    public boolean lastPage;
    public List<DailyRecord> list;

    public int getDailyRecordCount(){
        return list == null ? 0 : list.size();
    }
}
