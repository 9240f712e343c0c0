/*
 * Tests picking pictures for a daily record and viewing them full screen, with the device's image
 * store replaced by the in-memory Media provider. Before each test, four files are written to the
 * app's files directory and inserted with their real sizes and fixed date_added values. The
 * selector's query then sees them filtered by size and newest first. The first test goes from the
 * add cell through the chooser dialog and the selector back to the post screen, then opens a
 * photo. The second launches the selector and the photo screen directly with extras, to check the
 * selection limit, the empty-choice toast and the start page.
 */
package com.briroza.nuskin.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.ui.activity.MultiImageSelectorActivity;
import com.briroza.nuskin.ui.activity.PostDailyRecordActivity;
import com.briroza.nuskin.ui.activity.ShowPhotoActivity;
import com.briroza.nuskin.ui.adapter.AddPhotoAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import apiserver.Host;
import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    private Host host;

    /** The phone's picture store: rows of _data, _size, date_added. */
    public static class Media extends ContentProvider {
        /**
         * Each row is {path, size, date_added} in insertion order, and query reads them by those
         * indices.
         */
        final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            // Only these three values are kept. The returned Uri ends in the 1-based row count,
            // for example .../3 for the third insert.
            rows.add(new Object[]{v.getAsString(MediaStore.Images.Media.DATA),
                    v.getAsLong(MediaStore.Images.Media.SIZE), v.getAsLong(MediaStore.Images.Media.DATE_ADDED)});
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        /**
         * The uri, selection and sort arguments are ignored. Rows whose size is greater than
         * args[0] are kept, ordered by date_added from high to low, and only their path is
         * returned. Each cursor row holds one value, so the projection must have exactly one
         * column or MatrixCursor rejects the row. args must be non-null and start with a number.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // the selector asks for _size > ? ordered by date_added DESC
            List<Object[]> out = new ArrayList<>();
            for (Object[] r : rows) {
                if ((Long) r[1] > Long.parseLong(args[0])) out.add(r);
            }
            // For example, with dates new 300, mid 200 and old 100, the cursor yields new, mid,
            // old.
            out.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2]));
            MatrixCursor c = new MatrixCursor(projection);
            for (Object[] r : out) c.addRow(new Object[]{r[0]});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports image/jpeg. The delete and update methods below change nothing and
            // report 0 rows.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void pictures() throws Exception {
        host = Host.start(true);
        // The provider is registered under the media authority, which MediaStore's image Uri uses,
        // so the app's resolver queries reach it.
        Robolectric.buildContentProvider(Media.class).create("media");
        String[] names = {"old.jpg", "new.jpg", "empty.jpg", "mid.jpg"};
        // empty.jpg at index 2 gets no bytes, so its size is 0. The tests rely on the size filter
        // dropping it, which leaves three pictures.
        long[] added = {100, 300, 400, 200};
        for (int i = 0; i < names.length; i++) {
            File f = new File(Host.app().getFilesDir(), names[i]);
            try (FileOutputStream out = new FileOutputStream(f)) {
                if (i != 2) out.write(("picture " + names[i]).getBytes("UTF-8"));
            }
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DATA, f.getPath());
            // This is the file's real length, for example 15 bytes for new.jpg ("picture " plus
            // the name) and 0 for empty.jpg.
            v.put(MediaStore.Images.Media.SIZE, f.length());
            v.put(MediaStore.Images.Media.DATE_ADDED, added[i]);
            Host.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Returns the path as stored in the provider, for comparing with selector items and results.
     */
    private static String path(String name) {
        return new File(Host.app().getFilesDir(), name).getPath();
    }

    /**
     * Joins the texts of the top bar's right-hand control, where the selector shows its done label
     * with the count.
     */
    private static String right(android.app.Activity a) {
        return String.join("", Host.texts(a.findViewById(R.id.top_bar).findViewById(R.id.common_top_bar_right)));
    }

    @Test
    public void postScreenPicksTwoGalleryPicturesInChosenOrderAndShowsOneFullScreen() {
        assertTrue(host.login("13800000000", "123456"));
        PostDailyRecordActivity post = host.launch(PostDailyRecordActivity.class, null);
        GridView photos = (GridView) post.findViewById(R.id.photos);
        AddPhotoAdapter adapter = (AddPhotoAdapter) photos.getAdapter();
        assertEquals(1, adapter.getCount()); // just the add cell
        // Clicking the add cell's photo opens a chooser dialog, and the short pump lets it show
        // before its gallery item is tapped.
        adapter.getView(0, null, photos).findViewById(R.id.photo).performClick();
        host.pump(200, null);
        Ui.click(Ui.dialogView(), "Choose from gallery");
        assertTrue(host.pump(3000, () -> host.current instanceof MultiImageSelectorActivity));
        MultiImageSelectorActivity selector = (MultiImageSelectorActivity) host.current;
        GridView grid = (GridView) selector.findViewById(R.id.grid);
        assertTrue(host.pump(3000, () -> grid.getAdapter().getCount() == 3)); // the empty file is left out
        assertEquals(path("new.jpg"), grid.getAdapter().getItem(0)); // newest first
        assertEquals(path("old.jpg"), grid.getAdapter().getItem(2));
        // Nothing is chosen yet, out of a limit of 9 in this flow.
        assertEquals(selector.getString(R.string.select_image_done, 0, 9), right(selector));

        grid.performItemClick(null, 2, 2); // old, then new
        grid.performItemClick(null, 0, 0);
        assertEquals(selector.getString(R.string.select_image_done, 2, 9), right(selector));
        // Done finishes the selector, and returnResult then hands its result to the post screen.
        Ui.topRight(selector);
        assertTrue(selector.isFinishing());
        Ui.returnResult(post, selector);

        // both are compressed into the app's cache, in the order chosen, before the add cell
        assertTrue(host.pump(5000, () -> adapter.getImages().size() == 2));
        // The count is the two chosen images plus the add cell.
        assertEquals(3, adapter.getCount());
        for (String p : adapter.getImages()) {
            assertTrue(p, new File(p).length() > 0 && p.startsWith(post.getExternalCacheDir().getPath()));
        }
        // The list is copied so that later changes to the adapter's list cannot alter the expected
        // first path.
        List<String> images = new ArrayList<>(adapter.getImages());

        // tapping the first shows it full screen; a tap on the picture closes it
        adapter.getView(0, null, photos).findViewById(R.id.photo).performClick();
        assertTrue(host.pump(3000, () -> host.current instanceof ShowPhotoActivity));
        ShowPhotoActivity show = (ShowPhotoActivity) host.current;
        assertEquals(images.get(0), show.getIntent().getStringArrayExtra(ShowPhotoActivity.KEY_URLS)[0]);
        ViewPager pager = (ViewPager) show.findViewById(R.id.content);
        // The pager holds a single page, for the tapped image.
        assertEquals(1, pager.getAdapter().getCount());
        PhotoView photo = Host.find(pager, PhotoView.class);
        // The PhotoView's tap listener is called directly at (1,1) in place of a touch.
        photo.getOnViewTapListener().onViewTap(photo, 1, 1);
        assertTrue(show.isFinishing());
    }

    @Test
    public void selectorKeepsToItsLimitRefusesAnEmptyChoiceAndPhotoScreenStartsAtTheGivenPage() {
        com.briroza.nuskin.manager.LanguageManager.init(Host.app()); // as the app's start does
        Intent intent = new Intent();
        // Only one picture may be chosen.
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
        MultiImageSelectorActivity selector = host.launch(MultiImageSelectorActivity.class, intent);
        GridView grid = (GridView) selector.findViewById(R.id.grid);
        assertTrue(host.pump(3000, () -> grid.getAdapter().getCount() == 3));
        Ui.topRight(selector);
        // Done with nothing chosen only shows a toast and leaves the selector open.
        assertEquals(selector.getString(R.string.select_image_none), ShadowToast.getTextOfLatestToast());
        assertFalse(selector.isFinishing());
        // With the limit of one: new is selected, mid is refused with the max toast, new is tapped
        // again and deselected, then mid is selected. The result is mid.jpg alone.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        assertEquals(selector.getString(R.string.select_image_max, 1), ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 0, 0); // a second tap takes it back
        grid.performItemClick(null, 1, 1);
        assertEquals(selector.getString(R.string.select_image_done, 1, 1), right(selector));
        Ui.topRight(selector);
        // The result is read from the intent Robolectric recorded for the finishing selector.
        ArrayList<String> result = org.robolectric.Shadows.shadowOf(selector).getResultIntent()
                .getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
        assertEquals(java.util.Collections.singletonList(path("mid.jpg")), result);

        Intent show = new Intent();
        // Three URLs on the test server are shown starting at index 2. The indicator's private
        // mCurrent is read by reflection and must follow the pager to 0.
        show.putExtra(ShowPhotoActivity.KEY_URLS, new String[]{host.server.baseUrl() + "/wj/a.png",
                host.server.baseUrl() + "/wj/b.png", host.server.baseUrl() + "/wj/c.png"});
        show.putExtra(ShowPhotoActivity.KEY_POSITION, 2);
        ShowPhotoActivity screen = host.launch(ShowPhotoActivity.class, show);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.content);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, Srv.field(screen.findViewById(R.id.indicator), "mCurrent"));
        pager.setCurrentItem(0);
        assertEquals(0, Srv.field(screen.findViewById(R.id.indicator), "mCurrent"));
    }
}
