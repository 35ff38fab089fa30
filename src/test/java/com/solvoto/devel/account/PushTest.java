/*
 * Checks that a refreshed messaging token is sent again for the signed-in session. After sign-in,
 * it takes the token the server stored, deletes it from the user record, and starts the
 * instance-ID listener service. It then waits until the same token reappears on the record.
 */
package com.solvoto.devel.account;

import android.app.Application;
import android.content.Intent;

import com.solvoto.devel.notifications.GcmInstanceIdListenerService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class PushTest extends AccountTestBase {

    @Test
    public void aRefreshedTokenIsSentForTheSession() {
        String email = newUser("Acme");
        signIn(email, PASSWORD);
        String token = serverUser(email).get("deviceMessagingToken").getAsString();
        serverUser(email).remove("deviceMessagingToken");

        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, GcmInstanceIdListenerService.class));
        host.until(() -> serverUser(email).has("deviceMessagingToken"), 20000);
        assertEquals(token, serverUser(email).get("deviceMessagingToken").getAsString());
    }
}
