package com.briroza.nuskin.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.manager.WristbandManager;
import com.briroza.nuskin.model.Wristband;
import com.briroza.nuskin.ui.NuskinApplication;
import com.briroza.nuskin.ui.activity.DevicesCateActivity;
import com.briroza.nuskin.ui.activity.WristbandDeviceScanActivity;
import com.yc.peddemo.sdk.UTESQLOperate;
import com.yc.peddemo.sdk.WriteCommandToBLE;
import com.yc.pedometer.info.SleepTimeInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import apiserver.Host;
import devices.BandDevice;
import devices.GattDevice;

@RunWith(RobolectricTestRunner.class)
public class BandSyncTest {
    private Host host;
    private BandDevice band;

    @Before
    public void setUp() {
        host = Host.start(true);
        GattDevice.bluetoothOn();
        band = new BandDevice("C4:7C:8D:6A:12:34", "M6");
    }

    @After
    public void stop() {
        host.stop();
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }

    @Test
    public void pairedBandSyncsStepsAndSleepToTheServer() {
        band.walked(day(0), 8, 1200);
        band.walked(day(0), 9, 800);
        band.walked(day(-1), 18, 5000);
        // last night: 23:00 light, 23:15 light, 23:30 deep, 23:45 deep, 00:00 deep, 00:15 light
        band.slept(day(-1), 23, 0, 1);
        band.slept(day(-1), 23, 15, 1);
        band.slept(day(-1), 23, 30, 0);
        band.slept(day(-1), 23, 45, 0);
        band.slept(day(0), 0, 0, 0);
        band.slept(day(0), 0, 15, 1);
        // the band's first night, two nights ago, lies wholly in that morning's day table
        band.slept(day(-2), 1, 0, 0);
        band.slept(day(-2), 1, 15, 0);
        band.slept(day(-2), 1, 30, 1);
        band.powerOn();

        assertTrue(host.login("13800000000", "123456"));
        host.current.findViewById(R.id.connect_device).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof DevicesCateActivity));
        host.current.findViewById(R.id.wristband).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof WristbandDeviceScanActivity));
        WristbandDeviceScanActivity scan = (WristbandDeviceScanActivity) host.current;
        ListView list = scan.findViewById(R.id.list);
        assertTrue(host.pump(5000, () -> list.getAdapter().getCount() == 1));
        Wristband row = (Wristband) list.getAdapter().getItem(0);
        assertEquals("C4:7C:8D:6A:12:34", row.getAddress());

        list.performItemClick(null, 0, 0);
        assertTrue(host.pump(1000, () -> Ui.dialog() != null));
        Ui.yes();
        assertTrue(host.pump(10000, () -> row.getStatus() == WristbandManager.STATUS_CONNECTED));
        assertTrue(host.pump(3000, () -> band.vibrations > 0));

        // sleep comes first, steps 10 s after the last sleep record, then the uploads
        assertTrue(host.pump(30000, () -> today().getIntValue("stepNum") == 2000));
        assertEquals(45, today().getIntValue("lightTime"));
        assertEquals(45, today().getIntValue("deepTime"));
        assertTrue(host.pump(5000, () -> "5000".equals(yesterdaySteps())));
        JSONObject first = JSON.parseObject(ask("/private/handstep/week", "{\"flag\":4}")).getJSONArray("value").getJSONObject(4);
        assertEquals("15", first.getString("itemValue"));
        assertEquals("30", first.getString("itemValueB"));
    }

    /** Today's steps and sleep as the server answers the sport page. */
    private JSONObject today() {
        return JSON.parseObject(ask("/private/sport/index", "{}")).getJSONObject("value").getJSONObject("step");
    }

    /** Yesterday's steps in the server's week step chart (the last entry is today). */
    private String yesterdaySteps() {
        com.alibaba.fastjson.JSONArray week = JSON.parseObject(ask("/private/handstep/week", "{\"flag\":1}"))
                .getJSONArray("value");
        return week.getJSONObject(week.size() - 2).getString("itemValue");
    }

    private String ask(String path, String body) {
        return Ui.post(host, path, ((NuskinApplication) Host.app()).getUser_2().token, body);
    }

    /** How the wristband SDK stores what the band sends: day totals, hours, and nights cut into segments. */
    @Test
    public void bandRecordsAreStoredAsStepAndSleepInfo() {
        band.walked(day(0), 7, 300);
        band.walked(day(0), 8, 700);
        band.walked(day(-1), 20, 4321);
        // light, light, awake, deep before midnight; deep, then after a 60-minute gap light, light
        band.slept(day(-1), 23, 0, 1);
        band.slept(day(-1), 23, 15, 1);
        band.slept(day(-1), 23, 30, 2);
        band.slept(day(-1), 23, 45, 0);
        band.slept(day(0), 0, 0, 0);
        band.slept(day(0), 1, 0, 1);
        band.slept(day(0), 1, 15, 1);
        band.powerOn();
        WristbandManager manager = WristbandManager.getInstance(Host.app());
        int[] status = {0};
        manager.setCallBack(new WristbandManager.CallBack() {
            @Override
            public void onConnectStatusChanged(String address, int type) {
                status[0] = type;
            }

            @Override
            public void onScanChanged(android.bluetooth.BluetoothDevice device, int rssi) {
            }

            @Override
            public void onScanStatusChanged(boolean isStart) {
            }

            @Override
            public void onSyncStatusChanged(boolean isSyncing) {
            }
        });
        // asks again until the manager has found the SDK's service and starts connecting
        assertTrue(host.pump(5000, () -> {
            if (status[0] == 0) {
                manager.connectWristband(band.device.getAddress());
            }
            return status[0] != 0;
        }));
        assertTrue(host.pump(30000, () -> band.commands.contains(0xC4)));

        UTESQLOperate db = new UTESQLOperate(Host.app());
        assertTrue(host.pump(3000, () -> db.queryStepDate(day(0)) == 1000));
        assertEquals(4321, db.queryStepDate(day(-1)));
        assertEquals(2, db.queryOneHourStepSQL(day(0)).size());
        assertEquals(0, db.queryStepDate(day(-2)));

        // evening rows of yesterday and morning rows of today make one night; awake rows count
        // for neither, and the gap ends a segment without losing rows
        SleepTimeInfo night = db.querySleepInfo(day(-1), day(0));
        assertNotNull(night);
        assertEquals(30, night.getDeepTime());
        assertEquals(60, night.getLightTime());
        // a night without any rows is not read
        assertEquals(null, db.querySleepInfo(day(-3), day(-2)));

        // cancelling an alarm (enable 0) reaches the band too
        new WriteCommandToBLE(Host.app()).sendToSetAlarmCommand(1, (byte) 0, 7, 30, true);
        assertTrue(host.pump(3000, () -> band.commands.contains(0xAB)));
    }
}
