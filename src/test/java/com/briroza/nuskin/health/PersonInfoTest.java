/*
 * Tests the person info screen, whether it is opened from the Mine tab, edited and saved, or
 * opened by the home screen when a saved record meets the target fat ratio. openFromMine logs in
 * and stores MainActivity in main, which mine() and the return from the info screen depend on, so
 * it must run before either is used. A valid save must finish the screen, show a success toast and
 * update the user that NuskinApplication holds. The home ring and the Mine tab then show the new
 * values. Bad values must raise dialogs and leave the stored user unchanged.
 */
package com.briroza.nuskin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.ui.NuskinApplication;
import com.briroza.nuskin.ui.activity.InputHealthDataActivity;
import com.briroza.nuskin.ui.activity.MainActivity;
import com.briroza.nuskin.ui.activity.PersonInfoActivity;
import com.briroza.nuskin.ui.activity.WeightDeviceSelectActivity;
import com.briroza.nuskin.ui.fragment.MineFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import apiserver.Host;

@RunWith(RobolectricTestRunner.class)
public class PersonInfoTest {
    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Set by openFromMine; the reset test never sets it and works through host.current instead.
     */
    private MainActivity main;

    /** Logs in and opens the person info from the Mine tab's entry. */
    private Activity openFromMine() {
        assertTrue(host.login("13800000000", "123456"));
        main = (MainActivity) host.current;
        main.findViewById(R.id.mine).performClick();
        assertTrue(host.pump(5000, () -> mine() != null));
        mine().getView().findViewById(R.id.mine_info).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof PersonInfoActivity));
        return host.current;
    }

    /**
     * Null until the Mine fragment is shown and has its view, so it can be polled inside a pump
     * condition.
     */
    private Fragment mine() {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content);
        return f instanceof MineFragment && f.getView() != null ? f : null;
    }

    @Test
    public void editedProfileIsSavedAndTheUserUpdated() {
        host = Host.start(true);
        Activity info = openFromMine();
        assertEquals("演示用户", Health.item(info, R.id.name).getInputText());
        assertEquals("70", Health.item(info, R.id.target_weight).getInputText());
        Health.type(info, R.id.name, "小林");
        Health.type(info, R.id.target_weight, "68.5");
        Ui.topRight(info);
        // A valid save finishes the info screen, and the latest toast carries the success text.
        assertTrue(host.pump(5000, info::isFinishing));
        assertEquals(info.getString(R.string.save_person_info_success), ShadowToast.getTextOfLatestToast());
        NuskinApplication app = (NuskinApplication) Host.app();
        // Right after the save, the app's user object holds the new target and name.
        assertEquals(68.5, app.getUser_2().getTargetWeight(), 0.001);
        assertEquals("小林", app.getUser_2().username);
        // back on Home, the fat ring is drawn again against the new target: from 80 kg at 28 % to
        // 75.3 kg at 25.2 % is 146 degrees of the way to 70 kg at 20 %, 141 of the way to 68.5 kg
        assertTrue(host.back() == main);
        main.findViewById(R.id.home).performClick();
        // The ring's progress is read from its mProgress field; 141 rather than 146 shows that the
        // 68.5 kg target was used.
        assertTrue(host.pump(5000, () -> main.findViewById(R.id.fat_content_progress) != null && Integer.valueOf(141)
                .equals(ReflectionHelpers.getField(main.findViewById(R.id.fat_content_progress), "mProgress"))));
        // the Mine tab opened again reads the user from the server
        main.findViewById(R.id.mine).performClick();
        assertTrue(host.pump(5000, () -> mine() != null && Host.texts(mine().getView()).contains("小林")));
        // The new target is still there after the user is read again from the server.
        assertEquals(68.5, app.getUser_2().getTargetWeight(), 0.001);
    }

    @Test
    public void outOfRangeOrBadValuesAreNotSaved() {
        host = Host.start(true);
        Activity info = openFromMine();
        // 250.5 is over the 50 to 250 height range; 250 itself passes on the next try.
        Health.type(info, R.id.tall, "250.5");
        Ui.topRight(info);
        assertEquals(info.getString(R.string.tall_range_error, 50, 250), Ui.message());
        Ui.yes();
        Health.type(info, R.id.tall, "250");
        // A target fat ratio of 0 is refused even though the message names 0 as a bound, so 0
        // itself lies outside what is accepted.
        Health.type(info, R.id.target_fat_ratio, "0");
        Ui.topRight(info);
        assertEquals(info.getString(R.string.fat_rate_range_error, 0, 75), Ui.message());
        Ui.yes();
        Health.type(info, R.id.target_fat_ratio, "18");
        // With height and fat ratio now valid, only the email is left to fail.
        Health.type(info, R.id.email, "not-an-email");
        Ui.topRight(info);
        assertEquals(info.getString(R.string.please_valid_email), Ui.message());
        Ui.yes();
        host.pump(500, null);
        assertFalse(info.isFinishing());
        // The stored target fat ratio stays at the demo value of 20, since no save went through.
        assertEquals(20, ((NuskinApplication) Host.app()).getUser_2().getTargetFatRatio(), 0.001);
    }

    @Test
    public void reachingTheTargetOnHomeOffersToResetIt() {
        host = Host.start(true);
        assertTrue(host.login("13800000000", "123456"));
        host.current.findViewById(R.id.measure).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof WeightDeviceSelectActivity));
        Ui.topRight(host.current);
        assertTrue(host.pump(5000, () -> host.current instanceof InputHealthDataActivity));
        Activity input = host.current;
        // Waits until today's record fills the weight, so only the fat ratio has to be typed.
        assertTrue(host.pump(5000, () -> !Health.item(input, R.id.weight).getInputText().isEmpty()));
        // a fat ratio at the target of 20
        Health.type(input, R.id.fat_rate, "20");
        Ui.topRight(input);
        assertTrue(host.pump(5000, () -> input.getString(R.string.record_success).equals(Ui.message())));
        Ui.yes();
        // After the success dialog, MainActivity asks whether to reset the target; answering yes
        // opens PersonInfoActivity in reset mode.
        assertTrue(host.pump(5000, () -> host.current instanceof MainActivity
                && host.current.getString(R.string.reset_tr90_fat_ratio).equals(Ui.message())));
        Ui.yes();
        assertTrue(host.pump(5000, () -> host.current instanceof PersonInfoActivity));
        Activity info = host.current;
        // The mode arrives as the activity_type extra; 0 is only the default used when it is
        // missing.
        assertEquals(PersonInfoActivity.TYPE_RESET_TARGET, info.getIntent().getIntExtra("activity_type", 0));
        // Reset mode puts focus on the target weight and keeps the current target fat ratio of 20.
        assertTrue(Health.item(info, R.id.target_weight).findViewById(R.id.person_item_input).hasFocus());
        assertEquals("20", Health.item(info, R.id.target_fat_ratio).getInputText());
    }
}
