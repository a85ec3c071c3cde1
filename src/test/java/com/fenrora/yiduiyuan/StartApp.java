package com.fenrora.yiduiyuan;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.fenrora.yiduiyuan.module.common.LoginActivity;
import com.fenrora.yiduiyuan.module.common.SplashActivity;
import com.fenrora.yiduiyuan.util.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the stand-in server, launches SplashActivity as the launcher would,
 * follows the screens it opens (splash, login with the test account, the main window), prints the
 * texts each one shows and writes a PNG of it to target/screens. Not a test: surefire runs it only
 * when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Screens.server();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("splash", splash);
        Screens.waitFor(() -> Preference.getString(splash, "key_service") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Activity next = Screens.startNext();
        show("after splash", next);
        if (next instanceof LoginActivity) {
            final Activity login = next;
            ((EditText) login.findViewById(R.id.input_user_account)).setText("123456");
            ((EditText) login.findViewById(R.id.input_user_pwd)).setText("123@456");
            login.findViewById(R.id.btn_login_test).performClick();
            next = Screens.startNext();
            show("after test login", next);
        }
        final Activity main = next;
        Screens.waitFor(() -> Preference.getString(main, "userId") != null);
        // The hall asks for its rooms a moment after the socket's enter: the app's timers run.
        Screens.settle(() -> hallRooms(main) > 0);
        show("main window: the room hall", main);
        String[] names = {"messages", "own page", "wallet"};
        int[] tabs = {R.id.main_tab_msg, R.id.main_tab_mine, R.id.main_tab_wallet};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(500);
            show("main window: " + names[i], main);
        }
    }

    private static int count;

    /** The rooms that the hall's first page lists. */
    private static int hallRooms(Activity main) {
        android.support.v7.widget.RecyclerView rooms = main.findViewById(R.id.recyclerView1);
        return rooms == null || rooms.getAdapter() == null ? 0 : rooms.getAdapter().getItemCount();
    }

    private static void show(String step, Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + step + ": " + activity.getClass().getSimpleName());
        for (String text : Screens.texts(activity)) {
            System.out.println("   " + text);
        }
        File png = new File("target/screens/" + (++count) + "-" + activity.getClass().getSimpleName() + ".png");
        Screens.screenshot(activity, png);
        System.out.println("   screenshot: " + png);
    }
}
