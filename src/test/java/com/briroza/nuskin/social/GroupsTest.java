/*
 * Drives group management from the group list: creating a group with a friend, renaming and
 * deleting it, and the refusals for an empty name, no members and a name already in use. The setup
 * befriends one user with the demo user by API, logs in and walks the mine tab, the friend list
 * and the group list, so every test starts on the group list with exactly one friend to pick.
 * newGroupWithFriend leaves the test on the new-group screen with that friend added but the group
 * not yet saved.
 */
package com.briroza.nuskin.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.ui.activity.AddGroupFriendsActivity;
import com.briroza.nuskin.ui.activity.FriendListActivity;
import com.briroza.nuskin.ui.activity.GroupListActivity;
import com.briroza.nuskin.ui.activity.ManagerGroupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.Host;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    private Host host;

    @Before
    public void start() {
        host = Host.start(true);
        // One friend only, so the friend picker holds a single row to toggle.
        Ui.befriend(host, Ui.register(host, "13900000001", "小明"), Ui.signIn(host, Social.DEMO));
        assertTrue(host.login(Social.DEMO, "123456"));
        host.current.findViewById(R.id.mine).performClick();
        host.pump(500, null);
        host.current.findViewById(R.id.friend).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof FriendListActivity
                && host.current.findViewById(R.id.group) != null));
        host.current.findViewById(R.id.group).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof GroupListActivity));
    }

    @After
    public void stop() {
        host.stop();
    }

    /** In the new-group screen: names the group and picks the friend through the add cell. */
    private void newGroupWithFriend(String name) {
        Ui.topRight(host.current);
        assertTrue(host.pump(5000, () -> host.current instanceof ManagerGroupActivity));
        ((EditText) host.current.findViewById(R.id.name)).setText(name);
        GridView members = (GridView) host.current.findViewById(R.id.members);
        // Before any pick the members grid holds exactly one cell, which is clicked to pick
        // members.
        assertTrue(host.pump(2000, () -> members.getChildCount() == 1));
        members.getChildAt(0).findViewById(R.id.header).performClick();
        // The friend's row is toggled by clicking the parent of its state view.
        assertTrue(host.pump(5000, () -> host.current instanceof AddGroupFriendsActivity
                && Social.inRow(host.current.getWindow().getDecorView(), "小明", R.id.state) != null));
        ((View) Social.inRow(host.current.getWindow().getDecorView(), "小明", R.id.state).getParent()).performClick();
        // Top right confirms the pick; back must then land on the new-group screen with the friend
        // listed.
        Ui.topRight(host.current);
        host.back();
        assertTrue(host.current instanceof ManagerGroupActivity);
        assertTrue(host.pump(2000, () -> Ui.texts(host.current).contains("小明")));
    }

    @Test
    public void groupIsCreatedRenamedAndDeleted() {
        newGroupWithFriend("跑步群");
        // Saving finishes the screen, and back shows the new group in the list.
        Ui.topRight(host.current);
        assertTrue(host.pump(5000, () -> host.current.isFinishing()));
        host.back();
        assertTrue(host.pump(5000, () -> Ui.texts(host.current).contains("跑步群")));
        assertTrue(Ui.texts(host.current).contains("1"));

        // The group's row is clicked through the list's item click at position 0, which must open
        // it for editing with its name and member filled in.
        View row = Social.inRow(host.current.getWindow().getDecorView(), "跑步群", R.id.name);
        ((android.widget.ListView) host.current.findViewById(R.id.list)).performItemClick(
                (View) row.getParent(), 0, 0);
        assertTrue(host.pump(5000, () -> host.current instanceof ManagerGroupActivity
                && "跑步群".equals(((EditText) host.current.findViewById(R.id.name)).getText().toString())));
        assertTrue(Ui.texts(host.current).contains("小明"));
        ((EditText) host.current.findViewById(R.id.name)).setText("健身群");
        Ui.topRight(host.current);
        assertTrue(host.pump(5000, () -> host.current.isFinishing()));
        host.back();
        assertTrue(host.pump(5000, () -> Ui.texts(host.current).contains("健身群") && !Ui.texts(host.current).contains("跑步群")));

        ((android.widget.ListView) host.current.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // Position 0 without a view opens the renamed group, the only one in the list.
        assertTrue(host.pump(5000, () -> host.current instanceof ManagerGroupActivity && Ui.texts(host.current).contains("小明")));
        // Remove asks for confirmation; after yes the screen finishes and the group is gone from
        // the list.
        host.current.findViewById(R.id.remove).performClick();
        assertEquals(host.current.getString(R.string.delete_dialog_ensure), Ui.message());
        Ui.yes();
        assertTrue(host.pump(5000, () -> host.current.isFinishing()));
        host.back();
        assertTrue(host.pump(5000, () -> !Ui.texts(host.current).contains("健身群")));
    }

    @Test
    public void groupNeedsANameAMemberAndAFreeName() {
        Ui.topRight(host.current);
        assertTrue(host.pump(5000, () -> host.current instanceof ManagerGroupActivity));
        // Saving with no name is refused by a message dialog, dismissed before the next try.
        Ui.topRight(host.current);
        assertEquals(host.current.getString(R.string.group_name_empty), Ui.message());
        Ui.dialog().dismiss();
        ((EditText) host.current.findViewById(R.id.name)).setText("跑步群");
        // A name without members gets the no-member message instead.
        Ui.topRight(host.current);
        assertEquals(host.current.getString(R.string.group_no_member), Ui.message());
        Ui.dialog().dismiss();
        // The unsaved screen is finished by hand, then back returns to the group list.
        host.current.finish();
        host.back();

        newGroupWithFriend("跑步群");
        Ui.topRight(host.current);
        assertTrue(host.pump(5000, () -> host.current.isFinishing()));
        host.back();
        // A second group with the same name is refused with a toast, and the screen stays open.
        newGroupWithFriend("跑步群");
        Ui.topRight(host.current);
        assertTrue(host.pump(5000, () -> "已有同名的群组".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(host.current.isFinishing());
        // the refused name leaves no group behind: the list, loaded again, shows without an error
        ShadowToast.reset();
        host.current.finish();
        host.back();
        assertTrue(host.pump(5000, () -> Host.networkIdle() && Ui.texts(host.current).contains("跑步群")));
        // A short pump lets any late toast from the reload appear before asserting that there is
        // none.
        host.pump(300, null);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
