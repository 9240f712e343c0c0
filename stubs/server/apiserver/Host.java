// Stand-in for the Android host under Robolectric: it starts the REST server replacement, points the
// app at it, and does the system's part (starting the activities and services the app asks for,
// running the main looper while the server answers). Used by the start command and the tests.
package apiserver;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.EditText;
import android.widget.ListView;

import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.manager.AreaManager;
import com.briroza.nuskin.ui.activity.GuideActivity;
import com.briroza.nuskin.ui.activity.LoginActivity;
import com.briroza.nuskin.ui.activity.SplashActivity;
import com.briroza.nuskin.ui.activity.MainActivity;
import com.briroza.nuskin.model.Area;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    public final ApiServer server;
    public Activity current;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    private Host(ApiServer server) {
        this.server = server;
    }

    /** Starts the server (with the demo user or not) and points the app's first request at it. */
    public static Host start(boolean demoUser) {
        Host host = new Host(ApiServer.start(0, demoUser));
        freshProcess();
        Area area = new Area();
        area.id = "1";
        area.url = host.server.baseUrl();
        Url.setServerUrl(area);
        bindable(com.yc.peddemo.sdk.BluetoothLeService.class);
        bindable(com.briroza.nuskin.ui.service.BluetoothLeService.class);
        return host;
    }

    /**
     * Each test is a new app process: Robolectric keeps static fields between tests, so the app's
     * singletons (which hold the last test's context, preferences and areas) and its static
     * flags and headers are dropped here.
     */
    private static void freshProcess() {
        String[] singletons = {"manager.AdvisoryManager", "manager.AreaManager", "manager.CouponManager",
                "manager.DownloadManager", "manager.LanguageManager", "manager.MeasureManager",
                "manager.NotificationManager", "manager.ShareManager", "manager.WristbandManager",
                "database.DatabaseHelper", "util.jpush.JPushUtils"};
        try {
            for (String name : singletons) {
                java.lang.reflect.Field f = Class.forName("com.briroza.nuskin." + name).getDeclaredField("sInstance");
                f.setAccessible(true);
                f.set(null, null);
            }
            // the device SDKs' own singletons and the scale screen's static peripheral and user
            String[][] fields = {{"com.briroza.nuskin.ui.activity.BodyIndicatorsSyncActivity", "mPeripheral"},
                    {"com.yc.peddemo.sdk.BLEServiceOperate", "instance"}, {"com.yc.peddemo.sdk.DataProcessing", "instance"},
                    {"com.yc.peddemo.sdk.DbHelper", "instance"}, {"com.yc.peddemo.sdk.BluetoothLeService", "mBluetoothGatt"},
                    {"com.yc.peddemo.sdk.WriteCommandToBLE", "gatt"}};
            for (String[] cf : fields) {
                java.lang.reflect.Field f = Class.forName(cf[0]).getDeclaredField(cf[1]);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        com.briroza.nuskin.ui.activity.BodyIndicatorsSyncActivity.currentUser = 0;
        com.briroza.nuskin.ui.service.InitService.setVersionUpdate(false);
        com.briroza.nuskin.util.http.NuskinHttp.headers.clear();
    }

    /** Lets bindService hand out the service's own binder, as the system would. */
    private static void bindable(Class<? extends Service> cls) {
        Intent intent = new Intent(app(), cls);
        Service service = Robolectric.buildService(cls, intent).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app(), cls), service.onBind(intent));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches an activity as the system would, and makes it the current one. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        Intent i = intent == null ? new Intent(app(), cls) : intent.setClass(app(), cls);
        ActivityController<?> below = controllers.isEmpty() ? null : controllers.get(controllers.size() - 1);
        if (below != null) {
            below.pause(); // the system pauses the screen below first
        }
        ActivityController<T> c = Robolectric.buildActivity(cls, i).create();
        if (c.get().isFinishing()) {
            c.destroy(); // finish() in onCreate: the system skips start and resume, the screen below stays
            if (below != null) {
                below.resume();
            }
            return c.get();
        }
        c.start().postCreate(null).resume().visible();
        if (below != null) {
            below.stop(); // and stops it once the new screen shows
        }
        controllers.add(c);
        current = c.get();
        return c.get();
    }

    /** True when no request of the app is waiting for the server (their answers are then on the main looper). */
    public static boolean networkIdle() {
        okhttp3.Dispatcher d = com.briroza.common.utils.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        return d.runningCallsCount() == 0 && d.queuedCallsCount() == 0;
    }

    /**
     * Runs the main looper for about the given time (the app's timers advance with it), starting each
     * service and activity the app asks for; stops early once the condition holds.
     */
    @SuppressWarnings("unchecked")
    public boolean pump(long millis, BooleanSupplier until) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent service;
            while ((service = shadowOf(app()).getNextStartedService()) != null) {
                try {
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                    Robolectric.buildService(cls, service).create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next == null && current != null) {
                next = shadowOf(current).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                try {
                    launch((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (until != null && until.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Starts the app from its launcher and logs in through the real LoginActivity as a person would:
     * skips the first-run guide, waits for the server's areas, picks the first in the area choice,
     * types phone and password and presses log in; true once the MainActivity shows.
     */
    public boolean login(String phone, String password) {
        return login(phone, password, 0);
    }

    /** As login(phone, password), picking the area at this position of the area choice. */
    public boolean login(String phone, String password, int areaPosition) {
        Activity login = openLogin(areaPosition);
        ((EditText) login.findViewById(R.id.account)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return pump(10000, () -> current instanceof MainActivity);
    }

    /** Starts the app from its launcher to the LoginActivity and picks the first area there; returns it. */
    public Activity openLogin() {
        return openLogin(0);
    }

    /** As openLogin(), picking the area at this position. */
    public Activity openLogin(int areaPosition) {
        launch(SplashActivity.class, null);
        pump(10000, () -> current instanceof GuideActivity || current instanceof LoginActivity);
        if (current instanceof GuideActivity) {
            current.findViewById(R.id.guide_skip).performClick();
        }
        pump(10000, () -> current instanceof LoginActivity
                && AreaManager.getInstance(app()).getAllAreaString() != null);
        Activity login = current;
        login.findViewById(R.id.top_bar).findViewById(R.id.common_top_bar_right).performClick();
        pump(100, null);
        ListView areas = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        areas.performItemClick(null, areaPosition, areaPosition);
        return login;
    }

    /** The first view of the given type in the tree, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts the current screen shows, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /**
     * Presses back on the current screen unless it is already finishing; once it has finished, does the
     * system's part: drops it, hands its result to the screen below (if that started it for a result),
     * and restarts and resumes that screen as the current one, unless its back started another
     * screen, which stays current. Returns the current screen.
     */
    public Activity back() {
        Activity done = current;
        if (!done.isFinishing()) {
            done.onBackPressed();
            pump(100, null);
        }
        if (!done.isFinishing() || controllers.size() < 2) {
            return current;
        }
        controllers.removeIf(c -> c.get() == done);
        if (current != done) {
            return current; // its back started another screen, which launch made current
        }
        ActivityController<?> below = controllers.get(controllers.size() - 1);
        try {
            shadowOf(below.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                    shadowOf(done).getResultIntent());
        } catch (RuntimeException notForResult) {
            // started with startActivity: no result to hand back
        }
        below.restart().resume();
        current = below.get();
        return current;
    }

    /** The person leaves the app (Home): the current screen is paused and stopped, as the system does. */
    public void home() {
        for (ActivityController<?> c : controllers) {
            if (c.get() == current) {
                c.pause().stop();
            }
        }
    }

    public void stop() {
        server.stop();
    }
}
