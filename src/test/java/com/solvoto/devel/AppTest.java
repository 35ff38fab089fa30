package com.solvoto.devel;

import android.app.Activity;
import android.widget.EditText;

import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.activity.launcher.LoginActivity;
import com.solvoto.devel.activity.startup.EULAActivity;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that run the app: the stub server is started, and the app's endpoint setting
 * points at it, before Robolectric creates the application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final AppHost host = new AppHost();

    /** The seeded logins (stubs/server/stubserver/seed.json). */
    protected static final String READER = "reader@example.com", READER_PASSWORD = "reader123";
    protected static final String AUTHOR = "author@example.com", AUTHOR_PASSWORD = "author123";

    @BeforeClass
    public static void startStubServer() {
        AppHost.server.url();
    }

    /** Starts the app from the launcher and waits for the screen of the given class. */
    protected <T extends Activity> T launch(Class<T> type) {
        host.start(AppHost.launcherIntent());
        return host.waitFor(type);
    }

    /**
     * Signs in as a user would: the launcher, the login screen, the EULA on a first login, then the
     * home screen once the library has loaded.
     */
    protected HomePagingActivity signIn(String email, String password) {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.log_in).performClick();
        host.until(() -> host.top() instanceof EULAActivity || host.top() instanceof HomePagingActivity, 20000);
        if (host.top() instanceof EULAActivity) {
            host.top().findViewById(R.id.get_started).performClick();
        }
        return host.waitFor(HomePagingActivity.class);
    }
}
