/*
 * Integer error codes held as static constants in a class that cannot be instantiated; NONE is -1,
 * and SppWriteTask reports PACKET_LOSS.
 */
package jp.co.synonor.comm.ble;

public class TNTBLEError {
    private TNTBLEError() {
        super();
    }
    
    public static final int NONE = -1;
    public static final int UNKNOWN = 0;
    public static final int PACKET_LOSS = 1;
    public static final int CHECKSUM = 2;
    public static final int ILLEGAL_DEVICE_TYPE = 3;
    public static final int PERIPHERAL_NOT_FOUND = 4;
    public static final int BLE_CONNECTION_FAILED = 5;
    public static final int BUSY = 6;
}
