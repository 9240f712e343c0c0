package com.briroza.nuskin.content;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import apiserver.Host;

import static org.robolectric.Shadows.shadowOf;

/** Test-side reads of the server replacement's store and a few screen shortcuts. */
final class Srv {
    private Srv() {
    }

    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void setStatic(Class<?> cls, String name, Object value) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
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

    static List<String> texts(Activity a) {
        return Host.texts(a.getWindow().getDecorView());
    }

    static String all(Activity a) {
        return String.join("|", texts(a));
    }

    /** Hands the finished activity's result to the one that asked for it, as the system does. */
    static void deliverResult(Activity caller, Activity finished) {
        Intent request = new Intent(caller, finished.getClass());
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) {
            throw new IllegalStateException("no view " + a.getResources().getResourceEntryName(id) + " in " + a);
        }
        v.performClick();
    }
}
