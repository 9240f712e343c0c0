/*
 * Holds one store's contact details, its area id and a selection flag. Key names the store id and
 * name strings.
 */
package com.briroza.nuskin.model;

public class Store {

    public String id;
    public String name;
    public String tel;
    public String detail;
    public String address;
    public String areaId;
    public boolean isSelected;

    public static final class Key {
        public static final String ID = "storeId";
        public static final String NAME = "store_name";
    }
}
