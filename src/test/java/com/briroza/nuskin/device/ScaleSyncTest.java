/*
 * Exercises the body scale two ways. One is through the app's UI, from the home screen's measure
 * button to the sync screen and back to home, with the weighing shown and saved on the server. The
 * other is directly through the TNTBLE SDK classes, with the Peer listener recording each
 * callback. Every test gets a fresh Host and a powered ScaleDevice from setUp; the scale's stepOn
 * queues the frame that the next measurement returns, and hex() turns readable hex strings into
 * those bytes. Peer's callbacks are delivered through a main-looper Handler, so its fields change
 * as host.pump runs the looper.
 */
package com.briroza.nuskin.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.ui.activity.BodyIndicatorsSyncActivity;
import com.briroza.nuskin.ui.activity.MainActivity;
import com.briroza.nuskin.ui.activity.WeightDeviceSelectActivity;
import com.briroza.nuskin.util.http.NuskinHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import apiserver.Host;
import devices.GattDevice;
import devices.ScaleDevice;
import jp.co.synonor.comm.ble.TNTBLEError;
import jp.co.synonor.comm.ble.TNTBLEManager;
import jp.co.synonor.comm.ble.TNTBLEPeripheral;
import jp.co.synonor.comm.ble.TNTDeviceInformation;
import jp.co.synonor.comm.ble.TNTMeasurementInformation;
import jp.co.synonor.comm.ble.TNTUserInformation;

@RunWith(RobolectricTestRunner.class)
public class ScaleSyncTest {
    /** 65.50 kg, 22.5 % fat, 48.00 kg muscle, 52.5 % water, 3.00 kg bone, visceral 9.5, 1450 kcal, BMI 22.8, age 38. */
    private static final String WEIGHING = "6021 1996 6022 00E1 6023 12C0 602B 020D 6029 012C 6025 005F"
            + " 6027 05AA 6056 00E4 6028 26";

    /**
     * Both are rebuilt for each test in setUp, and the scale is already powered on before any test
     * body runs.
     */
    private Host host;
    private ScaleDevice scale;

    @Before
    public void setUp() {
        host = Host.start(true);
        GattDevice.bluetoothOn();
        scale = new ScaleDevice("00:1B:44:11:3A:B7");
        scale.powerOn();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void weighingOnTheScaleIsSavedAndShownOnHome() {
        // First visit: no scale is stored yet, so connecting goes through the search and the slot
        // dialog.
        assertTrue(host.login("13800000000", "123456"));
        host.current.findViewById(R.id.measure).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof WeightDeviceSelectActivity));
        host.current.findViewById(R.id.rl_synonor).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof BodyIndicatorsSyncActivity));
        BodyIndicatorsSyncActivity sync = (BodyIndicatorsSyncActivity) host.current;

        // no scale paired yet: connect searches for one in pairing mode
        sync.findViewById(R.id.btn_connect).performClick();
        // the scale's slot 1 is empty, so the app offers to write the person's profile to it
        assertTrue(host.pump(20000, () -> Ui.dialog() != null
                && Ui.dialog().findViewById(R.id.tv_yes) != null));
        // Accepting writes the signed-in person's profile to the scale; the measure button
        // becoming visible is the sign that the connection is complete.
        Ui.clickDialog(R.id.tv_yes);
        View measure = sync.findViewById(R.id.btn_measure);
        assertTrue(host.pump(10000, () -> measure.getVisibility() == View.VISIBLE));
        assertEquals(sync.getString(R.string.str_weight_device_connect_success),
                ((android.widget.TextView) sync.findViewById(R.id.tv_connect_status)).getText().toString());
        // Index 0 of the scale's user slots is what the dialog calls slot 1.
        assertNotNull(scale.user(0));

        // The frame is queued before the button is pressed, so the measurement the button starts
        // returns it.
        scale.stepOn(hex(WEIGHING));
        measure.performClick();
        assertTrue(host.pump(20000, () -> host.current instanceof MainActivity));
        MainActivity main = (MainActivity) host.current;
        // Weight and fat from WEIGHING must both appear somewhere in the home content.
        assertTrue(host.pump(5000, () -> Host.texts(main.findViewById(R.id.content)).contains("65.5")));
        assertTrue(Host.texts(main.findViewById(R.id.content)).contains("22.5"));
        // the phone registered itself with the scale for the next, direct connection
        assertEquals(1, scale.savedUuids().size());

        // a second weighing: the screen connects to the saved, bonded scale without a scan, and as
        // the person in slot 1 matches, it does not ask to overwrite them
        main.findViewById(R.id.measure).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof WeightDeviceSelectActivity));
        host.current.findViewById(R.id.rl_synonor).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof BodyIndicatorsSyncActivity));
        View again = host.current.findViewById(R.id.btn_measure);
        assertTrue(host.pump(20000, () -> again.getVisibility() == View.VISIBLE));
        // Either no dialog at all, or one without the yes button, counts as not asking to
        // overwrite.
        assertTrue(Ui.dialog() == null || Ui.dialog().findViewById(R.id.tv_yes) == null);
        // Swapping the first two tag-value pairs gives a second weighing, which home must show as
        // 66.4 and 23.5.
        scale.stepOn(hex(WEIGHING.replace("6021 1996 6022 00E1", "6021 19F0 6022 00EB")));
        again.performClick();
        assertTrue(host.pump(20000, () -> host.current instanceof MainActivity));
        View home = host.current.findViewById(R.id.content);
        assertTrue(host.pump(5000, () -> Host.texts(home).contains("66.4") && Host.texts(home).contains("23.5")));
        // The server's newest record, queried with the session token the HTTP layer holds and the
        // current time, must hold the second weight too.
        assertTrue(String.valueOf(Ui.call(host, "/private/records/newestindicatorrecords",
                NuskinHttp.headers.get("token"), "seachTime", System.currentTimeMillis())).contains("66.4"));
    }

    /** The scale SDK's reading of measurement frames: tags, units, signs, markers and broken frames. */
    @Test
    public void measurementFramesBecomeMeasurementInformation() {
        Peer peer = connect();
        TNTBLEPeripheral p = peer.peripheral;

        // date 2024-03-05 (8830 days after 2000-01-01), 07:30:15 (54030 half seconds), a muscle
        // score of -3 in sign and magnitude, judgements 0xFF (none), metabolism 0xFFFF (error),
        // an impedance of -0.5 ohm
        scale.stepOn(hex("6A32 227E 6A33 00D30E 6021 1996 6024 83 6070 FF 6076 02 6027 FFFF 614B FFFB 6028 FF"));
        // startMeasurement leads to onMeasurementFinished, then index 1 is retrieved. The pump
        // waits on error because onMeasurementInformationRetrieved sets it together with info.
        p.startMeasurement();
        assertTrue(host.pump(10000, () -> peer.measured));
        p.retrieveMeasurementInformation(1);
        assertTrue(host.pump(10000, () -> peer.error != null));
        // The cast unboxes the code Peer kept, so it is compared as a number.
        assertEquals(TNTBLEError.NONE, (int) peer.error);
        TNTMeasurementInformation m = peer.info;
        // Weight comes back as a two-decimal string, with its unit given separately.
        assertEquals("65.50", m.getWeight());
        assertEquals("kg", m.getWeightUnit());
        assertEquals(-3, m.getMuscleMassScore());
        assertEquals(0, m.getBodyFatJudgement());
        assertEquals(2, m.getBodyMassIndexJudgement());
        // A metabolism marked as an error reads as the string Error, not a number.
        assertEquals("Error", m.getBasalMetabolicRate());
        assertEquals("-0.5", m.getImpedanceFoot50kHzR());
        assertEquals(0, m.getMetabolicAge());
        Calendar c = Calendar.getInstance();
        c.setTime(m.getDate());
        assertEquals(2024, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(5, c.get(Calendar.DAY_OF_MONTH));
        // Compares seconds since midnight in one check: 7 h 30 min 15 s is 25200 + 1800 + 15 =
        // 27015.
        assertEquals(7 * 3600 + 30 * 60 + 15, c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60
                + c.get(Calendar.SECOND));

        // an unknown tag makes the whole record unreadable
        peer.reset();
        scale.stepOn(hex("6021 1996 1234 00"));
        p.startMeasurement();
        assertTrue(host.pump(10000, () -> peer.measured));
        p.retrieveMeasurementInformation(1);
        assertTrue(host.pump(10000, () -> peer.error != null));
        assertEquals(TNTBLEError.UNKNOWN, (int) peer.error);
        assertNull(peer.info);

        // a frame whose checksum does not match is refused
        peer.reset();
        // Only the next response is corrupted, and index 2 is asked for without a new measurement.
        scale.corruptNextResponse();
        p.retrieveMeasurementInformation(2);
        assertTrue(host.pump(10000, () -> peer.error != null));
        assertEquals(TNTBLEError.CHECKSUM, (int) peer.error);
        assertNull(peer.info);

        // asking for more than the scale keeps: the scale's refusal status comes through
        peer.reset();
        // Index 9 is past what the scale keeps; the status 1 the scale answers with is passed
        // through as the error code.
        p.retrieveMeasurementInformation(9);
        assertTrue(host.pump(10000, () -> peer.error != null));
        assertEquals(1, (int) peer.error);
    }

    /** A write the phone's stack refuses while connecting ends the connection at once, not after the reply timeout. */
    @Test
    public void refusedWriteFailsTheConnectionAtOnce() {
        // Writes are refused before connecting, so the SDK's writes during connection setup fail.
        scale.refuseWrites();
        Peer peer = new Peer();
        TNTBLEManager manager = new TNTBLEManager(Host.app());
        // Only the manager listener is attached, since the connection never completes.
        manager.setTNTBLEManagerListener(peer, new Handler(Looper.getMainLooper()));
        // Uptime is taken before connect, so the elapsed time can be held against the 10 s reply
        // timeout.
        long start = SystemClock.uptimeMillis();
        manager.connect(0);
        assertTrue(host.pump(20000, () -> peer.failure != null));
        assertEquals(TNTBLEError.PACKET_LOSS, (int) peer.failure);
        assertTrue(SystemClock.uptimeMillis() - start < 10000); // the reply timeout is 10 s
        // No peripheral was ever reported as connected.
        assertNull(peer.peripheral);
    }

    /**
     * Drops the spaces, then reads each pair of hex digits as one byte: "FF 0A" becomes {-1, 10},
     * since casting 255 to byte wraps to -1. An odd digit count loses its last digit, because
     * length / 2 rounds down.
     */
    private static byte[] hex(String s) {
        s = s.replace(" ", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /**
     * Connects a fresh manager to scale index 0 and waits up to 20 s for
     * onTNTBLEPeripheralConnected. The peripheral listener can only be attached after that, since
     * the peripheral object comes from the callback. Both listeners post to the main looper.
     */
    private Peer connect() {
        Peer peer = new Peer();
        Handler main = new Handler(Looper.getMainLooper());
        TNTBLEManager manager = new TNTBLEManager(Host.app());
        manager.setTNTBLEManagerListener(peer, main);
        manager.connect(0);
        assertTrue(host.pump(20000, () -> peer.peripheral != null));
        peer.peripheral.setTNTBLEPeripheralListener(peer, main);
        return peer;
    }

    /** Hears the SDK as the app's MeasureManager does, keeping the results. */
    private static final class Peer implements TNTBLEManager.TNTBLEManagerListener,
            TNTBLEPeripheral.TNTBLEPeripheralListener {
        /**
         * Each field is written by one callback and read by the tests' pump conditions; failure is
         * kept apart from the measurement results that reset clears.
         */
        volatile TNTBLEPeripheral peripheral;
        volatile boolean measured;
        volatile Integer error;
        volatile TNTMeasurementInformation info;
        volatile Integer failure;

        void reset() {
            measured = false;
            error = null;
            info = null;
        }

        @Override
        public void onTNTBLEPeripheralConnected(TNTBLEManager m, TNTBLEPeripheral p, TNTDeviceInformation i) {
            // The only place the peripheral is set; connect() waits on it.
            peripheral = p;
        }

        @Override
        public void onMeasurementFinished(TNTBLEPeripheral p, int index, int count) {
            measured = true;
        }

        @Override
        public void onMeasurementInformationRetrieved(TNTBLEPeripheral p, int index,
                TNTMeasurementInformation information, int count, int e) {
            // info is written before error, so a reader that sees the volatile error set also sees
            // this info, which is null for failed reads.
            info = information;
            error = e;
        }

        /**
         * The remaining callbacks are not needed by these tests and do nothing.
         */
        @Override
        public void onTNTBLEManagerStateUpdated(int state) {
        }

        @Override
        public void onTNTBLEPeripheralDisconnected(TNTBLEManager m, TNTBLEPeripheral p, int reason) {
        }

        @Override
        public void onTNTBLEPeripheralConnectionFailed(TNTBLEManager m, TNTBLEPeripheral p, int reason) {
            // Set only on a failed connection; reset leaves it untouched.
            failure = reason;
        }

        @Override
        public void onTNTBLEPeripheralConnectionIgnored(TNTBLEManager m, int reason) {
        }

        @Override
        public void onUUIDSaved(TNTBLEPeripheral p, int index, int count, int e) {
        }

        @Override
        public void onUserInformationRetrieved(TNTBLEPeripheral p, TNTUserInformation i, int index, int e) {
        }

        @Override
        public void onUserInformationSaved(TNTBLEPeripheral p, TNTUserInformation i, int e, int index) {
        }

        @Override
        public void onMeasurementCountRetrieved(TNTBLEPeripheral p, int index, int count, int e) {
        }

        @Override
        public void onRssiUpdated(TNTBLEPeripheral p, int rssi) {
        }

        @Override
        public void onDisconnectionRequested(TNTBLEPeripheral p, int status, int reason) {
        }
    }
}
