/*
 * Robolectric tests of tagging a community message. Each test creates a new message directly in
 * the stub server's data, signs in, and opens the add-tag or view-tags screen for it. The test
 * then clicks rows, dialogs and toolbar actions, and checks the server's entityTags array for what
 * was stored or removed. Helpers that read or write the server's data lock AppHost.server. The
 * view helpers find a visible TextView by exact text and climb to its row. The location tests set
 * the gms.location system property and enable the GPS provider before opening the map screen, and
 * clear the property in finally.
 */
package com.solvoto.devel.tags;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.AppTest;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.tags.AddTagActivity;
import com.solvoto.devel.activity.tags.TagLocationActivity;
import com.solvoto.devel.activity.tags.ViewTagsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6.27 and 6.28: tagging a community message and viewing and removing its tags. */
@Config(qualifiers = "w480dp-h2400dp")
public class TagsTest extends AppTest {
    /**
     * READER_ID and AUTHOR_ID are the userId values in tag records. TOPIC_AREA is the tagId
     * written by tagAs. The rest are optionId values.
     */
    static final int READER_ID = 1, AUTHOR_ID = 2, TOPIC_AREA = 1401, SAFETY = 1402, TOOLS = 1403, SEEN_ON = 1405, FOUND_AT = 1407;

    /** A message of the seeded community topic "Introductions", made straight in the server's data. */
    static int newMessage(String text) {
        // Looks through every book's topics for topic 1201 and appends a message by the author,
        // with a new server id and the current time. Reaching the throw means no such topic exists
        // in the data.
        synchronized (AppHost.server) {
            for (JsonElement b : AppHost.server.data().getAsJsonArray("books"))
                for (JsonElement t : b.getAsJsonObject().getAsJsonArray("topics"))
                    if (t.getAsJsonObject().get("id").getAsInt() == 1201) {
                        JsonObject m = new JsonObject();
                        int id = AppHost.server.newId();
                        m.addProperty("id", id);
                        m.addProperty("userId", AUTHOR_ID);
                        m.addProperty("text", text);
                        m.addProperty("dateCreated", System.currentTimeMillis());
                        t.getAsJsonObject().getAsJsonArray("messages").add(m);
                        return id;
                    }
        }
        throw new AssertionError("no topic 1201");
    }

    /** The option ids the server holds as tagged on the message, with who tagged them. */
    static List<String> taggedOn(int messageId) {
        // Each record becomes "optionId by userId": SAFETY tagged by the reader gives "1402 by 1",
        // the string the tests wait for. With no entityTags array yet, the list is empty.
        List<String> out = new ArrayList<>();
        synchronized (AppHost.server) {
            JsonObject db = AppHost.server.data();
            if (!db.has("entityTags")) return out;
            for (JsonElement e : db.getAsJsonArray("entityTags")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("entityId").getAsInt() == messageId) out.add(t.get("optionId").getAsInt() + " by " + t.get("userId").getAsInt());
            }
        }
        return out;
    }

    /** The server's record of that option on the message (a date or location tag's value), or null. */
    static JsonObject tagging(int messageId, int optionId) {
        synchronized (AppHost.server) {
            if (!AppHost.server.data().has("entityTags")) return null;
            for (JsonElement e : AppHost.server.data().getAsJsonArray("entityTags")) {
                JsonObject t = e.getAsJsonObject();
                // Returns a deep copy, so the caller can read its fields after the lock is
                // released. If several records match, the first one wins.
                if (t.get("entityId").getAsInt() == messageId && t.get("optionId").getAsInt() == optionId) return t.deepCopy();
            }
            return null;
        }
    }

    /** Where the map screen's camera points, once its map is ready. */
    static LatLng mapTarget(FragmentActivity screen) {
        // The one-element array carries the camera target out of the callback. If the callback has
        // not run by the time idle returns, null comes back and callers keep waiting.
        final LatLng[] target = new LatLng[1];
        SupportMapFragment map = (SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map);
        map.getMapAsync(googleMap -> target[0] = googleMap.getCameraPosition().target);
        AppHost.idle();
        return target[0];
    }

    /**
     * Adds a tag record directly to the server and creates the array on first use. Every record is
     * filed under TOPIC_AREA, whatever option it holds.
     */
    static void tagAs(int userId, int messageId, int optionId) {
        synchronized (AppHost.server) {
            JsonObject db = AppHost.server.data();
            if (!db.has("entityTags")) db.add("entityTags", new JsonArray());
            JsonObject t = new JsonObject();
            t.addProperty("entityTypeId", 1);
            t.addProperty("entityId", messageId);
            t.addProperty("tagId", TOPIC_AREA);
            t.addProperty("optionId", optionId);
            t.addProperty("userId", userId);
            db.getAsJsonArray("entityTags").add(t);
        }
    }

    /**
     * Depth-first search over visible views only. String.valueOf makes the comparison exact, and
     * the first match in child order wins.
     */
    static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The row (R.id.container) that shows the text. */
    static View rowOf(Activity activity, String text) {
        // Fails with the screen's whole text when the label is missing. Otherwise it climbs
        // parents to the view with id container, so the label must sit inside such a row.
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" on " + AppHost.text(activity));
        while (view.getId() != R.id.container) view = (View) view.getParent();
        return view;
    }

    @Test
    public void taggingAMessageStoresTheOptionAndRemovingItUntagsIt() {
        int message = newMessage("Check your harness.");
        signIn(READER, READER_PASSWORD);
        AddTagActivity add = (AddTagActivity) host.start(AddTagActivity.makeIntent(RuntimeEnvironment.getApplication(), 1, 1, message));
        host.until(() -> findText(add.getWindow().getDecorView(), "Safety") != null, 20000);

        // Clicking the option row tags the message for the signed-in reader. The row then shows a
        // remove control, and clicking it must clear every tag on the message.
        rowOf(add, "Safety").performClick();
        host.until(() -> taggedOn(message).contains(SAFETY + " by " + READER_ID), 20000);
        View remove = rowOf(add, "Safety").findViewById(R.id.remove_tag_layout);
        host.until(() -> remove.getVisibility() == View.VISIBLE, 20000);
        remove.performClick();
        host.until(() -> taggedOn(message).isEmpty(), 20000);
    }

    @Test
    public void viewingTagsShowsWhoTaggedAndRemovesOnlyOwnTags() {
        int message = newMessage("Bring a multitool.");
        // The reader's own tag can be removed from the view screen. On a second message tagged by
        // the author, the remove control is INVISIBLE, which keeps its space, rather than GONE.
        tagAs(READER_ID, message, TOOLS);
        signIn(READER, READER_PASSWORD);
        ViewTagsActivity view = (ViewTagsActivity) host.start(ViewTagsActivity.makeIntent(RuntimeEnvironment.getApplication(), 1, 1, message));
        host.until(() -> findText(view.getWindow().getDecorView(), "Tools") != null, 20000);
        assertTrue(AppHost.text(view).contains("Riley Reader"));

        rowOf(view, "Tools").findViewById(R.id.remove_tag_layout).performClick();
        host.until(() -> taggedOn(message).isEmpty(), 20000);

        int other = newMessage("Gloves too.");
        tagAs(AUTHOR_ID, other, SAFETY);
        ViewTagsActivity second = (ViewTagsActivity) host.start(ViewTagsActivity.makeIntent(RuntimeEnvironment.getApplication(), 1, 1, other));
        host.until(() -> findText(second.getWindow().getDecorView(), "Safety") != null, 20000);
        assertTrue(AppHost.text(second).contains("Alex Author"));
        assertEquals(View.INVISIBLE, rowOf(second, "Safety").findViewById(R.id.remove_tag_layout).getVisibility());
    }

    @Test
    public void aDateTagTakesThePickedDayAndALocationTagTheSpotChosenOnTheMap() {
        int message = newMessage("Anchor bolt loose.");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This property sets the position the map screen starts from. The test waits for the
        // camera latitude to reach 51.5 before searching.
        System.setProperty("gms.location", "51.5,-0.12");
        try {
            signIn(READER, READER_PASSWORD);
            AddTagActivity add = (AddTagActivity) host.start(AddTagActivity.makeIntent(RuntimeEnvironment.getApplication(), 1, 1, message));
            host.until(() -> findText(add.getWindow().getDecorView(), "Select a date") != null, 20000);

            rowOf(add, "Select a date").performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2026, Calendar.MARCH, 14);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The expected stored value is midnight UTC on the picked day. clear() keeps the
            // current time of day and its milliseconds out of it. The row then shows the day as
            // Mar 14, 2026.
            Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            day.clear();
            day.set(2026, Calendar.MARCH, 14);
            host.until(() -> tagging(message, SEEN_ON) != null, 20000);
            assertEquals(day.getTimeInMillis(), tagging(message, SEEN_ON).get("date").getAsLong());
            host.until(() -> findText(add.getWindow().getDecorView(), "Mar 14, 2026") != null, 20000);

            rowOf(add, "Select a location").performClick();
            TagLocationActivity map = host.waitFor(TagLocationActivity.class);
            EditText search = (EditText) map.findViewById(R.id.place_autocomplete_search_input);
            host.until(() -> mapTarget(map) != null && mapTarget(map).latitude == 51.5, 10000);
            // A typed "lat, lng" pair is searched and then saved. The server must hold 48.8584 and
            // 2.2945 within 1e-9, while the row shows them rounded to two places: 48.86, 2.29.
            search.setText("48.8584, 2.2945");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            AppHost.idle();
            ((Toolbar) map.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save, 0);
            host.until(() -> tagging(message, FOUND_AT) != null, 20000);
            assertEquals(48.8584, tagging(message, FOUND_AT).get("latitude").getAsDouble(), 1e-9);
            assertEquals(2.2945, tagging(message, FOUND_AT).get("longitude").getAsDouble(), 1e-9);
            host.until(() -> findText(add.getWindow().getDecorView(), "48.86, 2.29") != null, 20000);
        } finally {
            // Cleared in finally, so a failed run does not leave the position set for later tests.
            System.clearProperty("gms.location");
        }
    }

    @Test
    public void aLocationTagIsSavedOnADeviceThatWritesDecimalCommas() {
        int message = newMessage("Ladder cracked.");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        System.setProperty("gms.location", "51.5,-0.12");
        Locale locale = Locale.getDefault();
        try {
            signIn(READER, READER_PASSWORD);
            // The default locale switches to GERMANY after sign-in and before the add screen
            // opens, so numbers are formatted with decimal commas. The saved latitude must still
            // read 51.5, and the old locale is restored in finally.
            Locale.setDefault(Locale.GERMANY);
            AddTagActivity add = (AddTagActivity) host.start(AddTagActivity.makeIntent(RuntimeEnvironment.getApplication(), 1, 1, message));
            host.until(() -> findText(add.getWindow().getDecorView(), "Select a location") != null, 20000);
            rowOf(add, "Select a location").performClick();
            TagLocationActivity map = host.waitFor(TagLocationActivity.class);
            host.until(() -> mapTarget(map) != null && mapTarget(map).latitude == 51.5, 10000);
            ((Toolbar) map.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save, 0);
            host.until(() -> tagging(message, FOUND_AT) != null, 20000);
            assertEquals(51.5, tagging(message, FOUND_AT).get("latitude").getAsDouble(), 1e-9);
        } finally {
            Locale.setDefault(locale);
            System.clearProperty("gms.location");
        }
    }
}
