/*
 * Covers logging in and out, the launcher's routes, and its offline and system-message cases. Each
 * test reaches a state through launch, signIn or a launcher intent and acts with the shared click
 * and menu helpers. It then checks the screen on top, the session id kept by DatabaseService, the
 * current account id, or the stub server's answer. The system-message test changes the server's
 * shared systemMessage object and resets it in a finally block, so later tests get an empty
 * message.
 */
package com.solvoto.devel.account;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.activity.launcher.LoginActivity;
import com.solvoto.devel.activity.startup.EULAActivity;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AccountTestBase {

    @Test
    public void logInGoesThroughTheLicenceToTheHomeScreen() {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText(READER);
        ((EditText) login.findViewById(R.id.password)).setText(READER_PASSWORD);
        click(login, R.id.log_in);
        // A first login goes through the licence screen, and get started leads on to home.
        click(host.waitFor(EULAActivity.class).findViewById(R.id.get_started));

        HomePagingActivity home = host.waitFor(HomePagingActivity.class);
        assertTrue(AppHost.text(home).contains("Solvoto Academy"));
        assertTrue(DatabaseService.getSessionId(home).length() > 0);
        // A non-empty session id and current account id 1 show that the login stored the reader's
        // session.
        assertEquals(1, KnowledgeApp.getInstance().getCurrentAccountUserId());
    }

    @Test
    public void logInChecksTheFormAndShowsTheServerError() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.log_in);
        // Validation goes field by field. An empty email errors first; once the email is set, the
        // missing password errors and the screen stays.
        assertEquals(login.getString(R.string.sign_up_email_error), error(login, R.id.email));

        ((EditText) login.findViewById(R.id.email)).setText(READER);
        click(login, R.id.log_in);
        assertEquals(login.getString(R.string.sign_up_password_error), error(login, R.id.password));
        assertTrue(host.top() == login);

        // A wrong password reaches the server, whose error message shows in a dialog while the
        // login screen stays on top.
        logIn(login, READER, "wrong-password");
        dialogWith("The email or password you entered is incorrect.");
        assertTrue(host.top() == login);
    }

    @Test
    public void launcherTakesASignedInUserStraightToTheHomeScreen() {
        HomePagingActivity first = signIn(READER, READER_PASSWORD);
        host.start(AppHost.launcherIntent());
        // A signed-in user launching again lands on a new home screen, told apart from the first
        // one by identity.
        host.until(() -> host.top() instanceof HomePagingActivity && host.top() != first, 20000);
        assertTrue(AppHost.text(host.top()).contains("Solvoto Academy"));
    }

    @Test
    public void launcherGoesOnAfterTheSystemMessage() {
        HomePagingActivity first = signIn(READER, READER_PASSWORD);
        JsonObject message = AppHost.server.data().getAsJsonObject("systemMessage");
        message.addProperty("text", "Maintenance tonight at 10 pm.");
        // With blocksApp false, the negative button dismisses the message, and the launcher
        // finishes and goes on to home.
        message.addProperty("blocksApp", false);
        try {
            Activity launcher = host.start(AppHost.launcherIntent());
            MaterialDialog dialog = (MaterialDialog) dialogWith("Maintenance tonight at 10 pm.");
            click(dialog.getActionButton(DialogAction.NEGATIVE));
            host.until(() -> launcher.isFinishing() && host.top() instanceof HomePagingActivity && host.top() != first, 20000);
        } finally {
            // The reset runs even if a wait fails, so later launches find no message.
            AppHost.server.data().add("systemMessage", new JsonObject());
        }
    }

    @Test
    public void logOutEndsTheSessionAndShowsTheLogin() throws Exception {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        String sessionId = DatabaseService.getSessionId(home);
        tapMenu(home, R.id.more);
        click(dialogView(R.id.logout));
        // Logout asks first: the menu entry opens a confirm dialog, and btn_ok confirms.
        click(dialogView(R.id.btn_ok));

        host.until(() -> host.top() instanceof LoginActivity, 20000);
        assertEquals(0, KnowledgeApp.getInstance().getCurrentAccountUserId());
        assertTrue(TextUtils.isEmpty(DatabaseService.getSessionId(host.top())));
        String answer = new OkHttpClient().newCall(new Request.Builder()
                .url(AppHost.server.url() + "/api/libraries/1?sessionId=" + sessionId).build()).execute().body().string();
        // The old session id is sent to the server after logout. The answer must contain an error
        // and the text "id":1, showing the ended session is no longer accepted.
        assertTrue(answer, answer.contains("\"error\"") && answer.contains("\"id\":1"));
    }

    @Test
    public void offlineTheLauncherSaysSoAndItsOkCloses() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the launcher find no connection.
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        Activity launcher = host.start(AppHost.launcherIntent());
        assertTrue(AppHost.text(launcher).contains(launcher.getString(R.string.network_no_internet)));
        // The OK button is found by its label in the window's view tree, and tapping it must
        // finish the launcher.
        click(findText(launcher.getWindow().getDecorView(), launcher.getString(R.string.button_ok)));
        assertTrue(launcher.isFinishing());
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given text, buttons
     * included since they are TextViews, or null when none matches. Unlike the dialog text helper,
     * it does not skip hidden views.
     */
    private static android.view.View findText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
