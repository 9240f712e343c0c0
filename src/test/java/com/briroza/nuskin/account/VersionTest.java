/*
 * Follows the update prompt through splash restarts and later screen resumes, with the server's
 * newest version changed in between. restartAndCheck waits until the version flag and the saved
 * key_detail both agree with the expected answer, while updatePromptShows looks only at the
 * current dialog's type. The test checks that the prompt shows on resume but not on the splash and
 * that update opens a browser intent. Cancel stores the version as ignored and hides the prompt,
 * but a forced update of the same version brings the prompt back without a cancel button.
 */
package com.briroza.nuskin.account;

import static com.briroza.nuskin.Ui.dialogTexts;
import static com.briroza.nuskin.Ui.prefs;
import static com.briroza.nuskin.Ui.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.ui.activity.AboutActivity;
import com.briroza.nuskin.ui.activity.SettingsActivity;
import com.briroza.nuskin.ui.activity.SplashActivity;
import com.briroza.nuskin.ui.service.InitService;
import com.briroza.nuskin.ui.widget.dialog.UpdateVersionDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.Host;

/** The update prompt: InitService's version check, shown by NuskinActivity on resume. */
@RunWith(RobolectricTestRunner.class)
public class VersionTest {
    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    private static boolean updatePromptShows() {
        return Ui.dialog() instanceof UpdateVersionDialog;
    }

    /** Starts the app again from the splash (which runs InitService) and waits for the version answer. */
    private void restartAndCheck(boolean expectUpdate) {
        host.launch(SplashActivity.class, null);
        // Both conditions must match expectUpdate together: an update means a true flag and a
        // stored detail, and no update means a false flag and no detail.
        assertTrue(host.pump(5000, () -> InitService.isVersionUpdate() == expectUpdate
                && (prefs().getString("key_detail", null) != null) == expectUpdate));
    }

    @Test
    public void newerVersionIsOfferedOnResumeUntilIgnoredButAForcedOneAlways() {
        host = Host.start(true);
        assertTrue(host.login("13800000000", "123456"));
        assertFalse(InitService.isVersionUpdate()); // the server has nothing newer than 1.0
        host.launch(SettingsActivity.class, null);
        assertFalse(updatePromptShows());

        host.server.setNewestVersion("2.0", false);
        restartAndCheck(true);
        assertFalse(updatePromptShows()); // the splash never shows it
        Activity settings = host.launch(SettingsActivity.class, null);
        assertTrue(updatePromptShows());
        assertTrue(dialogTexts().contains(str(R.string.update_version_content)));
        Ui.clickDialog(R.id.update);
        // The update button starts a view intent for the download page under the server's base URL
        // instead of opening another screen of the app.
        Intent browse = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(host.server.baseUrl() + "/h5/download.html", browse.getDataString());

        // shown again on the next resume; "cancel" ignores this version from then on
        host.launch(AboutActivity.class, null);
        assertTrue(updatePromptShows());
        Ui.clickDialog(R.id.cancel);
        // The stored version hides the prompt on the next resume, and after a restart the check
        // reports no update and stores no detail.
        assertEquals("2.0", prefs().getString("sp_key_ignore_version", null));
        host.launch(SettingsActivity.class, null);
        assertFalse(updatePromptShows());
        restartAndCheck(false);

        // a forced update is offered though ignored, with no way to cancel
        host.server.setNewestVersion("2.0", true);
        restartAndCheck(true);
        host.launch(SettingsActivity.class, null);
        assertTrue(updatePromptShows());
        assertTrue(dialogTexts().contains(str(R.string.update_version_force_content)));
        // The cancel button is gone, and the ignore entry for 2.0 no longer holds this prompt
        // back.
        assertEquals(View.GONE, Ui.dialog().findViewById(R.id.cancel).getVisibility());
    }
}
