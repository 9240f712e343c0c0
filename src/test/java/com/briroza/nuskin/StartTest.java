/*
 * Checks the app's start paths against the Host: a first start goes from the splash through the
 * guide to log-in with the server's area list loaded, and a log-in reaches the main screen.
 */
package com.briroza.nuskin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briroza.nuskin.manager.AreaManager;
import com.briroza.nuskin.ui.activity.GuideActivity;
import com.briroza.nuskin.ui.activity.LoginActivity;
import com.briroza.nuskin.ui.activity.MainActivity;
import com.briroza.nuskin.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Host host;

    /**
     * Each test starts its own Host; this stops it afterwards.
     */
    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void firstStartGoesThroughGuideToLoginWithServerAreas() {
        host = Host.start(false);
        host.launch(SplashActivity.class, null);
        assertTrue(host.pump(10000, () -> host.current instanceof GuideActivity));
        host.current.findViewById(R.id.guide_skip).performClick();
        // Both conditions must hold, so the parse below never gets a null area string.
        assertTrue(host.pump(10000, () -> host.current instanceof LoginActivity
                && AreaManager.getInstance(host.current).getAllAreaString() != null));
        // The stored area string is a JSON array, expected to hold exactly 4 areas.
        assertEquals(4, com.alibaba.fastjson.JSON.parseArray(
                AreaManager.getInstance(host.current).getAllAreaString()).size());
    }

    @Test
    public void demoUserLogsInToMain() {
        host = Host.start(true);
        assertTrue(host.login("13800000000", "123456"));
        assertTrue(host.current instanceof MainActivity);
    }
}
