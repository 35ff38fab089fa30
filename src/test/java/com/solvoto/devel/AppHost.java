package com.solvoto.devel;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Function;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the app under Robolectric, and no more: it builds the activity an
 * intent names, starts the activities and services the app starts (with results for
 * startActivityForResult), runs the main looper while the app waits on the stub server, and shows
 * each screen (its visible texts, and a PNG under target/screens).
 *
 * The stub server runs in-process on a free port; the app's API endpoint setting points at it.
 */
public class AppHost {
    public static final StubServer server = startServer();

    private static StubServer startServer() {
        try {
            StubServer stub = new StubServer();
            stub.start(0);
            System.setProperty("solvoto.apiEndpoint", stub.url());
            return stub;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activities the host has running, the newest last. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public boolean print;

    /** The intent the launcher (MAIN/LAUNCHER) starts the app with. */
    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
    }

    /** Builds and shows the activity the intent names. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty() && stopped.add(stack.get(stack.size() - 1).get())) {
                stack.get(stack.size() - 1).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.add(controller);
            idle();
            show(controller.get());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) return activity;
        }
        return null;
    }

    /**
     * Runs the looper and does the host's part until the condition holds: activities and services
     * the app starts are started, finished activities hand their result back and go.
     */
    public void until(Callable<Boolean> condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            while (true) {
                step();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting; screen: " + text(top()));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until an activity of the given class is on top, and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(final Class<T> type) {
        until(() -> type.isInstance(top()), 20000);
        return (T) top();
    }

    /** Does the host's part until no screen has come or gone for 3 seconds, or the time is up. */
    public void settle(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        final long[] quietSince = {System.currentTimeMillis()};
        final Activity[] last = {top()};
        until(() -> {
            if (top() != last[0]) {
                last[0] = top();
                quietSince[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quietSince[0] > 3000 || System.currentTimeMillis() > end;
        }, timeoutMillis + 1000);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void step() {
        // The app's clock moves on with the host's time, so delayed posts come due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // The activity on top asked for it; it gets the result when it is asked for one.
            Activity requester = top();
            int requestCode = -1;
            ShadowActivity.IntentForResult forResult = requester == null ? null : shadowOf(requester).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent.filterEquals(next)) {
                shadowOf(requester).getNextStartedActivityForResult();
                requestCode = forResult.requestCode;
            } else {
                requester = null;
            }
            if (next.getComponent() == null) {
                // Another app's screen: it answers at once, as otherApps says, or is only noted.
                Intent asked = Intent.ACTION_CHOOSER.equals(next.getAction()) ? (Intent) next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
                Function<Intent, Intent> app2 = otherApps.get(asked.getAction());
                if (app2 == null) outside.add(asked);
                Intent data = app2 == null ? null : app2.apply(asked);
                if (requester != null) deliver(requester, requestCode, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
                continue;
            }
            Activity started = start(next);
            if (requester != null) results.add(new Object[]{started, requester, requestCode});
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                for (Object[] r : new ArrayList<>(results)) {
                    if (r[0] == activity) {
                        ShadowActivity shadow = shadowOf(activity);
                        deliver((Activity) r[1], (Integer) r[2], shadow.getResultCode(), shadow.getResultIntent());
                        results.remove(r);
                    }
                }
                boolean wasTop = i == stack.size() - 1;
                if (stopped.add(activity)) controller.pause().stop();
                controller.destroy();
                stack.remove(i);
                if (wasTop && !stack.isEmpty()) {
                    ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                    if (stopped.remove(below.get())) below.restart().resume();
                    show(below.get());
                }
            }
        }
        idle();
    }

    private static void deliver(Activity requester, int requestCode, int resultCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(Activity.class, requester, "dispatchActivityResult",
                ClassParameter.from(String.class, null), ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
                ClassParameter.from(String.class, "ACTIVITY_RESULT"));
    }

    /**
     * Other apps (a gallery, a file manager, a camera) by the action they answer: each gets the
     * intent the app started and returns its result data, or null when the user cancels.
     */
    public final Map<String, Function<Intent, Intent>> otherApps = new HashMap<>();
    /** Intents for other apps that none of otherApps answered (a browser, the dialer...). */
    public final List<Intent> outside = new ArrayList<>();

    /**
     * A file another app offers (what a gallery or file manager hands back): a content URI with
     * the given display name and type, read through the content resolver.
     */
    public static Uri offeredFile(String name, String type, byte[] data) {
        Robolectric.setupContentProvider(OfferedFiles.class, OfferedFiles.AUTHORITY);
        OfferedFiles.files.put(name, new Object[]{type, data});
        return Uri.parse("content://" + OfferedFiles.AUTHORITY + "/" + Uri.encode(name));
    }

    /** The other app's side of offeredFile. */
    public static class OfferedFiles extends ContentProvider {
        static final String AUTHORITY = "host.files";
        static final Map<String, Object[]> files = new HashMap<>();

        @Override public boolean onCreate() { return true; }

        @Override public String getType(Uri uri) { return (String) files.get(uri.getLastPathSegment())[0]; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), ((byte[]) files.get(uri.getLastPathSegment())[1]).length});
            return cursor;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            try {
                File file = File.createTempFile("offered", null);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write((byte[]) files.get(uri.getLastPathSegment())[1]);
                }
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.IOException e) {
                throw new java.io.FileNotFoundException(e.toString());
            }
        }

        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private final List<Object[]> results = new ArrayList<>();
    private final java.util.Set<Activity> stopped = new java.util.HashSet<>();

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Prints the screen's title and visible texts, and saves a PNG of it, when printing is on. */
    public void show(Activity activity) {
        if (!print || activity == null) return;
        System.out.println("=== " + activity.getClass().getSimpleName() + " — " + activity.getTitle());
        System.out.println(text(activity));
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shown, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.out.println("(picture: " + file + ")");
    }

    private int shown;

    /** The texts a person sees on the activity's screen, one a line. */
    public static String text(Activity activity) {
        StringBuilder out = new StringBuilder();
        if (activity != null) collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text == null || text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) out.append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
