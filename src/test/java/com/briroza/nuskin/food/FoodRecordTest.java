/*
 * Records a lunch through the food screen's pickers, checks the advice dialog built from the
 * server's reply, then finds the same choices on the meal-records page. Each picker opens when its
 * field is clicked and is answered by clicking the option's text in the dialog's view; Ui.topRight
 * submits the form.
 */
package com.briroza.nuskin.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.ui.activity.InputFoodRecordActivity;
import com.briroza.nuskin.ui.activity.MyFoodRecordActivity;
import com.briroza.nuskin.ui.widget.dialog.FoodRecordAdviceDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.Host;

@RunWith(RobolectricTestRunner.class)
public class FoodRecordTest {
    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void lunchSavedFromHomeShowsAdviceAndInMyFoodRecords() {
        host = Host.start(true);
        assertTrue(host.login("13800000000", "123456"));
        Activity main = host.current;
        main.findViewById(R.id.food).performClick();
        // Waiting for the default rice type "蒸" shows the form has loaded, and makes the later
        // choice "炒" a real change.
        assertTrue(host.pump(10000, () -> host.current instanceof InputFoodRecordActivity
                && "蒸".equals(((TextView) host.current.findViewById(R.id.tv_rice_type)).getText().toString())));
        Activity input = host.current;
        input.findViewById(R.id.tv_launch).performClick();
        // Gives the lunch tab click 500 ms of looper time before its fields are used.
        host.pump(500, null);
        input.findViewById(R.id.tv_rice).performClick();
        Ui.click(Ui.dialogView(), "1.5");
        input.findViewById(R.id.tv_rice_type).performClick();
        Ui.click(Ui.dialogView(), "炒");
        input.findViewById(R.id.tv_meat).performClick();
        Ui.click(Ui.dialogView(), "3+");
        input.findViewById(R.id.be).performClick();
        Ui.topRight(input);
        assertTrue(host.pump(10000, () -> Ui.dialog() instanceof FoodRecordAdviceDialog));
        // rice 1.5 -> "1" just right, meat 3+ -> "3" too much; the server's tip parts
        assertTrue(Host.texts(Ui.dialogView()).toString().contains("Meat and fish, Too much, 蔬果蛋奶, 0%, 主食, 27%, 肉类, 72%"));

        Ui.dialog().dismiss();
        input.finish();
        main.findViewById(R.id.mine).performClick();
        host.pump(500, null);
        main.findViewById(R.id.mine_meal).performClick();
        assertTrue(host.pump(10000, () -> host.current instanceof MyFoodRecordActivity
                && Ui.text(host.current.getWindow().getDecorView(), "1.5") != null));
        Activity h = host.current;
        assertEquals("1.5", Ui.str(h, R.id.tv_launch_rice_num));
        assertEquals("炒", Ui.str(h, R.id.tv_launch_rice_type));
        assertEquals("3+", Ui.str(h, R.id.tv_launch_meat_num));
        // The lunch marker must be visible once lunch has a saved record.
        assertEquals(android.view.View.VISIBLE, h.findViewById(R.id.lunch_sign).getVisibility());
    }
}
