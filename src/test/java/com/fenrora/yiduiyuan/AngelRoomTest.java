/*
 * Drives the angel room screen end to end under Robolectric, with the app on one side and other
 * users on Pomelo sockets of their own on the other. Each test builds its members through
 * member(), logs the app user into MainActivity, and opens the room either from the hall's special
 * rooms list (openFromHall) or as its owner (openOwnRoom). Actions on either side are then checked
 * on the other side, through the room's views or through the pushes each Member keeps. Balances,
 * roles and avatars are written straight into server.state before the step that reads them. The
 * room's ActivityController and the hall fragment are kept in fields so that tests can finish the
 * room or look back at the hall.
 */
package com.fenrora.yiduiyuan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrora.yiduiyuan.module.part2.XQFragmentNew;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomAngelActivity;
import com.fenrora.yiduiyuan.module.part2.fragment.XQFragmentNormal;
import com.fenrora.yiduiyuan.module.part2.fragment.XQFragmentSpecial;
import com.fenrora.yiduiyuan.response.socketResponse.XQSpecialList;
import com.fenrora.yiduiyuan.util.Preference;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.PomeloClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The angel room (XQRoomAngelActivity) opened from the hall's special rooms; the host and the other
 * guests are users on their own sockets (Member), talking to the same stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AngelRoomTest {
    /**
     * Taken afresh in setUp; tests read and change its state directly, for example
     * server.state.userForToken(...).diamond, rooms and orders.
     */
    private StandInServer server;
    /**
     * Every Member made by member() is added here so that tearDown can close its socket.
     */
    private final List<Member> members = new ArrayList<>();
    /**
     * Set by startRoom; the tests that end the room run pause, stop and destroy on it.
     */
    private ActivityController<XQRoomAngelActivity> controller;
    /** The hall the room was opened from; MainActivity stays alive under the room. */
    private XQFragmentNew hall;

    /**
     * Runs before each test, so every test starts with the app already holding the camera and
     * microphone permissions.
     */
    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Closes the members' sockets and the app's, so that no push of this test reaches the next. */
    @After
    public void tearDown() {
        // Closes each member socket first, then the app's own client from XQApplication.
        for (Member m : members) {
            m.client.close();
        }
        XQApplication.getClient(Screens.app()).close();
    }

    // ---------------------------------------------------------------------------------------
    // Jobs

    @Test
    public void enteringShowsTheRoomItsHostAndGuests() throws Exception {
        // The host's createRoom names the room 七人天使场, and the guest takes seat index 0. So guest1
        // shows the guest's name and hides its invite icon, while guest2 still shows its icon.
        Member host = member("angel-host-1", "阿强");
        String rid = host.openRoom();
        Member guest = member("angel-guest-1", "小芳");
        guest.enter(rid);
        guest.call("hall.hallHandler.speaker", "{\"index\":0}");

        XQRoomAngelActivity room = openFromHall("angel-user-1", rid);
        // Room data reaches the screen only after server replies, so the first check waits; the
        // host's name is expected with 月老 in front.
        assertTrue(Screens.waitFor(() -> "月老阿强".equals(text(room, R.id.anchor_name))));
        assertEquals("七人天使场", text(room, R.id.header_title));
        assertEquals("小芳", text(room, R.id.anchor_name_guest1));
        assertEquals(View.GONE, room.findViewById(R.id.anchor_view_guest1_invite).getVisibility());
        assertEquals(View.VISIBLE, room.findViewById(R.id.anchor_view_guest2_invite).getVisibility());
        Screens.screenshot(room, new File("target/screens/angel-room.png"));
    }

    @Test
    public void chatLinesGoBothWays() throws Exception {
        Member host = member("angel-host-2", "阿明");
        String rid = host.openRoom();
        XQRoomAngelActivity room = openFromHall("angel-user-2", rid);
        // A non-empty host name is the sign that the room has loaded.
        assertTrue(Screens.waitFor(() -> !text(room, R.id.anchor_name).isEmpty()));

        ((EditText) room.findViewById(R.id.input_message)).setText("大家好");
        room.findViewById(R.id.btn_send).performClick();
        // The line sent from the app reaches the host as an onMessage push with the same content,
        // and after that the input box is empty again.
        assertTrue(host.waitPush("onMessage", b -> "大家好".equals(b.optString("content"))));
        assertTrue(Screens.waitFor(() -> text(room, R.id.input_message).isEmpty()));

        // A line from the host comes back as a push and is shown in the room, next to the app
        // user's own line.
        host.call("chat.chatHandler.send", "{\"content\":\"欢迎来到天使场\"}");
        assertTrue(Screens.waitFor(() -> shows(room, "欢迎来到天使场")));
        assertTrue(shows(room, "大家好"));
    }

    @Test
    public void applyingToSpeakAndSeatChangesShowOnBothSides() throws Exception {
        Member host = member("angel-host-3", "阿亮");
        String rid = host.openRoom();
        XQRoomAngelActivity room = openFromHall("angel-user-3", rid);
        String me = Preference.getString(room, "userId");
        assertTrue(Screens.waitFor(() -> !text(room, R.id.anchor_name).isEmpty()));

        // The first apply reaches the host as onSpeakerApply and shows a toast. The second click
        // is checked straight away, without waiting, so its refusal toast is expected at once.
        room.findViewById(R.id.btn_apply).performClick();
        assertTrue(host.waitPush("onSpeakerApply", b -> me.equals(b.optString("uid"))));
        assertTrue(Screens.waitFor(() -> "相亲申请已发送".equals(ShadowToast.getTextOfLatestToast())));
        room.findViewById(R.id.btn_apply).performClick();
        assertEquals("已发送过申请，无需重复申请", ShadowToast.getTextOfLatestToast());

        // The host invites the app user to seat index 0. The user accepts in the dialog, the host
        // gets onSpeaker for that uid, and seat 1 then shows the user's name.
        host.call("chat.chatHandler.speakerOne", "{\"index\":0,\"speakerId\":\"" + me + "\"}");
        assertTrue(Screens.waitFor(() -> latestDialogShowing() && message(latestDialog()).contains("邀请您来上麦")));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitPush("onSpeaker", b -> me.equals(b.optJSONObject("user").optString("uid"))));
        String myName = Preference.getString(room, "userName");
        assertTrue(Screens.waitFor(() -> myName.equals(text(room, R.id.anchor_name_guest1))));
        assertEquals(View.GONE, room.findViewById(R.id.anchor_view_guest1_invite).getVisibility());

        // When the host takes the user off seat 0, that seat's invite icon comes back.
        host.call("chat.chatHandler.unspeakerOne", "{\"index\":0,\"speakerId\":\"" + me + "\"}");
        assertTrue(Screens.waitFor(() -> room.findViewById(R.id.anchor_view_guest1_invite).getVisibility() == View.VISIBLE));

        Member guest = member("angel-guest-3", "小兰");
        guest.enter(rid);
        // Seat index 2 shows in the guest3 slot: seat index n is drawn in slot n+1, as with index
        // 0 in guest1 above.
        guest.call("hall.hallHandler.speaker", "{\"index\":2}");
        assertTrue(Screens.waitFor(() -> "小兰".equals(text(room, R.id.anchor_name_guest3))));
    }

    @Test
    public void crowningTheAngelAndTheAngelRankShowTheServersAnswer() throws Exception {
        // In an own room the rid is the owner's userId, which is why it is read from Preference
        // here.
        XQRoomAngelActivity room = openOwnRoom("angel-owner-4");
        String rid = Preference.getString(room, "userId");
        Member girl = member("angel-girl-4", "小美");
        girl.enter(rid);
        girl.call("hall.hallHandler.speaker", "{\"index\":0}");
        Member boy = member("angel-boy-4", "大卫");
        boy.enter(rid);
        boy.call("hall.hallHandler.speaker", "{\"index\":1}");
        assertTrue(Screens.waitFor(() -> "大卫".equals(text(room, R.id.anchor_name_guest2))));

        // One gift of id 2 gives 5 hearts to its receiver; the rank gets a single row, and the
        // crown button appears for the owner.
        boy.call("hall.hallHandler.sendGift", "{\"receiverId\":\"" + girl.uid + "\",\"giftId\":2,\"giftAmount\":1}");
        assertTrue(Screens.waitFor(() -> "5".equals(text(room, R.id.anchor_name_guest1_heart))));
        RecyclerView rank = (RecyclerView) room.findViewById(R.id.rankRecyclerView);
        assertEquals(1, rank.getAdapter().getItemCount());
        assertTrue(Screens.waitFor(() -> shows(rank, "5")));
        assertEquals(View.VISIBLE, room.findViewById(R.id.btn_angel_set).getVisibility());

        room.findViewById(R.id.btn_angel_set).performClick();
        Dialog crown = latestDialog();
        // The crown dialog lists the seated giver (a1) and the top receiver (a2). After confirm
        // the bind strip shows the receiver first (tv_angel1), and the crown button goes.
        assertEquals("大卫", ((TextView) crown.findViewById(R.id.tv_angel_a1)).getText().toString());
        assertEquals("小美", ((TextView) crown.findViewById(R.id.tv_angel_a2)).getText().toString());
        crown.findViewById(R.id.tv_angel_confirm).performClick();
        assertTrue(girl.waitPush("onAngelBind", b -> girl.uid.equals(b.optString("topUid"))));
        assertTrue(Screens.waitFor(() -> room.findViewById(R.id.layout_angel_bind).getVisibility() == View.VISIBLE));
        assertEquals("小美", text(room, R.id.tv_angel1));
        assertEquals("大卫", text(room, R.id.tv_angel2));
        assertEquals(View.GONE, room.findViewById(R.id.btn_angel_set).getVisibility());
        Screens.screenshot(room, new File("target/screens/angel-crowned.png"));

        // 10100 given in all shows as 1.01万, not one unit less.
        server.state.userForToken("angel-boy-4").diamond = 10095;
        // 2019 gifts of id 2 at 5 hearts each add 10095, so the rank total goes from 5 to 10100.
        // The sender's diamond count was set just above to that same 10095.
        boy.call("hall.hallHandler.sendGift", "{\"receiverId\":\"" + girl.uid + "\",\"giftId\":2,\"giftAmount\":2019}");
        assertTrue(Screens.waitFor(() -> shows(rank, "1.01万")));
    }

    @Test
    public void crowningIsRefusedOnATieAnotherGuestOnTheSeatsOrATopGuestOffTheSeats() throws Exception {
        // Three refusals in order: a tie between the seated guests, another guest still seated
        // beside the top one, and the top guest leaving the seat between opening the dialog and
        // confirming it.
        XQRoomAngelActivity room = openOwnRoom("angel-owner-5");
        String rid = Preference.getString(room, "userId");
        Member a = member("angel-a-5", "阿兰");
        Member b = member("angel-b-5", "阿芬");
        Member giver = member("angel-giver-5", "老张");
        for (Member m : new Member[]{a, b, giver}) {
            m.enter(rid);
        }
        a.call("hall.hallHandler.speaker", "{\"index\":0}");
        b.call("hall.hallHandler.speaker", "{\"index\":1}");
        giver.call("hall.hallHandler.sendGift", "{\"receiverId\":\"" + a.uid + "\",\"giftId\":2,\"giftAmount\":1}");
        giver.call("hall.hallHandler.sendGift", "{\"receiverId\":\"" + b.uid + "\",\"giftId\":2,\"giftAmount\":1}");
        // Waiting on guest2's count of 5 means both gifts have landed, so a and b are tied at 5.
        assertTrue(Screens.waitFor(() -> "5".equals(text(room, R.id.anchor_name_guest2_heart))));
        room.findViewById(R.id.btn_angel_set).performClick();
        assertEquals("无本场获得爱心最高嘉宾", ShadowToast.getTextOfLatestToast());

        // A gift of id 1 adds 1 heart, which takes b to 6 and breaks the tie. a is still on seat
        // 0, so crowning is refused.
        giver.call("hall.hallHandler.sendGift", "{\"receiverId\":\"" + b.uid + "\",\"giftId\":1,\"giftAmount\":1}");
        assertTrue(Screens.waitFor(() -> "6".equals(text(room, R.id.anchor_name_guest2_heart))));
        room.findViewById(R.id.btn_angel_set).performClick();
        assertEquals("麦上还有其他用户，不能加冕", ShadowToast.getTextOfLatestToast());

        a.call("chat.chatHandler.unspeakerOne", "{\"index\":0,\"speakerId\":\"" + a.uid + "\"}");
        assertTrue(Screens.waitFor(() -> room.findViewById(R.id.anchor_view_guest1_invite).getVisibility() == View.VISIBLE));
        room.findViewById(R.id.btn_angel_set).performClick();
        Dialog crown = latestDialog();
        // b leaves its seat after the dialog has opened, so the refusal comes from the server's
        // reply as a toast, and the bind strip stays hidden.
        b.call("chat.chatHandler.unspeakerOne", "{\"index\":1,\"speakerId\":\"" + b.uid + "\"}");
        crown.findViewById(R.id.tv_angel_confirm).performClick();
        assertTrue(Screens.waitFor(() -> "用户不在麦上".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, room.findViewById(R.id.layout_angel_bind).getVisibility());
    }

    @Test
    public void giftsLowerTheBalanceAndShow() throws Exception {
        Member host = member("angel-host-6", "阿华");
        String rid = host.openRoom();
        XQRoomAngelActivity room = openFromHall("angel-user-6", rid);
        assertTrue(Screens.waitFor(() -> !text(room, R.id.anchor_name).isEmpty()));
        // A new user starts with 100 diamonds in the app's preferences.
        assertEquals(100, Preference.getInt(room, "diamond"));

        room.findViewById(R.id.anchor_gift).performClick();
        assertTrue(Screens.waitFor(() -> room.findViewById(R.id.layout_gift).getVisibility() == View.VISIBLE));
        assertEquals("阿华", text(room, R.id.layout_gift_title));
        assertEquals("100", text(room, R.id.layout_gift_diamond_left));
        // Sending without picking a gift sends gift id 1 to the host. That takes the balance from
        // 100 to 99 in both the preferences and the server state, and puts the gift's name (玫瑰) in
        // the chat.
        room.findViewById(R.id.layout_gift_send).performClick();
        assertTrue(host.waitPush("onGift", b -> b.optInt("giftId") == 1 && host.uid.equals(b.optString("receiverId"))));
        assertTrue(Screens.waitFor(() -> room.findViewById(R.id.layout_gift).getVisibility() == View.GONE));
        assertEquals(99, Preference.getInt(room, "diamond"));
        assertEquals(99, server.state.userForToken("angel-user-6").diamond);
        assertTrue(Screens.waitFor(() -> shows(room, "玫瑰")));
    }

    @Test
    public void aGiftBeyondTheBalanceIsRefusedWithTheAppsMessage() throws Exception {
        Member host = member("angel-host-7", "阿东");
        String rid = host.openRoom();
        // Set before login, so the app reads a balance of 0. The send is refused with a toast, the
        // gift panel stays open and the balance is unchanged.
        server.state.userForToken("angel-user-7").diamond = 0;
        XQRoomAngelActivity room = openFromHall("angel-user-7", rid);
        assertTrue(Screens.waitFor(() -> !text(room, R.id.anchor_name).isEmpty()));

        room.findViewById(R.id.anchor_gift).performClick();
        assertTrue(Screens.waitFor(() -> room.findViewById(R.id.layout_gift).getVisibility() == View.VISIBLE));
        room.findViewById(R.id.layout_gift_send).performClick();
        assertTrue(Screens.waitFor(() -> "爱心不足".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, room.findViewById(R.id.layout_gift).getVisibility());
        assertEquals(0, Preference.getInt(room, "diamond"));
    }

    @Test
    public void theCoupleBannersShow() throws Exception {
        Member host = member("angel-host-8", "阿伟");
        String rid = host.openRoom();
        Member he = member("angel-he-8", "小刚");
        Member she = member("angel-she-8", "小丽");
        // Both members get an avatar before entering; gift id 8 needs the 600 diamonds given to
        // the sender below.
        he.call("hall.hallHandler.setting", "{\"avatar\":[\"he.png\"]}");
        she.call("hall.hallHandler.setting", "{\"avatar\":[\"she.png\"]}");
        he.enter(rid);
        she.enter(rid);
        XQRoomAngelActivity room = openFromHall("angel-user-8", rid);
        assertTrue(Screens.waitFor(() -> !text(room, R.id.anchor_name).isEmpty()));

        server.state.userForToken("angel-he-8").diamond = 600;
        he.call("hall.hallHandler.sendGift", "{\"receiverId\":\"" + she.uid + "\",\"giftId\":8,\"giftAmount\":1}");
        View qr1 = room.findViewById(R.id.qr1View);
        assertTrue(Screens.waitFor(() -> qr1.getVisibility() == View.VISIBLE));
        assertTrue(shows(qr1, "小刚") && shows(qr1, "小丽"));

        String pair = "{\"sendUid\":\"" + he.uid + "\",\"receiveUid\":\"" + she.uid + "\"}";
        // loverMatch from the sender and then loverBind from the receiver must both answer code
        // 200. The bind then shows a congratulation line, after which qr3 replaces qr1 (qr1
        // becomes INVISIBLE).
        assertEquals(200, he.call("chat.chatHandler.loverMatch", pair).getInt("code"));
        assertEquals(200, she.call("chat.chatHandler.loverBind", pair).getInt("code"));
        assertTrue(Screens.waitFor(() -> shows(room, "恭喜小刚和小丽成为平台认证情侣")));
        View qr3 = room.findViewById(R.id.qr3View);
        // Checked with later, which moves the main looper's clock on in 100 ms steps, rather than
        // with waitFor.
        assertTrue(later(() -> qr3.getVisibility() == View.VISIBLE));
        assertTrue(shows(qr3, "小刚") && shows(qr3, "小丽"));
        assertEquals(View.INVISIBLE, qr1.getVisibility());
    }

    @Test
    public void theHostClosingTheRoomSendsItsMembersBackToTheHall() throws Exception {
        Member host = member("angel-host-9", "阿光");
        String rid = host.openRoom();
        Member fan = member("angel-fan-9", "小周");
        fan.enter(rid);
        XQRoomAngelActivity room = openFromHall("angel-user-9", rid);
        String me = Preference.getString(room, "userId");
        assertTrue(Screens.waitFor(() -> !text(room, R.id.anchor_name).isEmpty()));
        // The fan's gift of id 2 to the app user is the 5 points that the end-of-room dialog
        // reports.
        fan.call("hall.hallHandler.sendGift", "{\"receiverId\":\"" + me + "\",\"giftId\":2,\"giftAmount\":1}");

        // The host leaving its own room ends it: the app shows its finish layout and the score
        // dialog, and the other member gets onRoomDestroy with the rid.
        host.call("connector.entryHandler.leaveRoom", "{}");
        View finish = room.findViewById(R.id.layout_finish);
        assertTrue(Screens.waitFor(() -> finish.getVisibility() == View.VISIBLE));
        assertEquals("当前相亲已结束", text(room, R.id.text_in_finish));
        assertEquals("恭喜你在本次七人天使场获得积分：5分", text(latestDialog(), R.id.tv_tag2));
        assertTrue(fan.waitPush("onRoomDestroy", b -> rid.equals(b.optString("rid"))));
        finish.performClick();
        assertTrue(room.isFinishing());
        // Runs the rest of the lifecycle on the finished room so that it does not stay open into
        // the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void leavingReturnsToTheHall() throws Exception {
        Member host = member("angel-host-10", "阿杰");
        String rid = host.openRoom();
        XQRoomAngelActivity room = openFromHall("angel-user-10", rid);
        String me = Preference.getString(room, "userId");
        assertTrue(Screens.waitFor(() -> !text(room, R.id.anchor_name).isEmpty()));

        room.findViewById(R.id.header_back).performClick();
        AlertDialog ask = (AlertDialog) latestDialog();
        assertEquals("是否退出本次相亲", message(ask));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(room::isFinishing));
        // The room's lifecycle is run to destroy before the server is checked. The host then gets
        // onLeave for the user, and the host alone is left in the room.
        controller.pause().stop().destroy();
        assertTrue(host.waitPush("onLeave", b -> me.equals(b.optString("uid"))));
        assertEquals(1, server.state.rooms.get(rid).members.size());
    }

    @Test
    public void theEggsChargeShowsTheChargesAndOrdersThePickedOne() throws Exception {
        Member host = member("angel-host-11", "阿伟");
        String rid = host.openRoom();
        XQRoomAngelActivity room = openFromHall("angel-user-11", rid);
        assertTrue(Screens.waitFor(() -> room.findViewById(R.id.image_dan).getVisibility() == View.VISIBLE));
        room.findViewById(R.id.image_dan).performClick();
        Dialog eggs = latestDialog();
        // The eggs dialog leads to the charge dialog; the looper is run until idle so that the
        // charge list is filled before it is read.
        Screens.tap(eggs.getWindow().getDecorView(), R.id.dialog_charge);
        Dialog pay = latestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        View window = pay.getWindow().getDecorView();
        RecyclerView charges = (RecyclerView) pay.findViewById(R.id.dialog_recycler);
        int marked = room.getResources().getColor(R.color.back_btn_main);
        // The 60 row is marked before any tap. Every other row shows its amount, 爱心 and its price.
        assertEquals(marked, ((TextView) Screens.shownRow(window, charges, "60").findViewById(R.id.item_title)).getCurrentTextColor());
        for (String[] charge : new String[][]{{"300", "30元"}, {"980", "98元"}, {"2980", "298元"}, {"5180", "518元"}, {"9980", "998元"}}) {
            View row = Screens.shownRow(window, charges, charge[0]);
            assertEquals(java.util.Arrays.asList(charge[0], "爱心", charge[1]), Screens.texts(row));
        }

        // Tapping 300 moves the mark and the price on the pay button. Confirming is expected to
        // leave a server order with goods id 2 for this user.
        Screens.shownRow(window, charges, "300").performClick();
        assertEquals(marked, ((TextView) Screens.shownRow(window, charges, "300").findViewById(R.id.item_title)).getCurrentTextColor());
        assertEquals("立即支付（30元）", text(pay, R.id.dialog_confirm));
        Screens.tap(window, R.id.dialog_confirm);
        int me = server.state.userForToken("angel-user-11").id;
        assertTrue(Screens.waitFor(() -> server.state.orders.values().stream().anyMatch(o -> o.uid == me && "2".equals(o.goodsId))));
    }

    @Test
    public void theHostsRankAvatarOpensTheListOfItsGivers() throws Exception {
        Member host = member("angel-host-12", "阿光");
        String rid = host.openRoom();
        server.state.userForToken("angel-user-12").avatar = "angel-user-12.png";
        XQRoomAngelActivity room = openFromHall("angel-user-12", rid);
        assertTrue(Screens.waitFor(() -> !text(room, R.id.anchor_name).isEmpty()));
        room.findViewById(R.id.anchor_gift).performClick();
        assertTrue(Screens.waitFor(() -> room.findViewById(R.id.layout_gift).getVisibility() == View.VISIBLE));
        room.findViewById(R.id.layout_gift_send).performClick();
        // The sender's avatar shows in the host's first rank spot once the gift has landed.
        assertTrue(Screens.waitFor(() -> room.findViewById(R.id.avatar_rank_owner1).getVisibility() == View.VISIBLE));

        room.findViewById(R.id.avatar_rank_owner1).performClick();
        // The giver list dialog is ready only once its list holds exactly one row.
        assertTrue(Screens.waitFor(() -> latestDialogShowing() && latestDialog().findViewById(R.id.dialog_recycler) != null
                && ((RecyclerView) latestDialog().findViewById(R.id.dialog_recycler)).getChildCount() == 1));
        Dialog rank = latestDialog();
        String me = server.state.userForToken("angel-user-12").nickName;
        View row = Screens.shownRow(rank.getWindow().getDecorView(), (RecyclerView) rank.findViewById(R.id.dialog_recycler), me);
        assertEquals(java.util.Arrays.asList(me, "1"), Screens.texts(row));
        assertEquals("本场爱心：1", text(rank, R.id.dialog_item_title_sub));
        // The hall's room page under the room does not take the rank reply for a search reply.
        View normal = null;
        // Looks for the hall's XQFragmentNormal among the child fragments; if there is more than
        // one, the last match is kept.
        for (Fragment f : hall.getChildFragmentManager().getFragments()) {
            if (f instanceof XQFragmentNormal) {
                normal = f.getView();
            }
        }
        assertEquals(View.GONE, normal.findViewById(R.id.layout_search2).getVisibility());
        assertEquals(View.VISIBLE, normal.findViewById(R.id.recyclerView2).getVisibility());
    }

    // ---------------------------------------------------------------------------------------
    // The way in

    /** Logs in, switches the hall to its special rooms and taps the room of this rid. */
    @SuppressWarnings("unchecked")
    private XQRoomAngelActivity openFromHall(String token, String rid) throws Exception {
        // hall() also stores the fragment in the field, which later tests read. The special page
        // is looked up before the tab button is tapped.
        XQFragmentNew hall = hall(token);
        XQFragmentSpecial special = null;
        for (Fragment f : hall.getChildFragmentManager().getFragments()) {
            if (f instanceof XQFragmentSpecial) {
                special = (XQFragmentSpecial) f;
            }
        }
        assertNotNull(special);
        hall.getView().findViewById(R.id.btn_room_special).performClick();
        // The grid and its list are private fields of XQFragmentSpecial, read by reflection. rooms
        // is the list object as read here, and the wait polls it until the server's room list
        // holds this rid.
        RecyclerView grid = (RecyclerView) field(special, "recyclerView2");
        List<XQSpecialList.RoomList> rooms = (List<XQSpecialList.RoomList>) field(special, "mList2");
        assertTrue(Screens.waitFor(() -> indexOf(rooms, rid) >= 0));
        RecyclerView.Adapter adapter = grid.getAdapter();
        int position = indexOf(rooms, rid);
        // A holder is created and bound for the row's position directly, so its click handler runs
        // without depending on the grid having laid the row out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
        return startRoom();
    }

    /**
     * Opens the user's own angel room as the hall's create button does: a matchmaker (role 1) on
     * the special rooms page picks the seven-seat room, which the enter reply opens to the user
     * (key_angel_room_open).
     */
    private XQRoomAngelActivity openOwnRoom(String token) throws Exception {
        // Role 1 is set before login so that the login and hall replies carry it.
        server.state.userForToken(token).role = 1;
        XQFragmentNew hall = hall(token);
        // The hall's create flow is used only once key_angel_room_open has been set from the
        // server's reply.
        assertTrue(Screens.waitFor(() -> Preference.getBoolean(Screens.app(), "key_angel_room_open")));
        hall.getView().findViewById(R.id.btn_room_special).performClick();
        hall.getView().findViewById(R.id.layout_header_tag2).performClick();
        latestDialog().findViewById(R.id.btn_room_create_normal).performClick();
        // The create choice starts the room asynchronously, so this waits until an activity start
        // has been asked for.
        assertTrue(Screens.waitFor(() -> shadowOf(Screens.app()).peekNextStartedActivity() != null));
        XQRoomAngelActivity room = startRoom();
        // The owner's room is ready once its mic control shows along with the host name.
        assertTrue(Screens.waitFor(() -> room.findViewById(R.id.anchor_mic).getVisibility() == View.VISIBLE
                && !text(room, R.id.anchor_name).isEmpty()));
        return room;
    }

    /** Starts the room the app asked for, as the system would; the controller stays for its end. */
    private XQRoomAngelActivity startRoom() {
        // Takes the next start request off the app's queue; it has to be the angel room.
        Intent intent = shadowOf(Screens.app()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(XQRoomAngelActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume with the app's own intent.
        controller = Robolectric.buildActivity(XQRoomAngelActivity.class, intent).setup();
        return controller.get();
    }

    private XQFragmentNew hall(String token) throws Exception {
        // Logs in with the token; the hall is the fragment under tag tab1.
        MainActivity main = Screens.loginToMain(token);
        XQFragmentNew hall = (XQFragmentNew) main.getSupportFragmentManager().findFragmentByTag("tab1");
        assertNotNull(hall);
        this.hall = hall;
        return hall;
    }

    // ---------------------------------------------------------------------------------------
    // Other members

    private Member member(String token, String nickName) throws Exception {
        // The name is written before the socket enters, so the enter reply and the other users see
        // it.
        server.state.userForToken(token).nickName = nickName;
        Member m = new Member(server.socket.getPort());
        members.add(m);
        // The uid comes from the enter reply and is used below in gift receivers, seat ids and
        // push checks.
        m.uid = m.call("connector.entryHandler.enter", "{\"token\":\"" + token + "\"}")
                .getJSONObject("user").getString("uid");
        return m;
    }

    /** Another user of the room on a socket of its own; its pushes are kept. */
    static final class Member {
        final PomeloClient client;
        final List<PomeloMessage.Message> pushes = new CopyOnWriteArrayList<>();
        String uid;

        Member(int port) {
            // The connection has to open within 20 seconds. Pushes arrive off the test thread,
            // which is why they go into a CopyOnWriteArrayList that waitPush reads.
            client = new PomeloClient("127.0.0.1", port);
            assertTrue(client.connectBlocking(20000));
            client.setOnPushHandler(pushes::add);
        }

        JSONObject call(String route, String json) throws Exception {
            // Blocks until the reply arrives and fails with the route as its message after 20
            // seconds; it returns the reply's JSON body.
            CountDownLatch done = new CountDownLatch(1);
            AtomicReference<JSONObject> reply = new AtomicReference<>();
            client.request(route, json, m -> {
                reply.set(m.getBodyJson());
                done.countDown();
            });
            assertTrue(route, done.await(20, TimeUnit.SECONDS));
            return reply.get();
        }

        void enter(String rid) throws Exception {
            // Enters as an angel room, roomType 5.
            call("connector.entryHandler.enterRoom", "{\"rid\":\"" + rid + "\",\"roomType\":\"5\"}");
        }

        /** Opens its own angel room (type 5) and enters it; its rid. */
        String openRoom() throws Exception {
            // The name given here is the header title that the first test expects.
            String rid = call("hall.hallHandler.createRoom", "{\"name\":\"七人天使场\",\"roomType\":\"5\"}").getString("rid");
            enter(rid);
            return rid;
        }

        boolean waitPush(String route, Check check) throws Exception {
            // Scans every push received so far, including ones that came before the wait started,
            // so a push that came early still counts.
            return Screens.waitFor(() -> {
                for (PomeloMessage.Message m : pushes) {
                    if (route.equals(m.getRoute()) && check.holds(m.getBodyJson())) {
                        return true;
                    }
                }
                return false;
            });
        }
    }

    interface Check {
        /**
         * May throw, so that checks can read JSON fields freely.
         */
        boolean holds(JSONObject body) throws Exception;
    }

    // ---------------------------------------------------------------------------------------
    // Reading the screen

    /** Lets the app's clock run on, a tenth of a second at a time, until the condition holds. */
    private static boolean later(Callable<Boolean> condition) throws Exception {
        // At most 100 rounds of 100 ms, so up to 10 seconds of looper time, then one last check.
        for (int i = 0; i < 100; i++) {
            if (condition.call()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return condition.call();
    }

    private static boolean shows(Activity activity, String part) {
        return shows(activity.getWindow().getDecorView(), part);
    }

    /** Whether a shown text under the view contains part (the view is laid out first). */
    private static boolean shows(View view, String part) {
        // Lays out the whole window at an exact 480 by 800 before the texts are read, so the check
        // sees a current layout.
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        for (String t : Screens.texts(view)) {
            if (t.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static boolean latestDialogShowing() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    private static String message(Dialog dialog) {
        // Returns an empty string when the dialog has no message view.
        TextView m = (TextView) dialog.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    private static int indexOf(List<XQSpecialList.RoomList> rooms, String rid) {
        // Returns -1 when the rid is not in the list.
        for (int i = 0; i < rooms.size(); i++) {
            if (rid.equals(rooms.get(i).getRid())) {
                return i;
            }
        }
        return -1;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, not at its superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
