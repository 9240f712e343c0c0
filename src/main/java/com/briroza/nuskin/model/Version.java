/*
 * Plain holder for version fields and the key strings used with them; it has no behaviour.
 */
package com.briroza.nuskin.model;

public class Version {
    public String newestVersion;
    public boolean newest;
    public boolean force;
    public String androidDownload;

    public static final class Key {
        public static final String VERSION = "currentVersion";
        public static final String DETAIL = "key_detail";
        public static final String IGNORE_VERSION = "sp_key_ignore_version";
    }
}
