/*
 * Drives the app's social screens under Robolectric against an in-process server whose shared
 * state the tests seed directly. The helpers user, gift, trend and room change that state while
 * holding its lock, and they record what they added so that tearDown can remove it. Each test
 * seeds first, then logs in with Screens.loginToMain and opens a screen the way the app does: a
 * list tap, a button or an EventBus event. It then checks shown texts, list counts, started
 * intents and in places the server state the app changed. Users created through userForToken are
 * never removed, so each test uses tokens of its own.
 */
package com.fenrora.yiduiyuan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrora.yiduiyuan.module.part1.activity.ChatRoomActivity;
import com.fenrora.yiduiyuan.module.part1.activity.DynamicDetailActivity;
import com.fenrora.yiduiyuan.module.part2.activity.ActivityAllActivity;
import com.fenrora.yiduiyuan.module.part2.activity.BeautyActivity;
import com.fenrora.yiduiyuan.module.part2.activity.BlessActivity;
import com.fenrora.yiduiyuan.module.part2.activity.BlessEachActivity;
import com.fenrora.yiduiyuan.module.part2.activity.BlessEachPayActivity;
import com.fenrora.yiduiyuan.module.part2.activity.InviteActivity;
import com.fenrora.yiduiyuan.module.part2.activity.NewYearActivity;
import com.fenrora.yiduiyuan.module.part2.activity.RecommendActivity;
import com.fenrora.yiduiyuan.module.part2.activity.UserDetailPageActivity;
import com.fenrora.yiduiyuan.module.part2.activity.UserFansActivity;
import com.fenrora.yiduiyuan.module.part2.activity.VipActiveActivity;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomActivity;
import com.fenrora.yiduiyuan.module.part2.fragment.XQFragmentNormal;
import com.fenrora.yiduiyuan.module.common.PayVipActivity;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.GiftRecord;
import standin.Room;
import standin.StandInServer;
import standin.State;
import standin.Trend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profiles and the social pages: a user's page and its fans ranking, the recommended guests, a
 * trend's comments, and the activities (invite, bless, new-year cards, VIP) with the beauty page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialTest {
    /**
     * Set in setUp before each test. The helpers below read and change its state only while
     * holding the lock on server.state.
     */
    private StandInServer server;
    /** What a test put into the server's state, taken out again after it. */
    private final List<String> rooms = new ArrayList<>();
    /**
     * Trends added through trend(), removed from server.state.trends by removeAll in tearDown,
     * which matches them with equals.
     */
    private final List<Trend> trends = new ArrayList<>();
    /**
     * Gift records added through gift(), plus the one the app itself sends in the gift-button
     * test, so that tearDown removes that one too.
     */
    private final List<GiftRecord> gifts = new ArrayList<>();

    /**
     * Takes the server from Screens.server() afresh before every test; the lists above start empty
     * because JUnit builds a new instance for each test.
     */
    @Before
    public void setUp() throws Exception {
        server = Screens.server();
    }

    /**
     * Removes this test's rooms by rid and its listed trends and gifts in one locked block, so
     * nothing sees half the cleanup. Users stay in the state.
     */
    @After
    public void tearDown() {
        synchronized (server.state) {
            for (String rid : rooms) {
                server.state.rooms.remove(rid);
            }
            server.state.trends.removeAll(trends);
            server.state.gifts.removeAll(gifts);
        }
    }

    /**
     * Looks the user up or makes it through userForToken, then overwrites gender and nickName so a
     * test can search the screen for a name it knows. Tests later change fields of the returned
     * object directly, always inside the same lock.
     */
    private State.User user(String token, int gender, String nickName) {
        synchronized (server.state) {
            State.User user = server.state.userForToken(token);
            user.gender = gender;
            user.nickName = nickName;
            return user;
        }
    }

    /**
     * Records one gift of amount 1 with this cost, timestamped daysAgo days back. 86400000 ms is
     * one day, so daysAgo 20 dates it 1,728,000,000 ms before now; the fans test uses that age to
     * put one gift outside the ranking window.
     */
    private void gift(State.User from, State.User to, int giftId, int cost, long daysAgo) {
        synchronized (server.state) {
            // The sender and receiver ids come from the two users, and the time is computed when
            // the record is made, so the ages of gifts made within one test differ only by
            // milliseconds.
            GiftRecord g = new GiftRecord(from.id, to.id, giftId, 1, cost, System.currentTimeMillis() - daysAgo * 86400000L);
            server.state.gifts.add(g);
            gifts.add(g);
        }
    }

    /**
     * Adds a trend whose id is the state's nextSeq, read and then incremented under the lock so
     * that two trends never share an id. It gets an empty list and the fixed city 杭州.
     */
    private Trend trend(State.User author, String content) {
        synchronized (server.state) {
            Trend t = new Trend(server.state.nextSeq++, author.id, content, new ArrayList<String>(), "杭州");
            server.state.trends.add(t);
            trends.add(t);
            return t;
        }
    }

    /** A room of this owner's with the guest on a seat. */
    private Room room(State.User owner, State.User guest) {
        synchronized (server.state) {
            // The rid is the owner's id as a string, so one owner has one room here and a second
            // call replaces the first in the rooms map. Only seat 1 gets the guest.
            Room room = new Room(String.valueOf(owner.id), owner.id, owner.nickName + "的房间", "1");
            room.members.add(owner.id);
            if (guest != null) {
                room.members.add(guest.id);
                room.seats[1] = guest.id;
            }
            server.state.rooms.put(room.rid, room);
            rooms.add(room.rid);
            return room;
        }
    }

    /**
     * Throws ClassCastException if the view is not a TextView and NullPointerException if the id
     * is not found in this activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Peeks without consuming the next recorded start on the application shadow, so a later
     * getNextStartedActivity still sees the same intent. Gives null when no start is queued.
     */
    private static String lastStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The user page of this user, opened as the lists open it, once its profile has arrived. */
    private UserDetailPageActivity openPage(Activity from, State.User user) throws Exception {
        // Uses the page's own startActivity with the id as a string, then takes the started screen
        // with Screens.startNext. The condition checks header_title for null first because that
        // view is absent until the profile reply arrives.
        UserDetailPageActivity.startActivity(from, String.valueOf(user.id));
        UserDetailPageActivity page = Screens.startNext();
        assertTrue(Screens.settle(() -> page.findViewById(R.id.header_title) != null
                && user.nickName.equals(text(page, R.id.header_title))));
        return page;
    }

    /** The activities list (the hall's banner opens it, see HallTest) and the entry of this title. */
    private <T extends Activity> T openActivity(Activity from, String title) throws Exception {
        // Scans the rows of layout_list in order and taps the first whose texts contain the title.
        // The result type is decided by the caller's assignment, so a wrong T fails there with
        // ClassCastException, and a title with no row fails with an AssertionError carrying that
        // title.
        ActivityAllActivity.startActivity(from);
        ActivityAllActivity all = Screens.startNext();
        ViewGroup list = all.findViewById(R.id.layout_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(title)) {
                list.getChildAt(i).performClick();
                return Screens.startNext();
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void friendsPageOpensAUserPageWithPhotosDetailsGiftsTrendsAndChat() throws Exception {
        State.User me = user("social-page-me", 1, "阿明");
        State.User friend = user("social-page-friend", 2, "小雅");
        State.User other = user("social-page-other", 1, "阿强");
        // Two avatars give the pager two pages, checked below as a count of 2 and the indicator 1
        // / 2. The friendship is set on both users before login, so the friends list contains her.
        synchronized (server.state) {
            friend.avatars.clear();
            friend.avatars.add("a1.jpg");
            friend.avatars.add("a2.jpg");
            friend.profile.put("height", "168");
            friend.profile.put("income", "5000");
            friend.profile.put("declaration", "真诚交友");
            me.friends.add(friend.id);
            friend.friends.add(me.id);
        }
        // One gift to the friend from a third user, so the received-gifts list on her page has
        // exactly one row; it is dated today, daysAgo 0.
        gift(other, friend, 1, 1, 0);
        trend(friend, "今天去爬山");
        MainActivity main = Screens.loginToMain(me.token);

        // After the tab click, idle runs the main looper so the fragment transaction commits
        // before findFragmentByTag looks for tab0.
        main.findViewById(R.id.main_tab_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment messages = main.getSupportFragmentManager().findFragmentByTag("tab0");
        ((ViewGroup) messages.getView().findViewById(R.id.layout_title)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The title's second child switched the messages tab to its friends list, which is child
        // fragment index 1.
        RecyclerView friends = messages.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.recyclerView);
        assertTrue(Screens.waitFor(() -> Screens.rows(friends).contains(friend.nickName)));
        // The avatar (item_icon) of her row, not the row itself, opens her page.
        Screens.row(friends, friend.nickName).findViewById(R.id.item_icon).performClick();
        UserDetailPageActivity page = Screens.startNext();
        // The header that holds the name is built once the profile arrives.
        assertTrue(Screens.settle(() -> page.findViewById(R.id.header_title) != null
                && friend.nickName.equals(text(page, R.id.header_title))));

        // The pager count and indicator follow the two avatars seeded above; the profile lines
        // come from the height, income and declaration entries.
        assertEquals(2, ((ViewPager) page.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("1 / 2", text(page, R.id.user_pager_indicator));
        List<String> texts = Screens.texts(page);
        assertTrue(texts.toString(), texts.contains("身高：168") && texts.contains("收入：5000") && texts.contains("真诚交友"));
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.gift_receive_recyclerView)).getAdapter().getItemCount());
        Screens.screenshot(page, new File("target/screens/social-user-page.png"));

        // tv_fun2 switches the page to its trends tab, which loads the trend seeded above into
        // dynamicRecyclerView.
        page.findViewById(R.id.tv_fun2).performClick();
        RecyclerView trendList = page.findViewById(R.id.dynamicRecyclerView);
        assertTrue(Screens.settle(() -> Screens.rows(trendList).contains("今天去爬山")));

        // Because they are friends, the confirm button reads 发消息 and starts ChatRoomActivity. The
        // next test shows that a stranger gets a gift button instead.
        assertEquals("发消息", text(page, R.id.btn_confirm));
        page.findViewById(R.id.btn_confirm).performClick();
        assertEquals(ChatRoomActivity.class.getName(), lastStarted());
    }

    @Test
    public void fansShowTheFifteenDayGiftRankingAndOpenAFansPage() throws Exception {
        State.User me = user("social-fans-me", 1, "阿明");
        State.User star = user("social-fans-star", 2, "小芳");
        State.User big = user("social-fans-big", 1, "大方");
        State.User small = user("social-fans-small", 1, "小气");
        State.User old = user("social-fans-old", 1, "老王");
        // Gifts costing 800 and 300 are one and two days old. The 5000 gift is 20 days old, so a
        // fifteen-day ranking leaves it out, and its sender must not appear even though that gift
        // is the largest.
        gift(big, star, 6, 800, 1);
        gift(small, star, 3, 300, 2);
        gift(old, star, 10, 5000, 20);
        MainActivity main = Screens.loginToMain(me.token);
        UserDetailPageActivity page = openPage(main, star);

        // layout_fans2 on the star's page opens the fans ranking of that user.
        page.findViewById(R.id.layout_fans2).performClick();
        UserFansActivity fans = Screens.startNext();
        RecyclerView list = fans.findViewById(R.id.recyclerView);
        assertTrue(Screens.settle(() -> Screens.rows(list).contains(small.nickName)));
        // The top score is under 1000, so the head row stays an empty guard slot.
        assertEquals(3, list.getAdapter().getItemCount());
        List<String> shown = Screens.rows(list);
        // Higher total first: the row showing 800 is listed before the one showing 300.
        assertTrue(shown.toString(), shown.indexOf("800") < shown.indexOf("300"));
        assertFalse(shown.contains(old.nickName));
        Screens.screenshot(fans, new File("target/screens/social-fans.png"));

        // Tapping a fan's avatar opens that fan's own user page, checked by its header name as in
        // openPage.
        Screens.row(list, big.nickName).findViewById(R.id.item_icon).performClick();
        UserDetailPageActivity fanPage = Screens.startNext();
        assertTrue(Screens.settle(() -> fanPage.findViewById(R.id.header_title) != null
                && big.nickName.equals(text(fanPage, R.id.header_title))));
    }

    @Test
    public void giftButtonSendsAGiftOrAsksToRechargeAndRoomBannerEntersTheRoom() throws Exception {
        State.User me = user("social-gift-me", 1, "阿明");
        State.User stranger = user("social-gift-stranger", 2, "小兰");
        // 100 diamonds cover the first send. The count is set to 0 after that send to force the
        // refusal path.
        synchronized (server.state) {
            me.diamond = 100;
        }
        // The stranger owns a room with no guest, which gives her page the room banner checked at
        // the end.
        room(stranger, null);
        MainActivity main = Screens.loginToMain(me.token);
        UserDetailPageActivity page = openPage(main, stranger);

        // They are not friends, so the confirm button offers 送礼物加好友, and its tap opens the gift
        // panel instead of a chat.
        assertEquals("送礼物加好友", text(page, R.id.btn_confirm));
        page.findViewById(R.id.btn_confirm).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_gift).getVisibility());
        page.findViewById(R.id.layout_gift_send).performClick();
        assertTrue(Screens.settle(() -> "礼物赠送成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, page.findViewById(R.id.layout_gift).getVisibility());
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.gift_receive_recyclerView)).getAdapter().getItemCount());
        // The app's send appended a record to server.state.gifts. It is listed in gifts here so
        // tearDown removes it, and the sender and receiver ids confirm that it is this send.
        synchronized (server.state) {
            GiftRecord sent = server.state.gifts.get(server.state.gifts.size() - 1);
            gifts.add(sent);
            assertEquals(me.id, sent.senderId);
            assertEquals(stranger.id, sent.receiverId);
            me.diamond = 0;
        }

        // With no diamonds the same two taps end in the 爱心不足 toast and an AlertDialog that is
        // showing.
        page.findViewById(R.id.btn_confirm).performClick();
        page.findViewById(R.id.layout_gift_send).performClick();
        assertTrue(Screens.settle(() -> "爱心不足".equals(ShadowToast.getTextOfLatestToast())));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());

        dialog.dismiss();
        assertEquals("正在视频相亲", text(page, R.id.text_part_xq));
        page.findViewById(R.id.layout_part_xq).performClick();
        // getNextStartedActivity consumes the intent, unlike the peek in lastStarted. The extras
        // must mention the stranger's id, which is also her room's rid.
        Intent enter = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(XQRoomActivity.class.getName(), enter.getComponent().getClassName());
        assertTrue(enter.getExtras().toString(), enter.getExtras().toString().contains(String.valueOf(stranger.id)));
    }

    @Test
    public void hallRecommendsSeatedGuestsAndOneOpensTheirRoom() throws Exception {
        State.User me = user("social-rec-me", 1, "阿明");
        State.User owner = user("social-rec-owner", 2, "红娘甲");
        State.User guest = user("social-rec-guest", 2, "嘉宾乙");
        // The guest gets an avatar, and room() puts her on seat 1 of the owner's room.
        synchronized (server.state) {
            guest.avatar = "g.jpg";
        }
        room(owner, guest);
        MainActivity main = Screens.loginToMain(me.token);
        // The hall's list reply fills the recommendation; the hall opens it on EVENT_TO_RECOMMEND.
        Fragment hall = main.getSupportFragmentManager().findFragmentByTag("tab1");
        // Searches the hall's child fragments for XQFragmentNormal, and the last match wins. If
        // none matches, normal stays null and the findViewById below throws NullPointerException.
        View normal = null;
        for (Fragment f : hall.getChildFragmentManager().getFragments()) {
            if (f instanceof XQFragmentNormal) {
                normal = f.getView();
            }
        }
        RecyclerView top = normal.findViewById(R.id.recyclerView1);
        RecyclerView rest = normal.findViewById(R.id.recyclerView2);
        // Both hall lists are joined, so it does not matter which of them holds the room; either
        // the owner's or the guest's name is enough.
        assertTrue(Screens.settle(() -> {
            List<String> shown = Screens.rows(top);
            shown.addAll(Screens.rows(rest));
            return shown.toString().contains(guest.nickName) || shown.toString().contains(owner.nickName);
        }));
        EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_TO_RECOMMEND));
        // Both lobby pages answer the event (see the report); the hall page's list is the one
        // that holds rooms.
        Intent opened = null;
        // Drains every queued start. Each one must be RecommendActivity, and the last one whose
        // data extra is a non-empty list is kept; starts with an empty list are allowed.
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertEquals(RecommendActivity.class.getName(), next.getComponent().getClassName());
            if (!((List<?>) next.getSerializableExtra("data")).isEmpty()) {
                opened = next;
            }
        }
        assertNotNull(opened);
        // Robolectric only records the start, so the chosen intent is built and set up by hand to
        // get the screen it would open.
        RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class, opened).setup().get();

        RecyclerView list = recommend.findViewById(R.id.recyclerView);
        assertTrue(Screens.rows(list).toString(), Screens.rows(list).contains(guest.nickName));
        Screens.screenshot(recommend, new File("target/screens/social-recommend.png"));
        // Tapping the guest's row enters the room she sits in, so the extras carry the owner's id,
        // not hers.
        Screens.row(list, guest.nickName).performClick();
        Intent enter = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(XQRoomActivity.class.getName(), enter.getComponent().getClassName());
        assertTrue(enter.getExtras().toString().contains(String.valueOf(owner.id)));
    }

    @Test
    public void aTrendFromTheUserPageShowsItsDetailAndASentComment() throws Exception {
        State.User me = user("social-trend-me", 1, "阿明");
        State.User author = user("social-trend-author", 2, "小云");
        trend(author, "西湖边的日落");
        MainActivity main = Screens.loginToMain(me.token);
        UserDetailPageActivity page = openPage(main, author);
        page.findViewById(R.id.tv_fun2).performClick();
        RecyclerView trendList = page.findViewById(R.id.dynamicRecyclerView);
        assertTrue(Screens.settle(() -> Screens.rows(trendList).contains("西湖边的日落")));

        Screens.row(trendList, "西湖边的日落").performClick();
        DynamicDetailActivity detail = Screens.startNext();
        assertTrue(Screens.settle(() -> "西湖边的日落".equals(text(detail, R.id.trend_content))));
        // The send tap with an empty input is refused with the 请输入内容 toast, and no comment row is
        // expected yet.
        detail.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        ((EditText) detail.findViewById(R.id.input_comment)).setText("真好看");
        detail.findViewById(R.id.btn_send).performClick();
        RecyclerView comments = detail.findViewById(R.id.recyclerView);
        assertTrue(Screens.settle(() -> Screens.rows(comments).contains("真好看")));
        // The count reads 1 after the one comment this test sent.
        assertEquals("1", text(detail, R.id.trend_comment_count));
        Screens.screenshot(detail, new File("target/screens/social-trend-detail.png"));
    }

    @Test
    public void inviteShowsItsFiguresAndSharingSaysWeChatIsMissing() throws Exception {
        State.User me = user("social-invite-me", 1, "阿明");
        synchronized (server.state) {
            // Three invitees of this user, made inside the outer lock. The first keeps newbie
            // false, and the other two, i equal to 1 and 2, get newbie true.
            for (int i = 0; i < 3; i++) {
                State.User invitee = user("social-invite-" + i, 2, "徒弟" + i);
                invitee.inviterId = me.id;
                invitee.newbie = i > 0;
            }
        }
        MainActivity main = Screens.loginToMain(me.token);
        InviteActivity invite = openActivity(main, "收徒奖励");
        // The count, the money and the reward band come from the server's reply; the test checks
        // only the texts the app shows.
        assertTrue(Screens.settle(() -> "3".equals(text(invite, R.id.text_invite_num))));
        assertEquals("12.5", text(invite, R.id.text_invite_money));
        assertEquals("当前奖励区间：4元/位", text(invite, R.id.text_tip3));
        Screens.screenshot(invite, new File("target/screens/social-invite.png"));

        // btn_invite1 shares to WeChat. No WeChat client is installed on the Robolectric device,
        // so the share ends in a toast.
        invite.findViewById(R.id.btn_invite1).performClick();
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

        // A row's first step (2元) is claimed once WeChat answers the share its dialog sent.
        RecyclerView list = (RecyclerView) invite.findViewById(R.id.recyclerView);
        assertTrue(Screens.waitFor(() -> Screens.rows(list).contains("徒弟0")));
        // Screens.tap switches to the second tab, then taps item_fun3 on 徒弟0's row, which opens a
        // dialog whose dialog_item_tip2 shows the step's 2元.
        Screens.tap(invite.getWindow().getDecorView(), R.id.text_tab2);
        Screens.tap(Screens.row(list, "徒弟0"), R.id.item_fun3);
        assertEquals("2元", text(invite, R.id.dialog_item_tip2));
        Screens.tap(invite.getWindow().getDecorView(), R.id.dialog_confirm);
        // After the dialog's confirm, the share tag is saved as invite and WXEntryActivity gets an
        // empty SendMessageToWX.Resp, so the reply is handled as the answer to the invite share.
        Preference.saveString(invite, "key_share_tag", "invite");
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(new SendMessageToWX.Resp());
        // The row's progress moves to （1/3）, one of its three steps, once the claim succeeds.
        assertTrue(Screens.waitFor(() -> Screens.texts(Screens.row(list, "徒弟0")).contains("（1/3）")));
        assertEquals("奖励领取成功", ShadowToast.getTextOfLatestToast());
        // After the claim the server's user and the saved preference both hold 200.
        assertEquals(200, me.money);
        assertEquals(200, Preference.getInt(invite, "money"));
    }

    @Test
    public void blessIsPickedPaidUnpaidOrLitAndShowsTheLotWithItsCode() throws Exception {
        State.User me = user("social-bless-me", 2, "阿美");
        // 120 diamonds are enough for the 99-heart lamp but not for the 1999 one; after the 99
        // lamp, 120 minus 99 leaves 21.
        synchronized (server.state) {
            me.diamond = 120;
        }
        MainActivity main = Screens.loginToMain(me.token);
        BlessActivity bless = openActivity(main, "亲友祈福");
        // iv_light_pa opens the BlessEachActivity titled 姻缘灯, and layout_bless there opens the pay
        // page.
        bless.findViewById(R.id.iv_light_pa).performClick();
        BlessEachActivity each = Screens.startNext();
        assertEquals("姻缘灯", text(each, R.id.header_title));
        each.findViewById(R.id.layout_bless).performClick();
        BlessEachPayActivity pay = Screens.startNext();

        // 1999 hearts: too few, so the charge dialog; Alipay answers unpaid.
        pay.findViewById(R.id.layout_bless1).performClick();
        pay.findViewById(R.id.tv_bless_pay).performClick();
        assertEquals("爱心不足", ShadowToast.getTextOfLatestToast());
        Dialog charge = ShadowDialog.getLatestDialog();
        // Confirming the charge dialog leads to payment, whose answer shows as the 取消支付 toast.
        charge.findViewById(R.id.dialog_confirm).performClick();
        assertTrue(Screens.settle(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast())));

        // 99 hearts: lit at once, then the drawn lot with the user's share code.
        pay.findViewById(R.id.layout_bless3).performClick();
        pay.findViewById(R.id.tv_bless_pay).performClick();
        assertTrue(Screens.settle(() -> pay.findViewById(R.id.layout_bless_success).getVisibility() == View.VISIBLE));
        // The success text names the lamp and one day, and the server's balance is read under the
        // lock.
        assertEquals("姻缘灯 x1天", text(pay, R.id.tv_bless_success));
        synchronized (server.state) {
            assertEquals(21, me.diamond);
        }
        // Tapping the lot starts a timed sequence, and idleFor moves the looper clock 4 s ahead so
        // the lot layout has been shown by the time it is checked.
        pay.findViewById(R.id.iv_bless_success_qian).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.layout_bless_qian).getVisibility());
        assertEquals("姻缘签", text(pay, R.id.tv_qian_name));
        assertTrue(Screens.settle(() -> ((ImageView) pay.findViewById(R.id.iv_share_code)).getDrawable() != null));
        Screens.screenshot(pay, new File("target/screens/social-bless-lot.png"));
    }

    @Test
    public void newYearShowsTheCollectedCardsAndMergesThem() throws Exception {
        State.User me = user("social-year-me", 1, "阿明");
        synchronized (server.state) {
            // Cards 1 to 6 are set as card1 2, card6 0 and the rest 1. cardMerged is removed so
            // the merge is not marked as done.
            for (int card = 1; card <= 6; card++) {
                me.profile.put("card" + card, card == 1 ? "2" : card == 6 ? "0" : "1");
            }
            me.profile.remove("cardMerged");
        }
        MainActivity main = Screens.loginToMain(me.token);
        NewYearActivity year = openActivity(main, "集卡瓜分现金");
        assertTrue(Screens.settle(() -> "2".equals(text(year, R.id.tv_card1))));
        // A card with 0 hides its count, and with card 6 missing the merge button still reads
        // 合成财神卡 but refuses with a toast.
        assertEquals(View.GONE, year.findViewById(R.id.tv_card6).getVisibility());
        assertEquals("合成财神卡", text(year, R.id.tv_year_hc));

        year.findViewById(R.id.tv_year_hc).performClick();
        assertEquals("您当前碎片不足，请前往直播间上麦相亲或参与砸蛋活动收集碎片", ShadowToast.getTextOfLatestToast());

        // The avatar exchange spins, then the server finds card 2 spent meanwhile: the failure shows
        // and ends the spin, so the next tap spins again.
        synchronized (server.state) {
            me.profile.put("card2", "0");
        }
        // Each pass resets the toast, so a null latest toast right after the tap shows that the
        // spin started without an immediate refusal. Six seconds of looper time then let the spin
        // reach the server's 次数不足 answer.
        for (int tap = 0; tap < 2; tap++) {
            ShadowToast.reset();
            year.findViewById(R.id.tv_year_dh_type1).performClick();
            assertNull(ShadowToast.getTextOfLatestToast());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertTrue(Screens.waitFor(() -> "次数不足".equals(ShadowToast.getTextOfLatestToast())));
        }
        // card2 goes back to 1 before the merge so that only card6 was missing.
        synchronized (server.state) {
            me.profile.put("card2", "1");
        }

        synchronized (server.state) {
            me.profile.put("card6", "1");
        }
        // A fresh page is opened from the list so the new card6 count is read from the server.
        NewYearActivity again = openActivity(main, "集卡瓜分现金");
        assertTrue(Screens.settle(() -> "1".equals(text(again, R.id.tv_card6))));
        again.findViewById(R.id.tv_year_hc).performClick();
        // Merging uses one of each card: card1 drops from 2 to 1, card2 from 1 to 0 and is hidden,
        // and the server marks cardMerged as "true".
        assertTrue(Screens.settle(() -> again.findViewById(R.id.layout_cs).getVisibility() == View.VISIBLE));
        assertEquals("1", text(again, R.id.tv_card1));
        assertEquals(View.GONE, again.findViewById(R.id.tv_card2).getVisibility());
        synchronized (server.state) {
            assertEquals("true", me.profile.get("cardMerged"));
        }
        Screens.screenshot(again, new File("target/screens/social-new-year.png"));
    }

    @Test
    public void vipActivityClaimsTheWeekVip() throws Exception {
        MainActivity main = Screens.loginToMain(user("social-vip-me", 1, "阿明").token);
        VipActiveActivity vip = openActivity(main, "VIP会员，免费领取");
        // tag11 starts PayVipActivity with extras mentioning vip7. Only the intent is checked, and
        // nothing is paid.
        vip.findViewById(R.id.tag11).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayVipActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getExtras().toString(), intent.getExtras().toString().contains("vip7"));
    }

    @Test
    public void beautyLoadsTheSavedSettingsAndSavesThemOnlyOnConfirm() throws Exception {
        // Beauty settings are saved under keys prefixed with the saved userId, here 777_. Levels
        // are floats between 0 and 1, and the face shape is a whole number.
        Preference.saveString(Screens.app(), "userId", "777");
        Preference.saveFloat(Screens.app(), "777_mFilterLevel", 0.45f);
        Preference.saveFloat(Screens.app(), "777_mColorLevel", 0.53f);
        Preference.saveFloat(Screens.app(), "777_mFaceShape", 2f);
        // Nothing in the app opens the page, so it is started on its own.
        BeautyActivity beauty = Robolectric.buildActivity(BeautyActivity.class).setup().get();
        // The bars show levels times 100: 0.45 becomes progress 45 and the text 45, 0.53 becomes
        // 53, and face shape 2 reads 自然.
        assertEquals(45, ((SeekBar) beauty.findViewById(R.id.seekBar1)).getProgress());
        assertEquals("45", text(beauty, R.id.text_seekBar1));
        assertEquals(53, ((SeekBar) beauty.findViewById(R.id.seekBar3)).getProgress());
        assertEquals("53", text(beauty, R.id.text_seekBar3));
        assertEquals("自然", text(beauty, R.id.text_seekBar17));

        ((SeekBar) beauty.findViewById(R.id.seekBar2)).setProgress(30);
        ((SeekBar) beauty.findViewById(R.id.seekBar17)).setProgress(4);
        // seekBar2 at 30 shows 30 at once and is saved as 0.30 under mBlurLevel on confirm; face
        // shape 4 reads 精细变形.
        assertEquals("30", text(beauty, R.id.text_seekBar2));
        assertEquals("精细变形", text(beauty, R.id.text_seekBar17));
        Screens.screenshot(beauty, new File("target/screens/social-beauty.png"));
        // Confirm finishes the page and writes the values; the untouched filter and color levels
        // keep 0.45 and 0.53.
        beauty.findViewById(R.id.btn_confirm).performClick();
        assertTrue(beauty.isFinishing());
        assertEquals(0.30f, Preference.getFloat(Screens.app(), "777_mBlurLevel"), 0.0001f);
        assertEquals(4f, Preference.getFloat(Screens.app(), "777_mFaceShape"), 0.0001f);
        assertEquals(0.45f, Preference.getFloat(Screens.app(), "777_mFilterLevel"), 0.0001f);
        assertEquals(0.53f, Preference.getFloat(Screens.app(), "777_mColorLevel"), 0.0001f);
    }
}
