/*
 * Drives the five-seat special room screen against the in-process server. The room's other users
 * are Member objects that talk to the same server over Pomelo sockets of their own. A test either
 * opens someone else's room from the hall's special list (openFromHall) or opens its own as a
 * matchmaker (openOwnRoom), and both keep the room's ActivityController for lifecycle steps. A
 * Member's call blocks until its reply arrives and its pushes are collected, so tests check what
 * the app sent by waiting for a push and what it shows by polling the screen. tearDown closes
 * every socket and then runs the main looper several more times.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrora.yiduiyuan.module.part2.XQFragmentNew;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomSpecialActivity;
import com.fenrora.yiduiyuan.module.part2.fragment.XQFragmentSpecial;
import com.fenrora.yiduiyuan.response.socketResponse.NearBy;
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

import standin.Room;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The special room (XQRoomSpecialActivity, five seats) opened from the hall's special rooms; the
 * host and the other guests are users on their own sockets (Member) on the same stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpecialRoomTest {
    /**
     * Set in setUp; member() connects to its socket port, and tests read and change server.state
     * directly.
     */
    private StandInServer server;
    /**
     * Every Member this test made, so that tearDown can close its socket.
     */
    private final List<Member> members = new ArrayList<>();
    /**
     * The MainActivity of the last login; the leaving test checks that it is not finishing after
     * the room closes.
     */
    private MainActivity main;
    /** The room screen last started, for the lifecycle the system drives. */
    private ActivityController<XQRoomSpecialActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        // Both permissions are granted on the application shadow before any room is opened.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Closes the sockets, then lets the replies and pushes still on their way be handled: EventBus's
     * main-thread poster stops for good when a test ends with its message unhandled.
     */
    @After
    public void tearDown() throws Exception {
        // Members are closed first, then the app's own client from XQApplication.getClient. Ten
        // rounds of a 20 ms sleep and an idle, about 200 ms in all, give socket threads time to
        // post their work to the main looper.
        for (Member m : members) {
            m.client.close();
        }
        XQApplication.getClient(Screens.app()).close();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Jobs

    @Test
    public void enteringShowsTheRoomAndItsStatus() throws Exception {
        Member host = member("special-host-1", "大刘");
        String rid = host.openRoom();
        Member she = seated(rid, "special-she-1", "小芳", 0);
        Member he = seated(rid, "special-he-1", "阿强", 1);
        // Two chooseStart calls move the round forward twice, to the stage the checks below
        // expect, and she then gives him a heart.
        host.call("chat.chatHandler.chooseStart", "{}");
        host.call("chat.chatHandler.chooseStart", "{}");
        she.call("chat.chatHandler.chooseOne", "{\"chooseUid\":\"" + he.uid + "\"}");

        // The user enters only after the round is set up, so the screen must show the round from
        // the state it gets on entry.
        XQRoomSpecialActivity room = openFromHall("special-user-1", rid);
        assertTrue(Screens.waitFor(() -> "月老大刘".equals(text(room, R.id.anchor_name))));
        assertEquals("非诚勿扰", text(room, R.id.header_title));
        assertEquals("小芳", text(room, R.id.anchor_name_guest1));
        assertEquals("阿强", text(room, R.id.anchor_name_guest2));
        // The round is at its heart choice (stage 3): that step is lit and the hearts show.
        assertEquals(lit(room), ((TextView) room.findViewById(R.id.tv_step3)).getCurrentTextColor());
        assertEquals(dim(room), ((TextView) room.findViewById(R.id.tv_step2)).getCurrentTextColor());
        // tv_guest2 is his heart count, 1 from her choice. Seat 3 is empty, so its invite button
        // shows while seat 2's is hidden, and btn_start stays hidden for a user who does not own
        // the room.
        assertEquals("1", text(room, R.id.tv_guest2));
        assertEquals("0", text(room, R.id.tv_guest3));
        assertEquals(View.GONE, room.findViewById(R.id.anchor_view_guest2_invite).getVisibility());
        assertEquals(View.VISIBLE, room.findViewById(R.id.anchor_view_guest3_invite).getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.btn_start).getVisibility());
        Screens.screenshot(room, new File("target/screens/special-room.png"));
    }

    @Test
    public void chatLinesGoBothWays() throws Exception {
        Member host = member("special-host-2", "老周");
        String rid = host.openRoom();
        XQRoomSpecialActivity room = openFromHall("special-user-2", rid);
        assertTrue(Screens.waitFor(() -> !text(room, R.id.anchor_name).isEmpty()));

        ((EditText) room.findViewById(R.id.input_message)).setText("大家好");
        room.findViewById(R.id.btn_send).performClick();
        // The host's socket must get an onMessage push with this content, and the app clears the
        // input after sending.
        assertTrue(host.waitPush("onMessage", b -> "大家好".equals(b.optString("content"))));
        assertTrue(Screens.waitFor(() -> text(room, R.id.input_message).isEmpty()));

        // The host's line comes back to the app as a push and must show on screen next to the line
        // the app sent.
        host.call("chat.chatHandler.send", "{\"content\":\"欢迎来到非诚勿扰\"}");
        assertTrue(Screens.waitFor(() -> shows(room, "欢迎来到非诚勿扰")));
        assertTrue(shows(room, "大家好"));
    }

    @Test
    public void theOwnerMovesTheRoundAndBothSidesSeeTheChoices() throws Exception {
        XQRoomSpecialActivity room = openOwnRoom("special-owner-3");
        // The own room's rid is the user's id, read back from the saved userId.
        String rid = Preference.getString(room, "userId");
        Member she = seated(rid, "special-she-3", "小丽", 0);
        Member he = seated(rid, "special-he-3", "大卫", 1);
        // She sits on seat 0 (guest1) and he on seat 1 (guest2). Waiting for his name ensures the
        // seat pushes arrived before the round starts.
        assertTrue(Screens.waitFor(() -> "大卫".equals(text(room, R.id.anchor_name_guest2))));
        Button start = (Button) room.findViewById(R.id.btn_start);
        assertEquals("立即开始", start.getText().toString());

        // Each tap on start moves the round one stage, and the button then names the next step.
        // After the first tap she gets onRoomStatus with status 2.
        start.performClick();
        assertTrue(she.waitPush("onRoomStatus", b -> b.getInt("status") == 2));
        assertTrue(Screens.waitFor(() -> "进入选择环节".equals(start.getText().toString())));
        start.performClick();
        assertTrue(Screens.waitFor(() -> "进入才艺展示".equals(start.getText().toString())));
        assertEquals(lit(room), ((TextView) room.findViewById(R.id.tv_step3)).getCurrentTextColor());

        // Her heart for him shows three ways: his count goes to 1, a ，两人爱心+1 line appears, and an
        // onChooseHeart push naming her reaches him.
        she.call("chat.chatHandler.chooseOne", "{\"chooseUid\":\"" + he.uid + "\"}");
        assertTrue(Screens.waitFor(() -> "1".equals(text(room, R.id.tv_guest2))));
        assertTrue(shows(room, "，两人爱心+1"));
        assertTrue(he.waitPush("onChooseHeart", b -> she.uid.equals(b.getString("uid"))));

        // Two taps reach the final choice. There both choose each other and his count reaches 3;
        // publishing then sends status 6 with him as winnerUid.
        start.performClick();
        start.performClick();
        assertTrue(Screens.waitFor(() -> "公布牵手结果".equals(start.getText().toString())));
        she.call("chat.chatHandler.chooseOne", "{\"chooseUid\":\"" + he.uid + "\"}");
        he.call("chat.chatHandler.chooseOne", "{\"chooseUid\":\"" + she.uid + "\"}");
        assertTrue(Screens.waitFor(() -> "3".equals(text(room, R.id.tv_guest2))));
        start.performClick();
        assertTrue(she.waitPush("onRoomStatus", b -> b.getInt("status") == 6 && he.uid.equals(b.getString("winnerUid"))));
        assertTrue(Screens.waitFor(() -> "结束本轮相亲".equals(start.getText().toString())));
    }

    @Test
    public void aSeatedGuestChoosesThroughTheHeartPanelAndALateChoiceIsRefused() throws Exception {
        Member host = member("special-host-4", "老陈");
        String rid = host.openRoom();
        Member he = seated(rid, "special-he-4", "阿伟", 1);
        XQRoomSpecialActivity room = openFromHall("special-user-4", rid);
        // takeSeat puts the app's user on seat 0, so the heart panel that opens at the choice
        // stage is this user's.
        takeSeat(room, host);

        host.call("chat.chatHandler.chooseStart", "{}");
        host.call("chat.chatHandler.chooseStart", "{}");
        View panel = room.findViewById(R.id.layout_heart_type1);
        assertTrue(settle(() -> panel.getVisibility() == View.VISIBLE));
        // The panel lists 阿伟 first and hides the second entry. A tap on btn_type1_guest2 must give
        // an onChooseHeart push from this user naming him as chooseUid, and the panel then closes.
        assertEquals("阿伟", ((TextView) ((ViewGroup) room.findViewById(R.id.layout_heart_type1_guest1)).getChildAt(1)).getText().toString());
        assertEquals(View.GONE, room.findViewById(R.id.layout_heart_type1_guest2).getVisibility());
        room.findViewById(R.id.btn_type1_guest2).performClick();
        String me = Preference.getString(room, "userId");
        assertTrue(he.waitPush("onChooseHeart", b -> me.equals(b.getString("uid")) && he.uid.equals(b.getString("chooseUid"))));
        assertTrue(Screens.waitFor(() -> "1".equals(text(room, R.id.tv_guest2))));
        assertEquals(View.GONE, panel.getVisibility());

        // The final choice opens the panel again; the host moves on before the guest chooses.
        host.call("chat.chatHandler.chooseStart", "{}");
        host.call("chat.chatHandler.chooseStart", "{}");
        assertTrue(settle(() -> panel.getVisibility() == View.VISIBLE));
        // The third chooseStart lands before the tap, so the server answers 不在活动时间范围内 and his
        // count stays at 1.
        host.call("chat.chatHandler.chooseStart", "{}");
        room.findViewById(R.id.btn_type1_guest2).performClick();
        assertTrue(Screens.waitFor(() -> "不在活动时间范围内".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("1", text(room, R.id.tv_guest2));
    }

    @Test
    public void theOwnerInvitesANearbyUserToTheRoom() throws Exception {
        Member friend = member("special-friend-5", "小雪");
        // The friend waits in the server's seed room, not in the owner's room.
        friend.enter(seedRoom());
        XQRoomSpecialActivity room = openOwnRoom("special-owner-5");
        String rid = Preference.getString(room, "userId");

        room.findViewById(R.id.anchor_view_guest1_invite).performClick();
        assertEquals(View.VISIBLE, room.findViewById(R.id.layout_online).getVisibility());
        room.findViewById(R.id.btn_title2).performClick();
        RecyclerView list = (RecyclerView) room.findViewById(R.id.online_recycler);
        // nearbyUserList is read from the activity by reflection, so the friend's position follows
        // the data list, not the views on screen; click binds a fresh holder for that position and
        // taps it.
        @SuppressWarnings("unchecked")
        List<NearBy.User> nearby = (List<NearBy.User>) field(room, "nearbyUserList");
        assertTrue(Screens.waitFor(() -> positionOf(nearby, friend.uid) >= 0));
        click(list, positionOf(nearby, friend.uid));
        room.findViewById(R.id.btn_confirm).performClick();
        // The invite push carries the owner's rid and roomType 3, the type the Member helpers use
        // for special rooms.
        assertTrue(friend.waitPush("onInviteGuest", b -> rid.equals(b.getString("rid")) && "3".equals(b.getString("roomType"))));
        assertTrue(Screens.waitFor(() -> "邀请已发送成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, room.findViewById(R.id.layout_online).getVisibility());
    }

    @Test
    public void theOwnerMatchesLoversAndTheRoomSeesThemBound() throws Exception {
        XQRoomSpecialActivity room = openOwnRoom("special-owner-6");
        String rid = Preference.getString(room, "userId");
        Member she = seated(rid, "special-she-6", "小美", 0);
        Member he = seated(rid, "special-he-6", "小刚", 1);
        // He gets 600 diamonds so his sendGift of gift 8 to her goes through; that gift is the
        // application her lover lock later lists.
        server.state.userForToken("special-he-6").diamond = 600;
        he.call("hall.hallHandler.sendGift", "{\"receiverId\":\"" + she.uid + "\",\"giftId\":8,\"giftAmount\":1}");
        assertTrue(Screens.waitFor(() -> "小美".equals(text(room, R.id.anchor_name_guest1))));

        // Her card (a tap on her name) offers the lover lock; the lock lists the ring's application.
        room.findViewById(R.id.anchor_name_guest1).performClick();
        // showing polls until the latest dialog is up and holds the lock button.
        assertTrue(Screens.waitFor(() -> showing(R.id.dialog_item_ql_lock)));
        assertEquals(View.VISIBLE, latestDialog().findViewById(R.id.dialog_item_ql_lock).getVisibility());
        latestDialog().findViewById(R.id.dialog_item_ql_lock).performClick();
        Dialog set = latestDialog();
        RecyclerView applies = (RecyclerView) set.findViewById(R.id.qlRecyclerView);
        assertEquals(1, applies.getAdapter().getItemCount());
        assertTrue(Screens.waitFor(() -> applies.getChildCount() == 1));
        Screens.shownRow(set.getWindow().getDecorView(), applies, "小刚").performClick();
        // Confirming with his row picked sends her an onLoveApply push naming him.
        Screens.tap(set.getWindow().getDecorView(), R.id.tv_ql_set_confirm);
        assertTrue(she.waitPush("onLoveApply", b -> he.uid.equals(b.getString("uid"))));

        // Her bind call makes the room show the congratulation line and sets his loverId to her id
        // in the server state.
        she.call("chat.chatHandler.loverBind", "{\"sendUid\":\"" + he.uid + "\"}");
        assertTrue(Screens.waitFor(() -> shows(room, "恭喜小刚和小美成为平台认证情侣")));
        assertEquals(Integer.valueOf(server.state.userForToken("special-she-6").id), server.state.userForToken("special-he-6").loverId);
    }

    @Test
    public void aMatchedGuestBindsOnItsSeatOnly() throws Exception {
        Member host = member("special-host-7", "老马");
        String rid = host.openRoom();
        Member he = seated(rid, "special-he-7", "阿东", 1);
        XQRoomSpecialActivity room = openFromHall("special-user-7", rid);
        String me = Preference.getString(room, "userId");
        server.state.userForToken("special-he-7").diamond = 600;
        he.call("hall.hallHandler.sendGift", "{\"receiverId\":\"" + me + "\",\"giftId\":8,\"giftAmount\":1}");
        // The host matches him with the app's user, which opens the bind dialog titled with his
        // name.
        host.call("chat.chatHandler.loverMatch", "{\"sendUid\":\"" + he.uid + "\",\"receiveUid\":\"" + me + "\"}");
        assertTrue(Screens.waitFor(() -> showing(R.id.tv_ql_title)));
        Dialog bind = latestDialog();
        assertEquals("阿东", ((TextView) bind.findViewById(R.id.tv_ql_title)).getText().toString());

        // Before the user takes a seat, the bind is refused with 在麦上才可以绑定 and the dialog stays up.
        // After takeSeat the same tap sends onLoveBind to the host and closes it.
        bind.findViewById(R.id.tv_bind_confirm).performClick();
        assertEquals("在麦上才可以绑定", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.isShowing());

        takeSeat(room, host);
        bind.findViewById(R.id.tv_bind_confirm).performClick();
        assertTrue(host.waitPush("onLoveBind", b -> me.equals(b.getString("receiveUid"))));
        String name = Preference.getString(room, "userName");
        assertTrue(Screens.waitFor(() -> shows(room, "恭喜阿东和" + name + "成为平台认证情侣")));
        assertFalse(bind.isShowing());
    }

    @Test
    public void giftsLowerTheBalanceAndShow() throws Exception {
        Member host = member("special-host-8", "老杨");
        String rid = host.openRoom();
        XQRoomSpecialActivity room = openFromHall("special-user-8", rid);
        assertTrue(Screens.waitFor(() -> !text(room, R.id.anchor_name).isEmpty()));
        // The new user's saved balance is 100. One send of the default gift, giftId 1 to the host,
        // leaves 99 both in the preference and on the server, and the 玫瑰 line shows.
        assertEquals(100, Preference.getInt(room, "diamond"));

        room.findViewById(R.id.anchor_gift).performClick();
        assertTrue(Screens.waitFor(() -> room.findViewById(R.id.layout_gift).getVisibility() == View.VISIBLE));
        assertEquals("老杨", text(room, R.id.layout_gift_title));
        assertEquals("100", text(room, R.id.layout_gift_diamond_left));
        room.findViewById(R.id.layout_gift_send).performClick();
        assertTrue(host.waitPush("onGift", b -> b.optInt("giftId") == 1 && host.uid.equals(b.optString("receiverId"))));
        assertTrue(Screens.waitFor(() -> room.findViewById(R.id.layout_gift).getVisibility() == View.GONE));
        assertEquals(99, Preference.getInt(room, "diamond"));
        assertEquals(99, server.state.userForToken("special-user-8").diamond);
        assertTrue(Screens.waitFor(() -> shows(room, "玫瑰")));
    }

    @Test
    public void leavingReturnsToTheHall() throws Exception {
        Member host = member("special-host-9", "老何");
        String rid = host.openRoom();
        XQRoomSpecialActivity room = openFromHall("special-user-9", rid);
        String me = Preference.getString(room, "userId");
        assertTrue(Screens.waitFor(() -> !text(room, R.id.anchor_name).isEmpty()));

        // The first back press only warns with 再按一次退出. The second finishes the screen, and the
        // controller then runs pause, stop and destroy as the system would, which must send
        // onLeave for this user to the host.
        room.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(room.isFinishing());
        room.onBackPressed();
        assertTrue(room.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(host.waitPush("onLeave", b -> me.equals(b.optString("uid"))));
        assertFalse(main.isFinishing());
    }

    // ---------------------------------------------------------------------------------------
    // Rules and refusals

    @Test
    public void aNewRoundNeedsAGuestOnEachSide() throws Exception {
        XQRoomSpecialActivity room = openOwnRoom("special-owner-10");
        String rid = Preference.getString(room, "userId");
        seated(rid, "special-she-10", "小云", 0);
        Button start = (Button) room.findViewById(R.id.btn_start);
        // With only her seated, each tap still moves the running round through its five stages and
        // the button reads each next step.
        for (String next : new String[]{"进入选择环节", "进入才艺展示", "进入最终选择", "公布牵手结果", "结束本轮相亲"}) {
            start.performClick();
            assertTrue(next, Screens.waitFor(() -> next.equals(start.getText().toString())));
        }
        // Only a new round needs a guest on each side: the refusal toast shows and the server's
        // room stays at status 6.
        start.performClick();
        assertEquals("至少需要一名男嘉宾和一名女嘉宾才可开始", ShadowToast.getTextOfLatestToast());
        assertEquals(6, server.state.rooms.get(rid).status);
    }

    @Test
    public void theHostClosingTheRoomShowsTheScore() throws Exception {
        Member host = member("special-host-11", "老孙");
        String rid = host.openRoom();
        Member fan = member("special-fan-11", "小周");
        fan.enter(rid);
        XQRoomSpecialActivity room = openFromHall("special-user-11", rid);
        String me = Preference.getString(room, "userId");
        assertTrue(Screens.waitFor(() -> !text(room, R.id.anchor_name).isEmpty()));
        // The fan, who entered the room, sends the app's user gift 2 before the host leaves; the
        // closing dialog then states this user's score.
        fan.call("hall.hallHandler.sendGift", "{\"receiverId\":\"" + me + "\",\"giftId\":2,\"giftAmount\":1}");

        // The host leaving its own room ends it. The app shows layout_finish and the score dialog,
        // and the fan gets onRoomDestroy with the rid.
        host.call("connector.entryHandler.leaveRoom", "{}");
        View finish = room.findViewById(R.id.layout_finish);
        assertTrue(Screens.waitFor(() -> finish.getVisibility() == View.VISIBLE));
        assertEquals("当前相亲已结束", text(room, R.id.text_in_finish));
        assertTrue(latestDialog().isShowing());
        assertEquals("恭喜你在本次非诚勿扰获得积分：5分", ((TextView) latestDialog().findViewById(R.id.tv_tag2)).getText().toString());
        assertTrue(fan.waitPush("onRoomDestroy", b -> rid.equals(b.optString("rid"))));
    }

    @Test
    public void aKickedUserIsPutOutAndKeptOut() throws Exception {
        Member host = member("special-host-12", "老罗");
        String rid = host.openRoom();
        XQRoomSpecialActivity room = openFromHall("special-user-12", rid);
        String me = Preference.getString(room, "userId");
        assertTrue(Screens.waitFor(() -> !text(room, R.id.anchor_name).isEmpty()));

        // kickRoom with time 2 puts the app's user out: the screen finishes and a toast says so.
        // Reopening later shows a remaining time just under two hours, 1小时59分.
        host.call("chat.chatHandler.kickRoom", "{\"forbidId\":\"" + me + "\",\"time\":2}");
        assertTrue(Screens.waitFor(() -> room.isFinishing()));
        assertEquals("您已被踢出房间", ShadowToast.getTextOfLatestToast());

        // Opening it again (as the hall's tap does) shows how long the kick lasts.
        XQRoomSpecialActivity.startActivity(room, rid, "3", false);
        // startActivity only queues an intent, and startRoom builds it and replaces the controller
        // with the new room's.
        XQRoomSpecialActivity again = startRoom();
        View finish = again.findViewById(R.id.layout_finish);
        assertTrue(Screens.waitFor(() -> finish.getVisibility() == View.VISIBLE));
        assertEquals("你被踢出房间，1小时59分后才可进入", text(again, R.id.text_in_finish));
    }

    // ---------------------------------------------------------------------------------------
    // The way in

    /** Logs in, switches the hall to its special rooms and taps the room of this rid. */
    @SuppressWarnings("unchecked")
    private XQRoomSpecialActivity openFromHall(String token, String rid) throws Exception {
        // Finds XQFragmentSpecial among the hall's child fragments, where the last match wins, and
        // switches the hall to the special tab. Its private recyclerView2 and mList2 are read by
        // reflection.
        main = Screens.loginToMain(token);
        XQFragmentNew hall = (XQFragmentNew) main.getSupportFragmentManager().findFragmentByTag("tab1");
        assertNotNull(hall);
        XQFragmentSpecial special = null;
        for (Fragment f : hall.getChildFragmentManager().getFragments()) {
            if (f instanceof XQFragmentSpecial) {
                special = (XQFragmentSpecial) f;
            }
        }
        assertNotNull(special);
        hall.getView().findViewById(R.id.btn_room_special).performClick();
        RecyclerView grid = (RecyclerView) field(special, "recyclerView2");
        List<XQSpecialList.RoomList> rooms = (List<XQSpecialList.RoomList>) field(special, "mList2");
        // The check polls until the rid appears in the loaded list. A new holder is then bound for
        // that position and tapped, so the room's row need not be on screen.
        assertTrue(Screens.waitFor(() -> indexOf(rooms, rid) >= 0));
        RecyclerView.Adapter adapter = grid.getAdapter();
        int position = indexOf(rooms, rid);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
        return startRoom();
    }

    /** Starts the room screen the app asked for, as the system would, keeping its controller. */
    private XQRoomSpecialActivity startRoom() {
        // Consumes the next recorded start, which must be for XQRoomSpecialActivity, and runs
        // create through resume. The controller replaces any earlier one, so only the latest room
        // can be driven through its lifecycle.
        Intent intent = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(XQRoomSpecialActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(XQRoomSpecialActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Opens the user's own special room as the hall's create button does: a matchmaker (role 1) on
     * the special rooms page picks the five-seat room.
     */
    private XQRoomSpecialActivity openOwnRoom(String token) throws Exception {
        // The role is set on the server before login, because the login's enter reply is what is
        // awaited as key_fcwr. layout_header_tag2 opens the create dialog, and
        // btn_room_create_special asks for the room.
        server.state.userForToken(token).role = 1;
        main = Screens.loginToMain(token);
        XQFragmentNew hall = (XQFragmentNew) main.getSupportFragmentManager().findFragmentByTag("tab1");
        // The enter reply lets a matchmaker open a five-seat room.
        assertTrue(Screens.waitFor(() -> Preference.getBoolean(Screens.app(), "key_fcwr")));
        hall.getView().findViewById(R.id.btn_room_special).performClick();
        hall.getView().findViewById(R.id.layout_header_tag2).performClick();
        latestDialog().findViewById(R.id.btn_room_create_special).performClick();
        // The create request is answered asynchronously, so the test waits for the start before
        // startRoom consumes it.
        assertTrue(Screens.waitFor(() -> shadowOf(Screens.app()).peekNextStartedActivity() != null));
        XQRoomSpecialActivity room = startRoom();
        assertTrue(Screens.waitFor(() -> !text(room, R.id.anchor_name).isEmpty()));
        return room;
    }

    /** The host invites the app's user to the first free seat and the user accepts. */
    private static void takeSeat(XQRoomSpecialActivity room, Member host) throws Exception {
        // The host's speakerOne names seat index 0 and the app's user id. The app shows an
        // AlertDialog whose message contains 邀请您来上麦, its positive button accepts, and the seat is
        // taken once the user's saved name shows on guest1.
        String me = Preference.getString(room, "userId");
        host.call("chat.chatHandler.speakerOne", "{\"index\":0,\"speakerId\":\"" + me + "\"}");
        assertTrue(Screens.waitFor(() -> showing(android.R.id.message) && message(latestDialog()).contains("邀请您来上麦")));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String name = Preference.getString(room, "userName");
        assertTrue(Screens.waitFor(() -> name.equals(text(room, R.id.anchor_name_guest1))));
    }

    /** Runs the main looper with its clock: a stage card stays up 4.5 s before the heart panel. */
    private static boolean settle(Callable<Boolean> condition) throws Exception {
        // Each poll first moves the main looper clock 200 ms ahead, so delayed posts run: a 4.5 s
        // delay needs 23 polls. Screens.waitFor decides how long polling goes on.
        return Screens.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.call();
        });
    }

    /**
     * Returns the rid of the first room flagged seed in the map's iteration order, and fails with
     * no seed room when none is flagged.
     */
    private String seedRoom() {
        synchronized (server.state) {
            for (Room r : server.state.rooms.values()) {
                if (r.seed) {
                    return r.rid;
                }
            }
        }
        throw new AssertionError("no seed room");
    }

    // ---------------------------------------------------------------------------------------
    // Other members

    private Member member(String token, String nickName) throws Exception {
        // Sets the nickname on the server first, then connects and enters with the token. The
        // member is listed before its enter call, so tearDown closes it even if that call fails.
        // The uid from the reply's user object names this member in later calls and push checks.
        server.state.userForToken(token).nickName = nickName;
        Member m = new Member(server.socket.getPort());
        members.add(m);
        m.uid = m.call("connector.entryHandler.enter", "{\"token\":\"" + token + "\"}")
                .getJSONObject("user").getString("uid");
        return m;
    }

    /** A user who enters the room and takes that guest seat. */
    private Member seated(String rid, String token, String nickName, int index) throws Exception {
        // Enters the room, then asks for guest seat index; the reply's code must be 200.
        Member m = member(token, nickName);
        m.enter(rid);
        assertEquals(200, m.call("hall.hallHandler.speaker", "{\"index\":" + index + "}").getInt("code"));
        return m;
    }

    /** Another user of the room on a socket of its own; its pushes are kept. */
    static final class Member {
        /**
         * Connected in the constructor, waiting up to 20 s. Each push is added to pushes from the
         * socket's thread, which is why a copy-on-write list is used: waitPush can iterate it
         * while pushes arrive.
         */
        final PomeloClient client;
        final List<PomeloMessage.Message> pushes = new CopyOnWriteArrayList<>();
        String uid;

        Member(int port) {
            client = new PomeloClient("127.0.0.1", port);
            assertTrue(client.connectBlocking(20000));
            client.setOnPushHandler(pushes::add);
        }

        /**
         * Sends the request and blocks on a one-count latch until the reply callback runs on the
         * socket thread, for at most 20 s. The AtomicReference carries the body back to this
         * thread. On a timeout the assertion message adds (socket closed) when the client is
         * disconnected.
         */
        JSONObject call(String route, String json) throws Exception {
            CountDownLatch done = new CountDownLatch(1);
            AtomicReference<JSONObject> reply = new AtomicReference<>();
            client.request(route, json, m -> {
                reply.set(m.getBodyJson());
                done.countDown();
            });
            assertTrue(route + (client.isConnected() ? "" : " (socket closed)"), done.await(20, TimeUnit.SECONDS));
            return reply.get();
        }

        /**
         * Always enters as room type 3, so it only fits special rooms.
         */
        void enter(String rid) throws Exception {
            call("connector.entryHandler.enterRoom", "{\"rid\":\"" + rid + "\",\"roomType\":\"3\"}");
        }

        /** Opens its own special room (type 3) and enters it; its rid. */
        String openRoom() throws Exception {
            // The rid comes from the createRoom reply, and the owner then enters its own room.
            String rid = call("hall.hallHandler.createRoom", "{\"name\":\"非诚勿扰\",\"roomType\":\"3\"}").getString("rid");
            enter(rid);
            return rid;
        }

        /**
         * Polls the kept pushes for one on this route whose body passes check. pushes is never
         * cleared, so a push received before the call counts too.
         */
        boolean waitPush(String route, Check check) throws Exception {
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

    /**
     * A test on a push body that may throw, so checks can use JSONObject.getString and getInt,
     * which throw JSONException when a key is missing.
     */
    interface Check {
        boolean holds(JSONObject body) throws Exception;
    }

    // ---------------------------------------------------------------------------------------
    // Reading the screen

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Text color of a lit stage step, compared with TextView.getCurrentTextColor.
     */
    private static int lit(Activity a) {
        return a.getResources().getColor(R.color.color_white);
    }

    /**
     * Text color of a stage step that is not lit, compared the same way as lit.
     */
    private static int dim(Activity a) {
        return a.getResources().getColor(R.color.color_white_half);
    }

    /**
     * Gives an empty string when the dialog has no android.R.id.message view, so callers can use
     * contains without a null check.
     */
    private static String message(Dialog dialog) {
        TextView m = (TextView) dialog.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    /** Whether a shown text on the screen contains part (the screen is laid out first). */
    private static boolean shows(Activity activity, String part) {
        // The measure and layout at exactly 480 by 800 run on every call, so chat rows added since
        // the last pass are laid out before Screens.texts reads them.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        for (String t : Screens.texts(activity)) {
            if (t.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the row of the list at that position, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    private static void click(RecyclerView list, int position) {
        // The holder is created and bound outside the list's own layout, so the position need not
        // be on screen.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    /**
     * Returns the first index whose uid matches, or -1 when the uid is absent.
     */
    private static int positionOf(List<NearBy.User> users, String uid) {
        for (int i = 0; i < users.size(); i++) {
            if (uid.equals(users.get(i).getUid())) {
                return i;
            }
        }
        return -1;
    }

    /** Whether the latest dialog shows and holds that view. */
    private static boolean showing(int id) {
        // False when no dialog has been shown yet, when the latest one is dismissed, or when it
        // lacks that view.
        Dialog d = latestDialog();
        return d != null && d.isShowing() && d.findViewById(id) != null;
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the first index with this rid, or -1 when absent, which the waits above treat as not
     * loaded yet.
     */
    private static int indexOf(List<XQSpecialList.RoomList> rooms, String rid) {
        for (int i = 0; i < rooms.size(); i++) {
            if (rid.equals(rooms.get(i).getRid())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads a private field declared on the owner's own class. getDeclaredField does not search
     * superclasses, so a field declared on a parent class throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
