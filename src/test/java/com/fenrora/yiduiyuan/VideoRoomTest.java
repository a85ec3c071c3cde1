/*
 * Drives the video room screen end to end under Robolectric, against a local socket server whose
 * state the tests read and edit directly. Each test logs in through Screens and reaches the room
 * through the hall's grid (openFromHall and clickRoom) or through an invite, then acts on the
 * screen's views. Member objects open extra socket connections that make rooms, send requests and
 * collect pushes. Assertions check the screen (texts, visibility, toasts, dialogs, stored
 * preferences) and server.state. Private fields of the screen and the hall are read by reflection.
 * tearDown closes every connection and waits until the rooms of those users are gone.
 */
package com.fenrora.yiduiyuan;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.module.part2.XQFragmentNew;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomActivity;
import com.fenrora.yiduiyuan.module.part3.activity.HNManagerActivity;
import com.fenrora.yiduiyuan.module.part2.fragment.XQFragmentNormal;
import com.fenrora.yiduiyuan.response.socketResponse.XQList;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.widget.InviteNewRoomDialog;
import com.fenrora.yiduiyuan.widget.UserCommentDialog;
import com.fenrora.yiduiyuan.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.PomeloClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.GiftRecord;
import standin.Room;
import standin.StandInServer;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video room (XQRoomActivity) opened from the hall's room grid: entering, chat, the speaker
 * seats, gifts, the owner's invite/mute/kick/forbid, red packets, the egg, sharing and leaving. The
 * second member is a socket client of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRoomTest {
    /**
     * Fetched from Screens in setUp before each test. Its state object is also the lock for rooms,
     * users and records, so edits made from test code synchronize on it.
     */
    private StandInServer server;
    /**
     * Every Member made through member() is added here, so tearDown can close its socket and wait
     * for its room to go.
     */
    private final List<Member> members = new ArrayList<>();
    /** The room screen last opened, started as the system would start the hall's intent. */
    private ActivityController<XQRoomActivity> controller;
    /**
     * Set by openFromHall. clickRoom reads this fragment's grid, so openFromHall must run before
     * any direct clickRoom call.
     */
    private XQFragmentNormal hall;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        // Granted on the application's shadow before any activity starts, so the screens'
        // permission checks find both already held.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Runs what the main looper still holds, drops the second members, waits for their rooms to close. */
    @After
    public void tearDown() throws Exception {
        // Runs pending main-looper work first, so callbacks queued by the test body finish before
        // the sockets close under them.
        shadowOf(Looper.getMainLooper()).idle();
        for (Member member : members) {
            member.client.close();
        }
        // The next test's room has to be among the hall's first rooms: wait for these to close.
        List<String> owners = new ArrayList<>();
        for (Member member : members) {
            owners.add(member.uid);
        }
        // This is set only if the test logged in. The app's own socket is closed too, and the
        // user's id is added because a user's own room is keyed by that id.
        String me = Preference.getString(Screens.app(), "userId");
        if (me != null) {
            XQApplication.getClient(Screens.app()).close();
            owners.add(me);
        }
        // The check runs under the state lock because socket threads change the rooms map while a
        // room closes.
        Screens.waitFor(() -> {
            synchronized (server.state) {
                return Collections.disjoint(server.state.rooms.keySet(), owners);
            }
        });
    }

    /** A second member: its own socket connection, entered as the user of a token. */
    private static class Member {
        final PomeloClient client;
        /**
         * This is a copy-on-write list because pushes arrive on the socket thread while push()
         * iterates on the test thread. Nothing is removed, so it holds every push since
         * connecting.
         */
        final List<PomeloMessage.Message> pushes = new CopyOnWriteArrayList<>();
        final String uid;

        /**
         * Connects, installs the push handler, then enters with the token. The handler comes
         * before entering so pushes caused by the enter are not lost.
         */
        Member(StandInServer server, String token) throws Exception {
            client = new PomeloClient("127.0.0.1", server.socket.getPort());
            // Fails the test if the socket does not connect within 20 seconds.
            assertTrue(client.connectBlocking(20000));
            client.setOnPushHandler(pushes::add);
            // The uid is read from the user object of the enter reply, and it is later used as the
            // room id of rooms this member creates.
            uid = request("connector.entryHandler.enter", "{\"token\":\"" + token + "\"}")
                    .getJSONObject("user").getString("uid");
        }

        JSONObject request(String route, String body) throws Exception {
            // A one-slot queue hands the reply from the socket callback thread to this thread.
            // poll gives up after 20 seconds, and assertNotNull then fails with the route as its
            // message.
            final BlockingQueue<JSONObject> reply = new ArrayBlockingQueue<>(1);
            client.request(route, body, message -> reply.add(message.getBodyJson()));
            JSONObject answer = reply.poll(20, TimeUnit.SECONDS);
            assertNotNull(route, answer);
            return answer;
        }

        /** The body of the first push on this route, waiting for it. */
        JSONObject push(String route) throws Exception {
            // The array cell lets the lambda pass the matching body out.
            final JSONObject[] found = new JSONObject[1];
            // Each pass scans from the oldest push. Calling this twice for one route returns the
            // same first push, not the next one.
            Screens.waitFor(() -> {
                for (PomeloMessage.Message message : pushes) {
                    if (route.equals(message.getRoute())) {
                        found[0] = message.getBodyJson();
                        return true;
                    }
                }
                return false;
            });
            assertNotNull(route, found[0]);
            return found[0];
        }
    }

    private Member member(String token, int gender) throws Exception {
        // Gender is set on the server's user before connecting, so the enter reply and seating see
        // it. These tests use 2 for women and 1 for men.
        server.state.userForToken(token).gender = gender;
        Member member = new Member(server, token);
        members.add(member);
        return member;
    }

    /** The second member makes its own hall room and stays in it. */
    private Member roomOwner(String token, String name) throws Exception {
        // The owner is always a woman (gender 2).
        Member owner = member(token, 2);
        // The created room's rid is the owner's uid, which is why the enterRoom below passes
        // owner.uid.
        assertEquals(200, owner.request("hall.hallHandler.createRoom", "{\"name\":\"" + name + "\",\"roomType\":\"1\"}").getInt("code"));
        owner.request("connector.entryHandler.enterRoom", "{\"rid\":\"" + owner.uid + "\",\"roomType\":\"1\"}");
        return owner;
    }

    /** Logs in and opens the room of this rid from the hall, then waits until the room is entered. */
    private XQRoomActivity openFromHall(String token, String rid) throws Exception {
        // Logs in and finds the hall, waits for login to finish, then clicks the room and waits
        // until it is entered.
        MainActivity main = Screens.loginToMain(token);
        // The hall tab is registered under the tag tab1. The normal hall is one of its child
        // fragments, and if several match, the last one wins.
        XQFragmentNew tab = (XQFragmentNew) main.getSupportFragmentManager().findFragmentByTag("tab1");
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof XQFragmentNormal) {
                hall = (XQFragmentNormal) f;
            }
        }
        assertNotNull(hall);
        String me = String.valueOf(server.state.userForToken(token).id);
        // The stored userId matching the server's id for this token shows that login has completed
        // before the hall is used.
        assertTrue(Screens.waitFor(() -> me.equals(Preference.getString(main, "userId"))));
        XQRoomActivity room = clickRoom(rid);
        // Entry counts as done once the host's name is filled in and the screen's private isInRoom
        // flag is true.
        assertTrue(Screens.waitFor(() -> text(room, R.id.anchor_name).length() > 0 && isInRoom(room)));
        return room;
    }

    /** Reloads the hall's list and clicks the room of this rid in the hall's room grid. */
    @SuppressWarnings("unchecked")
    private XQRoomActivity clickRoom(String rid) throws Exception {
        // Both are private fields of the hall, read by reflection.
        RecyclerView grid = (RecyclerView) field(hall, "recyclerView1");
        List<XQList.RoomList> rooms = (List<XQList.RoomList>) field(hall, "mList1");
        // The hall reloads its list on this event, as its own refresh does.
        EventBus.getDefault().post(new CustomEvent(5001));
        // The list object is read once, so this wait succeeds only if the hall refills that same
        // list. It fails at the waitFor timeout if the rid never appears.
        assertTrue(Screens.waitFor(() -> indexOf(rooms, rid) >= 0));
        // The position comes from the data list, not from the grid's children, so the row does not
        // need to be laid out.
        clickItem(grid, indexOf(rooms, rid), 0);
        // The click only asks the system to start the room. The shadow records that intent, and
        // this call takes it off its queue.
        Intent intent = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(XQRoomActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, resume and visible. The controller is kept so tests can
        // later drive this screen to pause, stop and destroy.
        controller = Robolectric.buildActivity(XQRoomActivity.class, intent).setup();
        return controller.get();
    }

    private static boolean isInRoom(XQRoomActivity room) throws Exception {
        // Read by reflection on each call, so repeated waits see the current value.
        return (Boolean) field(room, "isInRoom");
    }

    /** Binds the row at this position as the list would and clicks its view of this id (0: the row). */
    private static void clickItem(RecyclerView list, int position, int viewId) {
        // A fresh holder is created and bound outside the list's layout. This runs the adapter's
        // bind code and the click listeners it sets, without the row being on screen.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        (viewId == 0 ? holder.itemView : holder.itemView.findViewById(viewId)).performClick();
    }

    private static int indexOf(List<XQList.RoomList> rooms, String rid) {
        // Returns the first position whose rid matches, or -1 if there is none.
        for (int i = 0; i < rooms.size(); i++) {
            if (rid.equals(rooms.get(i).getRid())) {
                return i;
            }
        }
        return -1;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class. The field must be
        // declared there, not in a superclass.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static String text(XQRoomActivity room, int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Like Screens.waitFor, for a paused Choreographer: moves the clock on a frame at a time, so
     * frames (and the messages that a pending layout holds back) run.
     */
    private static boolean stepUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The limit is 20 seconds of real time, not of looper time.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Each pass moves the main looper's clock on by 20 ms, about one frame. This runs the
            // frames and messages due in that span, and the sleep after a failed check gives
            // socket threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The texts in this view and its children, shown or not. */
    private static List<String> textsOf(View view) {
        // Depth-first, parent before children. A TextView that is also a ViewGroup would add its
        // own text and then its children's.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static boolean visible(XQRoomActivity room, int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE both give false. The visibility of ancestors
        // is not considered.
        return room.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean toast(String text) throws Exception {
        // Compares against the latest toast only. A matching toast that a newer one replaced does
        // not count.
        return Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The user's own room, made as the hall's create button would, with a name. */
    private String ownRoom(String token, String name) {
        // Writes the room straight into server state, so no socket request is made. It is keyed by
        // and owned by the user's id, with the same room type "1" that members send.
        State.User me = server.state.userForToken(token);
        synchronized (server.state) {
            server.state.rooms.put(String.valueOf(me.id), new Room(String.valueOf(me.id), me.id, name, "1"));
        }
        return String.valueOf(me.id);
    }

    @Test
    public void ownerEntersOwnRoomAndSeesHostAndOnlineCount() throws Exception {
        // The guest enters before the owner opens the room, so the counts below already include
        // her.
        String rid = ownRoom("token-room-owner", "我的相亲房");
        Member guest = member("token-room-owner-guest", 2);
        guest.request("connector.entryHandler.enterRoom", "{\"rid\":\"" + rid + "\",\"roomType\":\"1\"}");

        XQRoomActivity room = openFromHall("token-room-owner", rid);
        assertEquals("我的相亲房", text(room, R.id.header_title));
        // The rid is the owner's id, so the expected host name ends with it.
        assertEquals("月老用户" + rid, text(room, R.id.anchor_name));
        // Only the woman inside is counted. The first guest line shows none online and the second
        // shows one, and nobody has applied on either line.
        assertEquals("0申请/0在线", text(room, R.id.anchor_guest1_online));
        assertEquals("0申请/1在线", text(room, R.id.anchor_guest2_online));
    }

    @Test
    public void chatLineShowsInRoomAndReachesSecondMember() throws Exception {
        Member owner = roomOwner("token-chat-owner", "聊天房");
        // The member opens a room owned by another connection, so that owner receives the pushes.
        XQRoomActivity room = openFromHall("token-chat-member", owner.uid);
        assertEquals("聊天房", text(room, R.id.header_title));
        assertEquals("红娘用户" + owner.uid, text(room, R.id.anchor_name));

        ((EditText) room.findViewById(R.id.input_message)).setText("大家好");
        // The click sends the text set just above. The owner's onMessage push proves it went
        // through the server to other members.
        room.findViewById(R.id.btn_send).performClick();
        assertEquals("大家好", owner.push("onMessage").getString("content"));
        // The line must appear among the screen's texts, and the input field must have been
        // cleared after sending.
        assertTrue(Screens.waitFor(() -> Screens.texts(room).toString().contains("大家好")
                && text(room, R.id.input_message).isEmpty()));
    }

    @Test
    public void anInviteInTheHallOpensTheRoomAndPutsTheInvitedWomanOnTheMic() throws Exception {
        Member owner = roomOwner("token-invite-owner", "邀请房");
        // The invited user is made a woman, which the check on seats[1] below relies on.
        server.state.userForToken("token-invite-member").gender = 2;
        MainActivity main = Screens.loginToMain("token-invite-member");
        String me = String.valueOf(server.state.userForToken("token-invite-member").id);
        assertTrue(Screens.waitFor(() -> me.equals(Preference.getString(main, "userId"))));

        // chooseInvite pushes the invite to each listed uid. While the hall is showing, the app
        // shows it as a dialog.
        owner.request("chat.chatHandler.chooseInvite", "{\"roomType\":\"1\",\"invitedUids\":[\"" + me + "\"]}");
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.item_confirm);
        // The dialog's confirm only asks to start the room. The intent is taken from the shadow
        // and must carry the invited flag.
        Intent intent = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(XQRoomActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isInvited", false));
        controller = Robolectric.buildActivity(XQRoomActivity.class, intent).setup();
        // When the room opens with that flag, the invited woman takes a seat: the owner sees her
        // onSpeaker, and the server stores her in seat index 1.
        assertEquals(me, owner.push("onSpeaker").getJSONObject("user").getString("uid"));
        assertEquals(Integer.valueOf(me), server.state.rooms.get(owner.uid).seats[1]);
    }

    @Test
    public void emptyLineIsNotSent() throws Exception {
        Member owner = roomOwner("token-empty-owner", "空话房");
        XQRoomActivity room = openFromHall("token-empty-member", owner.uid);
        room.findViewById(R.id.btn_send).performClick();
        // Checked at once with no wait, because the toast comes from the click itself rather than
        // from a socket reply.
        assertEquals("请输入要发送的消息", ShadowToast.getTextOfLatestToast());
        // The pause gives a stray send time to reach the server. Empty records then show that
        // nothing was stored for the room.
        Thread.sleep(300);
        assertTrue(server.state.rooms.get(owner.uid).records.isEmpty());
    }

    @Test
    public void applyingAndBeingPutOnAndTakenOffTheSeatShowOnBothSides() throws Exception {
        Member owner = roomOwner("token-seat-owner", "上麦房");
        XQRoomActivity room = openFromHall("token-seat-member", owner.uid);
        // The app stores its user's id in preferences under userId, which is the uid the server
        // pushes carry.
        String me = Preference.getString(room, "userId");

        room.findViewById(R.id.layout_apply).performClick();
        // Applying is confirmed by a toast on this side and by an onSpeakerApply push with this
        // uid on the owner's side.
        assertTrue(toast("相亲申请已发送"));
        assertEquals(me, owner.push("onSpeakerApply").getString("uid"));

        // Index 0 is the first guest seat. The server's invite shows up here as a dialog that the
        // member confirms.
        owner.request("chat.chatHandler.speakerOne", "{\"index\":0,\"speakerId\":\"" + me + "\"}");
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_room_invite_btn_confirm).performClick();
        assertEquals(me, owner.push("onSpeaker").getJSONObject("user").getString("uid"));
        // The seated guest's name is shown as the prefix plus the id. The seat's invite
        // placeholder hides and its mic control shows.
        assertTrue(Screens.waitFor(() -> ("用户" + me).equals(text(room, R.id.anchor_name_guest1))
                && !visible(room, R.id.anchor_view_guest1_invite) && visible(room, R.id.anchor_mic_guest1)));

        owner.request("chat.chatHandler.unspeakerOne", "{\"index\":0,\"speakerId\":\"" + me + "\"}");
        // Taking the member off the seat reverses the placeholder and the mic control.
        assertEquals(me, owner.push("onUnspeakerOne").getString("uid"));
        assertTrue(Screens.waitFor(() -> visible(room, R.id.anchor_view_guest1_invite) && !visible(room, R.id.anchor_mic_guest1)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theNewbieMicDialogForAManLeavesTheHostsStreamAsItIs() throws Exception {
        Member owner = roomOwner("token-newbie-owner", "新手房");
        // Made a man before login, so he is not seated when the newbie prompt fires.
        server.state.userForToken("token-newbie-member").gender = 1;
        XQRoomActivity room = openFromHall("token-newbie-member", owner.uid);
        // Index 0 of the private chatSpeakerList is the host's seat. Its stream id is captured
        // before the dialog so the check can show the dialog left it unchanged.
        ChatSpeaker host = ((List<ChatSpeaker>) field(room, "chatSpeakerList")).get(0);
        String stream = host.getStreamId();
        assertFalse(FormatUtil.isEmpty(stream));

        // Five seconds in, a man off the mic is asked up, next to the host (the woman's seat is empty).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(ShadowDialog.getLatestDialog() instanceof InviteNewRoomDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(stream, host.getStreamId());
    }

    @Test
    public void aManWhoSharesTheRoomAppliesForASeatOnceWeChatAnswers() throws Exception {
        Member owner = roomOwner("token-share-owner", "分享房");
        server.state.userForToken("token-share-member").gender = 1;
        XQRoomActivity room = openFromHall("token-share-member", owner.uid);
        // Read after entering, when login has stored it.
        String me = Preference.getString(room, "userId");

        // Tapping share sets up the share. The saved tag and the empty response below stand in for
        // what WeChat would deliver.
        Screens.tap(room.getWindow().getDecorView(), R.id.btn_share);
        // WeChat's answer to the share (none is sent here: WeChat is not installed).
        Preference.saveString(room, "key_share_tag", "main");
        // A fresh WXEntryActivity receives a default share response. The owner's onSpeakerApply
        // push for this member shows that it led to an application for a seat.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(new SendMessageToWX.Resp());
        assertEquals(me, owner.push("onSpeakerApply").getString("uid"));
    }

    @Test
    public void theSeatedGuestsGradeAndGiftCountOnTheHostsMatchmakerPage() throws Exception {
        Member owner = roomOwner("token-rate-owner", "评价房");
        State.User host = server.state.userForToken("token-rate-owner");
        synchronized (server.state) {
            // Edited under the lock because socket threads read users and hostings.
            host.role = 1;
            // The room opened half an hour ago.
            server.state.hostings.get(server.state.hostings.size() - 1).start -= 30 * 60000L;
        }
        // The latest hosting in the list is taken to be the one this owner's room just opened,
        // which is what makes the matchmaker page count 30 minutes later.
        XQRoomActivity room = openFromHall("token-rate-member", owner.uid);
        String me = Preference.getString(room, "userId");
        // The member is seated (seat index 0) before giving the gift, so he can grade the host
        // when he leaves.
        owner.request("chat.chatHandler.speakerOne", "{\"index\":0,\"speakerId\":\"" + me + "\"}");
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_room_invite_btn_confirm).performClick();
        assertTrue(Screens.waitFor(() -> ("用户" + me).equals(text(room, R.id.anchor_name_guest1))));
        room.findViewById(R.id.anchor_diamond).performClick();
        // The one-heart gift, id 100, is what later shows on the page as the room's 1 heart of
        // spending.
        assertEquals(100, owner.push("onGift").getInt("giftId"));

        room.findViewById(R.id.header_back).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(room::isFinishing));
        // The screen is only finishing. Driving its lifecycle to destroy makes it leave, after
        // which the grade dialog is expected.
        controller.pause().stop().destroy(); // leaves the room, and the seat with it
        assertTrue(ShadowDialog.getLatestDialog() instanceof UserCommentDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Tapping item_fun2 submits a grade. The wait below checks that the host has exactly one
        // recorded.
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.item_fun2);
        assertTrue(Screens.waitFor(() -> host.grades.size() == 1));
        // The owner leaves too, ending the hosting whose length the page reports.
        owner.request("connector.entryHandler.leaveRoom", "{}");

        MainActivity main = Screens.loginToMain("token-rate-owner");
        HNManagerActivity hn = Screens.openFromMine(main, R.id.mine_hn_layout);
        // Waiting for one known line means the page has loaded before all its texts are read.
        assertTrue(Screens.waitFor(() -> Screens.texts(hn).contains("本月满意度 0%")));
        List<String> texts = Screens.texts(hn);
        assertTrue(texts.toString(), texts.contains("本月主持相亲 1 场，共 30 分钟"));
        assertTrue(texts.toString(), texts.contains("累计主持相亲 1 场，共 30 分钟"));
        assertTrue(texts.toString(), texts.contains("房间累计消费 1 爱心"));
    }

    @Test
    public void ownerInvitesMutesForbidsAndKicks() throws Exception {
        // The owner's room comes from state, and the two members enter it before the owner opens
        // the screen.
        String rid = ownRoom("token-host", "主持房");
        Member guest = member("token-host-guest", 2);
        guest.request("connector.entryHandler.enterRoom", "{\"rid\":\"" + rid + "\",\"roomType\":\"1\"}");
        Member other = member("token-host-other", 1);
        other.request("connector.entryHandler.enterRoom", "{\"rid\":\"" + rid + "\",\"roomType\":\"1\"}");
        XQRoomActivity room = openFromHall("token-host", rid);

        // The female seat's count opens the online list; her row invites her to that seat.
        room.findViewById(R.id.anchor_guest2_online).performClick();
        assertTrue(visible(room, R.id.layout_online));
        clickItem((RecyclerView) room.findViewById(R.id.online_recycler), 0, R.id.item_click);
        assertTrue(toast("邀请已发送成功"));
        // Index 1 is the female seat. The invite list closes after sending.
        assertEquals(1, guest.push("onInviteGuest").getInt("index"));
        assertFalse(visible(room, R.id.layout_online));

        // Her seat can also go to a friend outside the room: the familiar tab's select-all, then confirm.
        Member friend = member("token-host-friend", 2);
        State.User host = server.state.userForToken("token-host");
        synchronized (server.state) {
            // The friendship is made both ways, under the state lock.
            host.friends.add(Integer.valueOf(friend.uid));
            server.state.userForToken("token-host-friend").friends.add(host.id);
        }
        room.findViewById(R.id.anchor_guest2_online).performClick();
        // btn_title3 switches to the familiar tab, whose select-all shows once the friend list has
        // loaded.
        room.findViewById(R.id.btn_title3).performClick();
        assertTrue(Screens.waitFor(() -> visible(room, R.id.layout_all_invite)));
        room.findViewById(R.id.layout_all_invite).performClick();
        // Cleared so the toast check below finds a new toast, not the one left from the first
        // invite with the same text.
        ShadowToast.reset();
        room.findViewById(R.id.btn_confirm).performClick();
        // The friend is not in the room, yet the invite reaches her with this rid.
        assertEquals(rid, friend.push("onInviteGuest").getString("rid"));
        assertTrue(toast("邀请已发送成功"));
        assertFalse(visible(room, R.id.layout_online));

        // The guest takes the female seat (index 1) herself, and the owner's screen shows its mic
        // control.
        guest.request("hall.hallHandler.speaker", "{\"index\":1}");
        assertTrue(Screens.waitFor(() -> visible(room, R.id.anchor_mic_guest2)));
        room.findViewById(R.id.anchor_mic_guest2).performClick();
        // Tapping the seat's mic as owner mutes her, pushed to her with mute true.
        assertTrue(guest.push("onSpeakerMute").getBoolean("mute"));

        // The list of everyone online: forbid the other member, then kick him.
        List<?> online = (List<?>) field(room, "onlineList");
        // Finds the man's row in the private onlineList, which the all-online list shows in the
        // same order. If he appears twice, the last match wins.
        int row = -1;
        for (int i = 0; i < online.size(); i++) {
            if (other.uid.equals(((com.fenrora.yiduiyuan.response.socketResponse.ChatMessage) online.get(i)).getUid())) {
                row = i;
            }
        }
        // header_center opens the list of everyone online.
        room.findViewById(R.id.header_center).performClick();
        assertTrue(visible(room, R.id.layout_online_all));
        RecyclerView all = room.findViewById(R.id.allRecyclerView);
        // item_fun1 on his row forbids him. The server then pushes onForbid and refuses his chat
        // with error 1015.
        clickItem(all, row, R.id.item_fun1);
        assertTrue(toast("该用户已被禁言"));
        assertEquals(other.uid, other.push("onForbid").getString("uid"));
        assertEquals(1015, other.request("chat.chatHandler.send", "{\"content\":\"hi\"}").getInt("error"));

        // The list is opened again before the second action.
        room.findViewById(R.id.header_center).performClick();
        // item_fun2 kicks him. He gets onKickRoom and is removed from the room's members.
        clickItem(all, row, R.id.item_fun2);
        assertTrue(toast("该用户已被踢出"));
        assertEquals(other.uid, other.push("onKickRoom").getString("uid"));
        assertFalse(server.state.rooms.get(rid).members.contains(Integer.valueOf(other.uid)));
    }

    @Test
    public void theOwnerMatchesTheLoversOfARingFromTheGuestsCard() throws Exception {
        String rid = ownRoom("token-match-owner", "牵线房");
        Member she = member("token-match-she", 2);
        Member he = member("token-match-he", 1);
        // The nickname is what finds his row in the application list. 600 hearts let him afford
        // gift 8, which costs 520 per the red packet test.
        server.state.userForToken("token-match-he").nickName = "小刚";
        server.state.userForToken("token-match-he").diamond = 600;
        she.request("connector.entryHandler.enterRoom", "{\"rid\":\"" + rid + "\",\"roomType\":\"1\"}");
        he.request("connector.entryHandler.enterRoom", "{\"rid\":\"" + rid + "\",\"roomType\":\"1\"}");
        XQRoomActivity room = openFromHall("token-match-owner", rid);
        // The owner's own balance is captured to show that confirming the match costs the owner
        // nothing.
        int hearts = Preference.getInt(room, "diamond");
        // She takes the female seat, which gives her the card with the lover lock.
        she.request("hall.hallHandler.speaker", "{\"index\":1}");
        // Gift 8 (the ring) sent to her is what puts his application in her lover-lock list.
        he.request("hall.hallHandler.sendGift", "{\"receiverId\":\"" + she.uid + "\",\"giftId\":8,\"giftAmount\":1}");
        assertTrue(Screens.waitFor(() -> visible(room, R.id.anchor_mic_guest2)));

        // Her card offers the lover lock, which lists the ring's application.
        room.findViewById(R.id.anchor_avatar_guest2).performClick();
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_ql_lock) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_ql_lock).performClick();
        android.app.Dialog set = ShadowDialog.getLatestDialog();
        RecyclerView applies = (RecyclerView) set.findViewById(R.id.qlRecyclerView);
        // Exactly one row: his application.
        assertTrue(Screens.waitFor(() -> applies.getChildCount() == 1));
        Screens.shownRow(set.getWindow().getDecorView(), applies, "小刚").performClick();
        // Cleared so the confirm's toast is seen as new.
        ShadowToast.reset();
        Screens.tap(set.getWindow().getDecorView(), R.id.tv_ql_set_confirm);
        // Confirming pushes onLoveApply to her with his uid.
        assertEquals(he.uid, she.push("onLoveApply").getString("uid"));
        assertTrue(toast("绑定消息发送成功"));
        assertEquals(hearts, Preference.getInt(room, "diamond"));
    }

    @Test
    public void forbiddenMemberCannotChatAndKickedMemberIsPutOutAndKeptOut() throws Exception {
        Member owner = roomOwner("token-strict-owner", "规矩房");
        XQRoomActivity room = openFromHall("token-strict-member", owner.uid);
        String me = Preference.getString(room, "userId");

        // The forbid arrives as a push, shown as a toast, and the chat input is disabled.
        owner.request("chat.chatHandler.forbid", "{\"forbidId\":\"" + me + "\",\"time\":24}");
        assertTrue(toast("您在当前房间被禁言"));
        assertFalse(room.findViewById(R.id.input_message).isEnabled());

        // The kick closes the screen at once, so isFinishing holds right after its toast.
        owner.request("chat.chatHandler.kickRoom", "{\"forbidId\":\"" + me + "\",\"time\":2}");
        assertTrue(toast("您已被踢出房间"));
        assertTrue(room.isFinishing());

        // Back in the hall the room is still listed; entering it again shows how long the kick lasts.
        XQRoomActivity again = clickRoom(owner.uid);
        assertTrue(Screens.waitFor(() -> visible(again, R.id.layout_finish)));
        // The kick lasted two hours and some seconds have passed, so the remaining time reads one
        // hour and fifty-odd minutes. Only the prefix is checked, so the exact minutes and seconds
        // do not matter.
        assertTrue(text(again, R.id.text_in_finish).startsWith("你被踢出房间，1小时5"));
    }

    @Test
    public void giftLowersBalanceAndShowsItsAnimation() throws Exception {
        Member owner = roomOwner("token-gift-owner", "送礼房");
        XQRoomActivity room = openFromHall("token-gift-member", owner.uid);

        // The heart button on the host's seat sends gift 100 directly, without the panel.
        room.findViewById(R.id.anchor_diamond).performClick();
        assertEquals(100, owner.push("onGift").getInt("giftId"));
        // The heart's animation view shows who gave it to whom (its animation itself ends at once
        // here, as animations do under the test host).
        assertTrue(Screens.waitFor(() -> textsOf(room.findViewById(R.id.animation100)).stream()
                .anyMatch(t -> t.startsWith("用户") && t.contains(" 送给 用户") && t.endsWith(" 爱心"))));
        // 100 hearts at login minus the one-heart gift gives 99, both in the app's stored balance
        // and on the server.
        assertEquals(99, Preference.getInt(room, "diamond"));
        assertEquals(99, server.state.userForToken("token-gift-member").diamond);
    }

    @Test
    public void giftWithTooFewDiamondsShowsTheAppsMessage() throws Exception {
        Member owner = roomOwner("token-poor-owner", "贵礼房");
        XQRoomActivity room = openFromHall("token-poor-member", owner.uid);

        // Gift 8 costs more than the default 100 hearts, so sending is refused.
        pickFromPanel(room, 8);
        room.findViewById(R.id.layout_gift_send).performClick();
        assertTrue(toast("爱心不足"));
        // The refusal leaves both balances at 100.
        assertEquals(100, Preference.getInt(room, "diamond"));
        assertEquals(100, server.state.userForToken("token-poor-member").diamond);
    }

    /** Opens the gift panel on the host's seat and picks the gift of this id. */
    private void pickFromPanel(XQRoomActivity room, int giftId) throws Exception {
        // The gift button on the host's seat opens the panel.
        room.findViewById(R.id.anchor_gift).performClick();
        assertTrue(Screens.waitFor(() -> visible(room, R.id.layout_gift)));
        // The position is searched in the private giftList, the same order the panel's grid binds.
        // If an id repeats, the last match wins.
        List<?> gifts = (List<?>) field(room, "giftList");
        int position = -1;
        for (int i = 0; i < gifts.size(); i++) {
            if (((com.fenrora.yiduiyuan.base.Gift) gifts.get(i)).getId() == giftId) {
                position = i;
            }
        }
        clickItem((RecyclerView) room.findViewById(R.id.layout_gift_recycler), position, 0);
    }

    @Test
    public void bigGiftStartsRedPacketRainAndCaughtPacketsAreRewarded() throws Exception {
        // Set before login, so the app reads 600 hearts when the member enters.
        server.state.userForToken("token-rain-member").diamond = 600;
        Member owner = roomOwner("token-rain-owner", "红包房");
        XQRoomActivity room = openFromHall("token-rain-member", owner.uid);

        pickFromPanel(room, 8);
        // Animation frames only as the clock is moved on, so the packets fall while the test looks.
        ShadowChoreographer.setPaused(true);
        room.findViewById(R.id.layout_gift_send).performClick();
        ViewGroup rain = room.findViewById(R.id.redPacketView);
        // Steps frame by frame until the rain view shows, since with paused frames nothing draws
        // on its own.
        assertTrue(stepUntil(() -> rain.getVisibility() == View.VISIBLE));
        // One more second lets packets appear inside the rain's first child.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup packets = (ViewGroup) rain.getChildAt(0);
        assertTrue(packets.getChildCount() > 0);
        // Catches the first packet.
        packets.getChildAt(0).performClick();
        // Moves the clock past the rest of the rain, so its end and the result can show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17600));
        assertTrue(stepUntil(() -> Screens.texts(room).contains("恭喜抢到2爱心")));
        // 600 hearts minus the big gift's 520 plus the one caught packet's 2 gives 82.
        assertEquals(600 - 520 + 2, server.state.userForToken("token-rain-member").diamond);
    }

    @Test
    public void eggCostsItsHeartsAndShowsTheServersPrize() throws Exception {
        // The server's running activities (its seed egg) come with the enter reply.
        Member owner = roomOwner("token-egg-owner", "砸蛋房");
        XQRoomActivity room = openFromHall("token-egg-member", owner.uid);

        // The egg icon shows because the enter reply brought the server's running egg activity.
        assertTrue(visible(room, R.id.image_dan));
        room.findViewById(R.id.image_dan).performClick();
        android.app.Dialog eggs = ShadowDialog.getLatestDialog();
        assertTrue(eggs.isShowing());
        // Waits until the left egg's image has loaded, so the tap lands on a ready dialog.
        assertTrue(Screens.waitFor(() -> ((ImageView) eggs.findViewById(R.id.btn_jd_left)).getDrawable() != null));
        Screens.tap(eggs.getWindow().getDecorView(), R.id.btn_jd_left);
        // Three seconds of clock let the breaking run before the prize dialog opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != eggs && ShadowDialog.getLatestDialog().isShowing()));
        TextView prize = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gift_title);
        assertEquals("您获得5爱心", prize.getText().toString());
        // 100 at login minus the egg's 20 hearts plus the 5-heart prize gives 85, the same on the
        // server.
        assertEquals(85, Preference.getInt(room, "diamond"));
        assertEquals(85, server.state.userForToken("token-egg-member").diamond);
        android.app.Dialog result = ShadowDialog.getLatestDialog();
        // The close button dismisses the prize dialog.
        Screens.tap(result.getWindow().getDecorView(), R.id.dialog_gift_close);
        assertFalse(result.isShowing());
    }

    @Test
    public void theOwnerTakesTodaysOnlineRewardAndUnfreezesAMetDay() throws Exception {
        // The reward needs 240 minutes in the room today: the clock is set to read midday.
        TimeZone zone = TimeZone.getDefault();
        // The offset is 12 minus the current UTC hour, so local time reads midday. For example, at
        // 20:xx UTC the offset is -8 and local time is 12:xx; offsets range from -11 to +12.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(
                12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        try {
            String rid = ownRoom("token-reward-owner", "时长房");
            State.User owner = server.state.userForToken("token-reward-owner");
            // Midnight at the start of yesterday, in the zone just set.
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            yesterday.set(Calendar.HOUR_OF_DAY, 0);
            yesterday.set(Calendar.MINUTE, 0);
            yesterday.set(Calendar.SECOND, 0);
            yesterday.set(Calendar.MILLISECOND, 0);
            synchronized (server.state) {
                // 241 minutes is just over the 240 needed. At midday that start is still today,
                // around 8 in the morning.
                server.state.rooms.get(rid).createdAt -= TimeUnit.MINUTES.toMillis(241);
                owner.frozenDays.add(yesterday.getTimeInMillis());
                // 1314 hearts today: 131.40 yuan, above the next day's target of 100.
                server.state.gifts.add(new GiftRecord(0, owner.id, 10, 1, 1314, System.currentTimeMillis()));
            }
            // Opened after the state edits, so the reward dialog reads them.
            XQRoomActivity room = openFromHall("token-reward-owner", rid);

            Screens.tap(room.getWindow().getDecorView(), R.id.owner_gift);
            // The dialog is ready once its confirm reads the claim text.
            assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && "点击领取".equals(text(ShadowDialog.getLatestDialog(), R.id.dialog_confirm))));
            android.app.Dialog reward = ShadowDialog.getLatestDialog();
            Screens.tap(reward.getWindow().getDecorView(), R.id.dialog_confirm);
            // Claiming changes the button to the text asking for the frozen day to be unfrozen
            // first, and a toast says where the reward went.
            assertTrue(Screens.waitFor(() -> "解冻后方可领取".equals(text(reward, R.id.dialog_confirm))));
            assertEquals("时长奖励已被领取，请到限时领取钱包中查看", ShadowToast.getTextOfLatestToast());

            RecyclerView days = (RecyclerView) reward.findViewById(R.id.recyclerView);
            // Formatted the way the dialog's rows show a day, to find yesterday's row.
            String day = new SimpleDateFormat("yyyy年MM月dd日").format(yesterday.getTime());
            // item_fun on that row unfreezes it. Afterwards the day list hides and the server's
            // frozen days are empty.
            Screens.tap(Screens.shownRow(reward.getWindow().getDecorView(), days, day), R.id.item_fun);
            assertTrue(Screens.waitFor(() -> "已领取".equals(text(reward, R.id.dialog_confirm))));
            assertEquals(View.GONE, reward.findViewById(R.id.recyclerView).getVisibility());
            assertTrue(owner.frozenDays.isEmpty());
        } finally {
            // Restored in finally so later tests, even after a failure here, run in the real zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void sharingSaysWeChatIsNotInstalled() throws Exception {
        // The token was also used by the share-and-apply test. tearDown closed that room, so this
        // is a fresh one.
        Member owner = roomOwner("token-share-owner", "分享房");
        XQRoomActivity room = openFromHall("token-share-member", owner.uid);
        // No WeChat client is installed under the test host, so sharing only shows the install
        // toast.
        room.findViewById(R.id.btn_share).performClick();
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingReturnsToTheHallAndTellsTheServer() throws Exception {
        Member owner = roomOwner("token-leave-owner", "告别房");
        XQRoomActivity room = openFromHall("token-leave-member", owner.uid);
        String me = Preference.getString(room, "userId");

        room.findViewById(R.id.header_back).performClick();
        // The back button asks for confirmation in a support AlertDialog, whose positive button
        // leaves.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(room::isFinishing));
        // The screen is only finishing. Driving it to destroy leaves the room, and then the owner
        // gets onLeave with this uid.
        controller.pause().stop().destroy();
        assertEquals(me, owner.push("onLeave").getString("uid"));
        // After leaving, the server no longer lists the member in the room.
        assertFalse(server.state.rooms.get(owner.uid).members.contains(Integer.valueOf(me)));
    }
}
