/*
 * Reports the library version string, which buildInfoJson writes as libRev.
 */
package jp.co.synonor.comm.ble;

public class TNTBLE {
    public static String getVersion() {
        return "2.2.0";
    }
}
