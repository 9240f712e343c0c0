/*
 * Covers the three screens that change credentials: password reset reached from log-in
 * (activity_type 10), password change from settings (activity_type 11) and phone change.
 * Verification codes are read from host.server.lastCode, and serverLogin afterwards shows which
 * phone and password pairs the server accepts.
 */
package com.briroza.nuskin.account;

import static com.briroza.nuskin.Ui.yes;
import static com.briroza.nuskin.Ui.dialogTexts;
import static com.briroza.nuskin.Ui.serverLogin;
import static com.briroza.nuskin.Ui.str;
import static com.briroza.nuskin.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.ui.activity.ForgetOrModifyPasswordActivity;
import com.briroza.nuskin.ui.activity.MainActivity;
import com.briroza.nuskin.ui.activity.ModifyPhoneActivity;
import com.briroza.nuskin.ui.NuskinApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.Host;

/** Forget password (from log-in), change password and change phone (from settings). */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /**
     * The account every test starts with, password 123456.
     */
    private static final String PHONE = "13800000000";
    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    /** Asks for a code, waits for the sent prompt and closes it. */
    private void sendCode(Activity a) {
        a.findViewById(R.id.get_verify_code).performClick();
        // On timeout the failure message lists the dialog texts actually shown.
        assertTrue(String.valueOf(dialogTexts()),
                host.pump(5000, () -> dialogTexts().contains(str(R.string.verify_code_send_success))));
        yes();
    }

    @Test
    public void forgottenPasswordIsResetWithACodeAndTheNewOneLogsIn() {
        host = Host.start(true);
        Activity login = host.openLogin();
        login.findViewById(R.id.forgot_password).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof ForgetOrModifyPasswordActivity));
        Activity forget = host.current;
        // The same activity serves reset and change; activity_type 10 selects reset, 11 (below)
        // change.
        assertEquals(10, forget.getIntent().getIntExtra("activity_type", 0));

        // not a phone number nor a mail address; a number nobody registered
        type(forget, R.id.phone_or_email, "12345");
        forget.findViewById(R.id.get_verify_code).performClick();
        // Shown without pumping: the format check fails during the click.
        assertTrue(dialogTexts().contains(str(R.string.please_input_valid_phonenumber_or_email)));
        yes();
        type(forget, R.id.phone_or_email, "13911112222");
        forget.findViewById(R.id.get_verify_code).performClick();
        // A well-formed but unknown number passes the local check, so this pumps for the server's
        // refusal.
        assertTrue(host.pump(5000, () -> dialogTexts().contains("该账号未注册")));
        yes();

        type(forget, R.id.phone_or_email, PHONE);
        sendCode(forget);
        type(forget, R.id.password, "newpass1");
        type(forget, R.id.ensure_password, "newpass1");
        // Prefixing x makes a code that cannot equal the one sent, so the server must refuse it.
        type(forget, R.id.input_verify_code, "x" + host.server.lastCode(PHONE));
        forget.findViewById(R.id.submit).performClick();
        assertTrue(host.pump(5000, () -> dialogTexts().contains("验证码错误")));
        assertEquals(str(R.string.reset_password_fail_title), dialogTexts().get(0));
        yes();

        // The new passwords stay typed; only the code is corrected.
        type(forget, R.id.input_verify_code, host.server.lastCode(PHONE));
        forget.findViewById(R.id.submit).performClick();
        assertTrue(host.pump(5000, () -> dialogTexts().contains(str(R.string.password_already_reset))));
        yes();
        // Closing the success prompt finishes the screen, leaving the earlier log-in screen to
        // type into.
        assertTrue(forget.isFinishing());

        type(login, R.id.account, PHONE);
        type(login, R.id.password, "newpass1");
        login.findViewById(R.id.login).performClick();
        assertTrue(host.pump(10000, () -> host.current instanceof MainActivity));
        // The old password no longer works on the server.
        assertFalse(serverLogin(host, PHONE, "123456"));
    }

    @Test
    public void changePasswordChecksTheOldOneAndRefusesTheSame() {
        host = Host.start(true);
        Activity modify = SettingsTest.open(host, R.id.reset_password, ForgetOrModifyPasswordActivity.class);
        assertEquals(11, modify.getIntent().getIntExtra("activity_type", 0));

        type(modify, R.id.old_password, "123456");
        type(modify, R.id.password, "123456");
        type(modify, R.id.ensure_password, "123456");
        modify.findViewById(R.id.submit).performClick();
        // Equal old and new passwords are refused at once, without pumping.
        assertTrue(dialogTexts().contains(str(R.string.old_password_eq_new_password)));
        yes();

        // A wrong old password with a valid new one reaches the server, which refuses it.
        type(modify, R.id.old_password, "1234567");
        type(modify, R.id.password, "abcdef");
        type(modify, R.id.ensure_password, "abcdef");
        modify.findViewById(R.id.submit).performClick();
        assertTrue(host.pump(5000, () -> dialogTexts().contains("原密码错误")));
        assertEquals(str(R.string.modify_password_fail_title), dialogTexts().get(0));
        yes();

        // Only the old password is corrected; the new fields still hold abcdef.
        type(modify, R.id.old_password, "123456");
        modify.findViewById(R.id.submit).performClick();
        assertTrue(host.pump(5000, () -> dialogTexts().contains(str(R.string.password_already_modify))));
        yes();
        assertTrue(modify.isFinishing());
        assertTrue(serverLogin(host, PHONE, "abcdef"));
        assertFalse(serverLogin(host, PHONE, "123456"));
    }

    @Test
    public void changePhoneMovesTheAccountToTheNewNumber() {
        host = Host.start(true);
        Activity change = SettingsTest.open(host, R.id.change_phone, ModifyPhoneActivity.class);
        // The current_phone text with its %1$s placeholder replaced by PHONE must be on screen.
        assertTrue(Ui.texts(change).contains(str(R.string.current_phone).replace("%1$s", PHONE)));

        // the number already bound to an account is refused by the server
        type(change, R.id.phone_number, PHONE);
        change.findViewById(R.id.get_verify_code).performClick();
        assertTrue(host.pump(5000, () -> dialogTexts().contains("该手机号已注册")));
        yes();

        // A number not yet registered, so the server sends it a code.
        String phone = "13922223333";
        type(change, R.id.phone_number, phone);
        sendCode(change);
        type(change, R.id.input_verify_code, host.server.lastCode(phone));
        change.findViewById(R.id.submit).performClick();
        assertTrue(host.pump(5000, () -> dialogTexts().contains(str(R.string.change_phone_success))));
        yes();
        assertTrue(change.isFinishing());
        // The app's user and the saved log-in number both switch to the new phone.
        assertEquals(phone, ((NuskinApplication) Host.app()).getUser_2().phone);
        assertEquals(phone, Ui.prefs().getString("key_save_login_phone_number", null));
        // The password stays 123456, and only the new number logs in.
        assertTrue(serverLogin(host, phone, "123456"));
        assertFalse(serverLogin(host, PHONE, "123456"));
    }
}
