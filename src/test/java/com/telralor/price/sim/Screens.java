/*
 * Shared helpers for the tests: they build the intent CommonFragmentActivity reads to choose its
 * fragment, set up activities, find the shown fragment of a type, read and type text, force a
 * layout, and call Backend through the app's own HttpRequest. Most lookups wait through
 * Backend.waitFor, so a caller can check a result right after the action whose reply arrives
 * later.
 */
package com.telralor.price.sim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.telralor.price.Backend;
import com.telralor.price.R;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.net.HttpRequest;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Opens screens the way the app does and reads what they show. */
public class Screens {
    public static Intent screen(Class<?> screen) {
        // The fragment's class name goes under EXTRA_FRAGMENT_KEY, and the activity builds that
        // fragment from it.
        return new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class)
                .putExtra(CommonFragmentActivity.EXTRA_FRAGMENT_KEY, screen.getName());
    }

    public static FragmentActivity open(Class<?> screen) {
        return open(screen(screen));
    }

    public static FragmentActivity open(Intent intent) {
        // setup() runs create, start and resume, so the fragment's view exists once this returns.
        return Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
    }

    /** The screen the activity started last. */
    static FragmentActivity next(Activity from) {
        // getNextStartedActivity consumes the intent, so a second call opens the activity started
        // after it.
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** The newest shown fragment of type c, looking into child fragments too. */
    public static <T extends Fragment> T find(FragmentActivity a, Class<T> c) {
        // Waits until a match exists, then searches again to return it.
        Backend.waitFor(() -> find(a.getSupportFragmentManager().getFragments(), c) != null);
        return find(a.getSupportFragmentManager().getFragments(), c);
    }

    private static <T extends Fragment> T find(java.util.List<Fragment> list, Class<T> c) {
        // Walks from the end so the newest fragment wins; children are searched depth first, so a
        // child of a later fragment is found before an earlier top-level one.
        for (int i = list.size() - 1; i >= 0; i--) {
            Fragment f = list.get(i);
            // A match needs a created view and must not be hidden, which skips fragments whose
            // page is not shown.
            if (c.isInstance(f) && f.getView() != null && !f.isHidden()) return c.cast(f);
            // Only added fragments are searched for child fragments.
            T t = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), c) : null;
            if (t != null) return t;
        }
        return null;
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Searches the stamp in the pushed search screen and picks the first result. */
    static void pickStamp(FragmentActivity a, String key) {
        View search = find(a, com.telralor.price.ui.attention.SearchAttentionStampFragment.class).getView();
        type(search, R.id.et_search, key);
        click(search, R.id.tv_searchGo);
        android.support.v7.widget.RecyclerView list = search.findViewById(R.id.mSearchListView);
        // Results arrive with the reply, and the list must then be laid out before its first row
        // can be clicked.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        layout(list);
        list.getChildAt(0).performClick();
    }

    /** Lays the list out until its first row holds a view with id. */
    static View firstRow(android.support.v7.widget.RecyclerView rows, int id) {
        // Lays the list out on every poll, since rows only appear after data arrives and a layout
        // pass. The id check tells an empty-state row apart from a data row.
        Backend.waitFor(() -> {
            layout(rows);
            return rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(id) != null;
        });
        return rows.getChildAt(0);
    }

    public static void layout(View v) {
        // Exact 1080 by 1920 specs give every list the same full-screen size.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** Posts to the stand-in as the logged-in user, through the app's request class. */
    static JSONObject post(String path, String... kv) {
        // Parameters come in name and value pairs; an odd count fails on kv[i + 1].
        HttpRequest req = new HttpRequest(HttpRequest.baseUrl + path, 1);
        for (int i = 0; i < kv.length; i += 2) req.addParam(kv[i], kv[i + 1]);
        // A one-slot array lets the callback hand the reply back out of the anonymous class.
        JSONObject[] out = {null};
        req.execute(new HttpRequest.ApiCallback() {
            @Override
            public void onResponse(Object tag, String text, JSONObject json, boolean ok) {
                out[0] = json;
            }
        });
        // A reply whose json is null never ends this wait.
        Backend.waitFor(() -> out[0] != null);
        return out[0];
    }

    /** The user's simulated group named name, from the stand-in's state. */
    static JsonObject group(String phone, String name) {
        // Reads the groups array of the user's simulate state and returns the first group with
        // that name, or null if no group has it.
        for (com.google.gson.JsonElement g : Backend.start().store.user(phone).state("simulate").getAsJsonArray("groups"))
            if (g.getAsJsonObject().get("name").getAsString().equals(name)) return g.getAsJsonObject();
        return null;
    }
}
