/*
 * Drives the three password flows through the app's own screens: the login screen's
 * forgot-password dialog, a reset link opened through the deep-link handler, and the
 * change-password dialog reached from account settings. Each test types into fields and presses
 * buttons as a user would. It then checks what the client shows, such as field errors and dialogs,
 * or what the server's stored user record now holds. The private helpers hold each flow's
 * navigation so the success and failure tests share it. Local field checks are expected to stop a
 * bad submission before any request, while server rejections are expected as dialogs carrying the
 * server's text.
 */
package com.solvoto.devel.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.activity.launcher.CreateNewPasswordActivity;
import com.solvoto.devel.activity.launcher.DeepLinkingHandleActivity;
import com.solvoto.devel.activity.launcher.LoginActivity;
import com.solvoto.devel.activity.settings.AccountSettingsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class PasswordTest extends AccountTestBase {

    /**
     * Opens the forgot-password dialog from the login screen, enters the address and presses the
     * positive button. It returns the dialog so a caller can read the input's error, since a
     * locally rejected address leaves this same dialog open.
     */
    private MaterialDialog askForReset(LoginActivity login, String email) {
        click(login, R.id.forgot_password);
        MaterialDialog dialog = (MaterialDialog) dialogWith(login.getString(R.string.forgot_password_header));
        dialog.getInputEditText().setText(email);
        click(dialog.getActionButton(DialogAction.POSITIVE));
        return dialog;
    }

    @Test
    public void forgotPasswordSendsTheResetEmail() {
        String email = newUser("Acme");
        LoginActivity login = launch(LoginActivity.class);
        askForReset(login, email);
        dialogWith(login.getString(R.string.forgot_password_reset_success_title));
        // A successful request must leave a reset token on the server for this address.
        assertNotNull(AppHost.server.resetToken(email));
    }

    @Test
    public void forgotPasswordChecksTheEmailAndShowsTheServerError() {
        LoginActivity login = launch(LoginActivity.class);
        MaterialDialog ask = askForReset(login, "not-an-email");
        // A malformed address is caught locally: the input shows the error, and the latest dialog
        // is still this one, so nothing else opened.
        assertEquals(login.getString(R.string.forgot_password_email_error), ask.getInputEditText().getError().toString());
        assertTrue(ShadowDialog.getLatestDialog() == ask);

        // A well-formed address with no account passes the local check, so the server's rejection
        // text is expected in a dialog.
        askForReset(login, "nobody@example.com");
        dialogWith("There is no account with this email address.");
    }

    /**
     * Builds a VIEW intent for a reset URL with the token as its key parameter. The intent is
     * aimed explicitly at DeepLinkingHandleActivity, and the helper waits until that handler has
     * opened CreateNewPasswordActivity.
     */
    private CreateNewPasswordActivity followResetLink(String token) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://academy.example/reset-password?key=" + token))
                .setClass(RuntimeEnvironment.getApplication(), DeepLinkingHandleActivity.class);
        host.start(link);
        return host.waitFor(CreateNewPasswordActivity.class);
    }

    /**
     * The screen reacts to these edits without any click, which the enabled-button checks below
     * rely on.
     */
    private static void type(Activity screen, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        ((EditText) screen.findViewById(R.id.confirm_password)).setText(confirm);
    }

    @Test
    public void resetLinkSetsTheNewPassword() {
        String email = newUser("Acme");
        // Plants the token straight on the stored user so the link can be followed without the
        // email step; the same "token-" plus hash-code string goes into the link.
        serverUser(email).addProperty("resetToken", "token-" + email.hashCode());
        withRegistrationMode(1, () -> {
            CreateNewPasswordActivity screen = followResetLink("token-" + email.hashCode());
            assertTrue(AppHost.text(screen).contains("Set a new password"));
            type(screen, "brandnew1", "brandnew1");
            click(screen, R.id.continue_next);
            // Waits up to 20000 ms for the screen to finish, which happens only on the success
            // path.
            host.until(screen::isFinishing, 20000);
        });
        assertEquals("brandnew1", serverUser(email).get("password").getAsString());
        // After the reset, the token is gone from the record.
        assertFalse(serverUser(email).has("resetToken"));
    }

    @Test
    public void resetLinkChecksThePasswordsAndShowsTheServerError() {
        withRegistrationMode(1, () -> {
            // This token is not planted on any user, but the server only sees it after the local
            // checks pass.
            CreateNewPasswordActivity screen = followResetLink("expired-token");
            // "short" is too short to enable continue. Differing only by letter case also keeps it
            // disabled and shows the match error, so the comparison is case-sensitive.
            type(screen, "short", "short");
            assertFalse(screen.findViewById(R.id.continue_next).isEnabled());
            type(screen, "longenough", "longenougH");
            assertFalse(screen.findViewById(R.id.continue_next).isEnabled());
            assertEquals(screen.getString(R.string.sign_up_password_match_error), error(screen, R.id.confirm_password));
            type(screen, "longenough", "longenough");
            assertTrue(screen.findViewById(R.id.continue_next).isEnabled());

            click(screen, R.id.continue_next);
            dialogWith("This link has expired.");
            // The server error leaves the screen open, unlike the success path, which finishes it.
            assertFalse(screen.isFinishing());
        });
    }

    /**
     * Signs in with the shared PASSWORD and goes from the "more" menu to account settings, which
     * must show the address. It waits for the current_password field before taking the latest
     * dialog, so the one returned is the change-password dialog.
     */
    private MaterialDialog openChangePassword(String email) {
        HomePagingActivity home = signIn(email, PASSWORD);
        tapMenu(home, R.id.more);
        click(dialogView(R.id.library_settings));
        AccountSettingsActivity settings = host.waitFor(AccountSettingsActivity.class);
        assertTrue(AppHost.text(settings).contains(email));
        click(settings, R.id.change_password_layout);
        dialogView(R.id.current_password);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void fill(MaterialDialog dialog, String current, String password, String confirm) {
        ((EditText) dialog.findViewById(R.id.current_password)).setText(current);
        ((EditText) dialog.findViewById(R.id.new_password)).setText(password);
        ((EditText) dialog.findViewById(R.id.confirm_password)).setText(confirm);
        // Every call submits, so each invalid combination is checked by its own fill.
        click(dialog.getActionButton(DialogAction.POSITIVE));
    }

    private static String error(Dialog dialog, int id) {
        CharSequence error = ((EditText) dialog.findViewById(id)).getError();
        // Null when the field has no error, so the result compares directly with a resource
        // string.
        return error == null ? null : error.toString();
    }

    @Test
    public void changePasswordStoresTheNewPassword() {
        String email = newUser("Acme");
        MaterialDialog dialog = openChangePassword(email);
        fill(dialog, PASSWORD, "changed1", "changed1");
        dialogWith(dialog.getContext().getString(R.string.profile_data_field_update_successful));
        assertEquals("changed1", serverUser(email).get("password").getAsString());
    }

    @Test
    public void changePasswordChecksTheFieldsAndShowsTheServerError() {
        String email = newUser("Acme");
        MaterialDialog dialog = openChangePassword(email);
        String passwordError = dialog.getContext().getString(R.string.sign_up_password_error);
        // The same password-error string is expected for an empty current password and a too-short
        // new one. A mismatch flags the confirmation, and the dialog stays showing throughout.
        fill(dialog, "", "changed1", "changed1");
        assertEquals(passwordError, error(dialog, R.id.current_password));
        fill(dialog, PASSWORD, "abc", "abc");
        assertEquals(passwordError, error(dialog, R.id.new_password));
        fill(dialog, PASSWORD, "changed1", "changed2");
        assertEquals(dialog.getContext().getString(R.string.sign_up_password_match_error), error(dialog, R.id.confirm_password));
        assertTrue(dialog.isShowing());

        // A wrong current password passes the local checks, so only the server rejects it and the
        // stored password stays unchanged.
        fill(dialog, "not-my-password", "changed1", "changed1");
        dialogWith("Your current password is not correct.");
        assertEquals(PASSWORD, serverUser(email).get("password").getAsString());
    }
}
