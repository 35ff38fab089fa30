package com.solvoto.devel.account;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.AppTest;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.activity.launcher.LoginActivity;
import com.solvoto.devel.activity.startup.EULAActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import stubserver.StubServer;

/** What the account tests share: users and site settings made on the stub server, and screen helpers. */
abstract class AccountTestBase extends AppTest {
    static final String PASSWORD = "secret1";

    /** A device has an id (Settings.Secure.ANDROID_ID); the sign-up request sends it. */
    @Before
    public void deviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    /** A new user with this password; a null company leaves the site's required profile field empty. */
    static String newUser(String company) {
        synchronized (AppHost.server) {
            String email = "account-" + System.nanoTime() + "@example.com";
            JsonObject user = new JsonObject();
            user.addProperty("id", AppHost.server.newId());
            user.addProperty("email", email);
            user.addProperty("password", PASSWORD);
            user.addProperty("firstName", "Casey");
            user.addProperty("lastName", "Account");
            JsonObject profile = new JsonObject();
            if (company != null) profile.addProperty("51", company);
            user.add("siteProfile", profile);
            user.add("shelves", new JsonArray());
            AppHost.server.arr("users").add(user);
            return email;
        }
    }

    static JsonObject serverUser(String email) {
        synchronized (AppHost.server) {
            return StubServer.find(AppHost.server.arr("users"), "email", email);
        }
    }

    static JsonObject site() {
        synchronized (AppHost.server) {
            return StubServer.find(AppHost.server.arr("sites"), "id", 114);
        }
    }

    /** Runs the test body with the site in another registration mode, then puts the seeded mode back. */
    static void withRegistrationMode(int mode, Runnable body) {
        int old = site().get("registrationMode").getAsInt();
        site().addProperty("registrationMode", mode);
        try {
            body.run();
        } finally {
            site().addProperty("registrationMode", old);
        }
    }

    /** From the login screen: the form, then the licence on a first login. */
    void logIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        click(login, R.id.log_in);
        host.until(() -> host.top() != login || ShadowDialog.getLatestDialog() != null, 20000);
        if (host.top() instanceof EULAActivity) click(host.top(), R.id.get_started);
    }

    /** Taps an action of the screen's toolbar menu. */
    static void tapMenu(Activity activity, int id) {
        AppHost.idle();
        ((AbstractActivity) activity).getToolbar().getMenu().performIdentifierAction(id, 0);
        AppHost.idle();
    }

    /** Waits for the newest dialog to show the text, and returns it. */
    Dialog dialogWith(String text) {
        host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog()).contains(text), 20000);
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the newest dialog to hold the view, and returns the view. */
    View dialogView(int id) {
        host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null, 20000);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** A tap; the app's buttons ignore a tap that comes before the previous one is handled. */
    static void click(View view) {
        AppHost.idle();
        view.performClick();
        AppHost.idle();
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** The texts of a dialog, one a line. */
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

    static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
