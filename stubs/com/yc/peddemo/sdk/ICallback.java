// Stand-in for the wristband vendor SDK's missing com.yc.peddemo.sdk.ICallback (not in the tree,
// can't be had), written from GattCallbackHandler and WristbandManager.
package com.yc.peddemo.sdk;

/**
 * Hears the connection results of BluetoothLeService.
 */
public interface ICallback {

    /**
     * @param status one of {@link ICallbackStatus}
     */
    void OnResult(boolean result, int status);
}
