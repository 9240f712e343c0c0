/*
 * Holds DailyRecordMessage entries and a message count; getList creates and keeps an empty list
 * when the field is null, so later additions to it stay.
 */
package com.briroza.nuskin.model.exchanged;

import com.briroza.nuskin.model.DailyRecordMessage;

import java.util.ArrayList;
import java.util.List;

public class DailyRecordMessageMaker {
    public int countMsg;
    public List<DailyRecordMessage> lstJournalJn;

    public List<DailyRecordMessage> getList() {
        if (lstJournalJn == null) {
            lstJournalJn = new ArrayList<>();
        }
        return lstJournalJn;
    }
}
