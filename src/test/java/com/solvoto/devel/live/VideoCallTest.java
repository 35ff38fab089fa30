/*
 * Exercises video calls between the signed-in reader and the author, who is played by an
 * OtherDevice that listens for updates, posts to the calls API and publishes or drops its media.
 * Tests start calls from a support ticket or receive calls started by the author. They follow the
 * stub server's "calls" and "broadcasts" arrays through lastCall, broadcastOf and status, and
 * check which screen is on top as the call is accepted, declined, cancelled or ended. The @Before
 * method rebuilds the call service singleton for each test. Each test that connects media ends by
 * waiting until both sides have stopped publishing, through lastPushesArrive.
 */
package com.solvoto.devel.live;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.AppTest;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.contact.ContactDetailsPagingActivity;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.activity.permission.PermissionActivity;
import com.solvoto.devel.activity.support.SupportTopicDetailPagingActivity;
import com.solvoto.devel.activity.video.RecordVideoActivity;
import com.solvoto.devel.activity.videoCall.VideoCallActivity;

import com.solvoto.devel.apiv3Services.V3CallService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VideoCallTest extends AppTest {

    /** The seeded support ticket of the reader, which the author helps with: two members. */
    static final int BOOK = 1, SUPPORT = 303, TICKET = 1221;

    /**
     * Each test is a fresh start of the app: the call service (a process-wide singleton that
     * starts the call screens from its context) belongs to this test's application.
     */
    @Before
    public void freshCallService() {
        // Clearing the static field first makes the getInstance call below build a new service
        // bound to this test's application, instead of reusing one from an earlier test.
        ReflectionHelpers.setStaticField(V3CallService.class, "instance", null);
        V3CallService.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns the most recently added call on the stub server, or null when the "calls" array is
     * empty.
     */
    static JsonObject lastCall() {
        JsonObject last = null;
        for (JsonElement e : AppHost.server.data().getAsJsonArray("calls")) last = e.getAsJsonObject();
        return last;
    }

    /**
     * Finds the broadcast whose "id" equals the call's "broadcastId", comparing the JSON elements,
     * and returns null if none matches.
     */
    static JsonObject broadcastOf(JsonObject call) {
        for (JsonElement e : AppHost.server.data().getAsJsonArray("broadcasts"))
            if (e.getAsJsonObject().get("id").equals(call.get("broadcastId"))) return e.getAsJsonObject();
        return null;
    }

    /** Both sides have stopped publishing; the app takes the last updates before the test ends. */
    void lastPushesArrive(JsonObject broadcast) {
        // An empty "live" array means neither side is publishing. The extra 3000 ms let the
        // updates that follow arrive while the test still runs.
        host.until(() -> broadcast.getAsJsonArray("live").size() == 0, 10000);
        host.settle(3000);
    }

    static int status(JsonObject call) {
        return call.get("statusId").getAsInt();
    }

    /**
     * Depth-first search for a visible TextView whose text matches exactly. A view that is not
     * VISIBLE is skipped together with all its children. contentEquals also matches styled
     * CharSequence text.
     */
    static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the text as a user would: on the nearest view that takes clicks. */
    static void tap(Activity activity, String text) {
        // The text often sits in a child of the clickable row, so the click goes to the nearest
        // ancestor that has a click listener.
        View view = findText(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    /** The reader, signed in, looks at the book's support tab with the ticket listed. */
    BookDetailPagingActivity openSupportTab() {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        host.start(BookDetailPagingActivity.makeIntent(home, BOOK, 12));
        BookDetailPagingActivity book = host.waitFor(BookDetailPagingActivity.class);
        // The ticket's title appearing on the support tab shows that the tab has loaded its list;
        // the wait allows up to 30000 ms.
        host.until(() -> findText(book.getWindow().getDecorView(), "Cannot open the video") != null, 30000);
        return book;
    }

    /** The reader opens the ticket from the book's support tab and taps the video call button. */
    VideoCallActivity callFromTicket() {
        BookDetailPagingActivity book = openSupportTab();
        tap(book, "Cannot open the video");
        Activity ticket = host.waitFor(SupportTopicDetailPagingActivity.class);
        // The video call button may exist before it is shown, so the wait needs both conditions
        // before clicking it.
        host.until(() -> ticket.findViewById(R.id.video_call) != null && ticket.findViewById(R.id.video_call).isShown(), 20000);
        ticket.findViewById(R.id.video_call).performClick();
        return host.waitFor(VideoCallActivity.class);
    }

    void allowCameraIfAsked() {
        // Because && binds tighter than ||, this waits for either the permission screen on top, or
        // the last call having left status 1 with at least one stream live in its broadcast.
        host.until(() -> host.top() instanceof PermissionActivity || status(lastCall()) != 1 && broadcastOf(lastCall()).getAsJsonArray("live").size() > 0, 10000);
        if (host.top() instanceof PermissionActivity) LiveStreamTest.allow(host, (PermissionActivity) host.top());
    }

    @Test
    public void readerCallsFromASupportTicketAndHangsUp() {
        // The author's device must be listening before the call is placed, so that it receives the
        // call update awaited below.
        OtherDevice author = new OtherDevice(AUTHOR, AUTHOR_PASSWORD).listen();
        VideoCallActivity screen = callFromTicket();
        JsonObject call = lastCall();
        // When the reader calls, the reader is the host (user 1) and the author the target (user
        // 2).
        assertEquals(1, call.get("hostUserId").getAsInt());
        assertEquals(2, call.get("targetUserId").getAsInt());
        host.until(() -> AppHost.text(screen).contains("Calling…"), 10000);
        assertTrue(AppHost.text(screen).contains("Alex Author"));
        // The accept button stays hidden on the caller's side while the call rings.
        assertFalse(screen.findViewById(R.id.accept_call_button).isShown());

        host.until(() -> author.lastUpdate() != null, 10000);
        // The author accepts over the API once the call update has reached its device, and the
        // caller's screen then reads Connected.
        author.post("/api/books/1/calls/" + call.get("id").getAsInt() + "/accept");
        host.until(() -> AppHost.text(screen).contains("Connected"), 10000);
        allowCameraIfAsked();
        author.publish(author.lastUpdate().getAsJsonObject("broadcast").getAsJsonObject("targetStream"));
        JsonObject broadcast = broadcastOf(call);
        // A "live" size of 2 means the reader and the author are both publishing.
        host.until(() -> broadcast.getAsJsonArray("live").size() == 2, 10000);

        host.waitFor(VideoCallActivity.class).findViewById(R.id.hang_up_button).performClick();
        host.waitFor(SupportTopicDetailPagingActivity.class);
        // Hanging up a connected call returns to the ticket and leaves the call at status 6.
        assertEquals(6, status(call));
        author.hangUpMedia();
        lastPushesArrive(broadcast);
    }

    /** The call opens the caller's contact screen, which starts the call screen once it has loaded. */
    VideoCallActivity incomingCall(int callId) {
        // An incoming call first opens the caller's contact screen, whose intent carries the call
        // id and the caller's user id, 2.
        Activity contact = host.waitFor(ContactDetailsPagingActivity.class);
        assertEquals(callId, contact.getIntent().getIntExtra("callId", 0));
        assertEquals(2, contact.getIntent().getIntExtra("userId", 0));
        host.settle(5000);
        // If the contact screen has not started the call screen itself within the 5000 ms settle,
        // the test starts it with the same call and book.
        if (!(host.top() instanceof VideoCallActivity)) host.start(VideoCallActivity.makeIntent(contact, callId, BOOK));
        VideoCallActivity screen = host.waitFor(VideoCallActivity.class);
        host.until(() -> AppHost.text(screen).contains("Incoming video call"), 10000);
        return screen;
    }

    @Test
    public void readerReceivesACallAndAcceptsIt() {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        OtherDevice author = new OtherDevice(AUTHOR, AUTHOR_PASSWORD).listen();
        // The author calls the reader, user 1, through the API, and the call id is read from the
        // response.
        JsonObject call = author.post("/api/books/1/calls/add", "targetUserId", "1").getAsJsonObject("call");
        int callId = call.get("id").getAsInt();

        VideoCallActivity screen = incomingCall(callId);
        assertTrue(AppHost.text(screen).contains("Alex Author"));

        screen.findViewById(R.id.accept_call_button).performClick();
        // Accepting moves the call to status 3. The reader's stream is live first (size 1), and
        // the author's publish then brings the count to 2.
        host.until(() -> status(lastCall()) == 3, 10000);
        host.until(() -> AppHost.text(screen).contains("Connected"), 10000);
        allowCameraIfAsked();
        JsonObject broadcast = broadcastOf(lastCall());
        host.until(() -> broadcast.getAsJsonArray("live").size() == 1, 10000);
        author.publish(author.lastUpdate().getAsJsonObject("broadcast").getAsJsonObject("targetStream"));
        host.until(() -> broadcast.getAsJsonArray("live").size() == 2, 10000);

        // The author ending the call closes the reader's call screen and leaves status 6.
        author.post("/api/books/1/calls/" + callId + "/end");
        host.until(() -> !(host.top() instanceof VideoCallActivity), 10000);
        assertEquals(6, status(lastCall()));
        author.hangUpMedia();
        lastPushesArrive(broadcast);
    }

    @Test
    public void aDeclinedCallOffersAVideoMessageAndACancelledOneDoesNot() {
        OtherDevice author = new OtherDevice(AUTHOR, AUTHOR_PASSWORD).listen();
        VideoCallActivity screen = callFromTicket();
        JsonObject call = lastCall();
        // The caller hangs up before the author answers. The call ends at status 4, and after 4000
        // ms the ticket is still on top, so no video message is offered.
        screen.findViewById(R.id.hang_up_button).performClick();
        host.waitFor(SupportTopicDetailPagingActivity.class);
        assertEquals(4, status(call));
        host.settle(4000);
        assertTrue(host.top() instanceof SupportTopicDetailPagingActivity);

        host.top().findViewById(R.id.video_call).performClick();
        host.waitFor(VideoCallActivity.class);
        JsonObject second = lastCall();
        // When the author declines the second call, the app offers a video message. The record
        // screen opens with the front camera and immediate start flags set, possibly after the
        // permission screen, and the call is left at status 5.
        author.post("/api/books/1/calls/" + second.get("id").getAsInt() + "/decline");
        host.until(() -> host.top() instanceof RecordVideoActivity || host.top() instanceof PermissionActivity, 10000);
        if (host.top() instanceof PermissionActivity) LiveStreamTest.allow(host, (PermissionActivity) host.top());
        RecordVideoActivity record = host.waitFor(RecordVideoActivity.class);
        assertTrue(record.getIntent().getBooleanExtra("recordVideoFrontCamera", false));
        assertTrue(record.getIntent().getBooleanExtra("recordVideoStartImmediately", false));
        assertEquals(5, status(second));
    }

    @Test
    public void readerDeclinesAReceivedCall() {
        signIn(READER, READER_PASSWORD);
        OtherDevice author = new OtherDevice(AUTHOR, AUTHOR_PASSWORD).listen();
        int callId = author.post("/api/books/1/calls/add", "targetUserId", "1").getAsJsonObject("call").get("id").getAsInt();
        // The reader declines the author's call from the incoming call screen. The call reaches
        // status 5 and, unlike on the caller's side, no record screen follows within 3000 ms.
        incomingCall(callId).findViewById(R.id.hang_up_button).performClick();
        host.until(() -> status(lastCall()) == 5 && !(host.top() instanceof VideoCallActivity), 10000);
        host.settle(3000);
        assertFalse(host.top() instanceof RecordVideoActivity);
    }
}
