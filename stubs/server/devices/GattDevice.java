// Stand-in for a Bluetooth LE peripheral (the device itself, which the tests can't have): it
// advertises to the phone's LE scans and answers a GATT connection over Robolectric's Bluetooth
// shadows. Robolectric's ShadowBluetoothGatt answers discovery, descriptor and characteristic
// calls itself; this class sits between it and the app's BluetoothGattCallback, as the radio
// would, so it sees what the app writes and feeds notifications to the app's callback.
package devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.UUID;

public abstract class GattDevice {
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long ADVERTISING_INTERVAL = 100;
    private static final long LINK_DELAY = 50;

    public final BluetoothDevice device;
    protected final BluetoothGattService service;
    /** Every service the device serves: {@link #service} first. */
    private final List<BluetoothGattService> services = new ArrayList<>();
    /** The radio: everything the device sends goes out on the main looper, in order. */
    protected final Handler air = new Handler(Looper.getMainLooper());
    private final byte[] scanRecord;
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback app;
    private volatile boolean notifying;
    private boolean advertising;
    /** Set by a device that pairs with the phone on the first link, before it notifies. */
    protected boolean pairs;
    private volatile boolean refusingWrites;

    /** The phone's Bluetooth: switched on, with LE. */
    public static void bluetoothOn() {
        adapter().setEnabled(true);
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()
                .getPackageManager()).setSystemFeature(
                android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    private static ShadowBluetoothAdapter adapter() {
        return Shadow.extract(BluetoothAdapter.getDefaultAdapter());
    }

    /**
     * @param advertisedName the local name in the advertising data, or null for none
     */
    protected GattDevice(String address, String name, String advertisedName, UUID serviceUuid) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(this::onConnect);
        service = addService(serviceUuid);
        scanRecord = advertisedName == null ? new byte[0] : record(advertisedName);
    }

    private static byte[] record(String name) {
        byte[] text = name.getBytes();
        byte[] r = new byte[text.length + 2];
        r[0] = (byte) (text.length + 1);
        r[1] = 0x09; // complete local name
        System.arraycopy(text, 0, r, 2, text.length);
        return r;
    }

    /** Adds a primary service the device serves. */
    protected BluetoothGattService addService(UUID uuid) {
        BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(s);
        return s;
    }

    /** A characteristic the app writes to. */
    protected BluetoothGattCharacteristic writable(UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(c);
        return c;
    }

    /** A characteristic the device notifies on (with its configuration descriptor), optionally also written by the app. */
    protected BluetoothGattCharacteristic notifying(UUID uuid, boolean alsoWritable) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY
                        | (alsoWritable ? BluetoothGattCharacteristic.PROPERTY_WRITE : 0),
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ
                | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        return c;
    }

    /** Starts advertising until a phone connects. */
    public void powerOn() {
        advertising = true;
        air.post(new Runnable() {
            @Override
            public void run() {
                if (!advertising) {
                    return;
                }
                List<BluetoothAdapter.LeScanCallback> scans;
                try {
                    scans = new ArrayList<>(adapter().getLeScanCallbacks());
                } catch (ConcurrentModificationException e) {
                    scans = new ArrayList<>();
                }
                for (BluetoothAdapter.LeScanCallback scan : scans) {
                    scan.onLeScan(device, -60, scanRecord);
                }
                air.postDelayed(this, ADVERTISING_INTERVAL);
            }
        });
    }

    /** The phone's stack is busy with this device: every characteristic write the app starts is refused. */
    public void refuseWrites() {
        refusingWrites = true;
    }

    public boolean isConnected() {
        return gatt != null;
    }

    /** The phone asked for a link (on the phone's thread): take the link over and connect a moment later. */
    private void onConnect(BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Relay());
        if (refusingWrites) {
            shadow.setWriteCharacteristicResult(android.bluetooth.BluetoothStatusCodes.ERROR_UNKNOWN);
        }
        for (BluetoothGattService s : services) {
            shadow.addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                if ((c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                        | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                    shadow.allowCharacteristicNotification(c);
                }
            }
        }
        air.postDelayed(() -> {
            advertising = false;
            gatt = newGatt;
            notifying = false;
            shadow.notifyConnection(device.getAddress());
        }, LINK_DELAY);
    }

    /** Pairs with the phone, as the system reports it: the device is bonded and the change is broadcast. */
    private void bond() {
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        Intent changed = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        changed.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        changed.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING);
        changed.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(changed);
    }

    /** Sends a notification, in packets of at most 20 bytes, once the app has turned notifications on. */
    protected void notify(final BluetoothGattCharacteristic c, final byte[] data) {
        air.post(() -> {
            BluetoothGatt g = gatt;
            if (g == null || !notifying) {
                return;
            }
            for (int i = 0; i < data.length; i += 20) {
                c.setValue(Arrays.copyOfRange(data, i, Math.min(data.length, i + 20)));
                app.onCharacteristicChanged(g, c, c.getValue());
            }
        });
    }

    /** The app wrote these bytes to the characteristic (runs on the main looper). */
    protected abstract void onWrite(BluetoothGattCharacteristic c, byte[] value);

    /** The app turned notifications or indications of this characteristic on (runs on the main looper). */
    protected void onSubscribed(BluetoothGattCharacteristic c) {
    }

    /** The link went down. */
    protected void onDisconnected() {
    }

    /** Forwards every event to the app's callback, as the system does; keeps what the app writes. */
    private final class Relay extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt = null;
                air.post(GattDevice.this::onDisconnected);
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (pairs && CCCD.equals(d.getUuid()) && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                // the first link: notifications need a bond, so the write is refused and the device pairs
                d.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                app.onDescriptorWrite(g, d, BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION);
                air.postDelayed(GattDevice.this::bond, LINK_DELAY);
                return;
            }
            if (CCCD.equals(d.getUuid())) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                        || Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                if (notifying) {
                    air.post(() -> onSubscribed(d.getCharacteristic()));
                }
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorRead(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            final byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            app.onCharacteristicWrite(g, c, status);
            air.post(() -> onWrite(c, value));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }
    }
}
