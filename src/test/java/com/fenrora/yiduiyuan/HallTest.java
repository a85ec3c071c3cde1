/*
 * Checks MainActivity's hall tab end to end: the normal, special and exclusive room lists, paging,
 * search, the banner and the cash pages its entries lead to. It also covers the rules for creating
 * rooms, pull-to-refresh and reconnecting after a dropped socket. Tests first put rooms and user
 * fields straight into the server's state, then log in through hall(), which waits until the
 * normal page's header grid has items. Rooms a test adds are named in added and taken out in
 * tearDown, which first lets late replies run on the main looper. Screens.settle and
 * Screens.waitFor let the app's replies arrive between steps, and forgetStarted empties the record
 * of started screens before a tap whose screen is checked.
 */
package com.fenrora.yiduiyuan;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrora.yiduiyuan.module.part2.activity.ActivityAllActivity;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomActivity;
import com.fenrora.yiduiyuan.module.part2.fragment.XQFragmentNormal;
import com.fenrora.yiduiyuan.module.part2.fragment.XQFragmentNormal2;
import com.fenrora.yiduiyuan.module.part2.fragment.XQFragmentSpecial;
import com.fenrora.yiduiyuan.module.common.LoginActivity;
import com.fenrora.yiduiyuan.module.part3.activity.LevelUpHNActivity;
import com.fenrora.yiduiyuan.module.part3.activity.SettingActivity;
import com.fenrora.yiduiyuan.module.part4.activity.InviteHB2Activity;
import com.fenrora.yiduiyuan.module.part4.activity.InviteHBActivity;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.widget.ShareNewDialog;
import com.fenrora.yiduiyuan.widget.Type0Dialog;
import com.fenrora.yiduiyuan.widget.Type12Dialog;
import com.fenrora.yiduiyuan.widget.TypeEnterDialog;
import com.fenrora.yiduiyuan.widget.TypeShareDialog;
import com.fenrora.yiduiyuan.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.stx.xhb.xbanner.XBanner;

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

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.HttpRecord;
import standin.RedPacket;
import standin.Room;
import standin.StandInServer;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The room hall tab: its lists, paging, search, banner, room creation, refresh and reconnect. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HallTest {
    private StandInServer server;
    /** Rooms a test put into the server's state, taken out again after it. */
    private final List<String> added = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
    }

    @After
    public void tearDown() throws Exception {
        // Replies still on their way are handled here: EventBus's main-thread poster stops for
        // good when a test ends with its message unhandled.
        for (int i = 0; i < 5; i++) {
            // Five rounds of a 20 ms sleep and an idle give socket threads about 100 ms to post
            // replies, which then run on the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Taken as addRoom and countRooms take it, so the map is not changed while they read it.
        synchronized (server.state) {
            for (String rid : added) {
                server.state.rooms.remove(rid);
            }
        }
    }

    /**
     * With an owner token, that token's user owns the room, gets the token as nickname and lends
     * its id as rid, so the rid passed in is ignored. With a null owner, the given rid is used and
     * the owner id is 0. E.g. addRoom(null, token, name, "2") makes a type "2" room keyed by that
     * user's id, whose card shows the token as the owner's name.
     */
    private Room addRoom(String rid, String owner, String name, String roomType) {
        synchronized (server.state) {
            // A null owner means a room with no user behind it.
            State.User user = owner == null ? null : server.state.userForToken(owner);
            if (user != null) {
                user.nickName = owner;
                rid = String.valueOf(user.id);
            }
            Room room = new Room(rid, user == null ? 0 : user.id, name, roomType);
            server.state.rooms.put(rid, room);
            // Recorded so tearDown removes the room even when the test fails.
            added.add(rid);
            return room;
        }
    }

    /**
     * Counts rooms whose type is one of those given. A type named twice counts its rooms twice,
     * e.g. ("1", "1") doubles the type-1 count.
     */
    private static int countRooms(StandInServer server, String... types) {
        int n = 0;
        synchronized (server.state) {
            for (Room room : server.state.rooms.values()) {
                for (String type : types) {
                    n += type.equals(room.roomType) ? 1 : 0;
                }
            }
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        Fragment hall = main.getSupportFragmentManager().findFragmentByTag("tab1");
        for (Fragment f : hall.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static int items(View root, int id) {
        // Counts the adapter's items, not the laid-out rows.
        return ((RecyclerView) root.findViewById(id)).getAdapter().getItemCount();
    }

    /**
     * Logs in and waits until the normal page's header grid has rooms, which every test takes as
     * the hall having loaded.
     */
    private static MainActivity hall(String token) throws Exception {
        MainActivity main = Screens.loginToMain(token);
        View normal = page(main, XQFragmentNormal.class).getView();
        assertTrue(Screens.settle(() -> items(normal, R.id.recyclerView1) > 0));
        return main;
    }

    @Test
    public void eachTabListsTheServerRoomsAndTheHallPagesOnScroll() throws Exception {
        // 110 hall rooms on top of the seeded ones, so the hall's first page of 100 cannot hold
        // them all.
        for (int i = 0; i < 110; i++) {
            addRoom("hall-page-" + i, null, "翻页房" + i, "1");
        }
        addRoom(null, "专属红娘", "专属房", "2");
        // Counted before login so the expected total includes every type-1 room.
        int hallRooms = countRooms(server, "1");
        MainActivity main = hall("token-hall-lists");
        View normal = page(main, XQFragmentNormal.class).getView();
        XRecyclerView list = normal.findViewById(R.id.recyclerView2);
        // First page of 100: four in the header grid, 96 below the header.
        assertEquals(4, items(normal, R.id.recyclerView1));
        // The adapter counts one row besides the 96 rooms: 4 + 96 = 100 rooms in the first page.
        assertEquals(1 + 96, list.getAdapter().getItemCount());
        // The list comes to rest at its end.
        list.scrollToPosition(96);
        // Only lets pending work run; the condition is true at once.
        Screens.settle(() -> true);
        // Called by hand, since no real fling reaches the list, so it checks whether it rests at
        // its end and loads the next page.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // The second page has arrived once the count passes 97.
        assertTrue(Screens.settle(() -> list.getAdapter().getItemCount() > 97));
        // Worked: with 114 type-1 rooms, 4 stay in the grid and the list counts 1 + 110 = 111.
        assertEquals(1 + hallRooms - 4, list.getAdapter().getItemCount());

        main.findViewById(R.id.btn_room_special).performClick();
        View special = page(main, XQFragmentSpecial.class).getView();
        assertTrue(Screens.settle(() -> items(special, R.id.recyclerView2) > 0));
        // The special tab lists rooms of types 3, 4, 5 and 6 together.
        assertEquals(countRooms(server, "3", "4", "5", "6"), items(special, R.id.recyclerView2));
        assertTrue(Screens.texts(special).contains("月老大刘"));

        main.findViewById(R.id.btn_room_normal22).performClick();
        View exclusive = page(main, XQFragmentNormal2.class).getView();
        assertTrue(Screens.settle(() -> Screens.texts(exclusive).contains("专属红娘")));
        // The exclusive tab lists only type "2" rooms.
        assertEquals(countRooms(server, "2"), items(exclusive, R.id.recyclerView2));
    }

    @Test
    public void searchFindsARoomByOwnerIdAndSaysWhenNoneMatches() throws Exception {
        MainActivity main = hall("token-hall-search");
        View normal = page(main, XQFragmentNormal.class).getView();
        EditText input = main.findViewById(R.id.edit_search);
        // A search with an empty input is refused on the app's side.
        main.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入红娘/月老的ID", ShadowToast.getTextOfLatestToast());

        // A seeded host's user id is a valid search key.
        input.setText(String.valueOf(server.state.userForToken("seed-host-2").id));
        main.findViewById(R.id.btn_search).performClick();
        View overlay = normal.findViewById(R.id.layout_search2);
        assertTrue(Screens.settle(() -> overlay.getVisibility() == View.VISIBLE && Screens.texts(overlay).contains("月老老王")));
        // Exactly one room matches that owner id.
        assertEquals(1, items(normal, R.id.searchRecyclerView2));
        assertFalse(Screens.texts(overlay).contains("没有找到该房间"));

        // An id no user has: the overlay stays open, shows no rows and says nothing was found.
        input.setText("99999");
        main.findViewById(R.id.btn_search).performClick();
        assertTrue(Screens.settle(() -> Screens.texts(overlay).contains("没有找到该房间")));
        assertEquals(0, items(normal, R.id.searchRecyclerView2));
        normal.findViewById(R.id.btn_back_to_hall2).performClick();
        // Going back hides the overlay and shows the hall list again.
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.VISIBLE, normal.findViewById(R.id.recyclerView2).getVisibility());
    }

    @Test
    public void bannerShowsAndATapOpensItsPage() throws Exception {
        MainActivity main = hall("token-hall-banner");
        XBanner banner = page(main, XQFragmentNormal.class).getView().findViewById(R.id.xbanner);
        assertTrue(Screens.settle(() -> banner.getVisibility() == View.VISIBLE));
        // The server's banner has 4 pages.
        assertEquals(4, banner.getAdapter().getCount());
        // Tapping the first page's view opens the activities page.
        banner.getChildAt(0).performClick();
        assertEquals(ActivityAllActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Swipes the hall's banner to this page and taps it. */
    private static void tapBanner(MainActivity main, int position) throws Exception {
        XBanner banner = page(main, XQFragmentNormal.class).getView().findViewById(R.id.xbanner);
        // Waits until the banner has the page before moving to it.
        assertTrue(Screens.settle(() -> banner.getAdapter().getCount() > position));
        // Without a smooth scroll, the page is current at once.
        banner.setCurrentItem(position, false);
        // Laying the screen out makes the pager create its page views.
        Screens.texts(main); // the pager shows its pages as it is laid out
        // ViewPager keeps each child's page number in a private field of its layout params. Child
        // order need not follow page order, so the page is found through that field.
        java.lang.reflect.Field shown = ViewPager.LayoutParams.class.getDeclaredField("position");
        shown.setAccessible(true);
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (shown.getInt(banner.getChildAt(i).getLayoutParams()) == position) {
                banner.getChildAt(i).performClick();
                return;
            }
        }
        // Fails when no laid-out child holds the page.
        throw new AssertionError("no banner page " + position);
    }

    @Test
    public void theBannersShareEntryShowsTheShareCardAndSharingSaysWeChatIsNotInstalled() throws Exception {
        MainActivity main = hall("token-hall-ipshare");
        // Page 2 is the banner's share entry.
        tapBanner(main, 2);
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareNewDialog));
        Dialog card = ShadowDialog.getLatestDialog();
        // The card shows the invite code: "YD" followed by the saved user id.
        assertTrue(Screens.texts(card.getWindow().getDecorView()).contains("邀请码 YD" + Preference.getString(main, "userId")));
        card.findViewById(R.id.dialog_confirm).performClick();
        // WeChat is not installed under Robolectric, so sharing stops at the app's toast.
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBannersInviteCashEntryWelcomesTheFirstVisitAndOpensThePageAfter() throws Exception {
        State.User me = server.state.userForToken("token-hall-sharecash");
        synchronized (server.state) {
            // Changed under the state lock before the app logs in.
            me.newbie = false;
        }
        // Both pages pulse a button for ever; with animations off the looper can go idle.
        ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        // setDurationScale is hidden, so it is called by reflection above. 0 makes every
        // ValueAnimator in the process end at once, and this test does not set it back.
        MainActivity main = hall("token-hall-sharecash");
        // Page 3 is the invite-cash entry; the first visit shows a welcome dialog.
        tapBanner(main, 3);
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TypeEnterDialog));
        Dialog welcome = ShadowDialog.getLatestDialog();
        welcome.findViewById(R.id.btn_confirm).performClick();
        // The confirm opens InviteHBActivity, built from the started intent.
        InviteHBActivity gained = Screens.startNext();
        RecyclerView list = (RecyclerView) gained.findViewById(R.id.recyclerView);
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 1));
        // No packets have been claimed yet.
        assertEquals("已领取0个", ((TextView) gained.findViewById(R.id.tv_count)).getText().toString());
        // The first row: the packet as it was made, with its start.
        String made = FormatUtil.getChatDistance(me.redPacket.createdAt);
        // made comes from the app's own FormatUtil, so it matches the row's text at any time of
        // day. The 8800 hundredths read as 88.00 yuan.
        assertTrue(Screens.waitFor(() -> Screens.rows(list).containsAll(Arrays.asList("88.00元", made))));
        gained.finish();

        // The second tap goes straight to InviteHB2Activity with no new dialog, so the latest is
        // still the welcome.
        tapBanner(main, 3);
        assertTrue(Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        assertEquals(InviteHB2Activity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(welcome, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anOldUsersRedPacketGrowsWithAShareAndABrowseRedPacket() throws Exception {
        State.User me = server.state.userForToken("token-hall-cashstep");
        State.User other = server.state.userForToken("token-hall-cashstep-other");
        synchronized (server.state) {
            me.newbie = false;
            // Thirty users invited by this user, who later fill the browse list.
            for (int i = 0; i < 30; i++) { // the page hides a red packet in about half of their rows
                server.state.userForToken("token-hall-cashstep-visitor" + i).inviterId = me.id;
            }
            // Another user's share gained 3 yuan today.
            other.redPacket = new RedPacket(System.currentTimeMillis(), 8800);
            // A gain of 300, i.e. 3 yuan, stamped now, which the page's total for today picks up.
            other.redPacket.gains.add(new long[]{300, System.currentTimeMillis()});
        }
        // The pages pulse for ever; with animations off the looper can go idle.
        ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        MainActivity main = hall("token-hall-cashstep");
        tapBanner(main, 3);
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TypeEnterDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // From InviteHBActivity, the wallet button leads to InviteHB2Activity.
        Screens.startNext().findViewById(R.id.btn_go_to_wallet).performClick();
        InviteHB2Activity page = Screens.startNext();
        TextView headline = (TextView) page.findViewById(R.id.tv_invite_top);
        TextView money = (TextView) page.findViewById(R.id.tv_money);
        // Today's total counts only the other user's 3 yuan gain.
        assertEquals("今日已送出现金 ¥3", ((TextView) page.findViewById(R.id.tv_total)).getText().toString());
        assertEquals("邀请好友助力，领更多现金", headline.getText().toString());
        assertEquals("88.00", money.getText().toString());
        // Tapping the headline shows the share dialog before any share is made.
        headline.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof Type12Dialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        // WeChat's answer to the share (none is sent here: WeChat is not installed).
        Preference.saveString(page, "key_share_tag", "invite_hb");
        // A default response is handed straight to onResp of a created WXEntryActivity, with the
        // share tag saved just before.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(new SendMessageToWX.Resp());
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TypeShareDialog));
        Dialog gain = ShadowDialog.getLatestDialog();
        // The share adds 3.00 yuan.
        assertEquals("+3.00元", ((TextView) gain.findViewById(R.id.tv_money)).getText().toString());
        gain.findViewById(R.id.iv_close).performClick();
        // 8800 + 300 = 9100 hundredths, shown as 91.00 on the page and held in the server's state.
        assertEquals("91.00", money.getText().toString());
        assertEquals(9100, me.redPacket.money);
        // After the first share, the headline asks for a further one.
        assertEquals("分享给好友，再领一次现金", headline.getText().toString());

        page.findViewById(R.id.btn_scan).performClick();
        RecyclerView browses = (RecyclerView) page.findViewById(R.id.recycler33);
        // One row per invited user, 30 in all.
        assertTrue(Screens.waitFor(() -> browses.getAdapter().getItemCount() == 30));
        // Binds rows in order and taps each visible red packet icon until a tap brings up
        // Type0Dialog. If no row had a visible icon, the index would run past the 30 rows.
        for (int i = 0; !(ShadowDialog.getLatestDialog() instanceof Type0Dialog); i++) {
            RecyclerView.ViewHolder row = browses.getAdapter().createViewHolder(browses, 0);
            browses.getAdapter().bindViewHolder(row, i);
            if (row.itemView.findViewById(R.id.item_icon2).getVisibility() == View.VISIBLE) {
                row.itemView.findViewById(R.id.item_icon2).performClick();
            }
        }
        // Confirming brings the browse gain, which shows as a second share dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TypeShareDialog
                && ShadowDialog.getLatestDialog() != gain));
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        // Worked: 9100 + 20 = 9120 hundredths, shown as 91.20.
        assertEquals("91.20", money.getText().toString());
        assertEquals(9120, me.redPacket.money);
    }

    @Test
    public void theCreateButtonIsDimmedForExactlyTheUserThatThisLoginFindsBanned() throws Exception {
        // A forbid id of 20001 with a reason. Unlike the id 1 in aBannedUserIsToldWhyNoRoomOpens,
        // this one dims the button.
        State.User her = server.state.userForToken("token-hall-ban-lifted");
        her.gender = 2;
        her.forbidId = 20001;
        her.forbidDes = "违规停播中";
        MainActivity main = hall("token-hall-ban-lifted");
        assertEquals("申请红娘", ((TextView) main.findViewById(R.id.header_tag2)).getText().toString());
        main.findViewById(R.id.layout_header_tag2).performClick();
        // Tapping still answers, with the server's forbid reason as a toast.
        assertEquals("违规停播中", ShadowToast.getTextOfLatestToast());
        // A delta of 0 asks for exactly half opacity.
        assertEquals(0.5f, main.findViewById(R.id.layout_header_tag2).getAlpha(), 0f);

        // Her ban is lifted and the app starts again.
        her.forbidId = 0;
        // A new login reads the lifted ban and undims the button.
        MainActivity again = hall("token-hall-ban-lifted");
        assertEquals(1f, again.findViewById(R.id.layout_header_tag2).getAlpha(), 0f);
        // Clears intents queued so far, so startNext gets the screen this tap opens.
        forgetStarted();
        again.findViewById(R.id.layout_header_tag2).performClick();
        // Undimmed, the tap opens the application page.
        assertEquals(LevelUpHNActivity.class.getName(), Screens.startNext().getClass().getName());

        // Banned again, she logs out and the test account logs in.
        her.forbidId = 20001;
        // A new login reads the renewed ban, so the button is dimmed again.
        MainActivity banned = hall("token-hall-ban-lifted");
        assertEquals(0.5f, banned.findViewById(R.id.layout_header_tag2).getAlpha(), 0f);
        // The logout runs from a settings screen built on its own.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.btn_logout).performClick();
        // Cleared before the confirm, so the login screen is the next one recorded.
        forgetStarted();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the logout's posted work before the login screen is taken.
        shadowOf(Looper.getMainLooper()).idle();
        LoginActivity login = Screens.startNext();
        ((EditText) login.findViewById(R.id.input_user_account)).setText("123456");
        ((EditText) login.findViewById(R.id.input_user_pwd)).setText("123@456");
        // The test-account button logs in with the filled account and password.
        login.findViewById(R.id.btn_login_test).performClick();
        MainActivity his = Screens.startNext();
        // Waits for the app's socket entry, after which the header follows the new user.
        assertTrue(Screens.waitFor(() -> XQApplication.entered));
        assertEquals("申请月老", ((TextView) his.findViewById(R.id.header_tag2)).getText().toString());
        // The dim belonged to the banned user only; the new user's button is at full opacity.
        assertEquals(1f, his.findViewById(R.id.layout_header_tag2).getAlpha(), 0f);
        forgetStarted();
        his.findViewById(R.id.layout_header_tag2).performClick();
        assertEquals(LevelUpHNActivity.class.getName(), Screens.startNext().getClass().getName());
    }

    /** Drops the screens that the app asked for so far. */
    private static void forgetStarted() {
        // Pops recorded intents until none is left; the loop needs no body.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    @Test
    public void theShareButtonSaysWeChatIsNotInstalled() throws Exception {
        MainActivity main = hall("token-hall-share");
        // Without WeChat, sharing ends at the toast.
        main.findViewById(R.id.btn_share).performClick();
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlainUserPressingCreateRoomGetsTheMatchmakerApplyPage() throws Exception {
        MainActivity main = hall("token-hall-role0");
        // Without the role 1 that other tests set, the user is sent to the apply page instead of
        // creating a room.
        main.findViewById(R.id.layout_header_tag2).performClick();
        assertEquals(LevelUpHNActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void creatingARoomOpensIt() throws Exception {
        // Role 1 lets the user create rooms. The permissions are granted so the room opens without
        // asking.
        server.state.userForToken("token-hall-create").role = 1;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity main = hall("token-hall-create");
        main.findViewById(R.id.layout_header_tag2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_room_name)).setText("周末相亲房");
        // The normal create button makes a room named from the input.
        dialog.findViewById(R.id.btn_room_create_normal).performClick();
        Intent[] opened = new Intent[1];
        // The array carries the intent out of the lambda, which can only use effectively final
        // locals.
        assertTrue(Screens.settle(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        String uid = Preference.getString(main, "userId");
        // Recorded before the asserts so tearDown removes the room even if one fails.
        added.add(uid);
        assertEquals(XQRoomActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(uid, opened[0].getStringExtra("rid"));
        // The creator opens the room as its owner, with its own uid as rid.
        assertTrue(opened[0].getBooleanExtra("isOwner", false));
        assertEquals("周末相亲房", server.state.rooms.get(uid).name);
    }

    @Test
    public void theSpecialRoomRulesShowTheServersFigures() throws Exception {
        State.User me = server.state.userForToken("token-hall-rules");
        me.role = 1;
        // One record of 2500 for this user. The rules dialog's figures below come from it together
        // with the server's other answers.
        me.records.add(new HttpRecord("money", 4, 2500, "礼物", null));
        MainActivity main = hall("token-hall-rules");
        main.findViewById(R.id.btn_room_special).performClick();
        main.findViewById(R.id.layout_header_tag2).performClick();
        // The create dialog's rule link opens the rules dialog, which is then the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_rule).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertEquals("2500", text(rules, R.id.tv2));
        assertEquals("下月可开启", text(rules, R.id.tv2_sub));
        assertEquals("2500", text(rules, R.id.tv4));
        assertEquals("0", text(rules, R.id.tv1));
        assertEquals("本月不可开启", text(rules, R.id.tv1_sub));
        assertEquals("还差6下月可开启", text(rules, R.id.tv6_sub));
    }

    private static String text(Dialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aBannedUserIsToldWhyNoRoomOpens() throws Exception {
        State.User me = server.state.userForToken("token-hall-banned");
        me.role = 1;
        // A forbid id of 1, below 20000.
        me.forbidId = 1;
        me.forbidDes = "违规停播中";
        MainActivity main = hall("token-hall-banned");
        main.findViewById(R.id.layout_header_tag2).performClick();
        // The create tap is refused with the forbid reason.
        assertEquals("违规停播中", ShadowToast.getTextOfLatestToast());
        // An id below 20000 blocks the matchmaker's create but leaves the button undimmed.
        assertEquals(1f, main.findViewById(R.id.layout_header_tag2).getAlpha(), 0f);
    }

    @Test
    public void withoutCameraAndMicrophoneTheRoomWaitsForThePermissions() throws Exception {
        server.state.userForToken("token-hall-permission").role = 1;
        MainActivity main = hall("token-hall-permission");
        // Role 1, but without camera and microphone permissions.
        main.findViewById(R.id.layout_header_tag2).performClick();
        // The special create button asks for the two permissions first.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_room_create_special).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[1]);
        // Only the system's permission screen opened, no room.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // Nothing else was started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Request code 201 with both results 0, PackageManager.PERMISSION_GRANTED, as the system
        // reports after granting.
        main.onRequestPermissionsResult(201, asked, new int[]{0, 0});
        Intent[] opened = new Intent[1];
        assertTrue(Screens.settle(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        // The room now exists under the user's uid, so it is recorded for tearDown.
        added.add(Preference.getString(main, "userId"));
        // The special create opens a room of type "2".
        assertEquals("2", opened[0].getStringExtra("roomType"));
    }

    @Test
    public void anExclusiveRoomIsAppliedForWithEnoughDiamondsAndARefusalIsShown() throws Exception {
        Room room = addRoom(null, "专属月老", "专属房二", "2");
        State.User me = server.state.userForToken("token-hall-apply");
        me.gender = 1;
        // One heart short of the 20 per minute an exclusive seat costs.
        me.diamond = 19;
        MainActivity main = hall("token-hall-apply");
        main.findViewById(R.id.btn_room_normal22).performClick();
        RecyclerView list = page(main, XQFragmentNormal2.class).getView().findViewById(R.id.recyclerView2);
        assertTrue(Screens.settle(() -> Screens.texts(list).contains("专属月老")));

        clickCard(list, "专属月老");
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("专属相亲上麦后将消耗20爱心/1分钟，您的余额不足，是否前去充值？"));
        // Dismissed by hand, so the offer to top up is not taken.
        ShadowDialog.getLatestDialog().dismiss();

        // The app checks the balance saved on the device, not the server's. Saving 20 lets the
        // apply go on while the server still holds 19.
        Preference.saveInt(main, "diamond", 20);
        clickCard(list, "专属月老");
        AlertDialog apply = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(apply.getWindow().getDecorView()).contains("专属相亲只允许申请后上麦（上麦后将消耗20爱心/1分钟）"));
        // The apply goes to the server, which records it in the room's applies.
        apply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.settle(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(room.applies.contains(me.id));

        synchronized (server.state) {
            // The room is removed from the server while its card stays in the app's list.
            server.state.rooms.remove(room.rid);
        }
        clickCard(list, "专属月老");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's refusal shows as the app's toast.
        assertTrue(Screens.settle(() -> "房间不存在".equals(ShadowToast.getTextOfLatestToast())));
    }

    private static void clickCard(RecyclerView list, String text) {
        // Looks only at laid-out rows, then idles the looper so the click's posted work has run on
        // return.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void pullingTheHallListDownReloadsIt() throws Exception {
        MainActivity main = hall("token-hall-refresh");
        View normal = page(main, XQFragmentNormal.class).getView();
        // Added after the hall loaded, so it is not shown until a reload.
        addRoom(null, "新来的红娘", "新开的房", "1");
        assertFalse(Screens.texts(normal).contains("新来的红娘"));
        // The drag on the normal list triggers its refresh.
        pull(normal.findViewById(R.id.recyclerView2));
        assertTrue(Screens.settle(() -> Screens.texts(normal).contains("新来的红娘")));
    }

    @Test
    public void theExclusiveTabShowsARoomOpenedAfterTheStart() throws Exception {
        MainActivity main = hall("token-hall-exclusive-new");
        View exclusive = page(main, XQFragmentNormal2.class).getView();
        // Waits until the exclusive list matches the server before a room is added.
        assertTrue(Screens.settle(() -> items(exclusive, R.id.recyclerView2) == countRooms(server, "2")));
        addRoom(null, "后来的红娘", "后开的专属房", "2");
        // Opening the tab again loads its list anew.
        main.findViewById(R.id.btn_room_normal22).performClick();
        assertTrue(Screens.settle(() -> Screens.texts(exclusive).contains("后来的红娘")));
    }

    @Test
    public void pullingTheExclusiveListDownReloadsTheHallBanner() throws Exception {
        MainActivity main = hall("token-hall-banner-reload");
        XBanner banner = page(main, XQFragmentNormal.class).getView().findViewById(R.id.xbanner);
        assertTrue(Screens.settle(() -> banner.getAdapter().getCount() == 4));
        // The user has swiped the banner to its third page, then opens the 专属 tab, whose list
        // loads (which stops any spinner of that page).
        banner.setCurrentItem(2, false);
        View exclusive = page(main, XQFragmentNormal2.class).getView();
        // The array lets the observer set a flag that the waiting lambda reads; onChanged fires on
        // a full data change.
        boolean[] loaded = {false};
        ((RecyclerView) exclusive.findViewById(R.id.recyclerView2)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loaded[0] = true;
            }
        });
        main.findViewById(R.id.btn_room_normal22).performClick();
        // The tab's list has loaded.
        assertTrue(Screens.waitFor(() -> loaded[0]));
        ViewGroup refresh = exclusive.findViewById(R.id.refreshLayout);
        pull(refresh);
        // The host draws no frames, so the spinner's animation, whose end starts the refresh, is
        // ended here as the last frame would end it.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i).getAnimation() != null) {
                animationEnd.invoke(refresh.getChildAt(i));
            }
        }
        // The banner comes back from the server and shows its first page again.
        assertTrue(Screens.waitFor(() -> banner.getCurrentItem() == 0));
        // The reloaded banner still has 4 pages.
        assertEquals(4, banner.getAdapter().getCount());
    }

    /** A finger drags the list 200dp down from its top. */
    private static void pull(View list) {
        // 200 dp converted to pixels for this display's density.
        float distance = 200 * list.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        // Down at (100, 10), then moves halfway and all the way, then up. The event times run from
        // now over 120 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 10 + distance / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 10 + distance, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
    }

    @Test
    public void aDroppedSocketShowsTheReconnectDialogAndReconnectingRestoresTheHall() throws Exception {
        MainActivity main = hall("token-hall-drop");
        int uid = Integer.parseInt(Preference.getString(main, "userId"));
        // The server closes this user's socket; true means it had one.
        assertTrue(server.socket.drop(uid));
        // The app notices the drop and shows its reconnect dialog.
        assertTrue(Screens.settle(() -> main.alertDialog.isShowing()));
        AlertDialog dialog = main.alertDialog;
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("您已掉线，请点击重连"));

        // The enter reply of the new connection saves the user again.
        Preference.saveString(main, "userId", null);
        // Tapping reconnect closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(Screens.settle(() -> Preference.getString(main, "userId") != null));
        View normal = page(main, XQFragmentNormal.class).getView();
        View overlay = normal.findViewById(R.id.layout_search2);
        ((EditText) main.findViewById(R.id.edit_search)).setText(String.valueOf(server.state.userForToken("seed-host-1").id));
        main.findViewById(R.id.btn_search).performClick();
        // A search the server answers shows the hall works again after the reconnect.
        assertTrue(Screens.settle(() -> Screens.texts(overlay).contains("红娘小美")));
        // The reconnect dialog does not come back.
        assertFalse(main.alertDialog.isShowing());
    }
}
