/*
 * Drives the technical-assistance screen, opened from the login screen and from the home screen's
 * menu, and checks what the stub server stores in its feedback array. Each test fills the form,
 * taps submit and waits for the sent dialog; feedback then finds the stored entry by its text. For
 * attachments, storage permission is granted first, and any GET_CONTENT the app sends is answered
 * through host.otherApps with a file made by AppHost.offeredFile.
 */
package com.solvoto.devel.account;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.activity.launcher.LoginActivity;
import com.solvoto.devel.activity.startup.TechnicalAssistanceActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpTest extends AccountTestBase {

    /**
     * Walks the feedback array in order and returns the first entry whose text field equals the
     * given text exactly, or null when none does.
     */
    private static JsonObject feedback(String text) {
        for (JsonElement e : AppHost.server.arr("feedback"))
            if (text.equals(StubServer.str(e.getAsJsonObject(), "text"))) return e.getAsJsonObject();
        return null;
    }

    @Test
    public void helpFromTheLoginSendsTheRequest() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.need_help);
        TechnicalAssistanceActivity help = host.waitFor(TechnicalAssistanceActivity.class);
        ((EditText) help.findViewById(R.id.user_email)).setText("lost@example.com");
        ((EditText) help.findViewById(R.id.description)).setText("The app will not let me in.");
        click(help, R.id.submit);

        MaterialDialog sent = (MaterialDialog) dialogWith(help.getString(R.string.technical_assistance_ticket_sent));
        click(sent.getActionButton(DialogAction.POSITIVE));
        // Tapping OK on the sent dialog closes the help screen, so the wait ends once it is
        // finishing.
        host.until(help::isFinishing, 5000);
        assertEquals("lost@example.com", feedback("The app will not let me in.").get("email").getAsString());
    }

    @Test
    public void helpNeedsAnEmailWithoutASessionAndSomethingToSend() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.need_help);
        TechnicalAssistanceActivity help = host.waitFor(TechnicalAssistanceActivity.class);
        click(help, R.id.submit);
        // With no session the email is required. An empty one gets the email error on the field,
        // and no dialog appears.
        assertEquals(help.getString(R.string.technical_assistance_email_error), error(help, R.id.user_email));
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) help.findViewById(R.id.user_email)).setText("lost@example.com");
        click(help, R.id.submit);
        // With a valid email but no description and no file, the empty error comes as a dialog,
        // not as a field error.
        dialogWith(help.getString(R.string.technical_assistance_empty_error));
    }

    @Test
    public void helpFromTheMenuGoesWithTheSession() {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        tapMenu(home, R.id.more);
        click(dialogView(R.id.technical_assistance));
        TechnicalAssistanceActivity help = host.waitFor(TechnicalAssistanceActivity.class);
        // Signed in, the email field's container is gone, and the stored entry carries the user id
        // 1 instead of a typed email.
        assertEquals(View.GONE, help.findViewById(R.id.user_email_container).getVisibility());
        ((EditText) help.findViewById(R.id.description)).setText("Videos stop after a minute.");
        click(help, R.id.submit);
        dialogWith(help.getString(R.string.technical_assistance_ticket_sent));
        JsonObject stored = feedback("Videos stop after a minute.");
        assertNotNull(stored);
        assertEquals(1, stored.get("userId").getAsInt());
    }

    @Test
    public void aPickedFileAloneIsSentAndKept() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        byte[] log = "E/Player: stopped after 60 s".getBytes(StandardCharsets.UTF_8);
        // Answers any GET_CONTENT with an intent whose data is the offered file's uri, as if
        // another app had picked the file.
        host.otherApps.put(Intent.ACTION_GET_CONTENT, asked -> new Intent().setData(AppHost.offeredFile("player-log.txt", "text/plain", log)));
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.need_help);
        TechnicalAssistanceActivity help = host.waitFor(TechnicalAssistanceActivity.class);
        ((EditText) help.findViewById(R.id.user_email)).setText("log@example.com");
        click(help, R.id.add_files);
        tapPopupItem("Choose File");
        // Waits for the file name to appear on the screen, so the attachment is in place before
        // submit.
        host.until(() -> AppHost.text(help).contains("player-log.txt"), 5000);
        click(help, R.id.submit);

        dialogWith(help.getString(R.string.technical_assistance_ticket_sent));
        JsonObject stored = null;
        for (JsonElement e : AppHost.server.arr("feedback"))
            if ("log@example.com".equals(StubServer.str(e.getAsJsonObject(), "email"))) stored = e.getAsJsonObject();
        String url = stored.getAsJsonArray("attachments").get(0).getAsString();
        assertTrue(url, url.endsWith("/player-log.txt"));
        // Fetches the attachment URL over HTTP and compares the body with the picked bytes. This
        // shows the upload is kept and served, not just named.
        try (okhttp3.Response served = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            assertEquals(new String(log, StandardCharsets.UTF_8), served.body().string());
        }
    }

    @Test
    public void aFileOf10MbIsRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The offered file is 10 × 1024 × 1024 = 10,485,760 zero bytes. The screen must show the
        // too-large dialog and must not list the file.
        host.otherApps.put(Intent.ACTION_GET_CONTENT, asked -> new Intent().setData(AppHost.offeredFile("capture.mp4", "video/mp4", new byte[10 * 1024 * 1024])));
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.need_help);
        TechnicalAssistanceActivity help = host.waitFor(TechnicalAssistanceActivity.class);
        click(help, R.id.add_files);
        tapPopupItem("Choose File");
        dialogWith(help.getString(R.string.technical_assistance_file_too_large));
        assertTrue(!AppHost.text(help).contains("capture.mp4"));
    }
}
