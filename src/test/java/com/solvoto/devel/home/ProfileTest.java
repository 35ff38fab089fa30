package com.solvoto.devel.home;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.dialog.TextInputDialogFragment;
import android.support.v4.app.DialogFragment;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.activity.profile.YourProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProfileTest extends HomeAppTest {

    private void answer(HomePagingActivity home, String text) {
        host.until(() -> home.getSupportFragmentManager().findFragmentByTag(TextInputDialogFragment.DIALOG_TAG) != null, 5000);
        MaterialDialog dialog = (MaterialDialog) ((DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag(TextInputDialogFragment.DIALOG_TAG)).getDialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        host.until(() -> home.getSupportFragmentManager().findFragmentByTag(TextInputDialogFragment.DIALOG_TAG) == null, 5000);
    }

    private HomePagingActivity profileTab(String email) {
        HomePagingActivity home = signIn(email, "secret123");
        Ui.tap(home, "Profile");
        host.until(() -> Ui.text(Ui.page(home, YourProfileActivity.YourProfileFragment.class)).contains("Acme Builders"), 10000);
        return home;
    }

    @Test
    public void theProfileShowsAndSavesNamesAndSiteFields() {
        String email = Ui.newReader("profile", new Object[]{"Mine", 1});
        HomePagingActivity home = profileTab(email);
        String page = Ui.text(Ui.page(home, YourProfileActivity.YourProfileFragment.class));
        assertTrue(page, page.contains("profile") && page.contains("Tester") && page.contains("North"));

        Ui.page(home, YourProfileActivity.YourProfileFragment.class).findViewById(R.id.first_name_layout).performClick();
        answer(home, "Robin");
        JsonObject user = Ui.user(email);
        host.until(() -> "Robin".equals(user.get("firstName").getAsString()), 5000);
        assertEquals("Tester", user.get("lastName").getAsString());

        Ui.tap(Ui.page(home, YourProfileActivity.YourProfileFragment.class), "Acme Builders");
        answer(home, "Beta Corp");
        host.until(() -> "Beta Corp".equals(user.getAsJsonObject("siteProfile").get("51").getAsString()), 5000);
        assertEquals("1", user.getAsJsonObject("siteProfile").get("52").getAsString());
    }

    @Test
    public void emptyingARequiredSiteFieldShowsTheServerError() {
        String email = Ui.newReader("required", new Object[]{"Mine", 1});
        HomePagingActivity home = profileTab(email);
        Ui.tap(Ui.page(home, YourProfileActivity.YourProfileFragment.class), "Acme Builders");
        answer(home, "");
        host.until(() -> ShadowDialog.getLatestDialog().isShowing()
                && Ui.text(ShadowDialog.getLatestDialog()).contains("Company is required."), 5000);
        assertEquals("Acme Builders", Ui.user(email).getAsJsonObject("siteProfile").get("51").getAsString());
    }
}
