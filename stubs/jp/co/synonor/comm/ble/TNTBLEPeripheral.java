// Stand-in for the scale vendor SDK's missing jp.co.synonor.comm.ble.TNTBLEPeripheral (the SDK's own
// class is not in the tree and can't be had). Written from the task classes, TNTBLEManager,
// ConnectingSequence and BtUtil that drive it: it connects over android.bluetooth BluetoothGatt,
// runs the connection sequence, reads measurements and writes user information.
package jp.co.synonor.comm.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * A connected (or connecting) peripheral device.
 * <p>
 * All work runs on the manager's worker thread: GATT events arrive on a Bluetooth thread and are
 * handed over to it. Requests and responses travel over the one SPP characteristic that
 * {@link ServerInfo} names: a request is {@link TNTBLEMessage#serialize()} cut into 20-byte writes,
 * a response is gathered from notifications until its length field is complete (frame size =
 * length field + 2) and parsed by {@link TNTBLEResponse#parse(byte[])}. A response's type is the
 * request's type with bit 0x8000 set, and every response carries at least one payload byte.
 * <p>
 * Response payloads not fixed by the parsers: SAVE_UUID gives [slot, count of saved UUIDs]; MEASURE
 * and RETRIEVE_MEASUREMENT_COUNT give [count of stored measurements]; EXCHANGE_USER_INFO and
 * DISCONNECT give one byte that is not read. A DISCONNECT frame that answers no request is the
 * device asking to disconnect, its first payload byte the reason. The user slot goes in the
 * single byte of RETRIEVE_USER_INFO and in the first byte of EXCHANGE_USER_INFO; MEASURE and the
 * measurement requests work on the slot used last.
 */
public class TNTBLEPeripheral {

    /** Client Characteristic Configuration descriptor, which turns notifications on. */
    public static final UUID CLIENT_CHAR_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static class State {
        /** Not connected; a stopped peripheral stays here. */
        public final static int DISCONNECTED = 0;
        /** The GATT link and the connection sequence are being set up. */
        public final static int CONNECTING = 1;
        /** Connected; requests can be sent. */
        public final static int CONNECTED = 2;
        /** A disconnection was requested and is under way. */
        public final static int DISCONNECTING = 3;
        /** Services are being discovered (part of connecting). */
        public final static int DISCOVERING = 4;

        private State() {
        }
    }

    /**
     * Receives the outcome of the connection; the manager's callback and the one it sets to finish
     * a release.
     */
    interface PeripheralCallback {
        /** The connection sequence completed. */
        void onConnected(TNTBLEPeripheral peripheral, TNTDeviceInformation information);

        /** Connecting failed with a {@link TNTBLEError} code; the peripheral is stopped. */
        void onError(TNTBLEPeripheral peripheral, int error);

        /** The link ended (GATT status, or 0 when asked for); the peripheral is stopped. */
        void onStopped(int reason);
    }

    /**
     * Results of the requests. The last int of most callbacks is a {@link TNTBLEError} code,
     * {@link TNTBLEError#NONE} on success, or the device's status byte when it refused.
     */
    public interface TNTBLEPeripheralListener {
        void onUUIDSaved(TNTBLEPeripheral peripheral, int index, int count, int error);

        void onUserInformationRetrieved(TNTBLEPeripheral peripheral,
                TNTUserInformation information, int index, int error);

        void onUserInformationSaved(TNTBLEPeripheral peripheral,
                TNTUserInformation information, int error, int index);

        void onMeasurementFinished(TNTBLEPeripheral peripheral, int index, int count);

        void onMeasurementCountRetrieved(TNTBLEPeripheral peripheral, int index, int count,
                int error);

        void onMeasurementInformationRetrieved(TNTBLEPeripheral peripheral, int index,
                TNTMeasurementInformation information, int count, int error);

        void onRssiUpdated(TNTBLEPeripheral peripheral, int rssi);

        /** The device asked to end the connection. */
        void onDisconnectionRequested(TNTBLEPeripheral peripheral, int status, int reason);
    }

    private static final int PACKET_SIZE = 20;
    private static final long RESPONSE_TIMEOUT = 10000L;
    private static final long DISCONNECT_TIMEOUT = 1000L;
    private static final long BONDED_DISCOVERY_DELAY = 1600L;
    private static final int MAX_DESCRIPTOR_RETRIES = 3;

    final Context context;
    private final TNTBLEManager manager;
    private final Handler workerHandler;
    final BluetoothDevice device;
    private final int deviceCode;

    // tasks posted to the worker handler; each removes itself when it runs
    final List pendingTasks = Collections.synchronizedList(new ArrayList());

    final BluetoothGattCallback gattCallback = new PeripheralGattCallback(this);
    volatile BluetoothGatt bluetoothGatt;
    BluetoothGattCharacteristic txCharacteristic;
    BluetoothGattCharacteristic sppCharacteristic;
    BluetoothGattDescriptor configDescriptor;

    // BluetoothProfile.STATE_* of the GATT link
    volatile int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    // State.*
    volatile int state = State.DISCONNECTED;

    PeripheralCallback connectionCallback;
    private volatile PeripheralCallback disconnectCallback;
    private boolean disconnectNotified;

    TNTDeviceInformation deviceInformation;
    volatile TNTBLEMessageSequence messageSequence;
    volatile TNTBLEMessage currentMessage;

    volatile TNTBLEPeripheralListener listener;
    private volatile Handler callbackHandler;

    private UUID applicationUuid;
    private final BroadcastReceiver receiver = new PeripheralReceiver(this);
    private boolean receiverRegistered;
    private boolean waitingForBond;
    private int descriptorRetries;

    private final Object sendLock = new Object();
    private final LinkedList outgoing = new LinkedList();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private Runnable responseTimeout;

    // user slot of the last user request, index of the last measurement request
    private volatile int userIndex;
    private volatile int measurementIndex;
    private volatile TNTUserInformation savingInformation;
    private int measurementCount;

    TNTBLEPeripheral(Context context, TNTBLEManager manager, Handler workerHandler,
            BluetoothDevice device, int deviceCode) {
        this.context = context;
        this.manager = manager;
        this.workerHandler = workerHandler;
        this.device = device;
        this.deviceCode = deviceCode;
    }

    // ---- called by the manager ----

    final void setCallback(PeripheralCallback callback) {
        this.connectionCallback = callback;
    }

    /** Set by the manager when it releases this peripheral; it hears the end instead. */
    final void setDisconnectTask(PeripheralCallback callback) {
        this.disconnectCallback = callback;
    }

    /**
     * Starts connecting. The application UUID, when given, is verified by the device during the
     * connection sequence.
     *
     * @throws IllegalStateException when this peripheral was already started
     */
    final void connect(UUID uuid) {
        synchronized (this) {
            if (state != State.DISCONNECTED || bluetoothGatt != null) {
                throw new IllegalStateException("peripheral already started");
            }
            state = State.CONNECTING;
        }
        applicationUuid = uuid;
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                registerReceiver();
            }
        });
        schedule(new GattConnectTask(this), 0);
    }

    final int getDeviceCode() {
        return deviceCode;
    }

    // ---- public API ----

    /**
     * @return one of {@link State}; 2 ({@link State#CONNECTED}) when requests can be sent
     */
    public int getState() {
        return state;
    }

    /** The device's Bluetooth address, in the form BluetoothAdapter.getRemoteDevice takes. */
    public String getAddress() {
        return device.getAddress();
    }

    public void setTNTBLEPeripheralListener(TNTBLEPeripheralListener listener) {
        setTNTBLEPeripheralListener(listener, null);
    }

    /**
     * Callbacks are posted to callbackHandler when it is set, otherwise they run on the worker
     * thread.
     */
    public void setTNTBLEPeripheralListener(TNTBLEPeripheralListener listener,
            Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
        this.listener = listener;
    }

    /** Stores the application UUID on the device; answered by onUUIDSaved. */
    public void saveUUID(UUID uuid) {
        if (!request(TNTBLEMessage.saveUuid(uuid))) {
            notifyListener(new UuidSavedTask(this, userIndex, 0, TNTBLEError.BUSY));
        }
    }

    /** Asks the device to take a measurement; answered by onMeasurementFinished. */
    public void startMeasurement() {
        if (!request(TNTBLEMessage.measure())) {
            notifyListener(new MeasurementFinishedTask(this, userIndex, 0));
        }
    }

    /** Answered by onMeasurementCountRetrieved. */
    public void retrieveMeasurementCount() {
        if (!request(TNTBLEMessage.retrieveMeasurementCount())) {
            notifyListener(new MeasurementCountTask(this, userIndex, 0, TNTBLEError.BUSY));
        }
    }

    /**
     * @param index 1 for the latest measurement; answered by onMeasurementInformationRetrieved
     */
    public void retrieveMeasurementInformation(int index) {
        if (!request(TNTBLEMessage.retrieveMeasurementInfo(index), index)) {
            notifyListener(new MeasurementInformationTask(this, index, null, 0,
                    TNTBLEError.BUSY));
        }
    }

    /**
     * Reads the user information kept in the given slot; answered by onUserInformationRetrieved.
     */
    public void retrieveUserInformation(int index) {
        if (!request(TNTBLEMessage.retrieveUserInfo(index), index, null)) {
            notifyListener(new UserInfoNotifier(this, null, index, TNTBLEError.BUSY));
        }
    }

    /** Writes user information into the given slot; answered by onUserInformationSaved. */
    public void saveUserInformation(TNTUserInformation information, int index) {
        if (!request(TNTBLEMessage.exchangeUserInfo(index, information, deviceCode), index,
                information)) {
            notifyListener(new UserInformationSavedTask(this, information, TNTBLEError.BUSY,
                    index));
        }
    }

    /** Ends the connection; the device is told first when it is connected. */
    public void disconnect() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                handleDisconnect();
            }
        });
    }

    // ---- accessors the task classes use ----

    /** Connecting or the link failed with a {@link TNTBLEError} code. */
    static void access$4800(TNTBLEPeripheral peripheral, int error) {
        peripheral.fail(error);
    }

    /** Sets (or clears, with null) the running message sequence. */
    static void access$7100(TNTBLEPeripheral peripheral, TNTBLEMessageSequence sequence) {
        peripheral.messageSequence = sequence;
    }

    /** Sets the peripheral state, one of {@link State}. */
    static void access$7500(TNTBLEPeripheral peripheral, int newState) {
        peripheral.state = newState;
    }

    // ---- sending ----

    private boolean request(TNTBLEMessage message) {
        return request(message, userIndex, null);
    }

    private boolean request(TNTBLEMessage message, int index) {
        if (state != State.CONNECTED) {
            return false;
        }
        measurementIndex = index;
        return request(message, userIndex, null);
    }

    private boolean request(TNTBLEMessage message, int slot, TNTUserInformation information) {
        if (state != State.CONNECTED) {
            return false;
        }
        try {
            synchronized (sendLock) {
                if (currentMessage != null) {
                    return false;
                }
                userIndex = slot;
                savingInformation = information;
                send(message);
            }
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Sends a request; the response (or an error) goes to the running message sequence, or to
     * the listener.
     *
     * @throws IllegalStateException when not connected or another request is still unanswered
     */
    final void send(TNTBLEMessage message) {
        synchronized (sendLock) {
            if (bluetoothGatt == null || sppCharacteristic == null || currentMessage != null
                    || (state != State.CONNECTED && messageSequence == null)) {
                throw new IllegalStateException("peripheral is not ready to send");
            }
            currentMessage = message;
        }
        final byte[] frame = message.serialize();
        final long timeout = message.messageType == TNTBLEMessage.TNTBLEMessageType.DISCONNECT
                ? DISCONNECT_TIMEOUT : RESPONSE_TIMEOUT;
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                startWrite(frame, timeout);
            }
        });
    }

    void startWrite(byte[] frame, long timeout) {
        outgoing.clear();
        for (int offset = 0; offset < frame.length; offset += PACKET_SIZE) {
            outgoing.add(Arrays.copyOfRange(frame, offset,
                    Math.min(frame.length, offset + PACKET_SIZE)));
        }
        received.reset();
        responseTimeout = new ResponseTimeoutTask(this);
        schedule(responseTimeout, timeout);
        writeNextPacket();
    }

    void writeNextPacket() {
        final byte[] packet = (byte[]) outgoing.poll();
        if (packet != null && bluetoothGatt != null) {
            schedule(new SppWriteTask(this, packet), 0);
        }
    }

    /** The response timer ran out: the request ends with PACKET_LOSS. */
    void onResponseTimeout(Runnable task) {
        if (task == responseTimeout && currentMessage != null) {
            Log.i("TNTBLE", "response timed out");
            finishRequest(null, TNTBLEError.PACKET_LOSS);
        }
    }

    void finishRequest(TNTBLEResponse response, int error) {
        final TNTBLEMessage message = currentMessage;
        if (responseTimeout != null) {
            cancelTask(responseTimeout);
            responseTimeout = null;
        }
        outgoing.clear();
        currentMessage = null;
        if (message != null) {
            dispatch(message, response, error);
        }
    }

    // ---- responses ----

    private void dispatch(TNTBLEMessage message, TNTBLEResponse response, int error) {
        final TNTBLEMessageSequence sequence = messageSequence;
        if (sequence != null) {
            try {
                sequence.onResponse(message, response, error);
            } catch (RuntimeException e) {
                // a payload the sequence could not read ends the connection, not the thread
                Log.i("TNTBLE", "connection sequence failed", e);
                fail(TNTBLEError.UNKNOWN);
            }
            return;
        }
        int code = error;
        if (code == TNTBLEError.NONE && response.status != 0) {
            code = response.status;
        }
        final byte[] payload = (response != null) ? response.payload : null;
        final boolean ok = code == TNTBLEError.NONE && payload != null;
        switch (message.messageType) {
            case TNTBLEMessage.TNTBLEMessageType.DISCONNECT:
                closeLink(0);
                break;
            case TNTBLEMessage.TNTBLEMessageType.SAVE_UUID:
                notifyListener(new UuidSavedTask(this, ok ? byteAt(payload, 0) : userIndex,
                        ok ? byteAt(payload, 1) : 0, code));
                break;
            case TNTBLEMessage.TNTBLEMessageType.RETRIEVE_USER_INFO: {
                TNTUserInformation information = ok ? TNTUserInformation.parse(payload) : null;
                if (ok && information == null) {
                    code = TNTBLEError.UNKNOWN;
                }
                notifyListener(new UserInfoNotifier(this, information, userIndex, code));
                break;
            }
            case TNTBLEMessage.TNTBLEMessageType.EXCHANGE_USER_INFO:
                notifyListener(new UserInformationSavedTask(this, savingInformation, code,
                        userIndex));
                break;
            case TNTBLEMessage.TNTBLEMessageType.MEASURE:
                if (ok) {
                    measurementCount = byteAt(payload, 0);
                }
                notifyListener(new MeasurementFinishedTask(this, userIndex,
                        ok ? measurementCount : 0));
                break;
            case TNTBLEMessage.TNTBLEMessageType.RETRIEVE_MEASUREMENT_COUNT:
                if (ok) {
                    measurementCount = byteAt(payload, 0);
                }
                notifyListener(new MeasurementCountTask(this, userIndex,
                        ok ? measurementCount : 0, code));
                break;
            case TNTBLEMessage.TNTBLEMessageType.RETRIEVE_MEASUREMENT_INFO: {
                final int unitSystem = (deviceInformation != null)
                        ? deviceInformation.getUnitType() : TNTUnit.KILOGRAM;
                TNTMeasurementInformation information = ok
                        ? TNTMeasurementInformation.parse(unitSystem, payload) : null;
                if (ok && information == null) {
                    code = TNTBLEError.UNKNOWN;
                }
                notifyListener(new MeasurementInformationTask(this, measurementIndex,
                        information, measurementCount, code));
                break;
            }
            default:
                Log.i("TNTBLE", "unhandled response to message " + message.messageType);
                break;
        }
    }

    private static int byteAt(byte[] payload, int index) {
        return (payload != null && payload.length > index) ? (payload[index] & 0xff) : 0;
    }

    void onNotification(byte[] value) {
        if (value == null) {
            return;
        }
        received.write(value, 0, value.length);
        while (true) {
            final byte[] buffer = received.toByteArray();
            if (buffer.length < 2) {
                return;
            }
            final int frameLength = (((buffer[0] & 0xff) << 8) | (buffer[1] & 0xff)) + 2;
            if (frameLength < 7) {
                // not the start of a frame: drop what was gathered
                Log.i("TNTBLE", "dropped unframed data");
                received.reset();
                return;
            }
            if (buffer.length < frameLength) {
                return;
            }
            received.reset();
            received.write(buffer, frameLength, buffer.length - frameLength);
            onFrame(Arrays.copyOf(buffer, frameLength));
        }
    }

    private void onFrame(byte[] frame) {
        final TNTBLEResponse response = TNTBLEResponse.parse(frame);
        final TNTBLEMessage message = currentMessage;
        if (response == null) {
            Log.i("TNTBLE", "broken response");
            if (message != null) {
                finishRequest(null, TNTBLEError.CHECKSUM);
            }
            return;
        }
        if (message != null && response.responseType == (message.messageType | 0x8000)) {
            finishRequest(response, TNTBLEError.NONE);
        } else if (response.responseType == TNTBLEResponse.ResponseType.DISCONNECT) {
            notifyListener(new DisconnectionRequestTask(this, response.status,
                    byteAt(response.payload, 0)));
        } else {
            Log.i("TNTBLE", "ignored response " + Integer.toHexString(response.responseType));
        }
    }

    // ---- GATT events (Bluetooth thread), handed to the worker thread ----

    final void handleConnectionStateChange(final BluetoothGatt gatt, final int status,
            final int newState) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                onConnectionStateChange(gatt, status, newState);
            }
        });
    }

    final void handleServicesDiscovered(final BluetoothGatt gatt, final int status) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                onServicesDiscovered(gatt, status);
            }
        });
    }

    final void handleDescriptorWrite(final BluetoothGatt gatt,
            final BluetoothGattDescriptor descriptor, final int status) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                onDescriptorWrite(gatt, descriptor, status);
            }
        });
    }

    final void handleDescriptorRead(final BluetoothGatt gatt,
            final BluetoothGattDescriptor descriptor, final int status) {
        final byte[] value = copy(descriptor.getValue());
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                onDescriptorRead(gatt, value, status);
            }
        });
    }

    final void handleCharacteristicChanged(final BluetoothGatt gatt,
            final BluetoothGattCharacteristic characteristic) {
        // the value is taken now, the next notification overwrites it
        final byte[] value = copy(characteristic.getValue());
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gatt == bluetoothGatt) {
                    onNotification(value);
                }
            }
        });
    }

    final void handleCharacteristicWrite(final BluetoothGatt gatt,
            final BluetoothGattCharacteristic characteristic, final int status) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gatt != bluetoothGatt || currentMessage == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    writeNextPacket();
                } else {
                    Log.i("TNTBLE", "SPP write failed: " + status);
                    finishRequest(null, TNTBLEError.PACKET_LOSS);
                }
            }
        });
    }

    final void handleReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        notifyListener(new RssiUpdateTask(this));
    }

    final void onBroadcastReceived(Context context, final Intent intent) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                onBondStateChanged(intent);
            }
        });
    }

    private static byte[] copy(byte[] value) {
        return value == null ? null : value.clone();
    }

    // ---- connection steps (worker thread) ----

    void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (gatt != bluetoothGatt) {
            // a link this peripheral already let go of
            gatt.close();
            return;
        }
        connectionState = newState;
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(TNTBLEError.BLE_CONNECTION_FAILED);
            } else if (state == State.DISCONNECTING) {
                closeLink(0);
            } else {
                Log.d("TNTBLE", "connected to " + device.getAddress());
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    // a bonded link may still be encrypting; discovery waits a moment
                    state = State.DISCOVERING;
                    schedule(new ServiceDiscoveryTask(this, gatt), BONDED_DISCOVERY_DELAY);
                } else {
                    workerHandler.post(new ServiceDiscoveryStartTask(this, gatt));
                }
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Log.d("TNTBLE", "disconnected, status " + status);
            if (state == State.CONNECTED || state == State.DISCONNECTING) {
                stop(status);
            } else {
                fail(TNTBLEError.BLE_CONNECTION_FAILED);
            }
        }
    }

    void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (gatt != bluetoothGatt || state == State.DISCONNECTING) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.i("TNTBLE", "service discovery failed: " + status);
            fail(TNTBLEError.BLE_CONNECTION_FAILED);
            return;
        }
        final ServerInfo serverInfo = manager.getServerInfo();
        final BluetoothGattService service = gatt.getService(serverInfo.servrviceUuid);
        final BluetoothGattCharacteristic characteristic = (service != null)
                ? service.getCharacteristic(serverInfo.characteristicUuid) : null;
        if (characteristic == null) {
            Log.i("TNTBLE", "SPP service not found");
            fail(TNTBLEError.ILLEGAL_DEVICE_TYPE);
            return;
        }
        Log.d("TNTBLE", "found SPP characteristic");
        state = State.CONNECTING;
        txCharacteristic = characteristic;
        sppCharacteristic = characteristic;
        descriptorRetries = 0;
        schedule(new NotificationEnableTask(this), 0);
    }

    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (gatt != bluetoothGatt || state != State.CONNECTING) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // read it back: the value shows whether notifications are really on
            schedule(new DescriptorReadTask(this), 0);
        } else if (isAuthenticationStatus(status)) {
            Log.d("TNTBLE", "descriptor write needs bonding");
            waitingForBond = true;
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                schedule(new GuardedDescriptorReadTask(this), 500);
            }
        } else {
            Log.i("TNTBLE", "descriptor write failed: " + status);
            fail(TNTBLEError.BLE_CONNECTION_FAILED);
        }
    }

    void onDescriptorRead(BluetoothGatt gatt, byte[] value, int status) {
        if (gatt != bluetoothGatt || state != State.CONNECTING || messageSequence != null) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                startConnectionSequence();
            } else if (descriptorRetries++ < MAX_DESCRIPTOR_RETRIES) {
                configDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                schedule(new DescriptorWriteTask(this, configDescriptor), 0);
            } else {
                fail(TNTBLEError.BLE_CONNECTION_FAILED);
            }
        } else if (isAuthenticationStatus(status)) {
            waitingForBond = true;
        } else if (descriptorRetries++ < MAX_DESCRIPTOR_RETRIES) {
            schedule(new DescriptorReadRetryTask(this), 500);
        } else {
            fail(TNTBLEError.BLE_CONNECTION_FAILED);
        }
    }

    void onBondStateChanged(Intent intent) {
        if (!BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        final BluetoothDevice changed = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (changed == null || !changed.getAddress().equals(device.getAddress())
                || !waitingForBond || state != State.CONNECTING) {
            return;
        }
        final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                BluetoothDevice.BOND_NONE);
        if (bondState == BluetoothDevice.BOND_BONDED) {
            Log.d("TNTBLE", "bonded");
            waitingForBond = false;
            schedule(new GuardedDescriptorReadTask(this), 500);
        } else if (bondState == BluetoothDevice.BOND_NONE) {
            Log.i("TNTBLE", "bonding failed");
            waitingForBond = false;
            fail(TNTBLEError.BLE_CONNECTION_FAILED);
        }
    }

    private static boolean isAuthenticationStatus(int status) {
        return status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION
                || status == BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION;
    }

    private void startConnectionSequence() {
        Log.d("TNTBLE", "notification enabled, start connection sequence");
        final TNTBLEMessageSequence sequence = new ConnectingSequence(applicationUuid, this,
                new ConnectionSequenceListener(this));
        messageSequence = sequence;
        try {
            sequence.start();
        } catch (IllegalStateException e) {
            messageSequence = null;
            fail(TNTBLEError.BUSY);
        }
    }

    // ---- ending ----

    void handleDisconnect() {
        if (state == State.DISCONNECTED && bluetoothGatt == null) {
            // already stopped; a release that came late still hears the end
            final PeripheralCallback callback = disconnectCallback;
            if (callback != null && !disconnectNotified) {
                disconnectNotified = true;
                callback.onStopped(0);
            }
            return;
        }
        if (state == State.DISCONNECTING) {
            return;
        }
        final boolean connected = state == State.CONNECTED && currentMessage == null;
        state = State.DISCONNECTING;
        if (connected) {
            try {
                synchronized (sendLock) {
                    messageSequence = null;
                    currentMessage = TNTBLEMessage.disconnect();
                }
                startWrite(currentMessage.serialize(), DISCONNECT_TIMEOUT);
                return;
            } catch (RuntimeException e) {
                Log.i("TNTBLE", "could not send disconnect", e);
            }
        }
        closeLink(0);
    }

    /** Drops the GATT link and stops. */
    void closeLink(int reason) {
        final BluetoothGatt gatt = bluetoothGatt;
        if (gatt != null) {
            gatt.disconnect();
        }
        stop(reason);
    }

    /** Connecting failed: everything is let go and the callback hears the error. */
    void fail(int error) {
        if (state == State.DISCONNECTED && bluetoothGatt == null) {
            return;
        }
        Log.i("TNTBLE", "peripheral failed: " + error);
        final boolean wasConnected = state == State.CONNECTED;
        release();
        final PeripheralCallback callback = takeCallback();
        if (callback != null) {
            if (wasConnected) {
                callback.onStopped(error);
            } else {
                callback.onError(this, error);
            }
        }
    }

    void stop(int reason) {
        if (state == State.DISCONNECTED && bluetoothGatt == null) {
            return;
        }
        release();
        final PeripheralCallback callback = takeCallback();
        if (callback != null) {
            callback.onStopped(reason);
        }
    }

    private PeripheralCallback takeCallback() {
        final PeripheralCallback callback = disconnectCallback;
        if (callback != null) {
            disconnectNotified = true;
            return callback;
        }
        return connectionCallback;
    }

    private void release() {
        cancelPendingTasks();
        unregisterReceiver();
        final BluetoothGatt gatt = bluetoothGatt;
        bluetoothGatt = null;
        if (gatt != null) {
            gatt.close();
        }
        synchronized (sendLock) {
            currentMessage = null;
            messageSequence = null;
        }
        outgoing.clear();
        received.reset();
        responseTimeout = null;
        waitingForBond = false;
        connectionState = BluetoothProfile.STATE_DISCONNECTED;
        state = State.DISCONNECTED;
    }

    // ---- helpers ----

    private void schedule(Runnable task, long delay) {
        pendingTasks.add(task);
        workerHandler.postDelayed(task, delay);
    }

    private void cancelTask(Runnable task) {
        pendingTasks.remove(task);
        workerHandler.removeCallbacks(task);
    }

    private void cancelPendingTasks() {
        synchronized (pendingTasks) {
            for (Object task : pendingTasks) {
                workerHandler.removeCallbacks((Runnable) task);
            }
            pendingTasks.clear();
        }
    }

    private void notifyListener(Runnable task) {
        if (listener == null) {
            return;
        }
        final Handler handler = callbackHandler;
        if (handler != null) {
            handler.post(task);
        } else {
            task.run();
        }
    }

    void registerReceiver() {
        if (!receiverRegistered) {
            context.registerReceiver(receiver,
                    new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
            receiverRegistered = true;
        }
    }

    private void unregisterReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false;
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignore) {
            }
        }
    }

    /** Ends an unanswered request when the device stays silent. */
    static final class ResponseTimeoutTask implements Runnable {
        private final TNTBLEPeripheral peripheral;

        ResponseTimeoutTask(TNTBLEPeripheral peripheral) {
            this.peripheral = peripheral;
        }

        @Override
        public void run() {
            peripheral.pendingTasks.remove(this);
            peripheral.onResponseTimeout(this);
        }
    }
}
