/*
 * Named category holding a list of Help entries, plus two key strings.
 */
package com.briroza.nuskin.model;

import java.util.List;

public class HelpCate {

    public String name;
    public List<Help> helps;

    public static final class Key {
        public static final String TITLE = "helps_title";
        public static final String LIST = "helps_list";
    }
}
