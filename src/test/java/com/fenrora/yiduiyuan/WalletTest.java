/*
 * Robolectric tests that drive the wallet tab, the reward and red packet pages, the VIP and
 * diamond payment screens, the three account deletion steps and the image viewer, and check each
 * against what the server's state records. Each test takes a user from server.state by a token
 * that no other test uses, logs in through Screens.loginToMain, clicks views, and picks up each
 * activity it opens with Screens.startNext. It then checks texts, toasts, Preference values and
 * the server's user and order records. Where a screen updates later, the test polls with
 * Screens.waitFor. Countdowns are moved on by advancing the main looper's clock. Lists are laid
 * out before their rows are read, and screenshots are written under target/screens.
 */
package com.fenrora.yiduiyuan;

import android.animation.ValueAnimator;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrora.yiduiyuan.module.common.DelAccount2Activity;
import com.fenrora.yiduiyuan.module.common.DelAccount3Activity;
import com.fenrora.yiduiyuan.module.common.DelAccountActivity;
import com.fenrora.yiduiyuan.module.common.ImageActivity;
import com.fenrora.yiduiyuan.module.common.PayActivity;
import com.fenrora.yiduiyuan.module.common.PayVipActivity;
import com.fenrora.yiduiyuan.module.common.SafeCenterActivity;
import com.fenrora.yiduiyuan.module.part4.activity.HBActivity;
import com.fenrora.yiduiyuan.module.part4.activity.InviteHB2Activity;
import com.fenrora.yiduiyuan.module.part4.activity.InviteHBActivity;
import com.fenrora.yiduiyuan.module.part4.activity.VipNewActivity;
import com.fenrora.yiduiyuan.module.part4.activity.WalletRewardActivity;
import com.fenrora.yiduiyuan.response.shortResponse.MoneyInfoResponse;
import com.fenrora.yiduiyuan.util.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import standin.Order;
import standin.State;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet tab, its rewards and red packets, the payments and the account screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletTest {
    /**
     * Fetched again before every test. Tests read and change users and orders through its state
     * object, which orderOf also locks on.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
    }

    /**
     * The id must name a TextView, or a subclass such as a Button, in the activity's window;
     * otherwise the cast or the null view fails.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Searches only below the given view, such as the wallet container or one list row, where the
     * same item ids repeat from row to row.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Moves the main looper's clock forward and runs every task that falls due in that time. For
     * example, idle(15) lets the 15-second wait on the deletion button run out.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lays the screen out so that its lists bind their rows. */
    private static void layout(android.app.Activity a) {
        View root = a.getWindow().getDecorView();
        // Fixed, exact sizes let the lists' layout managers create row views; without this pass,
        // row() finds no view and returns null.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

    /**
     * Gives null for a position that has no laid-out view, so call it only after layout() and for
     * rows that fit on the screen.
     */
    private static View row(RecyclerView list, int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }

    private MainActivity walletTab(String token) throws Exception {
        MainActivity main = Screens.loginToMain(token);
        main.findViewById(R.id.main_tab_wallet).performClick();
        return main;
    }

    /**
     * The three reward rows must arrive before the layout pass, or the rows read later would not
     * be there.
     */
    private WalletRewardActivity rewards(MainActivity main) throws Exception {
        // The search stays inside the wallet container, so no other btn_confirm in the main window
        // is clicked.
        main.findViewById(R.id.main_container).findViewById(R.id.btn_confirm).performClick();
        final WalletRewardActivity rewards = Screens.startNext();
        final RecyclerView list = (RecyclerView) rewards.findViewById(R.id.recyclerView);
        // waitFor returns false if the condition never holds, which fails the test here instead of
        // failing later on a missing row.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 3));
        layout(rewards);
        return rewards;
    }

    @Test
    public void walletTabShowsBalancesBannerAndRedPacket() throws Exception {
        State.User me = server.state.userForToken("token-wallet-tab");
        // The 1250 recorded here is what the wallet shows as "12.50".
        me.records.add(new standin.HttpRecord("money", 6, 1250, "", null));
        final MainActivity main = walletTab("token-wallet-tab");
        final View wallet = main.findViewById(R.id.main_container);
        // The other wallet texts are read only once the balance has arrived.
        assertTrue(Screens.waitFor(() -> text(wallet, R.id.tv_money).length() > 0));
        assertEquals("12.50", text(wallet, R.id.tv_money));
        // This figure follows the user's money divided by 100: 0 shows as "0元" here, and 100 after
        // a claim shows as "1元".
        assertEquals("0元", text(wallet, R.id.tv_money1));
        assertEquals("30元", text(wallet, R.id.tv_money2));
        // The countdown starts just under 24 hours, so only its hours and minutes are fixed.
        assertTrue(text(wallet, R.id.tv_time).startsWith("剩余时间：23:59:"));
        assertTrue(Screens.waitFor(() -> ((ViewPager) wallet.findViewById(R.id.xbanner)).getAdapter().getCount() == 1));
        Screens.screenshot(main, new File("target/screens/wallet-tab.png"));
    }

    @Test
    public void rewardsCountDownAndYesterdaysRewardIsClaimed() throws Exception {
        State.User me = server.state.userForToken("token-wallet-rewards");
        final MainActivity main = walletTab("token-wallet-rewards");
        WalletRewardActivity rewards = rewards(main);
        RecyclerView list = (RecyclerView) rewards.findViewById(R.id.recyclerView);
        String before = text(row(list, 0), R.id.item_title);
        // The old title is passed as the message, so a failure shows what was read.
        assertTrue(before, before.startsWith("剩余时间:23:59:"));
        // The rows come in a fixed order; the third one, with the claim button, is the one the
        // other reward tests press.
        assertEquals("立即开通", text(row(list, 0), R.id.item_fun));
        assertEquals("去邀请", text(row(list, 1), R.id.item_fun));
        assertEquals("立即领取", text(row(list, 2), R.id.item_fun));
        // The countdown reads the wall clock, the ticks come from the looper's.
        Thread.sleep(1100);
        // Runs the tick that the sleep above made due.
        idle(1);
        // Lays out again so that the rebound row view is what row() returns.
        layout(rewards);
        assertFalse(before.equals(text(row(list, 0), R.id.item_title)));
        Screens.screenshot(rewards, new File("target/screens/wallet-rewards.png"));

        row(list, 2).findViewById(R.id.item_fun).performClick();
        // The claimed reward leaves the list, so the count drops from 3 to 2.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("奖励领取成功", ShadowToast.getTextOfLatestToast());
        // The claim adds 100 to the server's record and to the stored "money" value alike.
        assertEquals(100, me.money);
        assertEquals(100, Preference.getInt(rewards, "money"));
        final View wallet = main.findViewById(R.id.main_container);
        // The wallet tab behind the rewards page picks up the new figure only later, so this is
        // polled.
        assertTrue(Screens.waitFor(() -> "1元".equals(text(wallet, R.id.tv_money1))));
    }

    @Test
    public void rewardClaimedElsewhereIsRefused() throws Exception {
        State.User me = server.state.userForToken("token-wallet-refused");
        WalletRewardActivity rewards = rewards(walletTab("token-wallet-refused"));
        RecyclerView list = (RecyclerView) rewards.findViewById(R.id.recyclerView);
        // Marks the reward behind the third row as claimed after the list has loaded, so the app
        // still offers the button but the server's record already says claimed.
        me.rewards.get(2).claimedAt = 1;
        row(list, 2).findViewById(R.id.item_fun).performClick();
        // A refusal gives no event to wait for, so the test sleeps, runs the looper, then checks
        // that nothing changed.
        Thread.sleep(500);
        idle(1);
        assertEquals(0, me.money);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void vipNewOffersTwoPlansAndOpensVipPayment() throws Exception {
        WalletRewardActivity rewards = rewards(walletTab("token-wallet-vip"));
        RecyclerView list = (RecyclerView) rewards.findViewById(R.id.recyclerView);
        row(list, 0).findViewById(R.id.item_fun).performClick();
        VipNewActivity vip = Screens.startNext();
        assertEquals("VIP会员", text(vip, R.id.header_title));
        // The 7-day choice shows its own panel and hides the 30-day one.
        vip.findViewById(R.id.btn_vip_7).performClick();
        assertEquals(View.VISIBLE, vip.findViewById(R.id.layout_vip_7).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.layout_vip_30).getVisibility());
        Screens.screenshot(vip, new File("target/screens/wallet-vip-new.png"));
        vip.findViewById(R.id.btn_confirm).performClick();
        PayVipActivity pay = Screens.startNext();
        assertEquals("VIP服务(7天)", text(pay, R.id.header_title));
        // The 7-day plan totals 30.00.
        assertEquals("合计：30.00元", text(pay, R.id.text_order_total));
        // The VIP page's object is still at hand, so its buttons can be pressed again to open a
        // second payment screen.
        vip.findViewById(R.id.btn_vip_30).performClick();
        vip.findViewById(R.id.btn_confirm).performClick();
        pay = Screens.startNext();
        assertEquals("VIP服务(30天)", text(pay, R.id.header_title));
    }

    @Test
    public void vipPaymentCreatesOrderAndEndsUnpaid() throws Exception {
        State.User me = server.state.userForToken("token-wallet-payvip");
        PayVipActivity.startActivity(Screens.loginToMain("token-wallet-payvip"), "vip30", "99.00", 30);
        PayVipActivity pay = Screens.startNext();
        Screens.screenshot(pay, new File("target/screens/wallet-pay-vip.png"));
        // No channel has been picked, and the order is recorded under "ali". The PayTask shown
        // answers every request as cancelled, so the toast follows.
        pay.findViewById(R.id.btn_order_pay).performClick();
        assertTrue(Screens.waitFor(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast())));
        Order order = orderOf(me, "ali");
        assertEquals("vip30", order.goodsType);
        assertFalse(order.paid);

        // Switches to the WeChat channel before paying again.
        pay.findViewById(R.id.img_wx_check).performClick();
        pay.findViewById(R.id.btn_order_pay).performClick();
        assertTrue(Screens.waitFor(() -> orderOf(me, "wx") != null));
        assertEquals("vip30", orderOf(me, "wx").goodsType);
        // The WeChat branch starts no further activity here; the order stays on the server only.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void diamondPaymentCreatesOrderAndEndsUnpaid() throws Exception {
        State.User me = server.state.userForToken("token-wallet-paydiamond");
        PayActivity.startActivity(Screens.loginToMain("token-wallet-paydiamond"), "1", "diamond", "6", 60);
        PayActivity pay = Screens.startNext();
        assertEquals("爱心购买", text(pay, R.id.header_title));
        pay.findViewById(R.id.btn_order_pay).performClick();
        assertTrue(Screens.waitFor(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast())));
        // The goods id given at start-up is the one stored on the order.
        assertEquals("1", orderOf(me, "ali").goodsId);
        assertEquals(100, Preference.getInt(pay, "diamond"));
    }

    /**
     * Returns the first order of this user on the given channel, or null if there is none. The
     * lock keeps the map steady while server threads may add orders.
     */
    private Order orderOf(State.User me, String channel) {
        synchronized (server.state) {
            for (Order o : server.state.orders.values()) {
                if (o.uid == me.id && o.channel.equals(channel)) {
                    return o;
                }
            }
        }
        return null;
    }

    @Test
    public void redPacketPageListsClaimedPacketsAndGoesToWallet() throws Exception {
        State.User me = server.state.userForToken("token-wallet-hb");
        final MainActivity main = walletTab("token-wallet-hb");
        WalletRewardActivity rewards = rewards(main);
        RecyclerView rewardList = (RecyclerView) rewards.findViewById(R.id.recyclerView);
        // The claim is what creates the red packet that the next page lists.
        row(rewardList, 2).findViewById(R.id.item_fun).performClick();
        assertTrue(Screens.waitFor(() -> me.money == 100));

        HBActivity.startActivity(main);
        HBActivity hb = Screens.startNext();
        final RecyclerView list = (RecyclerView) hb.findViewById(R.id.recyclerView);
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 1));
        layout(hb);
        // The 100 claimed shows as a 1-yuan packet.
        assertEquals("领取了1元红包", text(row(list, 0), R.id.item_title_sub));
        Screens.screenshot(hb, new File("target/screens/wallet-hb.png"));
        hb.findViewById(R.id.btn_go_to_wallet).performClick();
        // Going to the wallet ends this page at once; the main screen changes only after the
        // looper runs.
        assertTrue(hb.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.backView).getVisibility());
    }

    @Test
    public void inviteRedPacketShowsAndOpensTheInvitePage() throws Exception {
        // Both pages pulse a button for ever; with animations off the host's looper can go idle.
        ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        MainActivity main = Screens.loginToMain("token-wallet-invite");
        // An empty response is enough to open the page; the figures checked below come from the
        // server.
        MoneyInfoResponse info = new MoneyInfoResponse();
        InviteHBActivity.startActivity(main, info);
        final InviteHBActivity invite = Screens.startNext();
        final RecyclerView list = (RecyclerView) invite.findViewById(R.id.recyclerView);
        // The list and the amount can arrive separately, so both are awaited together.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 1
                && text(invite, R.id.tv_money).length() > 0));
        assertEquals("已领取0个", text(invite, R.id.tv_count));
        assertEquals("88.00", text(invite, R.id.tv_money)); // the packet starts at 88 yuan
        Screens.screenshot(invite, new File("target/screens/wallet-invite-hb.png"));
        invite.findViewById(R.id.btn_go_to_wallet).performClick();
        InviteHB2Activity page = Screens.startNext();
        // Opening the invite page also finishes this one.
        assertTrue(invite.isFinishing());
        assertEquals("天天领现金", text(page, R.id.header_title));
        // Only the seconds can vary, since the validity starts at 7 days.
        assertTrue(text(page, R.id.tv_time).matches("6天23:59:\\d\\d后现金将失效"));
        Screens.screenshot(page, new File("target/screens/wallet-invite-hb2.png"));
    }

    @Test
    public void safeCenterOpensFromMineTab() throws Exception {
        MainActivity main = Screens.loginToMain("token-wallet-safe");
        main.findViewById(R.id.main_tab_mine).performClick();
        // Lets the mine tab attach its views before its row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.mine_safe_layout).performClick();
        SafeCenterActivity safe = Screens.startNext();
        assertEquals("安全中心", text(safe, R.id.header_title));
        Screens.screenshot(safe, new File("target/screens/wallet-safe-center.png"));
        safe.findViewById(R.id.layout_zx).performClick();
        // Only the intent's target class is checked; the deletion screen is not started here.
        assertEquals(DelAccountActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletionWaitsWarnsAndChecksTheCode() throws Exception {
        State.User me = server.state.userForToken("token-wallet-del");
        // With a phone on record, step three shows it masked and sends a code; the next test has
        // none.
        me.profile.put("phone", "13800138000");
        DelAccountActivity.startActivity(Screens.loginToMain("token-wallet-del"));
        DelAccountActivity step1 = Screens.startNext();
        // While the 15-second wait runs, pressing the button starts nothing.
        assertEquals("申请注销（15S）", text(step1, R.id.btn_confirm));
        step1.findViewById(R.id.btn_confirm).performClick();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        idle(15);
        assertEquals("申请注销", text(step1, R.id.btn_confirm));
        step1.findViewById(R.id.btn_confirm).performClick();

        DelAccount2Activity step2 = Screens.startNext();
        assertEquals("注销后你的100颗爱心将会被清空", text(step2, R.id.tv_info2));
        // This part stays hidden for this user.
        assertEquals(View.GONE, step2.findViewById(R.id.layout_part3).getVisibility());
        Screens.screenshot(step2, new File("target/screens/wallet-del2.png"));
        step2.findViewById(R.id.btn_confirm).performClick();

        final DelAccount3Activity step3 = Screens.startNext();
        // The mask keeps the first three and the last two digits.
        assertEquals("当前验证的手机138******00是你注册伊对缘账号时绑定的手机号码", text(step3, R.id.tv_info));
        // The code is sent when the page opens, without any press.
        assertTrue(Screens.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
        step3.findViewById(R.id.btn_confirm).performClick();
        // An empty code is refused before any request, so the toast can be read at once.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) step3.findViewById(R.id.edit_content)).setText("000000");
        step3.findViewById(R.id.btn_confirm).performClick();
        // A wrong code gets a failure toast and leaves the user's record as it was.
        assertTrue(Screens.waitFor(() -> "注销失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(me.cancelled);
        ((EditText) step3.findViewById(R.id.edit_content)).setText(me.cancelCode);
        // The code the server issued for this user is accepted, and the account is marked
        // cancelled.
        step3.findViewById(R.id.btn_confirm).performClick();
        assertTrue(Screens.waitFor(() -> me.cancelled));
        assertTrue(Screens.waitFor(() -> Preference.getBoolean(step3, "key_user_cancel")));
    }

    @Test
    public void deletionWithoutPhoneAsksThenCancels() throws Exception {
        State.User me = server.state.userForToken("token-wallet-del-wx");
        // This user has no phone on record, so confirming asks in a dialog instead of opening a
        // code step.
        DelAccount2Activity.startActivity(Screens.loginToMain("token-wallet-del-wx"));
        DelAccount2Activity step2 = Screens.startNext();
        step2.findViewById(R.id.btn_confirm).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> me.cancelled));
    }

    @Test
    public void imageViewerPagesOverTheGivenImages() throws Exception {
        // The empty entry at the end makes no page.
        ArrayList<String> images = new ArrayList<>(Arrays.asList("a.png", "b.png", "c.png", ""));
        ImageActivity.startActivity(Screens.loginToMain("token-wallet-image"), images, "b.png");
        ImageActivity viewer = Screens.startNext();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The viewer opens on the asked-for image, "b.png", at index 1.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, pager.getCurrentItem());

        // An empty entry before the asked-for image makes no page; the viewer still opens on that image.
        images = new ArrayList<>(Arrays.asList("a.png", "", "b.png", "c.png"));
        // Started from the viewer itself, so no new login is needed.
        ImageActivity.startActivity(viewer, images, "b.png");
        pager = (ViewPager) ((ImageActivity) Screens.startNext()).findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // "b.png" sits at index 2 of the list, but it is page 1, because the empty entry ahead of
        // it was dropped.
        assertEquals(1, pager.getCurrentItem());
    }
}
