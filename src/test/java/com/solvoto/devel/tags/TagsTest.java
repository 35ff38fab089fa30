package com.solvoto.devel.tags;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.AppTest;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.tags.AddTagActivity;
import com.solvoto.devel.activity.tags.ViewTagsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 6.27 and 6.28: tagging a community message and viewing and removing its tags. */
@Config(qualifiers = "w480dp-h2400dp")
public class TagsTest extends AppTest {
    static final int READER_ID = 1, AUTHOR_ID = 2, TOPIC_AREA = 1401, SAFETY = 1402, TOOLS = 1403;

    /** A message of the seeded community topic "Introductions", made straight in the server's data. */
    static int newMessage(String text) {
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
}
