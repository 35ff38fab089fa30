package com.solvoto.devel;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.activity.launcher.LoginActivity;
import com.solvoto.devel.activity.startup.EULAActivity;

import org.junit.After;
import org.junit.Before;
import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.robolectric.util.ReflectionHelpers;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app: the stub server is started, and the app's endpoint setting
 * points at it, before Robolectric creates the application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final AppHost host = new AppHost();

    /** The seeded logins (stubs/server/stubserver/seed.json). */
    protected static final String READER = "reader@example.com", READER_PASSWORD = "reader123";
    protected static final String AUTHOR = "author@example.com", AUTHOR_PASSWORD = "author123";

    /** Each test class starts from the seeded data. */
    @BeforeClass
    public static void startStubServer() throws java.io.IOException {
        AppHost.server.reset();
    }

    /**
     * The app's singletons keep the context they were first made with for the life of the
     * process. Each test has a new application (with its own data), so each test starts without
     * them, as a new process would.
     */
    @Before
    public void newProcess() throws Exception {
        String[] singletons = {"apiv3Services.V3AccountService", "apiv3Services.V3BookService",
                "apiv3Services.V3BroadcastService", "apiv3Services.V3CallService", "apiv3Services.V3CommunityService",
                "apiv3Services.V3GlobalService", "apiv3Services.V3LibraryService", "apiv3Services.V3SiteService",
                "apiv3Services.V3SystemService", "apiv3Services.V3UserService",
                "preferences.RetrievePreferencesManager", "preferences.SharedPreferencesManager", "singleton.AnalyticsTracker"};
        for (String name : singletons) {
            Field instance = Class.forName("com.solvoto.devel." + name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The socket client would still be connected with the previous test's session.
        Class<?> socket = Class.forName("com.solvoto.devel.socket.client.WebSocketClient");
        Object open = ReflectionHelpers.getStaticField(socket, "instance");
        if (open != null) ReflectionHelpers.callInstanceMethod(open, "disconnect");
        ReflectionHelpers.setStaticField(socket, "instance", null);
    }

    /**
     * Closes the screens a test left open: they would stay on the app's event bus, which outlives
     * a test, and answer the next test's events. What they do while closing is no part of a test.
     */
    @After
    public void closeScreens() {
        try {
            // Answers still on their way land on the screens that asked for them, as they would.
            host.until(() -> !callsInFlight(), 10000);
        } catch (RuntimeException | AssertionError e) {
            System.out.println("waiting for the calls in flight: " + e);
        }
        try {
            host.until(() -> {
                for (ActivityController<? extends Activity> controller : host.stack) controller.get().finish();
                return host.stack.isEmpty();
            }, 5000);
        } catch (RuntimeException | AssertionError e) {
            System.out.println("closing the screens: " + e);
        }
        // The event bus outlives the test too, with a delivery to the main thread that the looper's
        // reset may have dropped: the next test's application gets a new one.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    protected static boolean callsInFlight() throws Exception {
        for (String name : new String[]{"V3AccountService", "V3BookService", "V3BroadcastService", "V3CallService",
                "V3CommunityService", "V3GlobalService", "V3LibraryService", "V3SiteService", "V3SystemService", "V3UserService"}) {
            Object service = ReflectionHelpers.getStaticField(Class.forName("com.solvoto.devel.apiv3Services." + name), "instance");
            if (service == null) continue;
            okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) ReflectionHelpers.getField(service, "client")).dispatcher();
            if (calls.runningCallsCount() + calls.queuedCallsCount() > 0) return true;
        }
        return false;
    }

    /**
     * Back on the screen on top while its answers are on their way. Round by round, the answers
     * of the requests in flight reach the app, and, unless ready holds for the round, the looper
     * runs with the server holding the requests it sends. When ready holds, Back is pressed, and
     * the host takes the screen away before the answers that reached it are handled.
     */
    protected void backBeforeTheAnswersAreHandled(java.util.function.IntPredicate ready) throws Exception {
        Activity screen = host.top();
        for (int round = 0; round < 20; round++) {
            for (int i = 0; callsInFlight() && i < 1000; i++) Thread.sleep(20);
            synchronized (AppHost.server) {
                if (ready.test(round)) {
                    screen.onBackPressed();
                    break;
                }
                AppHost.idle();
            }
        }
        for (int i = 0; callsInFlight() && i < 1000; i++) Thread.sleep(20);
        assertTrue(screen.isFinishing());
        assertTrue(host.stack.remove(host.stack.size() - 1).pause().stop().destroy().get().isDestroyed());
        AppHost.idle();
    }

    /** Starts the app from the launcher and waits for the screen of the given class. */
    protected <T extends Activity> T launch(Class<T> type) {
        host.start(AppHost.launcherIntent());
        return host.waitFor(type);
    }

    /**
     * Signs in as a user would: the launcher, the login screen, the EULA on a first login, then the
     * home screen once the library has loaded.
     */
    protected HomePagingActivity signIn(String email, String password) {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.log_in).performClick();
        host.until(() -> host.top() instanceof EULAActivity || host.top() instanceof HomePagingActivity, 20000);
        if (host.top() instanceof EULAActivity) {
            host.top().findViewById(R.id.get_started).performClick();
        }
        return host.waitFor(HomePagingActivity.class);
    }

    /** Picks the tab of that title (in any case) of the screen's tab picker. */
    public static void selectTab(Activity activity, String title) {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_picker);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.equalsIgnoreCase(String.valueOf(tabs.getTabAt(i).getText()))) {
                if (!tabs.getTabAt(i).isSelected()) tabs.getTabAt(i).select();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** Taps the entry of that title in the popup menu on screen. */
    public static void tapPopupItem(String title) {
        ListView list = findListView(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CharSequence entry = ((MenuItem) list.getAdapter().getItem(i)).getTitle();
            if (title.contentEquals(entry)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                AppHost.idle();
                return;
            }
            titles.append(entry).append('\n');
        }
        throw new AssertionError("no popup entry " + title + " among " + titles);
    }

    public static ListView findListView(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** A topic of book 1 made straight in the stub server's data, owned by owner, with these members. */
    public static JsonObject newTopic(int communityId, String title, int owner, int... members) {
        synchronized (AppHost.server) {
            JsonObject t = new JsonObject();
            t.addProperty("id", AppHost.server.newId());
            t.addProperty("communityId", communityId);
            t.addProperty("name", title);
            t.addProperty("ownerUserId", owner);
            t.addProperty("dateCreated", System.currentTimeMillis());
            JsonArray ids = new JsonArray();
            for (int m : members) ids.add(m);
            t.add("memberIds", ids);
            t.add("messages", new JsonArray());
            AppHost.server.book(1).getAsJsonArray("topics").add(t);
            return t;
        }
    }
}
