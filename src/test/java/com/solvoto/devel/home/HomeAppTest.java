package com.solvoto.devel.home;

import com.solvoto.devel.AppTest;

import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home tests' base. Besides the singletons AppTest clears, the socket client (still connected
 * with the previous test's session) and the preference managers would outlive a test: each test
 * starts without them, as a new process would.
 */
public abstract class HomeAppTest extends AppTest {

    @Before
    public void freshSocketAndPreferences() throws Exception {
        Class<?> socket = Class.forName("com.solvoto.devel.socket.client.WebSocketClient");
        Object open = ReflectionHelpers.getStaticField(socket, "instance");
        if (open != null) ReflectionHelpers.callInstanceMethod(open, "disconnect");
        ReflectionHelpers.setStaticField(socket, "instance", null);
        ReflectionHelpers.setStaticField(Class.forName("com.solvoto.devel.preferences.SharedPreferencesManager"), "instance", null);
    }
}
