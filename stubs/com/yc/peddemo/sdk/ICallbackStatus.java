// Stand-in for the wristband vendor SDK's missing com.yc.peddemo.sdk.ICallbackStatus (not in the
// tree, can't be had), written from GattCallbackHandler and WristbandManager.
package com.yc.peddemo.sdk;

/**
 * Status codes passed to {@link ICallback#OnResult(boolean, int)}.
 */
public interface ICallbackStatus {

    /** The band is connected and its services are ready. */
    int CONNECTED_STATUS = 1;

    /** The band is disconnected. */
    int DISCONNECT_STATUS = 2;
}
