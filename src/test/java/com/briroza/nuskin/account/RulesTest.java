/*
 * Checks two rules through their static entry points. The first is phone-number validation per
 * area id: a table of cases runs with dialogs turned off, then two calls run with dialogs shown.
 * The second is the conversion of an Area to its id string and its number. Only the first test
 * starts the app, to have an Activity to hand to the checker.
 */
package com.briroza.nuskin.account;

import static com.briroza.nuskin.Ui.dialogTexts;
import static com.briroza.nuskin.Ui.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.briroza.nuskin.R;
import com.briroza.nuskin.manager.AreaManager;
import com.briroza.nuskin.model.Area;
import com.briroza.nuskin.model.User;
import com.briroza.nuskin.ui.activity.AboutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.Host;

/** The rules the account screens rest on: phone numbers per area, the area id sent to push tags. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private Host host;

    @After
    public void stop() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void phoneNumbersAreCheckedByTheRuleOfTheirArea() {
        host = Host.start(false);
        // AboutActivity serves only as a context for the checker's dialogs.
        Activity a = host.launch(AboutActivity.class, null);
        // Each row holds the area, the number, and y if the number must come back unchanged or n
        // if the result must be null.
        String[][] cases = {
                // area, number, valid
                {"1", "13912345678", "y"}, {"1", "12912345678", "n"}, {"1", "1391234567", "n"}, {"1", "23912345678", "n"},
                {"2", "51234567", "y"}, {"2", "31234567", "n"}, {"2", "512345678", "n"},
                {"3", "0912345678", "y"}, {"3", "912345678", "y"}, {"3", "0812345678", "n"},
                {"4", "61234567", "y"}, {"4", "51234567", "n"},
                {"5", "12", "y"}}; // an area with no rule takes any number
        for (String[] c : cases) {
            String got = User.checkPhoneNumber(a, Integer.parseInt(c[0]), c[1], false);
            // The area and number form the failure message, so a broken row names itself.
            assertEquals(c[0] + " " + c[1], "y".equals(c[2]) ? c[1] : null, got);
        }
        // With false as the last argument the table run showed nothing; the three-argument calls
        // below show a dialog for each refusal.
        assertTrue(dialogTexts().isEmpty());
        assertNull(User.checkPhoneNumber(a, 1, "1391234567"));
        assertTrue(dialogTexts().contains(str(R.string.please_valid_phonenumber)));
        assertNull(User.checkPhoneNumber(a, 1, ""));
        assertTrue(dialogTexts().contains(str(R.string.please_input_phonenumber)));
    }

    @Test
    public void areaIdStringFallsBackToMainlandOnlyWithoutAnArea() {
        Area hk = new Area();
        hk.id = "2";
        Area blank = new Area();
        blank.id = "";
        // A null area gives 1, but an area whose id is empty keeps the empty string; only the
        // numeric getAreaId turns that empty id into 1.
        assertEquals("1", AreaManager.getAreaIdString(null));
        assertEquals("2", AreaManager.getAreaIdString(hk));
        assertEquals("", AreaManager.getAreaIdString(blank));
        assertEquals(1, AreaManager.getAreaId(blank));
    }
}
