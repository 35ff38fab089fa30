/*
 * Feeds push payloads directly to onMessageReceived on a service built by Robolectric, then reads
 * the posted notifications from the shadow NotificationManager. A tap is replayed by starting,
 * through the host, each intent saved in the notification's PendingIntent, in order. The tests
 * check the resulting activity stack for an announcement and for a community message, and that a
 * call notification is posted and later cancelled when its status changes.
 */
package com.solvoto.devel.home;

import com.solvoto.devel.AppTest;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.contact.ContactDetailsPagingActivity;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.notifications.GcmMessageListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    @Test
    public void anAnnouncementPushOpensHomeWithTheBookOnTop() throws Exception {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        Bundle data = new Bundle();
        data.putString("messageType", "announcement");
        data.putString("appTitle", "Field Guide");
        data.putString("appId", "1");
        data.putString("userId", "1");
        data.putString("announcementId", "901");
        data.putString("title", "Welcome aboard");
        data.putString("body", "The spring session starts Monday.");
        // Every value is put as a string because the service reads a Bundle; announcementId "901"
        // must come back as the int extra 901 on the book screen.
        Robolectric.buildService(GcmMessageListenerService.class).create().get().onMessageReceived("sender", data);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // This test sends a single push, so the first notification posted is the one it produced.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Welcome aboard", notification.extras.getString(Notification.EXTRA_TITLE));

        // The tap: the system starts the notification's intents in order, the last on top.
        for (Intent intent : shadowOf(notification.contentIntent).getSavedIntents()) host.start(intent);
        BookDetailPagingActivity book = host.waitFor(BookDetailPagingActivity.class);
        assertEquals(1, book.getIntent().getIntExtra("bookId", 0));
        assertEquals(901, book.getIntent().getIntExtra("announcementId", 0));
        // The entry just below the top of host.stack must be home, so the book opens above it.
        assertTrue(host.stack.get(host.stack.size() - 2).get() instanceof HomePagingActivity);
    }

    /**
     * Builds the fields shared by the second test's pushes, with body copying title; callers then
     * add their type's own keys.
     */
    private static Bundle push(String type, String title) {
        Bundle data = new Bundle();
        data.putString("messageType", type);
        data.putString("appTitle", "Field Guide");
        data.putString("appId", "1");
        data.putString("userId", "1");
        data.putString("title", title);
        data.putString("body", title);
        return data;
    }

    @Test
    public void aDirectMessagePushOpensTheContactAndAnEndedCallClearsItsNotification() throws Exception {
        signIn(READER, READER_PASSWORD);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        GcmMessageListenerService service = Robolectric.buildService(GcmMessageListenerService.class).create().get();

        Bundle call = push("call_updated", "Alex Author is calling");
        call.putString("callId", "7001");
        call.putString("callStatusId", "1");
        service.onMessageReceived("sender", call);
        // The call notification is posted with tag "call" and id 7001, the callId. Sending the
        // same bundle again with status 6 must cancel it.
        assertTrue(shadowOf(manager).getNotification("call", 7001) != null);
        call.putString("callStatusId", "6");
        service.onMessageReceived("sender", call);
        assertTrue(shadowOf(manager).getNotification("call", 7001) == null);

        Bundle message = push("community_message", "Alex Author: are you free?");
        message.putString("communityTypeId", "3");
        message.putString("communityMessageAuthorUserId", "2");
        service.onMessageReceived("sender", message);
        Notification notification = null;
        // The message notification is chosen by its title, and if several match, the last one
        // wins.
        for (Notification n : shadowOf(manager).getAllNotifications())
            if ("Alex Author: are you free?".equals(n.extras.getString(Notification.EXTRA_TITLE))) notification = n;
        for (Intent intent : shadowOf(notification.contentIntent).getSavedIntents()) host.start(intent);
        ContactDetailsPagingActivity contact = host.waitFor(ContactDetailsPagingActivity.class);
        assertEquals(2, contact.getIntent().getIntExtra("userId", 0));
        // Finds the contact's entry in host.stack and reads the activity just below it, which must
        // be a book detail screen with bookFeatureId 9.
        Intent below = host.stack.get(host.stack.indexOf(host.stack.stream().filter(c -> c.get() == contact).findFirst().get()) - 1).get().getIntent();
        assertEquals(BookDetailPagingActivity.class.getName(), below.getComponent().getClassName());
        assertEquals(9, below.getIntExtra("bookFeatureId", 0));
    }
}
