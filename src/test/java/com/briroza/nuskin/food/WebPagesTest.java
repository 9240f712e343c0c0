/*
 * Checks screens that show server pages. Points rules are opened from the points ranking and
 * arrive as HTML data. The coupon address is loaded and kept in preferences, so a later launch
 * loads it even with the server stopped. The shop address carries the area and language chosen at
 * login. web reads Robolectric's shadow of each screen's WebView to see what was last loaded.
 */
package com.briroza.nuskin.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.ui.activity.CouponActivity;
import com.briroza.nuskin.ui.activity.JifenRuleActivity;
import com.briroza.nuskin.ui.activity.MineShoppingActivity;
import com.briroza.nuskin.ui.activity.RankingsActivty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import apiserver.Host;

/** The screens that show a server page: points rules, coupon, the shop of the chosen area. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    private static ShadowWebView web(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.web));
    }

    /** Logs the demo user in with the area at this place of the login's area choice; the Mine tab shown. */
    private Activity login(int area) {
        // The third argument chooses the area by its position in the login's area choice.
        assertTrue(host.login("13800000000", "123456", area));
        host.current.findViewById(R.id.mine).performClick();
        host.pump(300, null);
        return host.current;
    }

    @Test
    public void pointsRulesOpenFromThePointsRanking() {
        host = Host.start(true);
        Activity main = login(0);
        main.findViewById(R.id.jifen).performClick();
        assertTrue(host.pump(10000, () -> host.current instanceof RankingsActivty));
        // The top-right button of the points ranking opens the rules.
        Ui.topRight(host.current);
        assertTrue(host.pump(10000, () -> host.current instanceof JifenRuleActivity
                && web(host.current).getLastLoadDataWithBaseURL() != null));
        // The rules arrive as HTML data with a base URL rather than as an address, and include the
        // line for recording a meal.
        assertTrue(web(host.current).getLastLoadDataWithBaseURL().data.contains("<li>记录一餐饮食 +5</li>"));
        assertTrue(Ui.text(host.current.findViewById(R.id.top_bar), "Points rules") != null);
    }

    @Test
    public void couponPageLoadsTheServersAddressAndKeepsIt() {
        host = Host.start(true);
        login(0);
        CouponActivity coupon = host.launch(CouponActivity.class, null);
        String page = host.server.baseUrl() + "/h5/coupon.html";
        assertTrue(host.pump(10000, () -> page.equals(web(coupon).getLastLoadedUrl())));
        // The address is stored under key_coupon once it has been loaded.
        assertEquals(page, Ui.prefs().getString("key_coupon", null));
        // the next time the kept address is loaded at once, without asking the server
        host.server.stop();
        CouponActivity again = host.launch(CouponActivity.class, null);
        // Checked without pumping, so the kept address is already loaded when the launch returns,
        // although the server no longer answers.
        assertEquals(page, web(again).getLastLoadedUrl());
    }

    @Test
    public void shopLoadsTheChosenAreasShop() {
        host = Host.start(true);
        Activity main = login(0); // 中国大陆
        main.findViewById(R.id.mine_shop).performClick();
        // Area choice 0 gives area=1 and no lang parameter.
        String mainland = host.server.baseUrl() + "/h5/shop.html?area=1";
        assertTrue(host.pump(10000, () -> host.current instanceof MineShoppingActivity
                && mainland.equals(web(host.current).getLastLoadedUrl())));
    }

    @Test
    public void shopInHongKongInEnglishLoadsTheEnglishShop() {
        host = Host.start(true);
        Activity main = login(1); // 香港, the app in English
        main.findViewById(R.id.mine_shop).performClick();
        // Area choice 1, with the app in English, adds lang=en and gives area=2.
        String english = host.server.baseUrl() + "/h5/shop.html?lang=en&area=2";
        assertTrue(host.pump(10000, () -> host.current instanceof MineShoppingActivity
                && english.equals(web(host.current).getLastLoadedUrl())));
    }
}
