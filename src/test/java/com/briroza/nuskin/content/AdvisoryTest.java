/*
 * Covers the article screens against the test server. The first test follows the path from the
 * mine tab through categories, list and detail, and checks the view counter and favourite in the
 * server's own article map. The second test checks the preload manager, which caches categories
 * and retries every 2 s until the server answers. The third checks the list's paging by ten, load
 * more from the footer and pull to refresh. Each test gets a fresh host in start, and Srv is used
 * to reach the server's routes and article store.
 */
package com.briroza.nuskin.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.manager.AdvisoryManager;
import com.briroza.nuskin.ui.NuskinApplication;
import com.briroza.nuskin.ui.activity.AdvisoryCateActivity;
import com.briroza.nuskin.ui.activity.AdvisoryDetailActivity;
import com.briroza.nuskin.ui.activity.AdvisoryListActivity;
import com.briroza.nuskin.ui.widget.xlistview.XListView;
import com.briroza.nuskin.ui.widget.xlistview.XListViewFooter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import apiserver.ApiServer;
import apiserver.Host;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AdvisoryTest {
    private Host host;

    @Before
    public void start() {
        host = Host.start(true); // a new process: the preload manager is built again with this test's application
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Returns the favourite count as the screen formats it, so assertions compare whole strings.
     */
    private static String fav(int n) {
        return Host.app().getString(R.string.fav_count_number, n);
    }

    /**
     * The logged-in user's id, which is looked for in the article's viewers.
     */
    private String uid() {
        return ((NuskinApplication) Host.app()).getUser_2().id;
    }

    @Test
    public void mineNewsOpensCategoriesListAndDetailWhichFavouritesAndCountsTheView() {
        assertTrue(host.login("13800000000", "123456"));
        Srv.click(host.current, R.id.mine);
        // A short pump lets the mine tab show before its news entry is clicked.
        host.pump(500, null);
        Srv.click(host.current, R.id.mine_news);
        assertTrue(host.pump(5000, () -> host.current instanceof AdvisoryCateActivity
                && Ui.texts(host.current).contains("运动建议")));
        assertTrue(Ui.texts(host.current).containsAll(java.util.Arrays.asList("饮食建议", "产品介绍", "健康知识")));

        ListView cates = (ListView) host.current.findViewById(R.id.list);
        // The first category opens a list of its own articles only, so an article from another
        // category must be absent.
        cates.performItemClick(null, 0, 0);
        assertTrue(host.pump(5000, () -> host.current instanceof AdvisoryListActivity
                && Ui.texts(host.current).contains("晚餐七分饱的好处")));
        assertTrue(Ui.texts(host.current).contains("早餐怎么吃才能减脂"));
        assertFalse(Ui.texts(host.current).contains("快走：最容易坚持的有氧运动"));

        XListView list = (XListView) host.current.findViewById(R.id.list);
        // The position is offset by the header count because performItemClick counts the list
        // header as a row.
        list.performItemClick(null, list.getHeaderViewsCount(), 0); // newest first
        assertTrue(host.pump(5000, () -> host.current instanceof AdvisoryDetailActivity
                && shadowOf((WebView) host.current.findViewById(R.id.content)).getLastLoadDataWithBaseURL() != null));
        AdvisoryDetailActivity detail = (AdvisoryDetailActivity) host.current;
        assertTrue(Ui.texts(detail).contains("早餐怎么吃才能减脂"));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data.contains("全谷物"));
        assertTrue(Ui.texts(detail).toString(), Ui.texts(detail).contains(fav(0)));

        // The map is the server's own, so the view count and viewers are read from it directly
        // rather than through the screen.
        JSONObject article = Srv.articles(host).get(detail.mAdvisoryId);
        assertTrue(host.pump(3000, () -> article.getIntValue("pvNum") == 1));
        assertTrue(String.valueOf(article.get("viewers")).contains(uid()));

        Srv.click(detail, R.id.fav);
        assertTrue(host.pump(3000, () -> Ui.texts(detail).contains(fav(1))));
        assertTrue(detail.findViewById(R.id.fav).isSelected());
        detail.onBackPressed();
        // Going back puts isPraise true in the result after a favourite was added.
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("isPraise", false));

        // read back: opened again, the server says it is my favourite; a second tap takes it back
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // The new detail must differ from the old one, otherwise the old screen's selected state
        // would satisfy the check.
        assertTrue(host.pump(5000, () -> host.current != detail && host.current instanceof AdvisoryDetailActivity
                && host.current.findViewById(R.id.fav).isSelected()));
        assertTrue(Ui.texts(host.current).contains(fav(1)));
        assertTrue(host.pump(3000, () -> article.getIntValue("pvNum") == 2));
        Srv.click(host.current, R.id.fav);
        assertTrue(host.pump(3000, () -> Ui.texts(host.current).contains(fav(0))
                && !host.current.findViewById(R.id.fav).isSelected()));
    }

    @Test
    public void preloadedCategoriesShowWithoutServerAndForcedReloadRetriesUntilServerAnswers() {
        assertTrue(host.login("13800000000", "123456"));
        android.content.SharedPreferences sp = Ui.prefs();
        // the area choice before log-in asked too early (bad token): the retry 10 s later fills it
        assertTrue(host.pump(15000, () -> !sp.getString("key_cacheadvisory_cate_info", "").isEmpty()));
        // Exactly four categories are cached, the same four the adapter shows below before any
        // answer.
        assertEquals(4, JSON.parseArray(sp.getString("key_cacheadvisory_cate_info", "")).size());

        // the category request fails while "down" is set
        @SuppressWarnings("unchecked")
        Map<String, ApiServer.Handler> routes = (Map<String, ApiServer.Handler>) Srv.field(host.server, "routes");
        ApiServer.Handler real = routes.get("/private/getnewtype");
        AtomicBoolean down = new AtomicBoolean(true);
        AtomicInteger asked = new AtomicInteger();
        // The wrapper counts every category request, throws an API error while down is set, and
        // passes the request to the original handler otherwise.
        routes.put("/private/getnewtype", r -> {
            asked.incrementAndGet();
            if (down.get()) throw new ApiServer.ApiError(0, "服务器忙");
            return real.handle(r);
        });
        ShadowToast.reset();
        host.launch(AdvisoryCateActivity.class, null);
        ListView cates = (ListView) host.current.findViewById(R.id.list);
        assertEquals(4, cates.getAdapter().getCount()); // from the preload, before any answer
        // The failed answer shows the server's message as a toast and leaves the four preloaded
        // categories in place.
        assertTrue(host.pump(5000, () -> "服务器忙".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(4, cates.getAdapter().getCount());
        assertTrue(Ui.texts(host.current).contains("健康知识"));

        // forced reload while it fails: the cache is gone and the manager asks again every 2 s
        AdvisoryManager.getInstance(Host.app()).forceReload();
        // forceReload clears the cache at once; while requests fail, at least three more are made
        // within 10 s and the cache stays empty.
        assertEquals("", sp.getString("key_cacheadvisory_cate_info", ""));
        int before = asked.get();
        assertTrue(host.pump(10000, () -> asked.get() >= before + 3));
        assertEquals("", sp.getString("key_cacheadvisory_cate_info", ""));
        down.set(false);
        assertTrue(host.pump(8000, () -> !sp.getString("key_cacheadvisory_cate_info", "").isEmpty()));
        assertTrue(sp.getString("key_cacheadvisory_cate_info", "").contains("饮食建议"));
        int done = asked.get();
        host.pump(1000, null);
        // Moving the main looper 15 s ahead would run any pending retry, so an unchanged count
        // shows the retries stopped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15));
        assertEquals(done, asked.get()); // no more retries once it answered
    }

    @Test
    public void listPagesByTenLoadsMoreFromFooterAndPullRefreshStartsAgain() {
        assertTrue(host.login("13800000000", "123456"));
        Map<String, JSONObject> articles = Srv.articles(host);
        synchronized (Srv.store(host)) {
            // Thirteen articles go into category 4, each a minute older than the last, so k0 is
            // newest; with the category's existing article that makes 14, which is one page of ten
            // and a second page of four.
            for (int i = 0; i < 13; i++) {
                JSONObject a = new JSONObject(true);
                a.put("id", "k" + i);
                a.put("newType", "4");
                a.put("newTitle", "健康知识第" + i + "篇");
                a.put("content", "<p>" + i + "</p>");
                a.put("imgurl", "");
                a.put("createDate", System.currentTimeMillis() - i * 60000L);
                articles.put(a.getString("id"), a);
            }
        }
        Intent intent = new Intent();
        intent.putExtra("id", "4");
        intent.putExtra("cate_image", "");
        AdvisoryListActivity screen = host.launch(AdvisoryListActivity.class, intent);
        XListView list = (XListView) screen.findViewById(R.id.list);
        // The list wraps the adapter for its header and footer, so counts are taken from the
        // wrapped adapter.
        android.widget.Adapter adapter = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(host.pump(5000, () -> adapter.getCount() == 10));
        XListViewFooter footer = (XListViewFooter) Srv.field(list, "mFooterView");
        // After one full page of ten, the footer still offers more.
        assertEquals(XListViewFooter.STATE_NORMAL, footer.getState());

        footer.performClick(); // load more: page 1 is appended
        assertTrue(host.pump(5000, () -> adapter.getCount() == 14));
        assertEquals("健康知识第0篇", ((com.briroza.nuskin.model.Advisory) adapter.getItem(0)).newTitle);
        assertEquals("认识体脂率", ((com.briroza.nuskin.model.Advisory) adapter.getItem(13)).newTitle);
        // The second page held only four, so the footer is in its end state and the next tap asks
        // for nothing.
        assertEquals(XListViewFooter.STATE_END, footer.getState());
        footer.performClick(); // the end: nothing more is asked for
        host.pump(500, null);
        assertEquals(14, adapter.getCount());
        assertEquals(XListViewFooter.STATE_END, footer.getState());

        // a short pull does not refresh; a pull past the header does, and replaces with page 0
        pull(list, 40);
        host.pump(500, null);
        assertEquals(14, adapter.getCount());
        // A 600 px drag triggers the refresh, which replaces the list with page 0 and returns the
        // footer to normal.
        pull(list, 600);
        assertTrue(host.pump(5000, () -> adapter.getCount() == 10));
        assertEquals(XListViewFooter.STATE_NORMAL, footer.getState());
        footer.performClick();
        assertTrue(host.pump(5000, () -> adapter.getCount() == 14));
    }

    /**
     * Simulates a straight downward drag of dy: a down at (10, 10), five moves in equal steps 10
     * ms apart, then an up at the full distance; for dy 40 the moves reach y 18, 26, 34, 42 and
     * 50.
     */
    private static void pull(XListView list, float dy) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, 10 + dy * i / 5, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
    }
}
