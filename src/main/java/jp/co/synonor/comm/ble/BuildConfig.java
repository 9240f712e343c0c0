package jp.co.synonor.comm.ble;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
