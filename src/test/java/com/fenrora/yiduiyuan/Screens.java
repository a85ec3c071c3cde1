package com.fenrora.yiduiyuan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import com.fenrora.yiduiyuan.util.Preference;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Test host helpers: the shared stand-in server, waiting on the main looper, screen reading. */
public final class Screens {
    private static StandInServer server;

    private Screens() {
    }

    /**
     * The stand-in server, started once for the whole run; RetrofitHelper reads its address.
     * Screens of earlier tests are dropped from the EventBus, which outlives each test's app.
     */
    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = new StandInServer();
        }
        System.setProperty("yiduiyuan.baseUrl", "http://127.0.0.1:" + server.http.getPort() + "/");
        for (String field : new String[]{"subscriptionsByEventType", "typesBySubscriber", "stickyEvents"}) {
            Field map = EventBus.class.getDeclaredField(field);
            map.setAccessible(true);
            ((Map<?, ?>) map.get(EventBus.getDefault())).clear();
        }
        // A test that paused the animation clock doesn't leave it paused for the next.
        ShadowChoreographer.setPaused(false);
        // A main-thread delivery left queued by an earlier test's looper would stall this one.
        Field posterField = EventBus.class.getDeclaredField("mainThreadPoster");
        posterField.setAccessible(true);
        Object poster = posterField.get(EventBus.getDefault());
        Field active = poster.getClass().getDeclaredField("handlerActive");
        active.setAccessible(true);
        active.setBoolean(poster, false);
        Field queueField = poster.getClass().getDeclaredField("queue");
        queueField.setAccessible(true);
        Object queue = queueField.get(poster);
        java.lang.reflect.Method poll = queue.getClass().getDeclaredMethod("poll");
        poll.setAccessible(true);
        while (poll.invoke(queue) != null) {
            // drop the stale deliveries
        }
        return server;
    }

    /** Opens the main window as the user of this token and waits for the socket's enter reply. */
    public static MainActivity loginToMain(String token) throws Exception {
        String id = String.valueOf(server().state.userForToken(token).id);
        Preference.saveString(app(), "token", token);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> id.equals(Preference.getString(main, "userId")));
        return main;
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper, its clock included (the app's timers fire), until the condition holds. */
    public static boolean settle(Callable<Boolean> condition) throws Exception {
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return condition.call();
        });
    }

    /** Starts the activity that the app asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the own tab and taps its entry of this id, then starts the page that it asks for. */
    public static <T extends Activity> T openFromMine(MainActivity main, int id) throws Exception {
        main.findViewById(R.id.main_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null && fragment.getView().findViewById(id) != null) {
                fragment.getView().findViewById(id).performClick();
            }
        }
        return startNext();
    }

    /** The texts that the screen shows, in view order, after a layout pass (lists fill in it). */
    public static List<String> texts(Activity activity) {
        layout(activity.getWindow().getDecorView());
        return texts(activity.getWindow().getDecorView());
    }

    /** The non-empty texts shown under this view, in view order, as it is laid out now. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** The texts of the rows the list shows, after laying the list out alone. */
    public static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), out);
        }
        return out;
    }

    /** The row of the list whose texts hold this text. */
    public static View row(RecyclerView list, String text) {
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + rows(list));
    }

    /** Clicks the view as a finger would: only one that the laid-out screen shows, with a size and something drawn. */
    public static void tap(View root, int id) {
        layout(root);
        View view = root.findViewById(id);
        boolean draws = view.getBackground() != null
                || view instanceof TextView && ((TextView) view).length() > 0
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null
                || view instanceof ViewGroup && !texts(view).isEmpty();
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || !draws) {
            throw new AssertionError(view + " can't be seen: " + view.getWidth() + "x" + view.getHeight());
        }
        view.performClick();
    }

    /** The row of the list that shows this text on the laid-out screen, with a size and inside the list and the window. */
    public static View shownRow(View root, RecyclerView list, String text) {
        layout(root);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                int[] at = new int[2];
                row.getLocationInWindow(at);
                if (!row.isShown() || row.getHeight() == 0 || row.getTop() < 0 || row.getBottom() > list.getHeight()
                        || at[1] + row.getHeight() > root.getHeight()) {
                    throw new AssertionError(text + " can't be seen: " + row.getTop() + ".." + row.getBottom() + " of " + list.getHeight());
                }
                return row;
            }
        }
        throw new AssertionError(text + " isn't shown; the list shows " + texts(list));
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static void layout(View root) {
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
    }

    /** Draws the screen into a PNG file (real pixels need @GraphicsMode(NATIVE)). */
    public static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A list that rows() laid out alone goes back to its place on the screen.
        forceLayout(root);
        layout(root);
        int width = root.getWidth();
        int height = root.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void forceLayout(View view) {
        view.forceLayout();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                forceLayout(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
