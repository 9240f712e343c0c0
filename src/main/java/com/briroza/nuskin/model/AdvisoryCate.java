/*
 * Describes one top-level news category by two names and a value, and collects the cache keys and
 * field keys used for category lists.
 */
package com.briroza.nuskin.model;

/**
 * 获取资讯的时候，要有一级分类
 */
public class AdvisoryCate {
    public String itemName;
    public String itemNameB;
    public String itemValue;

    public static final class Key {
        public static final String KEY_CACHE = "key_cacheadvisory_cate_info";
        public static final String KEY_CACHE_SPORT = "key_cache_sport_advisory_cate_info";
        public static final String KEY_CACHE_EATING = "key_cache_eating_advisory_cate_info";
        public static final String ID = "id";
        public static final String CATE_IMAGE = "cate_image";
    }
}
