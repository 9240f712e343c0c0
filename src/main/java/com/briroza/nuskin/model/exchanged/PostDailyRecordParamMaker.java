/*
 * Plain holder of group ids, picture list, text content and a range value.
 */
package com.briroza.nuskin.model.exchanged;

import java.util.List;

public class PostDailyRecordParamMaker {
    public List<String> groupIds;
    public List<String> pics;
    public String content;

    public int range;
}
