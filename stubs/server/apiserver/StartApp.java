// The start command's host run (see README): starts the REST server replacement, launches the
// manifest's launcher activity under Robolectric and lets the app run its course to the login
// screen, printing each screen and its texts, then opens the login screen's area choice.
// Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package apiserver;

import android.app.Activity;
import android.app.Dialog;

import com.briroza.nuskin.R;
import com.briroza.nuskin.manager.AreaManager;
import com.briroza.nuskin.ui.activity.GuideActivity;
import com.briroza.nuskin.ui.activity.LoginActivity;
import com.briroza.nuskin.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Host host = Host.start(true);
        System.out.println("REST server replacement at " + host.server.baseUrl()
                + " (demo user 13800000000 / 123456)");
        host.launch(SplashActivity.class, null);
        Activity shown = null;
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !(host.current instanceof LoginActivity
                && AreaManager.getInstance(host.current).getAllAreaString() != null)) {
            if (host.current != shown) {
                shown = host.current;
                print("screen " + shown.getClass().getSimpleName(), shown.getWindow().getDecorView());
                if (shown instanceof GuideActivity) {
                    System.out.println("   (pressing skip)");
                    shown.findViewById(R.id.guide_skip).performClick();
                }
            }
            host.pump(200, null);
        }
        print("screen " + host.current.getClass().getSimpleName(), host.current.getWindow().getDecorView());
        host.current.findViewById(R.id.top_bar).findViewById(R.id.common_top_bar_right).performClick();
        host.pump(200, null);
        Dialog areas = ShadowDialog.getLatestDialog();
        if (areas != null) {
            print("area choice", areas.getWindow().getDecorView());
        }
        host.stop();
    }

    private static void print(String what, android.view.View root) {
        System.out.println("== " + what);
        for (String text : Host.texts(root)) {
            System.out.println("   " + text);
        }
    }
}
