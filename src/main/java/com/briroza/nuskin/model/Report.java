/*
 * Selectable report entry with id, remarks, type and a checked flag, plus a cache key.
 */
package com.briroza.nuskin.model;

public class Report {

    public String remarks;

    public String id;

    public boolean isChecked;

    public int type;

    public static final class Key {

        public static final String CACHE = "key_report_cate_cache";
    }
}
