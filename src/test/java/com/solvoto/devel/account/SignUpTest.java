/*
 * Walks the sign-up and request-access flows that start from the login screen's sign-up link.
 * Under withRegistrationMode(2, ...) the link reads as a request for access and leads to
 * RequestAccessActivity. Otherwise it reads as sign-up and leads through the user-info form, then
 * the survey when one is active, then the licence screen. Tests check field errors, which appear
 * one at a time before any request, and server errors shown as dialogs. They also check what the
 * server stored: the new user, or an entry in the site's registrationRequests.
 */
package com.solvoto.devel.account;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.launcher.LoginActivity;
import com.solvoto.devel.activity.launcher.RequestAccessActivity;
import com.solvoto.devel.activity.profile.SiteProfileFieldRegistrationActivity;
import com.solvoto.devel.activity.startup.EULAActivity;
import com.solvoto.devel.activity.startup.SignUpGetUserInfoActivity;
import com.solvoto.devel.activity.startup.SignUpSurveyHomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SignUpTest extends AccountTestBase {

    /**
     * Takes the field id so one helper fills every form here.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void requestAccessSendsTheRequest() {
        withRegistrationMode(2, () -> {
            LoginActivity login = launch(LoginActivity.class);
            TextView link = (TextView) login.findViewById(R.id.sign_up);
            // In this mode the link carries the request-access label instead of the sign-up one.
            assertEquals(login.getString(R.string.login_request_access), link.getText().toString());
            click(link);
            RequestAccessActivity screen = host.waitFor(RequestAccessActivity.class);
            // Waits until the screen's explanatory text is shown before using the form.
            host.until(() -> AppHost.text(screen).contains("Tell us who you are and we will send you an invitation."), 20000);

            // Errors come one at a time: an empty form flags the email first, and the missing name
            // is flagged only once an email is set.
            click(screen, R.id.request_access);
            assertEquals(screen.getString(R.string.sign_up_email_error), error(screen, R.id.email));
            type(screen, R.id.email, "newcomer@example.com");
            click(screen, R.id.request_access);
            assertEquals(screen.getString(R.string.login_full_name_error), error(screen, R.id.name));

            type(screen, R.id.name, "Nova Newcomer");
            click(screen, R.id.request_access);
            // Success is read from the screen's text changing to the access-requested title.
            host.until(() -> AppHost.text(screen).contains(screen.getString(R.string.login_title_access_requested)), 20000);
        });
        JsonObject request = null;
        // Scans the stored requests for this address; request stays null if none matches, which
        // the assertion below catches.
        for (JsonElement e : site().getAsJsonArray("registrationRequests"))
            if ("newcomer@example.com".equals(e.getAsJsonObject().get("email").getAsString())) request = e.getAsJsonObject();
        assertNotNull(request);
        assertEquals("Nova Newcomer", request.get("fullName").getAsString());
    }

    /** From the login's sign-up link through name, email, password and the survey to the licence. */
    private EULAActivity signUpTo(String name, String email, String password) {
        LoginActivity login = launch(LoginActivity.class);
        assertEquals(login.getString(R.string.login_sign_up), ((TextView) login.findViewById(R.id.sign_up)).getText().toString());
        click(login, R.id.sign_up);
        SignUpGetUserInfoActivity info = host.waitFor(SignUpGetUserInfoActivity.class);
        type(info, R.id.name, name);
        type(info, R.id.email, email);
        click(info, R.id.continue_next);
        // Name and email, then password, are two steps on the same activity. Idling lets the first
        // continue take effect before the password fields are filled.
        AppHost.idle();
        type(info, R.id.password, password);
        type(info, R.id.confirm_password, password);
        click(info, R.id.continue_next);

        SignUpSurveyHomeActivity survey = host.waitFor(SignUpSurveyHomeActivity.class);
        assertTrue(AppHost.text(survey).contains("How did you hear about us?"));
        ((Spinner) survey.findViewById(R.id.spinner_answers)).setSelection(1);
        click(survey, R.id.submit);
        return host.waitFor(EULAActivity.class);
    }

    @Test
    public void signUpCreatesTheAccountAndSignsIn() {
        // A nanoTime suffix gives each run an address no stored user has yet.
        String email = "signup-" + System.nanoTime() + "@example.com";
        EULAActivity eula = signUpTo("Sam Signup", email, "welcome1");
        // Accepting the licence leads on to the site-profile step, after which the new user is
        // read back from the server.
        click(eula, R.id.get_started);

        host.waitFor(SiteProfileFieldRegistrationActivity.class);
        JsonObject user = serverUser(email);
        // Only the first word of the full name is expected as firstName.
        assertEquals("Sam", user.get("firstName").getAsString());
        assertEquals("welcome1", user.get("password").getAsString());
        assertEquals("44", user.get("surveyAnswers").getAsString());
    }

    @Test
    public void signUpChecksTheFormsAndShowsTheServerError() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.sign_up);
        SignUpGetUserInfoActivity info = host.waitFor(SignUpGetUserInfoActivity.class);
        // An empty form flags the name first; the email error appears only once a name is set.
        click(info, R.id.continue_next);
        assertEquals(info.getString(R.string.sign_up_name_error), error(info, R.id.name));
        type(info, R.id.name, "Sam Signup");
        type(info, R.id.email, "sam-at-example");
        click(info, R.id.continue_next);
        assertEquals(info.getString(R.string.sign_up_email_error), error(info, R.id.email));
        // READER is already registered, yet this step passes locally, so the duplicate surfaces
        // only from the server at the end.
        type(info, R.id.email, READER);
        click(info, R.id.continue_next);
        AppHost.idle();

        // On the password step, empty fields flag the password, and a mismatch then flags the
        // confirmation.
        click(info, R.id.continue_next);
        assertEquals(info.getString(R.string.sign_up_password_error), error(info, R.id.password));
        type(info, R.id.password, "welcome1");
        type(info, R.id.confirm_password, "welcome2");
        click(info, R.id.continue_next);
        assertEquals(info.getString(R.string.sign_up_password_match_error), error(info, R.id.confirm_password));
        type(info, R.id.confirm_password, "welcome1");
        click(info, R.id.continue_next);

        SignUpSurveyHomeActivity survey = host.waitFor(SignUpSurveyHomeActivity.class);
        // Submitting with no selection still reaches the licence.
        click(survey, R.id.submit);
        EULAActivity eula = host.waitFor(EULAActivity.class);
        click(eula, R.id.get_started);
        dialogWith("An account with this email already exists.");
        // The licence screen must still be on top after the server's error.
        assertTrue(host.top() == eula);
    }

    @Test
    public void withoutAnActiveSurveySignUpGoesStraightToTheLicence() {
        String email = "nosurvey-" + System.nanoTime() + "@example.com";
        JsonObject survey = site().getAsJsonObject("signupSurvey");
        // The survey is switched off on the site's stored record and switched back on in finally,
        // so a failing step cannot leave later tests without it.
        survey.addProperty("active", false);
        try {
            LoginActivity login = launch(LoginActivity.class);
            click(login, R.id.sign_up);
            SignUpGetUserInfoActivity info = host.waitFor(SignUpGetUserInfoActivity.class);
            type(info, R.id.name, "Noa Survey");
            type(info, R.id.email, email);
            click(info, R.id.continue_next);
            AppHost.idle();
            type(info, R.id.password, "welcome1");
            type(info, R.id.confirm_password, "welcome1");
            click(info, R.id.continue_next);
            // With no active survey, the password step leads directly to the licence.
            click(host.waitFor(EULAActivity.class).findViewById(R.id.get_started));
            host.waitFor(SiteProfileFieldRegistrationActivity.class);
        } finally {
            survey.addProperty("active", true);
        }
        assertEquals("welcome1", serverUser(email).get("password").getAsString());
    }

    @Test
    public void requestAccessShowsTheServerError() {
        withRegistrationMode(2, () -> {
            click(launch(LoginActivity.class), R.id.sign_up);
            RequestAccessActivity screen = host.waitFor(RequestAccessActivity.class);
            // Reusing READER makes the server reject the request, and the screen must not switch
            // to the requested title.
            type(screen, R.id.email, READER);
            type(screen, R.id.name, "Reader Again");
            click(screen, R.id.request_access);
            dialogWith("An account with this email already exists.");
            assertTrue(!AppHost.text(screen).contains(screen.getString(R.string.login_title_access_requested)));
        });
    }
}
