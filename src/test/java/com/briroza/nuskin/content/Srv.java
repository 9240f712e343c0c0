/*
 * Reflection helpers that read private fields of the test server's store, plus a click helper that
 * names the view when an id is absent.
 */
package com.briroza.nuskin.content;

import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import apiserver.Host;

/** Test-side reads of the server replacement's store, and clicking a view by id. */
final class Srv {
    private Srv() {
    }

    /**
     * Reads a field declared on the object's own runtime class, not an inherited one, with access
     * checks turned off. Reflection failures become IllegalStateException.
     */
    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object store(Host host) {
        return field(host.server, "store");
    }

    @SuppressWarnings("unchecked")
    static Map<String, JSONObject> articles(Host host) {
        return (Map<String, JSONObject>) field(store(host), "articles");
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> surveyResults(Host host) {
        return (List<JSONObject>) field(store(host), "surveyResults");
    }

    /**
     * Fails with the view's resource name and the activity, instead of a bare
     * NullPointerException.
     */
    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) {
            throw new IllegalStateException("no view " + a.getResources().getResourceEntryName(id) + " in " + a);
        }
        v.performClick();
    }
}
