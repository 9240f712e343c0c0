// Stand-in for the Taiwan body-fat scale itself (the device ui/service/BluetoothLeService talks to),
// for the tests. It serves the standard Bluetooth Weight Scale service (0x181D: Weight Scale Feature
// 0x2A9E, read; Weight Measurement 0x2A9D, indicate) and Body Composition service (0x181B: Body
// Composition Feature 0x2A9B, read; Body Composition Measurement 0x2A9C, indicate), each measurement
// with its configuration descriptor 0x2902. Masses go out in 0.005 kg steps (resolution 7), body
// fat in 0.1 %, basal metabolism in kJ, all little-endian. A weighing is kept until the phone has
// turned on both indications, then sent as a Weight Measurement and a Body Composition Measurement.
package devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.briroza.nuskin.ui.service.BluetoothLeService;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class TwScaleDevice extends GattDevice {
    /** Time stamp supported, weight resolution 7 (0.005 kg), height resolution 3 (0.001 m). */
    private static final byte[] WEIGHT_FEATURE = {(byte) 0xB9, 0x01, 0, 0};
    /**
     * Basal metabolism, muscle mass, fat-free mass, soft lean mass, body water mass and weight
     * supported, mass resolution 7 (0.005 kg).
     */
    private static final byte[] BODY_FEATURE = {(byte) 0xF4, 0x3A, 0, 0};

    private final BluetoothGattCharacteristic weight;
    private final BluetoothGattCharacteristic body;
    private final Set<UUID> subscribed = new HashSet<>();
    private byte[][] pending;

    /** A scale with one of the names the app looks for (BTG-305). */
    public TwScaleDevice(String address) {
        super(address, "BTG-305", "BTG-305", BluetoothLeService.WEIGHT_SERVICE);
        readable(service, BluetoothLeService.WEIGHT_FEATURE, WEIGHT_FEATURE);
        weight = indicating(service, BluetoothLeService.WEIGHT_MEASUREMENT);
        BluetoothGattService composition = addService(BluetoothLeService.BODY_SERVICE);
        readable(composition, BluetoothLeService.BODY_FEATURE, BODY_FEATURE);
        body = indicating(composition, BluetoothLeService.BODY_MEASUREMENT);
    }

    private static void readable(BluetoothGattService s, UUID uuid, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value);
        s.addCharacteristic(c);
    }

    private static BluetoothGattCharacteristic indicating(BluetoothGattService s, UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ
                | BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(c);
        return c;
    }

    /**
     * A person stands on the scale and it measures: weight (kg), body fat (%), muscle, body water
     * and bone mass (kg) and basal metabolism (kcal). Fat-free mass is the weight less the fat,
     * soft lean mass the fat-free mass less the bone.
     */
    public void stepOn(double kg, double fatPercent, double muscleKg, double waterKg, double boneKg, int kcal) {
        ByteArrayOutputStream w = new ByteArrayOutputStream();
        w.write(0x02); // kg, time stamp present
        u16(w, mass(kg));
        Calendar now = Calendar.getInstance();
        u16(w, now.get(Calendar.YEAR));
        w.write(now.get(Calendar.MONTH) + 1);
        w.write(now.get(Calendar.DAY_OF_MONTH));
        w.write(now.get(Calendar.HOUR_OF_DAY));
        w.write(now.get(Calendar.MINUTE));
        w.write(now.get(Calendar.SECOND));

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // kg; basal metabolism, muscle mass, fat-free mass, soft lean mass, body water mass, weight
        u16(b, 0x08 | 0x20 | 0x40 | 0x80 | 0x100 | 0x400);
        u16(b, (int) Math.round(fatPercent * 10));
        u16(b, (int) Math.round(kcal * 4.184));
        double fatFree = kg * (1 - fatPercent / 100);
        u16(b, mass(muscleKg));
        u16(b, mass(fatFree));
        u16(b, mass(fatFree - boneKg));
        u16(b, mass(waterKg));
        u16(b, mass(kg));
        byte[][] reading = {w.toByteArray(), b.toByteArray()};
        air.post(() -> {
            pending = reading;
            sendPending();
        });
    }

    @Override
    protected void onSubscribed(BluetoothGattCharacteristic c) {
        subscribed.add(c.getUuid());
        sendPending();
    }

    @Override
    protected void onDisconnected() {
        subscribed.clear();
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic c, byte[] value) {
        // nothing on this scale is written
    }

    private void sendPending() {
        if (pending == null || !subscribed.contains(weight.getUuid()) || !subscribed.contains(body.getUuid())) {
            return;
        }
        notify(weight, pending[0]);
        notify(body, pending[1]);
        pending = null;
    }

    private static int mass(double kg) {
        return (int) Math.round(kg / 0.005);
    }

    private static void u16(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
    }
}
