/*
 * Holds an area's id and name. Key names the area strings and a cache key.
 */
package com.briroza.nuskin.model;

public class StoreArea {

    public String id;
    public String name;

    public static final class Key {
        public static final String ARER_ID = "areaId";
        public static final String ARER_NAME = "area_name";
        public static final String KEY_CACHE = "key_cache_store_area";
    }
}
