package com.briroza.nuskin.social;

import static com.briroza.nuskin.social.Social.call;
import static com.briroza.nuskin.social.Social.inRow;
import static com.briroza.nuskin.social.Social.obj;
import static com.briroza.nuskin.social.Social.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briroza.nuskin.R;
import com.briroza.nuskin.ui.activity.AddFriendActivity;
import com.briroza.nuskin.ui.activity.FriendListActivity;
import com.briroza.nuskin.ui.activity.NewFriendActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.Host;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    private Host host;

    @Before
    public void start() {
        host = Host.start(true);
    }

    @After
    public void stop() {
        host.stop();
    }

    /** From the mine tab to the friend list, as a person goes there. */
    private void openFriendList() {
        assertTrue(host.login(Social.DEMO, "123456"));
        host.current.findViewById(R.id.mine).performClick();
        host.pump(500, null);
        host.current.findViewById(R.id.friend).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof FriendListActivity
                && host.current.findViewById(R.id.new_friend) != null));
    }

    private void openNewFriends() {
        host.current.findViewById(R.id.new_friend).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof NewFriendActivity));
    }

    private static JSONArray applies(Host host, JSONObject user) {
        JSONObject m = (JSONObject) call(host, "/private/getApplyFriendList?pageNo=0&pageSize=10", user.getString("token"), null);
        return m.getJSONArray("lstUserVO");
    }

    @Test
    public void searchedUserGetsTheRequest() {
        JSONObject bob = Social.register(host, "13900000001", "小明");
        openFriendList();
        openNewFriends();
        Social.search(host.current.findViewById(R.id.search), "13900000001");
        assertTrue(host.pump(5000, () -> inRow(host.current.getWindow().getDecorView(), "小明", R.id.add) != null));
        inRow(host.current.getWindow().getDecorView(), "小明", R.id.add).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof AddFriendActivity));
        assertTrue(texts(host).contains("小明"));
        host.current.findViewById(R.id.apply).performClick();
        assertTrue(host.pump(5000, () -> host.current.isFinishing()));

        JSONArray got = applies(host, bob);
        assertEquals(1, got.size());
        assertEquals("演示用户", got.getJSONObject(0).getString("userName"));
        assertEquals(0, got.getJSONObject(0).getIntValue("flag"));
        // back on the search, the row now says the request waits
        host.back();
        assertTrue(host.pump(5000, () -> texts(host).contains(host.current.getString(R.string.already_apply))));
    }

    @Test
    public void acceptedRequestShowsInBothLists() {
        JSONObject carol = Social.register(host, "13900000002", "小红");
        JSONObject demo = Social.signIn(host, Social.DEMO);
        call(host, "/private/addFriend", carol.getString("token"), obj("state", 1, "friendUserId", demo.getString("id")));
        openFriendList();
        assertFalse(texts(host).contains("小红"));
        openNewFriends();
        assertTrue(host.pump(5000, () -> inRow(host.current.getWindow().getDecorView(), "小红", R.id.accept) != null));
        inRow(host.current.getWindow().getDecorView(), "小红", R.id.accept).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof AddFriendActivity));
        host.current.findViewById(R.id.apply).performClick();
        assertTrue(host.pump(5000, () -> host.current.isFinishing()));
        host.back();
        assertTrue(host.pump(5000, () -> texts(host).contains(host.current.getString(R.string.already_add))));
        host.back();
        assertTrue(host.current instanceof FriendListActivity);
        assertTrue(host.pump(5000, () -> texts(host).contains("小红")));

        JSONObject mine = (JSONObject) call(host, "/private/getAllMyFriends", carol.getString("token"), obj("pageNo", 0, "pageSize", 10));
        assertEquals("演示用户", mine.getJSONArray("lstUserVO").getJSONObject(0).getString("userName"));
    }

    /** Contacts as the phone's address book provider answers them. */
    public static class Contacts extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            c.addRow(new Object[]{"139 0000 0003", "老王"});
            return c;
        }
    }

    @Test
    public void phoneBookContactOnTheServerCanBeAdded() {
        JSONObject wang = Social.register(host, "13900000003", "王刚");
        org.robolectric.Robolectric.setupContentProvider(Contacts.class, android.provider.ContactsContract.AUTHORITY);
        openFriendList();
        openNewFriends();
        host.current.findViewById(R.id.add_phone_book_friend).performClick();
        assertTrue(host.pump(5000, () -> inRow(host.current.getWindow().getDecorView(), "王刚", R.id.add) != null));
        inRow(host.current.getWindow().getDecorView(), "王刚", R.id.add).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof AddFriendActivity));
        host.current.findViewById(R.id.apply).performClick();
        assertTrue(host.pump(5000, () -> host.current.isFinishing()));
        assertEquals(1, applies(host, wang).size());
    }

    @Test
    public void friendHomeLeadsToPrivacyWhereTheFriendIsDeleted() {
        JSONObject bob = Social.register(host, "13900000001", "小明");
        Social.befriend(host, bob, Social.signIn(host, Social.DEMO));
        openFriendList();
        assertTrue(host.pump(5000, () -> inRow(host.current.getWindow().getDecorView(), "小明", R.id.name) != null));
        android.view.View row = inRow(host.current.getWindow().getDecorView(), "小明", R.id.name);
        while (row.getId() != R.id.list_friend_content) row = (android.view.View) row.getParent();
        row.performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof com.briroza.nuskin.ui.activity.FriendCircleHomeActivity));
        host.current.findViewById(R.id.top_bar).findViewById(R.id.common_top_bar_right).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof com.briroza.nuskin.ui.activity.PrivacyActivity));
        host.current.findViewById(R.id.delete).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
        assertTrue(host.pump(5000, () -> host.current.isFinishing()));
        JSONObject mine = (JSONObject) call(host, "/private/getAllMyFriends", bob.getString("token"), obj("pageNo", 0, "pageSize", 10));
        assertEquals(0, mine.getIntValue("totalFriends"));
    }
}
