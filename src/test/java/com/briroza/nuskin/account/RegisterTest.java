/*
 * Drives the registration screen in Robolectric against the server that Host starts. Each test
 * opens the screen from the log-in screen and types the four fields through fill, then checks the
 * dialogs and screen changes that follow. The first test takes the accepted path: it requests a
 * code, reads the code back from the server, opens the agreement viewer, ticks the checkbox and
 * presses next, then logs in with the new password. The second test feeds one bad field at a time
 * and closes each dialog with yes() before the next step, then sends two requests the server
 * refuses.
 */
package com.briroza.nuskin.account;

import static com.briroza.nuskin.Ui.yes;
import static com.briroza.nuskin.Ui.dialogTexts;
import static com.briroza.nuskin.Ui.str;
import static com.briroza.nuskin.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.ui.activity.AgreementActivity;
import com.briroza.nuskin.ui.activity.PersonInfoActivity;
import com.briroza.nuskin.ui.activity.RegisterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.Host;

/** Register from the log-in screen: verify code, agreement, then the person info screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Eleven digits starting with 139, the same shape as the area 1 number that RulesTest accepts;
     * the server is asked for this number's code.
     */
    private static final String PHONE = "13911112222";
    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Taps register on the log-in screen and returns the current screen once it is a
     * RegisterActivity; the assertion fails the test if that does not happen within the 5000 ms
     * given to pump.
     */
    private Activity openRegister() {
        host.openLogin().findViewById(R.id.register).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof RegisterActivity));
        return host.current;
    }

    /**
     * Overwrites all four fields on every call, so each step of the refusal test starts from a
     * fully stated form rather than the previous step's leftovers.
     */
    private void fill(Activity reg, String name, String phone, String password, String again) {
        type(reg, R.id.name, name);
        type(reg, R.id.phone_number, phone);
        type(reg, R.id.password, password);
        type(reg, R.id.ensure_password, again);
    }

    @Test
    public void registerWithCodeAndAgreementGoesOnToPersonInfo() {
        host = Host.start(false);
        Activity reg = openRegister();
        fill(reg, "小明 Li", PHONE, "abc12345", "abc12345");
        // The code is requested before the agreement step, and the success dialog is closed before
        // typing; lastCode then returns what the server sent for PHONE.
        reg.findViewById(R.id.get_verify_code).performClick();
        assertTrue(host.pump(5000, () -> dialogTexts().contains(str(R.string.verify_code_send_success))));
        yes();
        type(reg, R.id.input_verify_code, host.server.lastCode(PHONE));

        // the agreement the screen fetched opens in AgreementActivity
        reg.findViewById(R.id.agreement).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof AgreementActivity));
        WebView web = host.current.findViewById(R.id.content);
        assertTrue(host.pump(5000, () -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("用户协议"));
        // Finishing the viewer brings the flow back to reg, which is still alive and keeps its
        // typed fields.
        host.current.finish();

        ((CheckBox) reg.findViewById(R.id.agree_agreement)).setChecked(true);
        reg.findViewById(R.id.next).performClick();
        assertTrue(host.pump(10000, () -> host.current instanceof PersonInfoActivity));
        // The person info screen is opened with activity_type 2 and shows the name typed at the
        // start, while the register screen finishes and the phone is saved for the next log-in.
        assertEquals(2, host.current.getIntent().getIntExtra("activity_type", 0));
        assertTrue(Ui.texts(host.current).contains("小明 Li"));
        assertTrue(reg.isFinishing());
        assertEquals(PHONE, Ui.prefs().getString("key_save_login_phone_number", null));
        // the new account logs in with its password
        assertTrue(Ui.serverLogin(host, PHONE, "abc12345"));
    }

    @Test
    public void registerRefusesBadInputBeforeAndAtTheServer() {
        host = Host.start(true);
        Activity reg = openRegister();
        // checks on the screen: no request goes out
        fill(reg, "a!b", PHONE, "abc12345", "abc12345");
        reg.findViewById(R.id.next).performClick();
        // The dialog is read straight after the click with no pump, so each of these four refusals
        // must be shown synchronously by the screen.
        assertTrue(dialogTexts().contains(str(R.string.user_name_effective)));
        yes();
        // Ten digits, one short, is refused when the code is requested.
        fill(reg, "小明", "1391111222", "abc12345", "abc12345");
        reg.findViewById(R.id.get_verify_code).performClick();
        assertTrue(dialogTexts().contains(str(R.string.please_valid_phonenumber)));
        yes();
        // A code is filled in here, so the form has everything except matching passwords.
        fill(reg, "小明", PHONE, "abc12345", "abc12346");
        type(reg, R.id.input_verify_code, "000000");
        reg.findViewById(R.id.next).performClick();
        assertTrue(dialogTexts().contains(str(R.string.password_not_equals_ensure_password)));
        yes();
        // Now everything matches, but the agreement box is still unchecked.
        fill(reg, "小明", PHONE, "abc12345", "abc12345");
        reg.findViewById(R.id.next).performClick();
        assertTrue(dialogTexts().contains(str(R.string.please_agreement)));
        yes();

        // the server refuses a phone already registered, and a code it never sent
        type(reg, R.id.phone_number, "13800000000");
        reg.findViewById(R.id.get_verify_code).performClick();
        assertTrue(host.pump(5000, () -> dialogTexts().contains("该手机号已注册")));
        // The server's message is in the dialog body, and the dialog's first text is the fail
        // title.
        assertEquals(str(R.string.get_verify_code_fail_title), dialogTexts().get(0));
        yes();
        // the refused request unlocks the phone and the area choice again
        assertTrue(reg.findViewById(R.id.phone_number).isEnabled() && reg.findViewById(R.id.select_area).isEnabled());
        type(reg, R.id.phone_number, PHONE);
        ((CheckBox) reg.findViewById(R.id.agree_agreement)).setChecked(true);
        reg.findViewById(R.id.next).performClick();
        // The code 000000 typed earlier is still in the field and was never sent by the server, so
        // registration is refused and reg stays the current screen.
        assertTrue(host.pump(5000, () -> dialogTexts().contains("验证码错误")));
        assertEquals(str(R.string.register_fail_title), dialogTexts().get(0));
        assertSame(reg, host.current);
    }
}
