/*
 * Checks that a crash report left in the app's files directory makes the next launch ask about it,
 * and that each of the dialog's three answers lets start-up go on to the login screen. storedCrash
 * writes the report file. crashDialog launches the app and waits for the dialog showing the crash
 * message resource, so each test must store a report before calling it.
 */
package com.solvoto.devel.account;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.launcher.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CrashReportTest extends AccountTestBase {

    /** A crash report as the crash library stores it after a crash. */
    private static File storedCrash(String name) throws Exception {
        // The report goes in the app's files directory under a .stacktrace suffix, which is where
        // the launch is expected to find it.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".stacktrace");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("Package: com.solvoto.devel\nVersion Code: 917\nVersion Name: 9.17\nAndroid: 9\n"
                    + "Manufacturer: robolectric\nModel: robolectric\nDate: Wed Dec 16 10:00:00 UTC 2026\n\n"
                    + "java.lang.IllegalStateException: boom\n\tat com.solvoto.devel.Main.run(Main.java:1)\n").getBytes("UTF-8"));
        }
        return file;
    }

    private MaterialDialog crashDialog() {
        host.start(AppHost.launcherIntent());
        return (MaterialDialog) dialogWith(RuntimeEnvironment.getApplication().getString(R.string.hockeyapp_crash_dialog_message));
    }

    @Test
    public void startUpGoesOnWhenTheUserDoesNotSendTheCrashReport() throws Exception {
        File crash = storedCrash("dont-send");
        click(crashDialog().getActionButton(DialogAction.NEGATIVE));
        host.waitFor(LoginActivity.class);
        // Declining must also remove the stored report file.
        assertFalse(crash.exists());
    }

    @Test
    public void startUpGoesOnAfterSendingAndAlwaysSending() throws Exception {
        storedCrash("send");
        click(crashDialog().getActionButton(DialogAction.POSITIVE));
        // Waits up to 60 s, three times the 20 s used by the shared helpers, for the launch to
        // reach the login screen after the report is sent.
        host.until(() -> host.top() instanceof LoginActivity, 60000);

        Activity first = host.top();
        storedCrash("always");
        click(crashDialog().getActionButton(DialogAction.NEUTRAL));
        // This is a second report and a second launch. Comparing with first makes sure the login
        // screen reached is a new one, not the one left by the first launch.
        host.until(() -> host.top() instanceof LoginActivity && host.top() != first, 60000);
    }
}
