package com.briroza.nuskin.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briroza.common.utils.EncryptUtils;
import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.manager.AreaManager;
import com.briroza.nuskin.ui.NuskinApplication;
import com.briroza.nuskin.ui.activity.MainActivity;
import com.briroza.nuskin.ui.activity.TwBodyIndicatorsSyncActivity;
import com.briroza.nuskin.ui.activity.WeightDeviceSelectActivity;
import com.briroza.nuskin.util.TwBodyScaleUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;


import java.util.Map;

import apiserver.Host;
import devices.GattDevice;
import devices.TwScaleDevice;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TwScaleSyncTest.Pairing.class)
public class TwScaleSyncTest {
    private static final String PHONE = "0912345678";
    private static final String PASSWORD = "tw123456";

    private Host host;
    private TwScaleDevice scale;

    @Before
    public void setUp() {
        host = Host.start(false);
        GattDevice.bluetoothOn();
        scale = new TwScaleDevice("00:1B:44:11:3A:C8");
        scale.powerOn();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void weighingOnTheTwScaleIsSavedAndShownOnHome() {
        taiwanUser(160);
        assertTrue(host.login(PHONE, PASSWORD, 2)); // 台灣, third in the area choice
        assertEquals(3, AreaManager.getInstance(Host.app()).getAreaId());
        openTwSync();

        // the only scale found is paired and connected by itself; the person then stands on it
        host.current.findViewById(R.id.btn_connect).performClick();
        scale.stepOn(65.5, 22.5, 48.0, 34.4, 3.0, 1450);
        assertTrue(host.pump(20000, () -> host.current instanceof MainActivity));
        MainActivity main = (MainActivity) host.current;
        assertTrue(host.pump(5000, () -> Host.texts(main.findViewById(R.id.content)).contains("65.5")));
        assertTrue(Host.texts(main.findViewById(R.id.content)).contains("22.5"));

        // what the server keeps: bone = fat-free less soft lean mass, water % of the weight,
        // BMI from the person's height, basal metabolism back from kJ to kcal
        JSONObject rec = newestRecord();
        assertEquals(65.5, rec.getDoubleValue("currentWeight"), 0.001);
        assertEquals(3.0, rec.getDoubleValue("skeletalRatio"), 0.001);
        assertEquals(48.0, rec.getDoubleValue("muscleRatio"), 0.001);
        assertEquals(52.5, rec.getDoubleValue("moisture"), 0.001);
        assertEquals(25.6, rec.getDoubleValue("bmi"), 0.001);
        assertEquals(1450, rec.getDoubleValue("metabolism"), 0.001);
        assertEquals(0, rec.getIntValue("isAuto"));
        assertEquals(BluetoothDevice.BOND_BONDED, scale.device.getBondState());

        // two unpaired scales found: the second, picked from the list, is paired and its weighing is kept
        TwScaleDevice other = new TwScaleDevice("00:1B:44:11:3A:C9"), picked = new TwScaleDevice("00:1B:44:11:3A:CA");
        other.powerOn();
        picked.powerOn();
        openTwSync();
        host.current.findViewById(R.id.btn_connect).performClick();
        ListView list = host.current.findViewById(R.id.listView);
        assertTrue(host.pump(5000, () -> list.getCount() == 2));
        list.performItemClick(null, 1, 1);
        picked.stepOn(70.5, 24.0, 49.0, 36.0, 3.1, 1500);
        assertTrue(host.pump(20000, () -> host.current instanceof MainActivity && Ui.texts(host.current).contains("70.5")));
        assertEquals(70.5, newestRecord().getDoubleValue("currentWeight"), 0.001);

        // a metric height at centimetre resolution (code 1) keeps its centimetres: raw 175 is 1.750 m
        Map<String, String> weighing = TwBodyScaleUtils.unpackWeightMeasurement(
                TwBodyScaleUtils.unpackWeightFeature(new byte[]{(byte) 0x80, 0, 0, 0}),
                new byte[]{0x08, 0x00, 0x00, (byte) 0xD7, 0x00, (byte) 0xAF, 0x00});
        assertEquals("1.750", weighing.get("height"));
    }

    /** From the home screen's measure button to the TW scale's sync screen. */
    private void openTwSync() {
        host.current.findViewById(R.id.measure).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof WeightDeviceSelectActivity));
        host.current.findViewById(R.id.rl_tw).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof TwBodyIndicatorsSyncActivity));
    }

    /** The signed-in person's newest record as the server keeps it. */
    private JSONObject newestRecord() {
        return ((JSONObject) Ui.call(host, "/private/records/newestindicatorrecords?pageNo=0&pageSize=1",
                ((NuskinApplication) Host.app()).getUser_2().token)).getJSONArray("lstModuleIndicatorsDay").getJSONObject(0);
    }

    /** Registers a person in area 3 with the server as the app does (area header), with a height and age. */
    private void taiwanUser(int tall) {
        String area = "{\"area\":\"3\",\"phone\":\"" + PHONE + "\"";
        Ui.post(host, "/public/account/sendCode", null, area + ",\"type\":1}");
        String maker = Ui.post(host, "/public/account/regist", null, area + ",\"username\":\"林小姐\",\"code\":\""
                + host.server.lastCode(PHONE) + "\",\"password\":\"" + EncryptUtils.md5(PASSWORD) + "\"}");
        String token = JSON.parseObject(maker).getJSONObject("value").getJSONObject("userinfo").getString("token");
        long birthday = System.currentTimeMillis() - 30L * 365 * 24 * 3600 * 1000;
        Ui.post(host, "/private/user/up", token, "{\"tall\":" + tall + ",\"sex\":0,\"birthday\":" + birthday + "}");
    }

    /** The phone's part of pairing: the scale accepts (no PIN), and the system reports it bonded. */
    @Implements(BluetoothDevice.class)
    public static class Pairing extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice real;

        @Implementation
        @Override
        protected boolean createBond() {
            new Handler(Looper.getMainLooper()).post(() -> {
                setBondState(BluetoothDevice.BOND_BONDED);
                Host.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, real)
                        .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
            });
            return true;
        }
    }
}
