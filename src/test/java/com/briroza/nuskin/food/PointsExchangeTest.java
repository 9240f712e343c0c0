/*
 * Exchanges points for gifts from the Mine tab's points page against the test server, checking
 * what the dialog, the server and the history page show. openGifts logs in with the area index
 * held in the area field, which each test sets before calling it, and expects a balance of 500.0.
 * exchange, chooseStore and history then drive the gift dialog, the store picker and the history
 * screen in that order. The area 1 test cancels an exchange, sees the points return, and confirms
 * a pick-up. The area 0 test checks the count limits, the refusals, and that cancelling is hidden.
 */
package com.briroza.nuskin.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.ui.activity.PointsExchangeActivity;
import com.briroza.nuskin.ui.activity.PointsExchangeHistoryActivity;
import com.briroza.nuskin.ui.activity.RankingsActivty;
import com.briroza.nuskin.ui.activity.SelectStoreActivity;
import com.briroza.nuskin.ui.widget.dialog.EnsureReceiveDialog;
import com.briroza.nuskin.ui.widget.dialog.ExchangePointDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.Host;

@RunWith(RobolectricTestRunner.class)
public class PointsExchangeTest {
    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    /** From the Mine tab's points row to the gift list. */
    private PointsExchangeActivity openGifts() {
        // The area field is read here, so each test must set it before openGifts.
        assertTrue(host.login("13800000000", "123456", area)); // the area at this place of the login's area choice
        Activity main = host.current;
        main.findViewById(R.id.mine).performClick();
        host.pump(300, null);
        main.findViewById(R.id.jifen).performClick();
        // Checking the 500.0 balance gives both tests the same known starting points.
        assertTrue(host.pump(10000, () -> host.current instanceof RankingsActivty
                && "500.0".equals(Ui.str(host.current, R.id.mine_values))));
        host.current.findViewById(R.id.exchange_jifen).performClick();
        assertTrue(host.pump(10000, () -> host.current instanceof PointsExchangeActivity
                && Ui.text(host.current.getWindow().getDecorView(), "瑜伽垫") != null));
        return (PointsExchangeActivity) host.current;
    }

    /**
     * An index into the login's area choice, not an area id.
     */
    private int area;

    /** Opens the exchange dialog of the gift with this name. */
    private ExchangePointDialog exchange(PointsExchangeActivity gifts, String name) {
        // Ui.row finds the list row showing the name; after 100 ms the latest dialog must be an
        // ExchangePointDialog, or the cast fails.
        Ui.row((ListView) gifts.findViewById(R.id.list), name).findViewById(R.id.exchange).performClick();
        host.pump(100, null);
        return (ExchangePointDialog) Ui.dialog();
    }

    /** Chooses a store through SelectStoreActivity and its area dialog, as the dialog's store row does. */
    private void chooseStore(PointsExchangeActivity gifts, ExchangePointDialog dialog, String areaName, String store) {
        dialog.findViewById(R.id.store).performClick();
        // The store row opens SelectStoreActivity, which itself opens an area dialog; the wait
        // needs that dialog to list the area.
        assertTrue(host.pump(10000, () -> host.current instanceof SelectStoreActivity
                && Ui.dialogView() != null && Ui.text(Ui.dialogView(), areaName) != null));
        Activity select = host.current;
        Ui.clickRow(Host.find(Ui.dialogView(), ListView.class), areaName);
        // Picking an area loads that area's stores into the activity's list.
        assertTrue(host.pump(10000, () -> Ui.text(select.findViewById(R.id.list), store) != null));
        Ui.clickRow((ListView) select.findViewById(R.id.list), store);
        // Clicking a store finishes the picker, which is what hands the choice back.
        assertTrue(select.isFinishing());
        Ui.returnResult(gifts, select);
        // host.current is set back to the gifts screen, so later waits and Ui.topRight act on it.
        host.current = gifts;
        assertEquals(store, Ui.str(dialog.getWindow().getDecorView(), R.id.store));
    }

    private PointsExchangeHistoryActivity history(PointsExchangeActivity gifts, String gift) {
        // The top-right action of the gift list opens the exchange history.
        Ui.topRight(gifts);
        assertTrue(host.pump(10000, () -> host.current instanceof PointsExchangeHistoryActivity
                && Ui.text(host.current.findViewById(R.id.list), gift) != null));
        return (PointsExchangeHistoryActivity) host.current;
    }

    @Test
    public void exchangeTakesPointsShownInHistoryAndCancelGivesThemBack() {
        host = Host.start(true);
        area = 1; // 香港: unclaimed exchanges can be cancelled there
        PointsExchangeActivity gifts = openGifts();
        ExchangePointDialog dialog = exchange(gifts, "瑜伽垫");
        // Plus raises the count from its starting 1 to 2.
        dialog.findViewById(R.id.plus).performClick();
        assertEquals("2", Ui.str(dialog.getWindow().getDecorView(), R.id.count));
        chooseStore(gifts, dialog, "九龍", "九龍体验店2");
        dialog.findViewById(R.id.yes).performClick();
        assertTrue(host.pump(10000, () -> !dialog.isShowing() && Ui.dialogView() != null
                && Ui.text(Ui.dialogView(), "Exchanged") != null));
        Ui.dialog().dismiss();

        PointsExchangeHistoryActivity history = history(gifts, "瑜伽垫");
        View row = Ui.row((ListView) history.findViewById(R.id.list), "瑜伽垫");
        assertEquals("Points before: 500", Ui.str(row, R.id.old_point));
        assertEquals("Points used: 240", Ui.str(row, R.id.consume_point));
        // 500 - 240 = 260: two mats at 120 points each.
        assertEquals("Points left: 260", Ui.str(row, R.id.surplus_point));
        assertEquals("Quantity: 2", Ui.str(row, R.id.count));
        assertEquals("九龍体验店2", Ui.str(row, R.id.store));
        assertEquals("Status: Not collected", Ui.str(row, R.id.state));

        row.findViewById(R.id.cancel_exchange).performClick();
        host.pump(100, null);
        // Ui.yes confirms the cancel prompt; the wait then needs the row to be gone.
        Ui.yes();
        assertTrue(host.pump(10000, () -> Ui.text(history.findViewById(R.id.list), "瑜伽垫") == null));

        // the points came back: a new exchange starts again from 500
        history.finish();
        host.current = gifts;
        ExchangePointDialog again = exchange(gifts, "运动水杯");
        chooseStore(gifts, again, "九龍", "九龍体验店1");
        again.findViewById(R.id.yes).performClick();
        assertTrue(host.pump(10000, () -> !again.isShowing()));
        PointsExchangeHistoryActivity history2 = history(gifts, "运动水杯");
        View row2 = Ui.row((ListView) history2.findViewById(R.id.list), "运动水杯");
        // "Points before: 500" proves the cancelled 240 points came back; the cup costs 50,
        // leaving 450.
        assertEquals("Points before: 500", Ui.str(row2, R.id.old_point));
        assertEquals("Points used: 50", Ui.str(row2, R.id.consume_point));
        assertEquals("Points left: 450", Ui.str(row2, R.id.surplus_point));

        // the store confirms the pick-up from the row's "confirm collection"
        row2.findViewById(R.id.get_gift).performClick();
        EnsureReceiveDialog receive = (EnsureReceiveDialog) ShadowDialog.getLatestDialog();
        receive.findViewById(R.id.yes).performClick();
        assertTrue(host.pump(10000, () -> !receive.isShowing()));
        // Called directly, as the system would on the history screen regaining focus, so the list
        // reloads with the new status.
        history2.onWindowFocusChanged(true);
        assertTrue(host.pump(10000, () -> Ui.text(history2.findViewById(R.id.list), "Status: Collected") != null));
        View picked = Ui.row((ListView) history2.findViewById(R.id.list), "运动水杯");
        // A collected exchange hides cancel and shows its pick-up date.
        assertEquals(View.GONE, picked.findViewById(R.id.cancel_exchange).getVisibility());
        assertEquals(View.VISIBLE, picked.findViewById(R.id.pick_date).getVisibility());
    }

    @Test
    public void exchangeDialogKeepsCountInLimitsAndRefusesWithoutStoreOrPoints() {
        host = Host.start(true);
        area = 0; // 中国大陆
        PointsExchangeActivity gifts = openGifts();
        ExchangePointDialog dialog = exchange(gifts, "瑜伽垫");
        View d = dialog.getWindow().getDecorView();
        // Reduce at 1 leaves the count at 1: it does not go below one.
        dialog.findViewById(R.id.reduce).performClick();
        assertEquals("1", Ui.str(d, R.id.count));
        dialog.findViewById(R.id.plus).performClick();
        dialog.findViewById(R.id.plus).performClick();
        // The second plus is refused at 2 with a message, so two mats are the most allowed here.
        assertEquals("2", Ui.str(d, R.id.count));
        assertTrue(Ui.text(Ui.dialogView(), "That is the most you can exchange") != null);
        Ui.dialog().dismiss();
        // Without a store the dialog shows a prompt and does not submit.
        dialog.findViewById(R.id.yes).performClick();
        assertTrue(Ui.text(Ui.dialogView(), "Please choose a store") != null);
        Ui.dialog().dismiss();
        chooseStore(gifts, dialog, "上海", "上海体验店1");
        dialog.findViewById(R.id.yes).performClick();
        assertTrue(host.pump(10000, () -> !dialog.isShowing()));
        // Dismisses the result dialog shown after the exchange.
        ShadowDialog.getLatestDialog().dismiss();

        // 260 left: two more mats leave 20, then a 50-point cup is refused by the server and the dialog stays
        ExchangePointDialog again = exchange(gifts, "瑜伽垫");
        // Two more mats use another 240 of the 260 points, leaving 20, too few for the 50-point
        // cup.
        again.findViewById(R.id.plus).performClick();
        chooseStore(gifts, again, "北京", "北京体验店1");
        again.findViewById(R.id.yes).performClick();
        assertTrue(host.pump(10000, () -> !again.isShowing()));
        ShadowDialog.getLatestDialog().dismiss();
        ExchangePointDialog cup = exchange(gifts, "运动水杯");
        chooseStore(gifts, cup, "北京", "北京体验店1");
        cup.findViewById(R.id.yes).performClick();
        // The server refuses the cup; the app shows its message as a toast and keeps the dialog
        // open.
        assertTrue(host.pump(10000, () -> "积分不足".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(cup.isShowing());
        cup.dismiss();

        // in the mainland an unclaimed exchange can't be cancelled here
        PointsExchangeHistoryActivity history = history(gifts, "瑜伽垫");
        ListView list = (ListView) history.findViewById(R.id.list);
        // Header and footer rows are subtracted, leaving the two mat exchanges.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View row = Ui.row(list, "瑜伽垫");
        // The row Ui.row returns must be the later exchange: 260 before, 20 left.
        assertEquals("Points before: 260", Ui.str(row, R.id.old_point));
        assertEquals("Points left: 20", Ui.str(row, R.id.surplus_point));
        assertEquals("北京体验店1", Ui.str(row, R.id.store));
        assertEquals(View.GONE, row.findViewById(R.id.cancel_exchange).getVisibility());
    }
}
