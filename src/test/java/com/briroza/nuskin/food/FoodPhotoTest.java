/*
 * Runs the meal-entry flow end to end under Robolectric against the test server that Host starts.
 * The test logs in, opens the food screen on lunch, adds a photo from the gallery, saves, and then
 * opens the lunch again from the Mine tab's meal records. The gallery is faked: the captured
 * ACTION_PICK intent is answered with a content Uri, and that Uri's stream is registered on the
 * shadow content resolver, so the app reads a JPEG written here. The app's local copy, found
 * through the iv_pic tag, is then compared byte for byte with what the server serves back.
 */
package com.briroza.nuskin.food;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.ui.activity.InputFoodRecordActivity;
import com.briroza.nuskin.ui.activity.MyFoodRecordActivity;
import com.briroza.nuskin.ui.activity.ShowPhotoActivity;
import com.briroza.nuskin.ui.widget.dialog.FoodRecordAdviceDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import apiserver.Host;

@RunWith(RobolectricTestRunner.class)
public class FoodPhotoTest {
    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void pickedPhotoIsUploadedWithTheMealAndOpensFromMyFoodRecords() throws Exception {
        host = Host.start(true);
        assertTrue(host.login("13800000000", "123456"));
        Activity main = host.current;
        main.findViewById(R.id.food).performClick();
        // The wait also needs tv_rice_type to show text, so the form is filled in before the first
        // click.
        assertTrue(host.pump(10000, () -> host.current instanceof InputFoodRecordActivity
                && ((TextView) host.current.findViewById(R.id.tv_rice_type)).getText().length() > 0));
        Activity input = host.current;
        input.findViewById(R.id.tv_launch).performClick();
        // A null condition only gives the lunch tab click up to 500 ms of looper time; nothing
        // about it is asserted.
        host.pump(500, null);

        // the gallery hands back a content Uri of a photo on the phone
        input.findViewById(R.id.ll_upload_photo).performClick();
        Ui.click(Ui.dialogView(), "Choose from gallery");
        // The dialog's gallery option starts the picker for a result; the shadow gives back that
        // intent so the result can be routed to it.
        Intent pick = shadowOf(input).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("meal", ".jpg");
        // A plain 120 by 80 orange image; only its being a real, non-empty JPEG matters to the
        // app.
        BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 120, 80);
        g.dispose();
        ImageIO.write(img, "jpg", photo);
        // The id 42 has no meaning of its own: the stream is registered for exactly this Uri, so
        // the app can open it.
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42");
        shadowOf(input.getContentResolver()).registerInputStream(picked, new FileInputStream(photo));
        // Delivers RESULT_OK with the Uri as data to the input activity, as the gallery would.
        shadowOf(input).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(host.pump(10000, () -> input.findViewById(R.id.ll_pic).getVisibility() == View.VISIBLE));
        // Tag tag_1 on iv_pic holds the path of the app's local file for the photo, which must
        // exist with content.
        String local = (String) input.findViewById(R.id.iv_pic).getTag(R.id.tag_1);
        assertTrue(new File(local).length() > 0);

        Ui.topRight(input);
        assertTrue(host.pump(10000, () -> Ui.dialog() instanceof FoodRecordAdviceDialog));
        Ui.dialog().dismiss();
        // dinner has no record: its form shows no photo and leaves none to upload
        input.findViewById(R.id.tv_dinner).performClick();
        assertTrue(host.pump(10000, () -> input.findViewById(R.id.ll_pic).getVisibility() == View.GONE));
        // Switching meals resets the tag to an empty string, so no stale path is left for dinner's
        // upload.
        assertEquals("", input.findViewById(R.id.iv_pic).getTag(R.id.tag_1));
        input.finish();

        main.findViewById(R.id.mine).performClick();
        host.pump(500, null);
        main.findViewById(R.id.mine_meal).performClick();
        assertTrue(host.pump(10000, () -> host.current instanceof MyFoodRecordActivity
                && host.current.findViewById(R.id.iv_launch_arrow) != null
                && host.current.findViewById(R.id.iv_launch_arrow).isShown()));
        host.current.findViewById(R.id.ll_launch).performClick();
        assertTrue(host.pump(10000, () -> host.current instanceof ShowPhotoActivity));
        String[] urls = host.current.getIntent().getStringArrayExtra("photo_url");
        String name = new File(local).getName();
        // The server keeps the file under the name the app gave its local copy, served under
        // /blob/images/.
        assertEquals(host.server.baseUrl() + "/blob/images/" + name, urls[0]);
        // the server holds the very bytes of the photo the app made
        try (java.io.InputStream in = new URL(urls[0]).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(local).toPath()), in.readAllBytes());
        }
    }
}
