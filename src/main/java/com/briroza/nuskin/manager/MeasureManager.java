package com.briroza.nuskin.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.briroza.nuskin.ui.activity.BodyIndicatorsSyncActivity;
import com.briroza.nuskin.ui.activity.WeightDevicePersonInfoActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.co.synonor.comm.ble.TNTBLEError;
import jp.co.synonor.comm.ble.TNTBLEManager;
import jp.co.synonor.comm.ble.TNTBLEPeripheral;
import jp.co.synonor.comm.ble.TNTDeviceInformation;
import jp.co.synonor.comm.ble.TNTMeasurementInformation;
import jp.co.synonor.comm.ble.TNTUserInformation;

/**
 * 体脂秤测量管理: one BLE manager for the scale for the whole process. It keeps the connected
 * peripheral and the scale's user settings (one per user slot, key "0" to "3") between
 * measurements, and turns the scale's callbacks into messages for the screen's handler (the
 * "what" codes of BodyIndicatorsSyncActivity).
 */
public class MeasureManager implements TNTBLEManager.TNTBLEManagerListener,
        TNTBLEPeripheral.TNTBLEPeripheralListener {
    private static final String TAG = "MeasureManager";
    /** Message what: the nearest scale is connected; data "address". */
    private static final int NEAREST_MEASURE = 1;

    private static MeasureManager sInstance;

    private final TNTBLEManager mManager;
    /**
     * Both the manager's and the peripheral's callbacks are posted to this main-thread handler.
     */
    private final Handler mCallbackHandler = new Handler(Looper.getMainLooper());
    private TNTBLEPeripheral mPeripheral;
    private Handler mHandler;
    private final Map<String, TNTUserInformation> mUserList = new HashMap<>();

    private MeasureManager(Context context) {
        mManager = new TNTBLEManager(context);
        // Callbacks run on the main thread, where the screens' handlers live.
        mManager.setTNTBLEManagerListener(this, mCallbackHandler);
        // One blank setting per slot from the start, so every key "0" to length-1 is present
        // before the scale answers.
        for (int i = 0; i < WeightDevicePersonInfoActivity.USER_NUMBERS.length; i++) {
            mUserList.put(Integer.toString(i), new TNTUserInformation());
        }
    }

    /**
     * The manager, now sending its messages to this handler. A connection attempt still running
     * is cancelled, so the BLE manager is ready for a new one.
     */
    public static MeasureManager getInstance(Context context, Handler handler) {
        if (sInstance == null) {
            synchronized (MeasureManager.class) {
                if (sInstance == null) {
                    // The application context is used, so the process-wide instance holds no
                    // activity.
                    sInstance = new MeasureManager(context.getApplicationContext());
                }
            }
        }
        // Only the latest handler gets messages; a screen that called earlier stops receiving
        // them.
        sInstance.setHandler(handler);
        if (sInstance.mManager.getState() == TNTBLEManager.TNTBLEManagerState.CONNECTING) {
            sInstance.mManager.cancelConnection();
        }
        return sInstance;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public TNTBLEManager getManager() {
        return mManager;
    }

    /** The connected scale, or null. */
    public TNTBLEPeripheral getPeripheral() {
        return mPeripheral;
    }

    /** The scale's user settings by slot index ("0" to "3"). */
    public Map<String, TNTUserInformation> getUserList() {
        return mUserList;
    }

    /** Keeps the user settings for the slot (index as text). */
    public void setUserList(TNTUserInformation userInformation, String key) {
        mUserList.put(key, userInformation);
    }

    private void send(int what) {
        send(what, null, null);
    }

    private void send(int what, Object obj, Bundle data) {
        // A local copy, so a setHandler between the check and the use cannot leave a null handler.
        Handler handler = mHandler;
        if (handler == null) {
            Log.i(TAG, "send: no handler for " + what);
            // With no handler the event is dropped, only logged.
            return;
        }
        Message msg = handler.obtainMessage(what, obj);
        if (data != null) {
            msg.setData(data);
        }
        handler.sendMessage(msg);
    }

    // ---------------- TNTBLEManagerListener ----------------

    @Override
    public void onTNTBLEManagerStateUpdated(int state) {
        Log.i(TAG, "onTNTBLEManagerStateUpdated: state = " + state);
    }

    @Override
    public void onTNTBLEPeripheralConnected(TNTBLEManager manager, TNTBLEPeripheral peripheral,
                                            TNTDeviceInformation info) {
        Log.i(TAG, "onTNTBLEPeripheralConnected");
        mPeripheral = peripheral;
        // From here on this manager gets the peripheral's callbacks too, on the main thread.
        peripheral.setTNTBLEPeripheralListener(this, mCallbackHandler);
        Bundle data = new Bundle();
        // NEAREST_MEASURE has no obj; the address is in the data bundle.
        data.putString("address", peripheral.getAddress());
        send(NEAREST_MEASURE, null, data);
    }

    @Override
    public void onTNTBLEPeripheralDisconnected(TNTBLEManager manager, TNTBLEPeripheral peripheral, int reason) {
        Log.i(TAG, "onTNTBLEPeripheralDisconnected: reason = " + reason);
        // Only the held peripheral is cleared; a late disconnect of another one keeps the current
        // one. DIS_CONNECT is sent in both cases.
        if (peripheral == mPeripheral) {
            mPeripheral = null;
        }
        send(BodyIndicatorsSyncActivity.DIS_CONNECT);
    }

    @Override
    public void onTNTBLEPeripheralConnectionFailed(TNTBLEManager manager, TNTBLEPeripheral peripheral, int reason) {
        Log.i(TAG, "onTNTBLEPeripheralConnectionFailed: reason = " + reason);
        send(BodyIndicatorsSyncActivity.CONNECT_ERR);
    }

    @Override
    public void onTNTBLEPeripheralConnectionIgnored(TNTBLEManager manager, int reason) {
        Log.i(TAG, "onTNTBLEPeripheralConnectionIgnored: reason = " + reason);
        send(BodyIndicatorsSyncActivity.CONNECT_ERR);
    }

    // ---------------- TNTBLEPeripheralListener ----------------

    /**
     * Keeps the slot's settings and sends SELECT_USER with "birthday" (millis), "sex" (the scale's
     * gender as it is: 0 male, 1 female) and "tall" (text). An empty slot (or a failed read) gives blank
     * settings, which the screen then offers to overwrite.
     */
    @Override
    public void onUserInformationRetrieved(TNTBLEPeripheral peripheral, TNTUserInformation information,
                                           int index, int error) {
        Log.i(TAG, "onUserInformationRetrieved: index = " + index + " , error = " + error);
        // A null result is stored as blank settings, so the slot never holds null.
        if (information == null) {
            information = new TNTUserInformation();
        }
        mUserList.put(Integer.toString(index), information);

        Bundle data = new Bundle();
        Date birthday = information.getDateOfBirth();
        // No birthday is sent as 0.
        data.putLong("birthday", birthday == null ? 0 : birthday.getTime());
        // The scale's own gender (0 male, 1 female); the screens compare it with the app's sex.
        data.putInt("sex", information.getGender());
        String height = information.getHeight();
        // An empty height is sent as "0".
        data.putString("tall", TextUtils.isEmpty(height) ? "0" : height);
        send(BodyIndicatorsSyncActivity.SELECT_USER, null, data);
    }

    @Override
    public void onMeasurementFinished(TNTBLEPeripheral peripheral, int index, int count) {
        Log.i(TAG, "onMeasurementFinished: index = " + index + " , count = " + count);
        send(BodyIndicatorsSyncActivity.MEASURE_START);
    }

    @Override
    public void onMeasurementCountRetrieved(TNTBLEPeripheral peripheral, int index, int count, int error) {
        Log.i(TAG, "onMeasurementCountRetrieved: index = " + index + " , count = " + count + " , error = " + error);
        // Only the what code is sent; the count itself is not passed on.
        send(error == TNTBLEError.NONE ? BodyIndicatorsSyncActivity.MEASURE_COUNT
                : BodyIndicatorsSyncActivity.CONNECT_ERR);
    }

    @Override
    public void onMeasurementInformationRetrieved(TNTBLEPeripheral peripheral, int index,
                                                  TNTMeasurementInformation information, int count, int error) {
        Log.i(TAG, "onMeasurementInformationRetrieved: index = " + index + " , error = " + error);
        if (error == TNTBLEError.NONE && information != null) {
            // The measurement travels as the message's obj.
            send(BodyIndicatorsSyncActivity.MEASURE_FINISH, information, null);
        } else {
            send(BodyIndicatorsSyncActivity.CONNECT_ERR);
        }
    }

    @Override
    public void onUUIDSaved(TNTBLEPeripheral peripheral, int index, int count, int error) {
        Log.i(TAG, "onUUIDSaved: index = " + index + " , error = " + error);
        send(error == TNTBLEError.NONE ? BodyIndicatorsSyncActivity.SAVE_UUID
                : BodyIndicatorsSyncActivity.SAVE_UUID_FAIL);
    }

    @Override
    public void onDisconnectionRequested(TNTBLEPeripheral peripheral, int status, int reason) {
        // The disconnection itself is reported through onTNTBLEPeripheralDisconnected.
        Log.i(TAG, "onDisconnectionRequested: status = " + status + " , reason = " + reason);
    }

    @Override
    public void onRssiUpdated(TNTBLEPeripheral peripheral, int rssi) {
        Log.d(TAG, "onRssiUpdated: rssi = " + rssi);
    }

    @Override
    public void onUserInformationSaved(TNTBLEPeripheral peripheral, TNTUserInformation information,
                                       int errorCode, int userIndex) {
        Log.i(TAG, "onUserInformationSaved: errorCode = " + errorCode + " , userIndex = " + userIndex);
        if (errorCode == TNTBLEError.NONE) {
            // The slot is updated only when the save succeeded; on failure it keeps its earlier
            // settings.
            mUserList.put(Integer.toString(userIndex), information);
            send(BodyIndicatorsSyncActivity.SAVE_USER);
        } else {
            send(BodyIndicatorsSyncActivity.CONNECT_ERR);
        }
    }
}
