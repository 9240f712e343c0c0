package com.briroza.nuskin.social;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.briroza.common.adapter.ListAdapter;
import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.model.DailyRecord;
import com.briroza.nuskin.ui.activity.DailyRecordDetailActivity;
import com.briroza.nuskin.ui.activity.FriendListActivity;
import com.briroza.nuskin.ui.widget.xlistview.XListViewFooter;

import java.util.ArrayList;
import java.util.List;

import apiserver.Host;

/** What the social tests share: the demo user, finding a view in a row, the search box, the friend list. */
final class Social {
    static final String DEMO = "13800000000";

    private Social() {
    }

    /** Types a key into a SearchEdit and presses the keyboard's search key. */
    static void search(View searchEdit, String key) {
        EditText input = (EditText) searchEdit.findViewById(R.id.input);
        // Focus must be on the input for the editor action to reach it.
        input.requestFocusFromTouch();
        // Robolectric's activity keeps its own current focus
        org.robolectric.Shadows.shadowOf((android.app.Activity) searchEdit.getContext()).setCurrentFocus(input);
        input.setText(key);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The innermost-first view with the given id inside a row that shows the text, or null. */
    static View inRow(View root, String text, int id) {
        // Children are searched before the group itself, so the innermost group holding both the
        // text and the id wins.
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = inRow(g.getChildAt(i), text, id);
                if (found != null) return found;
            }
            List<String> texts = Host.texts(root);
            View v = root.findViewById(id);
            if (texts.contains(text) && v != null) return v;
        }
        return null;
    }

    /** Waits for the friend list's row of this name and taps it. */
    static void tapFriend(Host host, String name) {
        assertTrue(host.pump(5000, () -> host.current instanceof FriendListActivity
                && inRow(host.current.getWindow().getDecorView(), name, R.id.name) != null));
        View row = inRow(host.current.getWindow().getDecorView(), name, R.id.name);
        while (row.getId() != R.id.list_friend_content) row = (View) row.getParent();
        row.performClick();
    }

    /**
     * Opens the first record below the adapter's header rows and comes back, as a reader does, then
     * loads more from the footer until the list ends: the ids of the records the list holds.
     */
    static List<String> openOneThenLoadAll(Host host, android.widget.ListView list, ListAdapter<DailyRecord, ?> adapter, int headerRows) {
        // The position counts the list's header views plus the adapter's own header rows.
        int first = list.getHeaderViewsCount() + headerRows;
        list.performItemClick(list.getChildAt(first), first, first);
        assertTrue(host.pump(5000, () -> host.current instanceof DailyRecordDetailActivity));
        host.back();
        // The footer is a private field of the list, so it is read by reflection.
        XListViewFooter footer = org.robolectric.util.ReflectionHelpers.getField(list, "mFooterView");
        // At most five loads. Each pass waits for the network and then 200 ms for the list to take
        // the page, and stops once the footer shows the end.
        for (int i = 0; i < 5; i++) {
            host.pump(5000, Host::networkIdle);
            host.pump(200, null);
            if (footer.getState() == XListViewFooter.STATE_END) break;
            footer.performClick();
        }
        List<String> ids = new ArrayList<>();
        // The adapter's count includes its header rows, and those are left out of the ids.
        for (int i = 0; i < adapter.getCount() - headerRows; i++) ids.add(adapter.getItem(i).id);
        return ids;
    }

    /** The ids of all the records the server lists at this path, in its order. */
    static List<String> listed(Host host, String path, String token, int firstPage) {
        List<String> ids = new ArrayList<>();
        // A single call of up to 100 records; any past that are not listed.
        for (Object o : ((JSONObject) Ui.call(host, path, token, "pageNo", firstPage, "pageSize", 100)).getJSONArray("list")) {
            ids.add(((JSONObject) o).getString("id"));
        }
        return ids;
    }
}
