/*
 * Robolectric tests of book 1's live stream tab: an author broadcasting, a reader watching a
 * broadcast that another device starts, and an author refusing permission. Each test opens the tab
 * with openLiveStreamTab. It then checks both the app's screens and the stub server's broadcasts,
 * read through lastBroadcast, whose live list names who is on air. In the reader test, OtherDevice
 * plays the author and posts to the server and publishes directly.
 */
package com.solvoto.devel.live;

import android.view.View;
import android.widget.TextView;

import com.flashphoner.fpwcsapi.session.Stream;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.AppTest;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.activity.liveStream.ViewLiveStreamActivity;
import com.solvoto.devel.activity.permission.PermissionActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveStreamTest extends AppTest {

    /** Opens book 1 on its live stream tab, as a notification for tab 11 does. */
    BookDetailPagingActivity openLiveStreamTab(HomePagingActivity home) {
        host.start(BookDetailPagingActivity.makeIntent(home, 1, 11));
        BookDetailPagingActivity book = host.waitFor(BookDetailPagingActivity.class);
        // The wait is on the stream description view existing, up to 20 seconds, before a further
        // settle.
        host.until(() -> book.findViewById(R.id.stream_description) != null, 20000);
        host.settle(5000);
        return book;
    }

    /** The user answers the permission screen, then the system's dialog, with "allow". */
    static void allow(AppHost host, PermissionActivity screen) {
        screen.findViewById(R.id.grant_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // A null request means the grant button asked for no permission, so there is no result to
        // deliver.
        if (request != null) {
            // the system's dialog, which the host does not start
            shadowOf(screen).getNextStartedActivityForResult();
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
            // requested permission reads as granted.
            int[] granted = new int[request.requestedPermissions.length];
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
    }

    static JsonObject lastBroadcast(int bookId) {
        JsonObject last = null;
        for (JsonElement e : AppHost.server.data().getAsJsonArray("broadcasts")) {
            JsonObject b = e.getAsJsonObject();
            // Later entries replace earlier ones, so the broadcast furthest down the list wins; a
            // book with none gives null.
            if (b.get("bookId").getAsInt() == bookId) last = b;
        }
        return last;
    }

    @Test
    public void authorBroadcastsALiveStream() {
        BookDetailPagingActivity book = openLiveStreamTab(signIn(AUTHOR, AUTHOR_PASSWORD));
        View start = book.findViewById(R.id.start_button);
        assertTrue(start.isShown());
        start.performClick();

        // After Start, the app shows either the permission screen or the live screen. The live
        // screen only counts once its progress layout is gone.
        host.until(() -> host.top() instanceof PermissionActivity || host.top() instanceof ViewLiveStreamActivity
                && ((ViewLiveStreamActivity) host.top()).findViewById(R.id.progress_bar_layout).getVisibility() == View.GONE, 20000);
        if (host.top() instanceof PermissionActivity) {
            allow(host, (PermissionActivity) host.top());
        }
        ViewLiveStreamActivity screen = host.waitFor(ViewLiveStreamActivity.class);
        host.until(() -> lastBroadcast(1) != null && lastBroadcast(1).getAsJsonArray("live").size() == 1, 10000);
        JsonObject broadcast = lastBroadcast(1);
        // The live entry joins the broadcast id with a fixed u2 suffix: broadcast 7 must list
        // b7u2.
        assertEquals("b" + broadcast.get("id").getAsInt() + "u2", broadcast.getAsJsonArray("live").get(0).getAsString());
        host.until(() -> screen.findViewById(R.id.progress_bar_layout).getVisibility() == View.GONE, 10000);
        assertTrue(AppHost.text(screen).contains("Live sessions"));
        assertTrue(AppHost.text(screen).contains("Field Guide"));

        screen.onBackPressed();
        host.waitFor(BookDetailPagingActivity.class);
        // This polls the same object lastBroadcast returned from the server's data, so leaving the
        // screen must empty that list in place.
        host.until(() -> broadcast.getAsJsonArray("live").size() == 0, 10000);
        host.settle(3000);
    }

    @Test
    public void readerWatchesALiveStreamUntilItEnds() {
        BookDetailPagingActivity book = openLiveStreamTab(signIn(READER, READER_PASSWORD));
        assertFalse(book.findViewById(R.id.start_button).isShown());
        assertTrue(AppHost.text(book).contains("Live sessions"));

        OtherDevice author = new OtherDevice(AUTHOR, AUTHOR_PASSWORD);
        JsonObject broadcast = author.post("/api/books/1/broadcasts/add", "typeId", "1");
        Stream stream = author.publish(broadcast.getAsJsonObject("targetStream"));

        // The reader taps nothing: the app opens the live screen on its own once the author's
        // broadcast starts.
        ViewLiveStreamActivity screen = host.waitFor(ViewLiveStreamActivity.class);
        TextView viewers = (TextView) screen.findViewById(R.id.viewer_count);
        host.until(() -> viewers.isShown() && "1 viewers".contentEquals(viewers.getText()), 15000);
        assertTrue(AppHost.text(screen).contains("Live sessions"));

        stream.stop();
        // Stopping the publish ends the stream, and the reader's app goes back to the book.
        host.until(() -> host.top() instanceof BookDetailPagingActivity, 15000);
        // The author's streaming session is disconnected only after the reader has left.
        author.hangUpMedia();
        host.settle(3000);
    }

    @Test
    public void refusingTheCameraClosesTheBroadcast() {
        BookDetailPagingActivity book = openLiveStreamTab(signIn(AUTHOR, AUTHOR_PASSWORD));
        book.findViewById(R.id.start_button).performClick();
        host.waitFor(PermissionActivity.class).findViewById(R.id.deny_button).performClick();
        host.until(() -> host.top() == book, 10000);
        // lastBroadcast must find a broadcast for book 1 here; after the denial it lists nobody
        // live.
        assertEquals(0, lastBroadcast(1).getAsJsonArray("live").size());
        host.settle(3000);
    }
}
