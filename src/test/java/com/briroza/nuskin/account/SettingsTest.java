/*
 * Logs in and opens one entry of the settings screen per test through open, then checks what that
 * entry does. The language choice changes the app's strings and the request header. The food
 * reminder times survive a round trip through the server. Help categories lead to questions whose
 * answers open on tap. Five taps on the about title reveal build info, and the agreement viewer
 * fetches its own text when it is handed an empty one. open is static and takes the host as a
 * parameter, so it does not rely on this class's field.
 */
package com.briroza.nuskin.account;

import static com.briroza.nuskin.Ui.dialogTexts;
import static com.briroza.nuskin.Ui.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.ui.activity.AboutActivity;
import com.briroza.nuskin.ui.activity.AgreementActivity;
import com.briroza.nuskin.ui.activity.HelpCatesActivity;
import com.briroza.nuskin.ui.activity.HelpListActivity;
import com.briroza.nuskin.ui.activity.LanguageSettings;
import com.briroza.nuskin.ui.activity.MainActivity;
import com.briroza.nuskin.ui.activity.NotificationSettings;
import com.briroza.nuskin.ui.activity.SettingsActivity;
import com.briroza.nuskin.ui.widget.SwitchPreference;
import com.briroza.nuskin.ui.widget.pickview.WheelView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.Host;

/** Settings: language, notifications, help, about, and the agreement screen fetching its own text. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    /** Logs the demo user in and opens an entry of the settings screen (MineFragment's top-bar button). */
    static Activity open(Host host, int entry, Class<? extends Activity> cls) {
        // The assertion stops the test at once if the server refuses these credentials.
        assertTrue(host.login("13800000000", "123456"));
        host.launch(SettingsActivity.class, null).findViewById(entry).performClick();
        assertTrue(host.pump(5000, () -> cls.isInstance(host.current)));
        return host.current;
    }

    @Test
    public void choosingALanguageShowsItInTheTexts() {
        host = Host.start(true);
        // the device speaks English (Robolectric's en-US), so the app starts in English
        Activity lang = open(host, R.id.language, LanguageSettings.class);
        assertTrue(((RadioButton) lang.findViewById(R.id.english)).isChecked());
        assertEquals("Log out", lang.getString(R.string.logout));

        ((RadioButton) lang.findViewById(R.id.traditional_chinese_tw)).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof MainActivity));
        assertTrue(lang.isFinishing());
        List<String> settings = Ui.texts(host.launch(SettingsActivity.class, null));
        assertTrue(settings.toString(), settings.contains("登出"));
        assertFalse(settings.contains("Log out"));
        // The shared request headers now carry this choice as 3.
        assertEquals("3", com.briroza.nuskin.util.http.NuskinHttp.headers.get("language"));
        // A relaunch shows the stored choice checked rather than the device's English.
        lang = host.launch(LanguageSettings.class, null);
        assertTrue(((RadioButton) lang.findViewById(R.id.traditional_chinese_tw)).isChecked());
    }

    @Test
    public void foodReminderSettingsAreSavedAndShownAgain() {
        host = Host.start(true);
        Activity notify = open(host, R.id.notify, NotificationSettings.class);
        SwitchPreference sw = notify.findViewById(R.id.notify_switch);
        // The switch and the 09:00 time are checked only after the screen has written its cache
        // key, so the loaded settings are already in place.
        assertTrue(host.pump(5000, () -> Ui.prefs().getString("key_food_reminder_cache", null) != null));
        assertTrue(sw.isChecked());
        assertTrue(Ui.texts(notify).contains("09:00"));

        // breakfast at 07:00 on the time wheel
        notify.findViewById(R.id.breakfast).performClick();
        View picker = Ui.dialogView();
        // Picking item 7 and confirming sets breakfast to the 07:00 that the next assertion reads.
        Host.find(picker, WheelView.class).setCurrentItem(7);
        picker.findViewById(R.id.picker_ok).performClick();
        assertTrue(Ui.texts(notify).contains("07:00"));

        sw.performClick();
        assertFalse(sw.isChecked());
        // Switching off hides the time rows; the top-right button then saves the settings, and the
        // screen finishes.
        assertEquals(View.GONE, notify.findViewById(R.id.breakfast).getVisibility());
        Ui.topRight(notify);
        assertTrue(host.pump(5000, notify::isFinishing));

        // read back from the server: a fresh start of the screen without the cache
        Ui.prefs().edit().remove("key_food_reminder_cache").commit();
        Activity again = host.launch(NotificationSettings.class, null);
        SwitchPreference sw2 = again.findViewById(R.id.notify_switch);
        assertTrue(host.pump(5000, () -> Ui.prefs().getString("key_food_reminder_cache", null) != null));
        assertFalse(sw2.isChecked());
        // Turning the switch back on shows the rows again, still holding the saved time.
        sw2.performClick();
        assertTrue(Ui.texts(again).contains("07:00"));
    }

    @Test
    public void helpCategoriesOpenTheirQuestionsAndAnswers() {
        host = Host.start(true);
        Activity cates = open(host, R.id.help, HelpCatesActivity.class);
        ListView list = cates.findViewById(R.id.list);
        // The adapter fills once the server answers with three categories; populateItems then
        // creates the row views so Ui.texts can read them.
        assertTrue(host.pump(5000, () -> list.getAdapter().getCount() == 3));
        shadowOf(list).populateItems();
        assertTrue(Ui.texts(cates).containsAll(List.of("账号", "设备", "积分")));

        shadowOf(list).performItemClick(0);
        assertTrue(host.pump(5000, () -> host.current instanceof HelpListActivity));
        Activity helps = host.current;
        ListView items = helps.findViewById(R.id.list);
        shadowOf(items).populateItems();
        assertTrue(Ui.texts(helps).containsAll(List.of("账号", "如何找回密码", "如何修改手机号")));
        // An answer stays hidden until its question is tapped, and the list is populated again
        // after the click to pick up the expanded row.
        assertFalse(Ui.texts(helps).contains("在登录页点击“忘记密码”，用手机验证码重设密码。"));
        shadowOf(items).performItemClick(0);
        shadowOf(items).populateItems();
        assertTrue(Ui.texts(helps).contains("在登录页点击“忘记密码”，用手机验证码重设密码。"));
    }

    @Test
    public void aboutShowsTheVersionAndFiveTitleTapsTheBuildInfo() {
        host = Host.start(true);
        Activity about = open(host, R.id.about, AboutActivity.class);
        // The version line is the link_version string with its placeholder replaced by 1.0.
        assertTrue(Ui.texts(about).contains(str(R.string.link_version).replace("%1$s", "1.0")));
        View title = about.findViewById(R.id.top_bar).findViewById(R.id.common_top_bar_title);
        // Four taps are one short of opening the build info; the fifth opens a dialog that
        // includes the server's base URL.
        for (int i = 0; i < 4; i++) {
            title.performClick();
        }
        assertTrue(dialogTexts().isEmpty() || !dialogTexts().toString().contains("包名"));
        title.performClick();
        assertTrue(dialogTexts().toString(), dialogTexts().toString().contains(host.server.baseUrl()));
    }

    @Test
    public void agreementScreenFetchesTheTextWhenNotHandedOne() {
        host = Host.start(false);
        // RegisterActivity hands an empty string while its own fetch has not answered yet
        Activity a = host.launch(AgreementActivity.class, new Intent().putExtra(AgreementActivity.KEY_AGREEMENT, ""));
        WebView web = a.findViewById(R.id.content);
        // The text arrives through loadDataWithBaseURL once the screen's own fetch has answered.
        assertTrue(host.pump(5000, () -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("用户协议"));
    }
}
