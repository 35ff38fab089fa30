/*
 * Checks that a user lacking a required site-profile field is sent to
 * SiteProfileFieldRegistrationActivity after login instead of to the home screen. The screen asks
 * for that field, and registering without it shows the required-field message. Once the value is
 * entered through the field's input dialog, registering again reaches HomePagingActivity and
 * stores the value in the user's siteProfile.
 */
package com.solvoto.devel.account;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.activity.launcher.LoginActivity;
import com.solvoto.devel.activity.profile.SiteProfileFieldRegistrationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SiteProfileTest extends AccountTestBase {

    @Test
    public void missingRequiredFieldsAreAskedForBeforeTheLibrary() {
        String email = newUser(null);
        logIn(launch(LoginActivity.class), email, PASSWORD);
        SiteProfileFieldRegistrationActivity registration = host.waitFor(SiteProfileFieldRegistrationActivity.class);
        host.until(() -> AppHost.text(registration).contains("Company"), 20000);
        assertFalse(AppHost.text(registration).contains("Region"));

        String required = registration.getString(R.string.profile_data_field_required_error_message, "Company");
        tapMenu(registration, R.id.register);
        dialogWith(required);
        // Dismisses the message before tapping the field, so the next dialog looked up is the
        // field's input.
        ShadowDialog.getLatestDialog().dismiss();

        click(registration, R.id.user_data_profile_container);
        MaterialDialog input = (MaterialDialog) dialogWith("Where you work");
        input.getInputEditText().setText("Acme Builders");
        click(input.getActionButton(DialogAction.POSITIVE));
        // Lets the entered value apply before register is tapped again.
        AppHost.idle();
        tapMenu(registration, R.id.register);

        host.waitFor(HomePagingActivity.class);
        assertEquals("Acme Builders", serverUser(email).getAsJsonObject("siteProfile").get("51").getAsString());
    }
}
