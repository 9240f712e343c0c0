/*
 * Tests posting with a camera photo, the own and friend record lists, and a friend's fat record
 * chart, against a fresh host per test. The setup signs in the demo user and befriends a newly
 * registered bob by API, while each test logs the app in itself, as the demo user or, for the
 * chart, as bob. The photo tests swap in the Media provider: the app's call leaves the output path
 * in Media.scanned, takePhoto writes a small JPEG there and hands the camera's result back, and
 * the upload is checked through the journal detail and the picture's address.
 */
package com.briroza.nuskin.social;

import static com.briroza.nuskin.Ui.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.ui.activity.CateListDailyRecordActivity;
import com.briroza.nuskin.ui.activity.FriendCircleHomeActivity;
import com.briroza.nuskin.ui.activity.FriendFatRecordActivity;
import com.briroza.nuskin.ui.activity.PostDailyRecordActivity;
import com.briroza.nuskin.ui.adapter.AddPhotoAdapter;
import com.briroza.nuskin.ui.adapter.CateDailyRecordAdapter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import apiserver.Host;

/** A post with a camera photo, a person's record list, a friend's fat record chart. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private Host host;
    /**
     * Sign-in answers for the two users; their tokens drive the API calls and picsOf.
     */
    private JSONObject demo, bob;

    @Before
    public void start() {
        host = Host.start(true);
        demo = Ui.signIn(host, Social.DEMO);
        bob = Ui.register(host, "13900000001", "小明");
        Ui.befriend(host, bob, demo);
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Mine tab, friend list, the friend's row: the friend's home once its privacy has come. */
    private void openFriendHome(String name) {
        // Needs a logged-in main screen to be current.
        host.current.findViewById(R.id.mine).performClick();
        host.pump(500, null);
        host.current.findViewById(R.id.friend).performClick();
        // The home counts as ready only once the fat rate view has a click listener, because tests
        // click it next.
        Social.tapFriend(host, name);
        assertTrue(host.pump(5000, () -> host.current instanceof FriendCircleHomeActivity
                && host.current.findViewById(R.id.view_fatrate).hasOnClickListeners()));
    }

    /**
     * The phone's media store: for an app aimed below Android 11 the system scans a camera output file
     * first and hands the camera a content address for it (the camera's picture lands in that file).
     */
    public static class Media extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The path the app last passed to call; static because Robolectric creates the provider
         * instance, and takePhoto writes the picture to it.
         */
        static File scanned;

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            scanned = new File(arg);
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(android.content.Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
        @Override public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    }

    /** Logs in, opens the post screen from the friends circle as a person does. */
    private Activity openPost() {
        // The media provider has to be registered before the post screen asks for a camera file.
        org.robolectric.Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        assertTrue(host.login(Social.DEMO, "123456"));
        host.current.findViewById(R.id.friends_circle).performClick();
        host.pump(500, null);
        // Top right of the friends circle opens the post screen, returned for the test to drive.
        Ui.topRight(host.current);
        assertTrue(host.pump(5000, () -> host.current instanceof PostDailyRecordActivity));
        return host.current;
    }

    /** The add cell, "take a photo", the camera's picture handed back: the compressed file in the grid. */
    private static File takePhoto(Host host, Activity post) throws Exception {
        GridView photos = (GridView) post.findViewById(R.id.photos);
        AddPhotoAdapter adapter = (AddPhotoAdapter) photos.getAdapter();
        // Clicking the first cell's photo opens the source dialog; its first select_photos entry
        // must start the capture asserted below.
        adapter.getView(0, null, photos).findViewById(R.id.photo).performClick();
        String camera = post.getResources().getStringArray(R.array.select_photos)[0];
        Ui.click(Ui.dialogView(), camera);
        // the camera writes its picture where the app asked, and answers OK
        ShadowActivity.IntentForResult asked = shadowOf(post).getNextStartedActivityForResult();
        // The capture intent has to carry a content output address, not a file path.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        // A 40 by 30 RGB image with one red pixel is written as JPEG into the scanned file;
        // ImageIO.write throws if scanned is still null because the app never called the provider.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(5, 5, 0xff0000);
        assertTrue(ImageIO.write(image, "jpg", Media.scanned));
        // The camera's OK comes back with the same intent and no data; the adapter then lists one
        // new file, which is the one the post uploads.
        shadowOf(post).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertTrue(host.pump(5000, () -> adapter.getImages().size() == 1));
        File compressed = new File(adapter.getImages().get(0));
        assertTrue(compressed.length() > 0);
        return compressed;
    }

    /** The picture addresses of the demo user's post with this text, or null when there is none. */
    private JSONArray picsOf(String content) {
        // Scans the demo user's first page and returns largeImgs of the first post whose content
        // matches exactly.
        for (Object o : ((JSONObject) call(host, "/private/journal/list", demo.getString("token"), "pageNo", 1))
                .getJSONArray("list")) {
            if (!content.equals(((JSONObject) o).getString("content"))) continue;
            // The detail is read with bob's token, so the pictures are checked as a friend sees
            // them.
            JSONObject detail = (JSONObject) call(host, "/private/journal/detail", bob.getString("token"),
                    "journalId", ((JSONObject) o).getString("id"));
            return detail.getJSONObject("jornal").getJSONArray("largeImgs");
        }
        return null;
    }

    @Test
    public void cameraPhotoIsUploadedAndCarriedByThePost() throws Exception {
        Activity post = openPost();
        File compressed = takePhoto(host, post);
        ((EditText) post.findViewById(R.id.content)).setText("晨跑打卡");
        Ui.topRight(post);
        // Upload plus post gets a longer deadline of ten seconds.
        assertTrue(host.pump(10000, () -> post.getString(R.string.post_daily_record_success).equals(Ui.message())));

        JSONArray pics = picsOf("晨跑打卡");
        assertEquals(1, pics.size());
        // The stored address ends with the compressed file's name, and downloading it must return
        // that file byte for byte.
        assertTrue(pics.getString(0).endsWith("/" + compressed.getName()));
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        try (InputStream in = new URL(pics.getString(0)).openStream()) {
            in.transferTo(got);
        }
        assertArrayEquals(Files.readAllBytes(compressed.toPath()), got.toByteArray());
    }

    @Test
    public void emptyPostIsRefusedAndAFailedUploadPostsOnlyAfterRetry() throws Exception {
        Activity post = openPost();
        ((EditText) post.findViewById(R.id.content)).setText("   ");
        // Whitespace-only text with no photo is refused before anything is sent.
        Ui.topRight(post);
        assertEquals(post.getString(R.string.please_input_content), Ui.message());
        Ui.dialog().dismiss();

        // the photo is gone when it is sent: nothing is posted, a retry is offered
        File compressed = takePhoto(host, post);
        // The compressed bytes are kept and the file deleted, so the upload fails and the retry
        // dialog appears.
        byte[] bytes = Files.readAllBytes(compressed.toPath());
        assertTrue(compressed.delete());
        Ui.topRight(post);
        assertTrue(host.pump(10000, () -> post.getString(R.string.upload_photos_fail_retry).equals(Ui.message())));
        // No post exists after the failure; the empty-content lookup expects the whitespace text
        // to be stored empty once posted.
        assertTrue(picsOf("") == null);
        // The file is put back before yes, so the retry uploads it and the post carries one
        // picture.
        Files.write(compressed.toPath(), bytes);
        Ui.yes();
        assertTrue(host.pump(10000, () -> post.getString(R.string.post_daily_record_success).equals(Ui.message())));
        assertEquals(1, picsOf("").size());
    }

    @Test
    public void ownAndFriendsRecordListsShowTheirPosts() {
        // The two range 1 posts test visibility: bob's stays out of his list as the demo user sees
        // it, and the demo one shows on the demo user's own list.
        call(host, "/private/journal/publish", bob.getString("token"), "content", "小明的午餐", "range", 0);
        call(host, "/private/journal/publish", bob.getString("token"), "content", "小明的晚餐", "range", 0);
        call(host, "/private/journal/publish", bob.getString("token"), "content", "只给自己看", "range", 1);
        call(host, "/private/journal/publish", demo.getString("token"), "content", "我的早餐", "range", 1);
        assertTrue(host.login(Social.DEMO, "123456"));

        // own records: the avatar on the mine tab
        host.current.findViewById(R.id.mine).performClick();
        host.pump(500, null);
        // The avatar on the mine tab opens the own list, which must hold the demo post and none of
        // bob's.
        host.current.findViewById(R.id.header).performClick();
        assertTrue(host.pump(10000, () -> host.current instanceof CateListDailyRecordActivity
                && Ui.texts(host.current).contains("我的早餐")));
        assertFalse(Ui.texts(host.current).contains("小明的午餐"));
        // Finished by hand and backed out, so the mine tab is current again for openFriendHome.
        host.current.finish();
        host.back();

        // a friend's records, from the friend's home
        openFriendHome("小明");
        host.current.findViewById(R.id.view_diary).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof CateListDailyRecordActivity
                && Ui.texts(host.current).contains("小明的晚餐")));
        // newest first, below the friend's header (the screen shows only the first row)
        ListView list = (ListView) host.current.findViewById(R.id.list);
        CateDailyRecordAdapter adapter = (CateDailyRecordAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Only bob's two range 0 posts, newest first: the dinner post published second comes
        // before the lunch post.
        assertEquals(2, adapter.getRealCount());
        assertEquals("小明的晚餐", adapter.getItem(0).content);
        assertEquals("小明的午餐", adapter.getItem(1).content);
        assertTrue(Ui.texts(host.current).contains(host.current.getString(R.string.friend_journal)));
        assertTrue(Ui.texts(host.current).contains("小明"));
    }

    @Test
    public void ownRecordsPageOnAfterOneIsOpened() {
        // 21 own posts: two full pages of ten plus one, so the first load holds 10.
        for (int i = 1; i <= 21; i++) {
            call(host, "/private/journal/publish", demo.getString("token"), "content", "记录" + i, "range", 1);
        }
        assertTrue(host.login(Social.DEMO, "123456"));
        host.current.findViewById(R.id.mine).performClick();
        host.pump(500, null);
        host.current.findViewById(R.id.header).performClick();
        assertTrue(host.pump(10000, () -> host.current instanceof CateListDailyRecordActivity));
        ListView list = (ListView) host.current.findViewById(R.id.list);
        CateDailyRecordAdapter adapter = (CateDailyRecordAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(host.pump(10000, () -> adapter.getRealCount() == 10));
        // This list is read starting at page 0, while the journal list in the circle test starts
        // at page 1.
        List<String> want = Social.listed(host, "/private/getMyJournalVoList", demo.getString("token"), 0);
        assertEquals(21, want.size());
        // Opening one record and coming back must not stop paging through all 21, in order.
        assertEquals(want, Social.openOneThenLoadAll(host, list, adapter, 1));
    }

    @Test
    public void friendsFatRecordChartHoldsTheirRecords() {
        // bob views the demo user's chart, so the target and ratios must come from the demo user's
        // data, not the viewer's.
        assertTrue(host.login("13900000001", "123456"));
        openFriendHome("演示用户");
        host.current.findViewById(R.id.view_fatrate).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof FriendFatRecordActivity
                && ((LineChart) host.current.findViewById(R.id.chart)).getData() != null));
        LineData data = ((LineChart) host.current.findViewById(R.id.chart)).getData();
        // the demo user's target line (20, not the viewer's), then the four fat ratios in date order
        assertEquals(2, data.getDataSetCount());
        assertEquals(20f, data.getDataSetByIndex(0).getEntryForIndex(0).getVal(), 0.01f);
        assertEquals(4, data.getXVals().size());
        // No fat records are posted here, so these four values, falling by 0.6 each, must already
        // be on the server for the demo user; each is compared within 0.01.
        float[] want = {27.0f, 26.4f, 25.8f, 25.2f};
        for (int i = 0; i < want.length; i++) {
            assertEquals(want[i], data.getDataSetByIndex(1).getEntryForIndex(i).getVal(), 0.01f);
        }
    }
}
