// Stand-in for the BLE body-composition scale itself (the device the jp.co.synonor.comm.ble SDK
// talks to), for the tests. It speaks the frame protocol TNTBLEPeripheral, TNTBLEMessage and
// TNTBLEResponse document over one SPP characteristic (ServerInfo's default UUIDs): a request is
// [length u16, type u16, payload, checksum], a response [length u16, type | 0x8000 u16, status,
// payload, checksum], where length counts everything but the last 2 bytes and the checksum is the
// inverted low byte of the sum of all bytes before it.
package devices;

import android.bluetooth.BluetoothGattCharacteristic;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class ScaleDevice extends GattDevice {
    static final UUID SERVICE = UUID.fromString("273e510e-6b90-4779-83b8-b8bf1dadac35");
    static final UUID SPP = UUID.fromString("273e5107-6b90-4779-83b8-b8bf1dadac35");
    private static final int SLOTS = 4;

    private final BluetoothGattCharacteristic spp;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /** Each slot's user record as the scale keeps it (the tags of EXCHANGE_USER_INFO). */
    private final byte[][] users = new byte[SLOTS][];
    private final Set<String> uuids = new HashSet<>();
    /** Stored measurement records, newest last, each the tags of one weighing. */
    private final List<byte[]> measurements = new ArrayList<>();
    private byte[] standingOn;
    private boolean measureAsked;
    private boolean corruptNext;
    private int slot;
    /** Requests the scale has received, by type, in order. */
    public final List<Integer> requests = new ArrayList<>();

    /** A scale in pairing mode: it advertises the name the SDK looks for. */
    public ScaleDevice(String address) {
        super(address, "RD-900", "TNT_PAIR", SERVICE);
        spp = notifying(SPP, true);
        pairs = true; // as the real scale, it bonds with the phone on the first connection
    }

    /**
     * A person stands on the scale; it measures and keeps this record (its tags as sent on the
     * wire: 6A32 day, 6A33 time, 6021 weight, ...). A measurement the app asked for is answered now.
     */
    public void stepOn(byte[] record) {
        air.post(() -> {
            standingOn = record;
            if (measureAsked) {
                measureAsked = false;
                finishMeasuring();
            }
        });
    }

    /** The next response goes out with a wrong checksum, as a garbled link would deliver it. */
    public void corruptNextResponse() {
        air.post(() -> corruptNext = true);
    }

    /** The user record stored in a slot (null when empty). */
    public byte[] user(int index) {
        return users[index];
    }

    public Set<String> savedUuids() {
        return uuids;
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic c, byte[] value) {
        received.write(value, 0, value.length);
        byte[] buf = received.toByteArray();
        if (buf.length < 2) {
            return;
        }
        int total = (((buf[0] & 0xff) << 8) | (buf[1] & 0xff)) + 2;
        if (buf.length < total) {
            return;
        }
        received.reset();
        byte[] frame = Arrays.copyOf(buf, total);
        if ((checksum(frame, total - 1) & 0xff) != (frame[total - 1] & 0xff)) {
            return; // a garbled request is not answered
        }
        int type = ((frame[2] & 0xff) << 8) | (frame[3] & 0xff);
        byte[] payload = Arrays.copyOfRange(frame, 4, total - 1);
        requests.add(type);
        handle(type, payload);
    }

    @Override
    protected void onDisconnected() {
        received.reset();
        measureAsked = false;
        powerOn();
    }

    private void handle(int type, byte[] p) {
        switch (type) {
            case 0x03: // verify UUID: 0 when this phone's UUID is registered
                respond(type, 0, new byte[]{(byte) (uuids.contains(new String(p)) ? 0 : 1)});
                break;
            case 0x10: // write date
                respond(type, 0, new byte[]{0});
                break;
            case 0x20: // device info: vendor, model 0x88, max person memory, unit kg, address
                ByteArrayOutputStream info = new ByteArrayOutputStream();
                write(info, 0x0000, 2);
                write(info, 0x0088, 2);
                write(info, 0x6332, 2);
                info.write(SLOTS);
                write(info, 0x6A15, 2);
                write(info, 1, 4);
                write(info, 0x6A29, 2);
                for (String part : device.getAddress().split(":")) {
                    info.write(Integer.parseInt(part, 16));
                }
                respond(type, 0, info.toByteArray());
                break;
            case 0x02: // save UUID: [slot, count of saved UUIDs]
                uuids.add(new String(p));
                respond(type, 0, new byte[]{(byte) slot, (byte) uuids.size()});
                break;
            case 0x1000: { // retrieve user info of a slot
                slot = p[0] & 0xff;
                byte[] user = slot < SLOTS ? users[slot] : null;
                if (user == null) {
                    // an empty slot: birthday 1900-01-01 (day 1), no height, male
                    ByteArrayOutputStream blank = new ByteArrayOutputStream();
                    write(blank, 0x6A3C, 2);
                    write(blank, 1, 2);
                    write(blank, 0x6A3E, 2);
                    write(blank, 0, 2);
                    write(blank, 0x6A37, 2);
                    blank.write(0);
                    user = blank.toByteArray();
                }
                respond(type, slot < SLOTS ? 0 : 1, user);
                break;
            }
            case 0x1002: // exchange user info: [slot, tags...]
                slot = p[0] & 0xff;
                if (slot < SLOTS) {
                    users[slot] = Arrays.copyOfRange(p, 1, p.length);
                }
                respond(type, slot < SLOTS ? 0 : 1, new byte[]{0});
                break;
            case 0x2010: // measure: answered once someone stands on the scale
                if (standingOn != null) {
                    finishMeasuring();
                } else {
                    measureAsked = true;
                }
                break;
            case 0x3000: // measurement count
                respond(type, 0, new byte[]{(byte) measurements.size()});
                break;
            case 0x3010: { // measurement info; index 1 is the latest
                int index = p[0] & 0xff;
                if (index < 1 || index > measurements.size()) {
                    respond(type, 1, new byte[]{0});
                } else {
                    respond(type, 0, measurements.get(measurements.size() - index));
                }
                break;
            }
            case 0x01: // disconnect
                respond(type, 0, new byte[]{0});
                break;
            default:
                respond(type, 1, new byte[]{0});
                break;
        }
    }

    private void finishMeasuring() {
        measurements.add(standingOn);
        standingOn = null;
        respond(0x2010, 0, new byte[]{(byte) measurements.size()});
    }

    private void respond(int type, int status, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, payload.length + 4, 2);
        write(out, type | 0x8000, 2);
        out.write(status);
        out.write(payload, 0, payload.length);
        byte[] frame = out.toByteArray();
        int sum = checksum(frame, frame.length);
        if (corruptNext) {
            corruptNext = false;
            sum ^= 0x55;
        }
        byte[] full = Arrays.copyOf(frame, frame.length + 1);
        full[frame.length] = (byte) sum;
        notify(spp, full);
    }

    private static int checksum(byte[] data, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += data[i] & 0xff;
        }
        return (sum & 0xff) ^ 0xff;
    }

    private static void write(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) {
            out.write(value >> (8 * i));
        }
    }
}
