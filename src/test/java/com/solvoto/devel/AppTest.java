package com.solvoto.devel;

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

    @BeforeClass
    public static void startStubServer() {
        AppHost.server.url();
    }
}
