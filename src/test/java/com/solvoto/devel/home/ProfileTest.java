/*
 * Tests the home screen's profile tab against the stub server. Each test creates a reader, opens
 * the tab with profileTab, changes a value through the shared text-input dialog using answer, and
 * then polls the stored user JSON until the change arrives. Some tests change the server's site
 * data, adding a profile field or changing a feature's state, under the server lock and put it
 * back in finally so later tests see the seeded data. The photo tests answer the gallery or camera
 * intent with a handler in host.otherApps, then fetch the uploaded picture over HTTP to check that
 * it is served.
 */
package com.solvoto.devel.home;

import com.solvoto.devel.AppTest;

import android.Manifest;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.dialog.TextInputDialogFragment;
import android.support.v4.app.DialogFragment;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.activity.profile.YourProfileActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    /**
     * Waits for the input dialog fragment, types the text, confirms, and then waits until the
     * fragment is removed, so the caller continues only after the dialog has closed.
     */
    private void answer(HomePagingActivity home, String text) {
        host.until(() -> home.getSupportFragmentManager().findFragmentByTag(TextInputDialogFragment.DIALOG_TAG) != null, 5000);
        MaterialDialog dialog = (MaterialDialog) ((DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag(TextInputDialogFragment.DIALOG_TAG)).getDialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        host.until(() -> home.getSupportFragmentManager().findFragmentByTag(TextInputDialogFragment.DIALOG_TAG) == null, 5000);
    }

    /**
     * Waits up to 10000 ms for a seeded site-field value to appear on the page, which shows the
     * site fields have loaded before a test taps them.
     */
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
        // The user object is read once but checked again on each poll, so it must be the server's
        // own record. firstName must become "Robin" while lastName stays "Tester".
        JsonObject user = Ui.user(email);
        host.until(() -> "Robin".equals(user.get("firstName").getAsString()), 5000);
        assertEquals("Tester", user.get("lastName").getAsString());

        Ui.tap(Ui.page(home, YourProfileActivity.YourProfileFragment.class), "Acme Builders");
        answer(home, "Beta Corp");
        // Site values sit under siteProfile, keyed by field id as a string: field 51 takes the new
        // text and field 52 keeps "1".
        host.until(() -> "Beta Corp".equals(user.getAsJsonObject("siteProfile").get("51").getAsString()), 5000);
        assertEquals("1", user.getAsJsonObject("siteProfile").get("52").getAsString());
    }

    @Test
    public void anOptionalSiteFieldWithoutANameOpensItsDialogAndSaves() {
        // Appends field 53, which has no name and is not required, to site 114's profile fields;
        // the test reaches it by tapping the text "None".
        JsonArray fields = StubServer.get(AppHost.server.data().getAsJsonArray("sites"), "id", 114, "Site")
                .getAsJsonArray("profileFields");
        JsonObject unnamed = JsonParser.parseString("{\"id\": 53, \"typeId\": 1, \"required\": false, \"options\": []}").getAsJsonObject();
        synchronized (AppHost.server) { fields.add(unnamed); }
        try {
            String email = Ui.newReader("unnamed", new Object[]{"Mine", 1});
            HomePagingActivity home = profileTab(email);
            Ui.tap(Ui.page(home, YourProfileActivity.YourProfileFragment.class), "None");
            answer(home, "Night shift");
            JsonObject user = Ui.user(email);
            // Comparing a JsonPrimitive to a possibly null lookup makes a missing key fail the
            // check rather than throw.
            host.until(() -> new JsonPrimitive("Night shift").equals(user.getAsJsonObject("siteProfile").get("53")), 5000);
        } finally {
            // Removes the added field even when the test fails, so the site is back to its seeded
            // fields.
            synchronized (AppHost.server) { fields.remove(unnamed); }
        }
    }

    @Test
    public void emptyingARequiredSiteFieldShowsTheServerError() {
        String email = Ui.newReader("required", new Object[]{"Mine", 1});
        HomePagingActivity home = profileTab(email);
        Ui.tap(Ui.page(home, YourProfileActivity.YourProfileFragment.class), "Acme Builders");
        // Emptying required field 51 must bring up a dialog containing the server's "Company is
        // required." text, and the stored value must stay unchanged.
        answer(home, "");
        host.until(() -> ShadowDialog.getLatestDialog().isShowing()
                && Ui.text(ShadowDialog.getLatestDialog()).contains("Company is required."), 5000);
        assertEquals("Acme Builders", Ui.user(email).getAsJsonObject("siteProfile").get("51").getAsString());
    }

    @Test
    public void aPhotoFromTheGalleryIsUploadedAndShown() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // ImageIO encodes a real 300x300 PNG so the app receives decodable image bytes.
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The ACTION_PICK handler answers with a uri that AppHost offers for those bytes, named
        // me.png with type image/png.
        host.otherApps.put(Intent.ACTION_PICK, asked -> new Intent().setData(AppHost.offeredFile("me.png", "image/png", photo.toByteArray())));
        String email = Ui.newReader("photo", new Object[]{"Mine", 1});
        HomePagingActivity home = profileTab(email);

        Ui.page(home, YourProfileActivity.YourProfileFragment.class).findViewById(R.id.picture_layout).performClick();
        tapPopupItem("Choose Photo");
        JsonObject user = Ui.user(email);
        // Waits in turn for profilePicUrl on the user record, then the success dialog, then a
        // drawable in the profile image view.
        host.until(() -> user.has("profilePicUrl"), 10000);
        host.until(() -> ShadowDialog.getLatestDialog() != null && Ui.text(ShadowDialog.getLatestDialog())
                .contains(home.getString(R.string.profile_data_field_update_successful)), 5000);
        ImageView image = (ImageView) Ui.page(home, YourProfileActivity.YourProfileFragment.class).findViewById(R.id.profile_image);
        host.until(() -> image.getDrawable() != null, 5000);
        // The stored URL is fetched with OkHttp, and a successful non-empty body shows the upload
        // is being served. try-with-resources closes the response.
        try (okhttp3.Response served = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(user.get("profilePicUrl").getAsString()).build()).execute()) {
            assertTrue(served.isSuccessful() && served.body().bytes().length > 0);
        }
    }

    @Test
    public void aPhotoTakenWithTheCameraIsUploaded() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        host.otherApps.put(MediaStore.ACTION_IMAGE_CAPTURE, asked -> {
            // The camera writes the file behind the app's FileProvider uri (Pictures/Retrieve).
            android.net.Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            java.io.File file = new java.io.File(new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_PICTURES), "Retrieve"), output.getLastPathSegment());
            try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
                out.write(photo.toByteArray());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            return new Intent();
        });
        String email = Ui.newReader("camera", new Object[]{"Mine", 1});
        HomePagingActivity home = profileTab(email);

        Ui.page(home, YourProfileActivity.YourProfileFragment.class).findViewById(R.id.picture_layout).performClick();
        tapPopupItem("Take Photo");
        JsonObject user = Ui.user(email);
        host.until(() -> user.has("profilePicUrl"), 10000);
        try (okhttp3.Response served = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(user.get("profilePicUrl").getAsString()).build()).execute()) {
            assertTrue(served.isSuccessful() && served.body().bytes().length > 0);
        }
    }

    @Test
    public void withoutTheSiteFeatureTheProfileHasNoSiteFields() {
        // Finds the feature with typeId 1 on site 114, sets its enablementStateId to 1 for this
        // test, and restores it to 2 in finally.
        JsonObject feature = stubserver.StubServer.find(stubserver.StubServer.get(AppHost.server.data().getAsJsonArray("sites"), "id", 114, "Site")
                .getAsJsonArray("features"), "typeId", 1);
        synchronized (AppHost.server) { feature.addProperty("enablementStateId", 1); }
        try {
            HomePagingActivity home = signIn(Ui.newReader("nofields", new Object[]{"Mine", 1}), "secret123");
            Ui.tap(home, "Profile");
            host.until(() -> Ui.text(Ui.page(home, YourProfileActivity.YourProfileFragment.class)).contains("nofields"), 10000);
            // Allows extra time after the page has loaded, so the absence check does not pass just
            // because site fields had not arrived yet.
            host.settle(3000);
            assertTrue(!Ui.text(Ui.page(home, YourProfileActivity.YourProfileFragment.class)).contains("Acme Builders"));
        } finally {
            synchronized (AppHost.server) { feature.addProperty("enablementStateId", 2); }
        }
    }
}
