package com.briroza.nuskin.social;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.briroza.nuskin.R;
import com.briroza.nuskin.ui.activity.FriendListActivity;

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
        input.requestFocusFromTouch();
        // Robolectric's activity keeps its own current focus
        org.robolectric.Shadows.shadowOf((android.app.Activity) searchEdit.getContext()).setCurrentFocus(input);
        input.setText(key);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The innermost-first view with the given id inside a row that shows the text, or null. */
    static View inRow(View root, String text, int id) {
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
}
