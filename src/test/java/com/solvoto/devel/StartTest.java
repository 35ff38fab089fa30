/*
 * Checks that a launch through the launcher intent, with nobody signed in, ends on the login
 * screen with its log-in button shown.
 */
package com.solvoto.devel;

import com.solvoto.devel.activity.launcher.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void launcherShowsTheLoginScreenWhenNobodyIsSignedIn() {
        host.start(AppHost.launcherIntent());
        LoginActivity login = host.waitFor(LoginActivity.class);
        assertTrue(login.findViewById(R.id.log_in).isShown());
    }
}
