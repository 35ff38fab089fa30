package com.solvoto.devel.home;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;

/** What the home tests do as a user: tap a text or a toolbar item; and a fresh reader on the server. */
class Ui {

    /** The shown view whose text is the given one, or null. */
    static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the text: the view itself or the nearest parent that takes taps. */
    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" shown");
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        AppHost.idle();
    }

    static void tap(Activity activity, String text) {
        tap(shown(activity), text);
    }

    /**
     * The activity's window, laid out as a 480x800 screen shows it when the host has given it no
     * size (as AppHost.show does), so lists make their rows.
     */
    static View shown(Activity activity) {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.isLayoutRequested()) {
            int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        return root;
    }

    static String screen(Activity activity) {
        return text(shown(activity));
    }

    /** Taps the row of a list (in a dialog) that shows the text. */
    static void tapRow(Dialog dialog, String text) {
        TextView view = find(dialog.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in the dialog");
        View row = view;
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppHost.idle();
    }

    /** Taps a toolbar menu item. */
    static void menu(Activity activity, int itemId) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        AppHost.idle();
    }

    /** The view of the home screen's page (fragment) of the given class. */
    static View page(android.support.v4.app.FragmentActivity home, Class<?> type) {
        shown(home);
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no page " + type.getSimpleName());
    }

    static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    static String title(Activity activity) {
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    static String text(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** A new reader on the stub server, with the given shelves ({title, bookId...}), to sign in as. */
    static String newReader(String name, Object[]... shelves) {
        JsonObject user = new JsonObject();
        int id = AppHost.server.newId();
        String email = name + id + "@example.com";
        user.addProperty("id", id);
        user.addProperty("email", email);
        user.addProperty("password", "secret123");
        user.addProperty("firstName", name);
        user.addProperty("lastName", "Tester");
        JsonObject profile = new JsonObject();
        profile.addProperty("51", "Acme Builders");
        profile.addProperty("52", "1");
        user.add("siteProfile", profile);
        JsonArray list = new JsonArray();
        for (Object[] s : shelves) {
            JsonObject shelf = new JsonObject();
            shelf.addProperty("id", AppHost.server.newId());
            shelf.addProperty("title", (String) s[0]);
            JsonArray ids = new JsonArray();
            for (int i = 1; i < s.length; i++) ids.add((Integer) s[i]);
            shelf.add("bookIds", ids);
            list.add(shelf);
        }
        user.add("shelves", list);
        synchronized (AppHost.server) {
            AppHost.server.data().getAsJsonArray("users").add(user);
        }
        return email;
    }

    static JsonObject user(String email) {
        synchronized (AppHost.server) {
            for (com.google.gson.JsonElement e : AppHost.server.data().getAsJsonArray("users"))
                if (email.equals(e.getAsJsonObject().get("email").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }
}
