/*
 * Drives the log-in, splash and settings screens against a fresh Host per test, then checks the
 * dialogs shown, the preferences written (token, key_auto_login, key_user_cache) and whether the
 * server still takes the token, by posting to /private/showRemind with it.
 */
package com.briroza.nuskin.account;

import static com.briroza.nuskin.Ui.clickDialog;
import static com.briroza.nuskin.Ui.yes;
import static com.briroza.nuskin.Ui.dialogTexts;
import static com.briroza.nuskin.Ui.prefs;
import static com.briroza.nuskin.Ui.str;
import static com.briroza.nuskin.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSON;
import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.model.UserMaker;
import com.briroza.nuskin.ui.activity.LoginActivity;
import com.briroza.nuskin.ui.activity.MainActivity;
import com.briroza.nuskin.ui.activity.SettingsActivity;
import com.briroza.nuskin.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.Host;

/** Log in (refusals and what a log-in stores), auto log-in from the splash, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The account every test logs in as, with password 123456.
     */
    private static final String PHONE = "13800000000";
    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void loginRefusesWrongInputAndStoresTheSessionOnSuccess() {
        host = Host.start(true);
        Activity login = host.openLogin();
        type(login, R.id.account, PHONE);
        login.findViewById(R.id.login).performClick();
        // Checked at once without pumping: the empty-password refusal appears during the click
        // itself.
        assertTrue(dialogTexts().contains(str(R.string.please_input_password)));
        // Closing each dialog matters, since dialogTexts reads only the latest showing dialog.
        yes();

        type(login, R.id.password, "654321");
        login.findViewById(R.id.login).performClick();
        // A wrong password needs a server answer, so this pumps; the server's message shows under
        // the login_fail title.
        assertTrue(String.valueOf(dialogTexts()), host.pump(5000, () -> dialogTexts().contains("账号或密码错误")));
        assertEquals(str(R.string.login_fail), dialogTexts().get(0));
        // A refused log-in stays on the same screen and stores no token.
        assertSame(login, host.current);
        assertNull(prefs().getString("token", null));
        yes();

        // the right password (sent md5-hashed: the server compares the hash) with auto log-in ticked
        type(login, R.id.password, "123456");
        ((CheckBox) login.findViewById(R.id.auto_login)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        assertTrue(host.pump(10000, () -> host.current instanceof MainActivity));
        String token = prefs().getString("token", null);
        assertNotNull(token);
        assertTrue(prefs().getBoolean("key_auto_login", false));
        // The cached user must parse back as a UserMaker with the same phone and token.
        UserMaker cached = JSON.parseObject(prefs().getString("key_user_cache", null), UserMaker.class);
        assertEquals(PHONE, cached.userinfo.phone);
        assertEquals(token, cached.userinfo.token);
        assertTrue(Ui.post(host, "/private/showRemind", token, "{}").contains("\"result\":true"));
    }

    @Test
    public void autoLoginVerifiesTheTokenAndABadTokenSendsBackToLogin() {
        host = Host.start(true);
        assertTrue(host.login(PHONE, "123456"));
        Activity main = host.current;
        String token = prefs().getString("token", null);
        // Dropping the cached user lets the later check show that the splash's auto log-in wrote
        // it again.
        prefs().edit().putBoolean("key_auto_login", true).remove("key_user_cache").commit();

        host.launch(SplashActivity.class, null);
        // Requiring a MainActivity other than main rules out the screen left from the first
        // log-in.
        assertTrue(String.valueOf(host.current), host.pump(10000, () -> host.current instanceof MainActivity && host.current != main));
        assertEquals(token, prefs().getString("token", null));
        assertEquals(PHONE, JSON.parseObject(prefs().getString("key_user_cache", null), UserMaker.class).userinfo.phone);

        // a token the server no longer knows: type 1, back to the log-in form with the re-login prompt
        prefs().edit().putString("token", "stale").commit();
        host.launch(SplashActivity.class, null);
        assertTrue(host.pump(10000, () -> host.current instanceof LoginActivity));
        // The splash marks the log-in screen it opens as a re-login through KEY_RELOGIN.
        assertTrue(host.current.getIntent().getBooleanExtra(LoginActivity.KEY_RELOGIN, false));
        assertTrue(dialogTexts().contains(str(R.string.token_error_need_login)));
        assertNull(prefs().getString("token", null));
    }

    @Test
    public void logoutFromSettingsEndsTheSession() {
        host = Host.start(true);
        assertTrue(host.login(PHONE, "123456"));
        String token = prefs().getString("token", null);
        Activity settings = host.launch(SettingsActivity.class, null);

        settings.findViewById(R.id.logout).performClick();
        assertTrue(dialogTexts().contains(str(R.string.ensure_logout)));
        // Cancelling keeps the session and the settings screen.
        clickDialog(R.id.common_dialog_negative);
        assertFalse(settings.isFinishing());

        settings.findViewById(R.id.logout).performClick();
        yes();
        assertTrue(host.pump(5000, () -> host.current instanceof LoginActivity));
        assertTrue(settings.isFinishing());
        assertNull(prefs().getString("token", null));
        // The server side ends too: the old token now gets the type 1 answer a stale token gets,
        // pumped until it does.
        assertTrue(host.pump(5000, () -> Ui.post(host, "/private/showRemind", token, "{}").contains("\"type\":1")));
    }
}
