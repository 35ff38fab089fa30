package com.solvoto.devel.home;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.notifications.GcmMessageListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends HomeAppTest {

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
        Robolectric.buildService(GcmMessageListenerService.class).create().get().onMessageReceived("sender", data);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Welcome aboard", notification.extras.getString(Notification.EXTRA_TITLE));

        // The tap: the system starts the notification's intents in order, the last on top.
        for (Intent intent : shadowOf(notification.contentIntent).getSavedIntents()) host.start(intent);
        BookDetailPagingActivity book = host.waitFor(BookDetailPagingActivity.class);
        assertEquals(1, book.getIntent().getIntExtra("bookId", 0));
        assertEquals(901, book.getIntent().getIntExtra("announcementId", 0));
        assertTrue(host.stack.get(host.stack.size() - 2).get() instanceof HomePagingActivity);
    }
}
