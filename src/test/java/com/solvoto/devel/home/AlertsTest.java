/*
 * Checks the alerts screens reached from the home toolbar's badges. Each test puts alert records
 * straight into the server's data, signs in, taps the messages or events badge and then looks at
 * the AlertsActivity that opens. The records returned by alert are the live server objects, so a
 * test can poll their read flag to see the app's calls land.
 */
package com.solvoto.devel.home;

import com.solvoto.devel.AppTest;

import android.support.v7.widget.Toolbar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.alert.AlertsActivity;
import com.solvoto.devel.activity.announcement.AnnouncementDetailsActivity;
import com.solvoto.devel.activity.home.HomePagingActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AlertsTest extends AppTest {

    /**
     * Builds an unread alert for book 1. The references string is parsed as JSON, so it must be
     * valid JSON; "[]" gives an alert that points to nothing. Only the append to the alerts array
     * is done under the server's lock.
     */
    private static JsonObject alert(int userId, int categoryId, int typeId, String message, long date, String references) {
        JsonObject a = new JsonObject();
        a.addProperty("id", AppHost.server.newId());
        a.addProperty("userId", userId);
        a.addProperty("categoryId", categoryId);
        a.addProperty("bookId", 1);
        a.addProperty("typeId", typeId);
        a.addProperty("message", message);
        a.addProperty("dateCreated", date);
        a.addProperty("read", false);
        a.add("entityReferences", JsonParser.parseString(references));
        synchronized (AppHost.server) {
            stubserver.StubServer.arr(AppHost.server.data(), "alerts").add(a);
        }
        return a;
    }

    private static void tapBadge(HomePagingActivity home, int itemId) {
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(itemId).getActionView().findViewById(R.id.badge_layout).performClick();
    }

    @Test
    public void anEventAlertOpensWhatItPointsToAndIsMarkedRead() {
        String email = Ui.newReader("events", new Object[]{"Mine", 1});
        int userId = Ui.user(email).get("id").getAsInt();
        // Category 2 is the one the events badge opens, as the intent extra checks below. The
        // second reference, of entity type 4 and id 901, is the one that leads to the announcement
        // details.
        JsonObject alert = alert(userId, 2, 7, "New announcement: Welcome aboard", 1765900000000L,
                "[{\"entityTypeId\":0,\"entityId\":1},{\"entityTypeId\":4,\"entityId\":901}]");
        HomePagingActivity home = signIn(email, "secret123");

        tapBadge(home, R.id.events);
        AlertsActivity alerts = host.waitFor(AlertsActivity.class);
        assertEquals(2, alerts.getIntent().getIntExtra("categoryId", 0));
        host.until(() -> Ui.screen(alerts).contains("New announcement: Welcome aboard"), 10000);

        Ui.tap(alerts, "New announcement: Welcome aboard");
        AnnouncementDetailsActivity details = host.waitFor(AnnouncementDetailsActivity.class);
        // The announcement id passed on is the 901 taken from the alert's references.
        assertEquals(901, details.getIntent().getIntExtra("announcementId", 0));
        host.until(() -> alert.get("read").getAsBoolean(), 5000);
    }

    @Test
    public void markAllReadMarksTheListedMessages() {
        String email = Ui.newReader("messages", new Object[]{"Mine", 1});
        int userId = Ui.user(email).get("id").getAsInt();
        // Both message alerts are category 1; the event alert is category 2 and must stay off the
        // messages list.
        JsonObject first = alert(userId, 1, 1, "First reply", 1765800000000L, "[]");
        JsonObject second = alert(userId, 1, 1, "Second reply", 1765700000000L, "[]");
        JsonObject event = alert(userId, 2, 7, "An event", 1765600000000L, "[]");
        HomePagingActivity home = signIn(email, "secret123");

        tapBadge(home, R.id.messages);
        AlertsActivity alerts = host.waitFor(AlertsActivity.class);
        host.until(() -> Ui.screen(alerts).contains("Second reply"), 10000);
        String screen = Ui.screen(alerts);
        // The first reply has the later dateCreated, so seeing it above the second shows the list
        // is ordered newest first.
        assertTrue(screen, screen.indexOf("First reply") < screen.indexOf("Second reply"));
        assertFalse(screen.contains("An event"));

        Ui.menu(alerts, R.id.mark_all_read);
        host.until(() -> first.get("read").getAsBoolean() && second.get("read").getAsBoolean(), 5000);
        // Mark all read reaches only the listed category: the event alert stays unread.
        assertFalse(event.get("read").getAsBoolean());
    }

    @Test
    public void noAlertsShowsTheEmptyText() {
        // A fresh reader has no alerts at all, so the list can only show the empty-state title.
        HomePagingActivity home = signIn(Ui.newReader("quiet", new Object[]{"Mine", 1}), "secret123");
        tapBadge(home, R.id.messages);
        AlertsActivity alerts = host.waitFor(AlertsActivity.class);
        host.until(() -> Ui.screen(alerts).contains(alerts.getString(R.string.alerts_empty_title)), 10000);
    }
}
