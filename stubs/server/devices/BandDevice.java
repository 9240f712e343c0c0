// Stand-in for the wristband itself (the device the com.yc.peddemo SDK talks to), for the tests.
// It serves the GATT service of BleUuids and answers the commands BluetoothLeService and
// WriteCommandToBLE document (0xA3 time, 0xD6 vibrate, 0xC5 sync sleep, 0xC4 sync steps) with the
// records DataProcessing reads: [F3, year u16, month, day, hour, minute, status] per 15-minute
// sleep row (0 deep, 1 light, 2 awake), [F1, year u16, month, day, hour, steps u16] per hour and
// [F2, year u16, month, day, steps u24, distance m u16, kcal u16] per day.
package devices;

import android.bluetooth.BluetoothGattCharacteristic;

import com.yc.peddemo.utils.BleUuids;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BandDevice extends GattDevice {
    private final BluetoothGattCharacteristic data;
    /** yyyyMMdd -> steps of each hour. */
    private final Map<String, int[]> steps = new TreeMap<>();
    private final List<byte[]> sleep = new ArrayList<>();
    /** Commands the band has received (first byte), in order. */
    public final List<Integer> commands = new ArrayList<>();
    public volatile int vibrations;

    public BandDevice(String address, String name) {
        super(address, name, name, BleUuids.SERVICE_UUID);
        data = notifying(BleUuids.NOTIFY_CHARACTERISTIC_UUID, false);
        writable(BleUuids.WRITE_CHARACTERISTIC_UUID);
    }

    /** The wearer walked this many steps in the hour of that day (yyyyMMdd). */
    public void walked(String day, int hour, int count) {
        steps.computeIfAbsent(day, d -> new int[24])[hour] += count;
    }

    /** One 15-minute sleep row recorded at that time of the day (status 0 deep, 1 light, 2 awake). */
    public void slept(String day, int hour, int minute, int status) {
        byte[] r = date(0xF3, day, 8);
        r[5] = (byte) hour;
        r[6] = (byte) minute;
        r[7] = (byte) status;
        sleep.add(r);
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic c, byte[] value) {
        if (value.length == 0) {
            return;
        }
        int command = value[0] & 0xff;
        commands.add(command);
        if (command == 0xD6) {
            vibrations++;
        } else if (command == 0xC5) {
            send(sleep);
        } else if (command == 0xC4) {
            List<byte[]> records = new ArrayList<>();
            for (Map.Entry<String, int[]> day : steps.entrySet()) {
                int total = 0;
                for (int hour = 0; hour < 24; hour++) {
                    int n = day.getValue()[hour];
                    total += n;
                    if (n > 0) {
                        byte[] r = date(0xF1, day.getKey(), 8);
                        r[5] = (byte) hour;
                        r[6] = (byte) (n >> 8);
                        r[7] = (byte) n;
                        records.add(r);
                    }
                }
                byte[] r = date(0xF2, day.getKey(), 12);
                r[5] = (byte) (total >> 16);
                r[6] = (byte) (total >> 8);
                r[7] = (byte) total;
                int meters = total * 7 / 10;
                r[8] = (byte) (meters >> 8);
                r[9] = (byte) meters;
                int kcal = total / 25;
                r[10] = (byte) (kcal >> 8);
                r[11] = (byte) kcal;
                records.add(r);
            }
            send(records);
        }
    }

    /** Two 8-byte records fit one 20-byte notification; a 12-byte record goes alone. */
    private void send(List<byte[]> records) {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        for (byte[] r : records) {
            if (packet.size() + r.length > 20) {
                notify(data, packet.toByteArray());
                packet.reset();
            }
            packet.write(r, 0, r.length);
        }
        if (packet.size() > 0) {
            notify(data, packet.toByteArray());
        }
    }

    private static byte[] date(int type, String day, int length) {
        byte[] r = new byte[length];
        int year = Integer.parseInt(day.substring(0, 4));
        r[0] = (byte) type;
        r[1] = (byte) (year >> 8);
        r[2] = (byte) year;
        r[3] = (byte) Integer.parseInt(day.substring(4, 6));
        r[4] = (byte) Integer.parseInt(day.substring(6, 8));
        return r;
    }
}
