/*
 * Drives the friend screens against a fresh host per test: searching a user and sending a request
 * with a chosen group, accepting an incoming request, adding a match from the phone's address
 * book, and deleting a friend from their home's privacy screen. Each test creates its users,
 * requests and groups through API calls first, then logs in and walks the screens with
 * openFriendList and openNewFriends. The outcome is checked again on the server, mostly with the
 * other user's token, so both sides of a friendship are covered.
 */
package com.briroza.nuskin.social;

import static com.briroza.nuskin.Ui.call;
import static com.briroza.nuskin.social.Social.inRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.ui.activity.AddFriendActivity;
import com.briroza.nuskin.ui.activity.FriendListActivity;
import com.briroza.nuskin.ui.activity.NewFriendActivity;
import com.briroza.nuskin.ui.activity.SelectGroupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.Host;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    /**
     * Started in start and stopped in stop; no users are shared between tests.
     */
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
        // Login happens only here, so tests must create users, groups and requests through the API
        // before calling this.
        assertTrue(host.login(Social.DEMO, "123456"));
        host.current.findViewById(R.id.mine).performClick();
        // Pumped with no condition and the result ignored, so this only lets time pass before the
        // friend button is clicked.
        host.pump(500, null);
        host.current.findViewById(R.id.friend).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof FriendListActivity
                && host.current.findViewById(R.id.new_friend) != null));
    }

    private void openNewFriends() {
        host.current.findViewById(R.id.new_friend).performClick();
        // the requests list has loaded before a person types a search
        assertTrue(host.pump(5000, () -> host.current instanceof NewFriendActivity
                && host.current.findViewById(R.id.status_view).getVisibility() != android.view.View.VISIBLE));
    }

    /**
     * Friend requests waiting for the user: the first page of at most ten, as the lstUserVO array.
     */
    private static JSONArray applies(Host host, JSONObject user) {
        JSONObject m = (JSONObject) call(host, "/private/getApplyFriendList?pageNo=0&pageSize=10", user.getString("token"));
        return m.getJSONArray("lstUserVO");
    }

    @Test
    public void searchedUserGetsTheRequest() {
        JSONObject bob = Ui.register(host, "13900000001", "小明");
        JSONObject demo = Ui.signIn(host, Social.DEMO);
        // The group is made before the screens open, so the group picker lists it; its id is kept
        // for the check after acceptance.
        String group = (String) call(host, "/private/group/addorupdate", demo.getString("token"), "name", "同事");
        openFriendList();
        openNewFriends();
        // Searching by phone number must show the matching user with an add button in the row.
        Social.search(host.current.findViewById(R.id.search), "13900000001");
        assertTrue(host.pump(5000, () -> inRow(host.current.getWindow().getDecorView(), "小明", R.id.add) != null));
        inRow(host.current.getWindow().getDecorView(), "小明", R.id.add).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof AddFriendActivity));
        assertTrue(Ui.texts(host.current).contains("小明"));
        // The chosen group must still show on the add screen after returning from the picker.
        host.current.findViewById(R.id.select_group).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof SelectGroupActivity && Ui.texts(host.current).contains("同事")));
        Ui.click(host.current.getWindow().getDecorView(), "同事");
        host.back();
        assertTrue(host.pump(2000, () -> Ui.texts(host.current).contains("同事")));
        // Apply sends the request and closes the screen.
        host.current.findViewById(R.id.apply).performClick();
        assertTrue(host.pump(5000, () -> host.current.isFinishing()));

        // bob, the receiver, sees exactly one request, from the demo user, with flag 0 right after
        // sending.
        JSONArray got = applies(host, bob);
        assertEquals(1, got.size());
        assertEquals("演示用户", got.getJSONObject(0).getString("userName"));
        assertEquals(0, got.getJSONObject(0).getIntValue("flag"));
        // back on the search, the row now says the request waits
        host.back();
        assertTrue(host.pump(5000, () -> Ui.texts(host.current).contains(host.current.getString(R.string.already_apply))));
        // accepted, the new friend is in the group picked for the request
        call(host, "/private/acceptOrRejectFriend", bob.getString("token"), "state", 1, "friendUserId", demo.getString("id"));
        JSONObject info = (JSONObject) call(host, "/private/group/getGroupInfoById?id=" + group, demo.getString("token"));
        assertEquals("小明", info.getJSONArray("lstUserVO").getJSONObject(0).getString("userName"));
    }

    @Test
    public void acceptedRequestShowsInBothLists() {
        JSONObject carol = Ui.register(host, "13900000002", "小红");
        JSONObject demo = Ui.signIn(host, Social.DEMO);
        // carol sends the request by API, so it is already waiting when the new friends list
        // loads.
        call(host, "/private/addFriend", carol.getString("token"), "state", 1, "friendUserId", demo.getString("id"));
        openFriendList();
        // Not friends yet, so carol's name is absent from the friend list.
        assertFalse(Ui.texts(host.current).contains("小红"));
        openNewFriends();
        // Accept leads to the add screen, where apply completes the acceptance and closes it.
        assertTrue(host.pump(5000, () -> inRow(host.current.getWindow().getDecorView(), "小红", R.id.accept) != null));
        inRow(host.current.getWindow().getDecorView(), "小红", R.id.accept).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof AddFriendActivity));
        host.current.findViewById(R.id.apply).performClick();
        assertTrue(host.pump(5000, () -> host.current.isFinishing()));
        host.back();
        // Returning refreshes the screens: the request row now reads already added, and the friend
        // list shows carol.
        assertTrue(host.pump(5000, () -> Ui.texts(host.current).contains(host.current.getString(R.string.already_add))));
        host.back();
        assertTrue(host.current instanceof FriendListActivity);
        assertTrue(host.pump(5000, () -> Ui.texts(host.current).contains("小红")));

        // carol's own friend list must hold the demo user, so the acceptance shows on both sides.
        JSONObject mine = (JSONObject) call(host, "/private/getAllMyFriends", carol.getString("token"), "pageNo", 0, "pageSize", 10);
        assertEquals("演示用户", mine.getJSONArray("lstUserVO").getJSONObject(0).getString("userName"));
    }

    /** Contacts as the phone's address book provider answers them. */
    public static class Contacts extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }

        /**
         * Ignores the uri, selection and order and answers one row in the requested projection;
         * the row has two values, so MatrixCursor accepts it only for a two-column projection.
         */
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            c.addRow(new Object[]{"139 0000 0003", "老王"});
            return c;
        }
    }

    @Test
    public void phoneBookContactOnTheServerCanBeAdded() {
        // Registered under the contact's number without its spaces, and under a name other than
        // the phone book's.
        JSONObject wang = Ui.register(host, "13900000003", "王刚");
        // Registers the provider under the contacts authority, so the app's address book query
        // reaches it.
        org.robolectric.Robolectric.setupContentProvider(Contacts.class, android.provider.ContactsContract.AUTHORITY);
        openFriendList();
        openNewFriends();
        host.current.findViewById(R.id.add_phone_book_friend).performClick();
        // The row shows the server's name for the number, not the phone book's, so the match must
        // be made by number despite the spaces.
        assertTrue(host.pump(5000, () -> inRow(host.current.getWindow().getDecorView(), "王刚", R.id.add) != null));
        inRow(host.current.getWindow().getDecorView(), "王刚", R.id.add).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof AddFriendActivity));
        host.current.findViewById(R.id.apply).performClick();
        assertTrue(host.pump(5000, () -> host.current.isFinishing()));
        // The registered user ends up with exactly one waiting request.
        assertEquals(1, applies(host, wang).size());
    }

    @Test
    public void friendHomeLeadsToPrivacyWhereTheFriendIsDeleted() {
        JSONObject bob = Ui.register(host, "13900000001", "小明");
        // Befriended by API before login, so the friend list already holds bob.
        Ui.befriend(host, bob, Ui.signIn(host, Social.DEMO));
        openFriendList();
        Social.tapFriend(host, "小明");
        assertTrue(host.pump(5000, () -> host.current instanceof com.briroza.nuskin.ui.activity.FriendCircleHomeActivity));
        // Top right on the friend's home opens privacy, where delete and its confirmation end the
        // friendship.
        Ui.topRight(host.current);
        assertTrue(host.pump(5000, () -> host.current instanceof com.briroza.nuskin.ui.activity.PrivacyActivity));
        host.current.findViewById(R.id.delete).performClick();
        Ui.yes();
        assertTrue(host.pump(5000, () -> host.current.isFinishing()));
        // Checked from bob's side: his total falls to 0, so the delete is not limited to the demo
        // user's list.
        JSONObject mine = (JSONObject) call(host, "/private/getAllMyFriends", bob.getString("token"), "pageNo", 0, "pageSize", 10);
        assertEquals(0, mine.getIntValue("totalFriends"));
    }
}
