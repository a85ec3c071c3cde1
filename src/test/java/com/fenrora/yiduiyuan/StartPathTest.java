/*
 * Robolectric tests drive the first screens as a user would: SplashActivity, LoginActivity and
 * GenderChooseActivity are built and set up, buttons are clicked, and the main looper is advanced
 * by fixed durations. Each test then checks the next activity the application was asked to start,
 * the latest toast, or the state the StandInServer holds. Preferences saved before an activity is
 * built, such as a token, choose which path that activity takes.
 */
package com.fenrora.yiduiyuan;

import android.os.Looper;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrora.yiduiyuan.base.WebActivity;
import com.fenrora.yiduiyuan.module.common.GenderChooseActivity;
import com.fenrora.yiduiyuan.module.common.LoginActivity;
import com.fenrora.yiduiyuan.module.common.SplashActivity;
import com.fenrora.yiduiyuan.util.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start path: splash, login (test account, WeChat, rule links) and the gender choice. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    /**
     * Kept per test so a test can read back what the activity sent, as the gender test does
     * through server.state.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts with a server of its own and fresh state.
        server = Screens.server();
    }

    /**
     * Robolectric hands out started intents one at a time, so each call consumes the next one.
     * When nothing was started, the null intent makes the chained call throw and the test fails.
     */
    private static String nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashCountsDownThenOpensMainWithToken() throws Exception {
        Preference.saveString(Screens.app(), "token", "token-splash");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the scheduled countdown by one second, after which the skip label must read 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过(4)", ((TextView) splash.findViewById(R.id.btn_skip)).getText().toString());
        // Five more seconds, six in all, let the countdown run out. Because a token was saved
        // first, the splash opens MainActivity and finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(MainActivity.class.getName(), nextStarted());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashSkipOpensLoginWithoutToken() {
        // No token is saved here, so skipping leads to LoginActivity instead.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.btn_skip).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted());
    }

    @Test
    public void configReplyShowsTestAccountRowAndLinks() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Polls until the config reply has stored key_service. LoginActivity is built only after
        // that, so it already sees the config that shows the test-account row.
        assertTrue(Screens.waitFor(() -> Preference.getString(splash, "key_service") != null));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_test).getVisibility());

        login.findViewById(R.id.btn_rule_private).performClick();
        assertEquals(WebActivity.class.getName(), nextStarted());
        TextView tip = (TextView) login.findViewById(R.id.tv_tip_rule);
        // The tip text is spanned. Its first ClickableSpan is invoked directly with the view,
        // rather than by clicking the whole TextView.
        ClickableSpan[] spans = ((android.text.Spanned) tip.getText()).getSpans(0, tip.getText().length(), ClickableSpan.class);
        spans[0].onClick(tip);
        assertEquals(WebActivity.class.getName(), nextStarted());
    }

    @Test
    public void testAccountLogsInAndBadInputIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText account = (EditText) login.findViewById(R.id.input_user_account);
        EditText pwd = (EditText) login.findViewById(R.id.input_user_pwd);
        // Checks run in order: empty fields, then a wrong password, then the valid pair, which
        // must open MainActivity.
        login.findViewById(R.id.btn_login_test).performClick();
        assertEquals("账号/密码不能为空", ShadowToast.getTextOfLatestToast());
        account.setText("123456");
        pwd.setText("wrong");
        login.findViewById(R.id.btn_login_test).performClick();
        assertEquals("账号/密码错误", ShadowToast.getTextOfLatestToast());
        pwd.setText("123@456");
        login.findViewById(R.id.btn_login_test).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void weChatLoginSaysNotInstalled() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No WeChat client is installed in this environment, so the button only shows the install
        // toast.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void genderChoiceIsSavedAndOpensMain() throws Exception {
        Preference.saveString(Screens.app(), "token", "token-gender");
        GenderChooseActivity choose = Robolectric.buildActivity(GenderChooseActivity.class).setup().get();
        // Confirming before any choice is refused. After item_gender2_tag is picked, the choice
        // goes to the server, and waitFor covers the asynchronous reply before the stored gender 2
        // is checked.
        choose.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择您的性别", ShadowToast.getTextOfLatestToast());
        choose.findViewById(R.id.item_gender2_tag).performClick();
        choose.findViewById(R.id.btn_confirm).performClick();
        assertTrue(Screens.waitFor(() -> choose.isFinishing()));
        assertEquals(MainActivity.class.getName(), nextStarted());
        assertEquals(2, server.state.userForToken("token-gender").gender);
    }
}
