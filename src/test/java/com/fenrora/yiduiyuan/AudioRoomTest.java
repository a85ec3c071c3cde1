/*
 * Drives the audio room screen under Robolectric against the server from Screens.server(), whose
 * state the tests read and change directly between steps. setUp gives each test fresh tokens. It
 * then connects an owner Member on its own PomeloClient socket, which enters, creates a type "6"
 * room and enters it, so the room is stored under the owner's uid. openFromHall logs the app's
 * user in, taps that room in the special tab and builds the activity from the intent the tap asked
 * for. Each test then acts through the room's views and checks what the screen shows, the server's
 * state and the pushes the owner's socket collected.
 */
package com.fenrora.yiduiyuan;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrora.yiduiyuan.module.part2.activity.XQRoomAudioActivity;
import com.fenrora.yiduiyuan.module.part2.fragment.XQFragmentSpecial;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.Room;
import standin.StandInServer;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audio room (XQRoomAudioActivity), opened from the hall's special tab as the app does; the
 * room's owner is a second member with its own socket connection.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioRoomTest {
    /**
     * Counts setUp runs in this JVM, so each test's app user, owner and room name differ from
     * those of every earlier test in the class.
     */
    private static int seq;
    private StandInServer server;
    private Member owner;
    private String token;
    private MainActivity main;
    /**
     * Kept so a test can drive the room's later lifecycle steps itself.
     */
    private ActivityController<XQRoomAudioActivity> roomController;

    /** A second member of the room: its own socket connection, entered as XQApplication enters. */
    private static class Member {
        /**
         * Connected to the server's socket port on the loopback address.
         */
        final PomeloClient client;
        /**
         * Filled on the client's thread and read on the test thread, so a copy-on-write list lets
         * the test stream it while pushes keep arriving.
         */
        final List<PomeloMessage.Message> pushes = new CopyOnWriteArrayList<>();
        /**
         * Taken from the enter reply. setUp also uses it as the rid of the owner's room.
         */
        final String uid;

        Member(StandInServer server, String token) throws Exception {
            client = new PomeloClient("127.0.0.1", server.socket.getPort());
            // Fails the test if the connection is not up within 20 seconds.
            assertTrue(client.connectBlocking(20000));
            // Installed before the enter request, so pushes that follow entering are recorded too.
            client.setOnPushHandler(pushes::add);
            uid = request("connector.entryHandler.enter", "{\"token\":\"" + token + "\"}")
                    .getJSONObject("user").getString("uid");
        }

        /**
         * Turns the callback into a blocking call. The future completes with the reply body, and
         * get throws a TimeoutException after 20 seconds, which fails the test. The main looper
         * does not run while this waits.
         */
        JSONObject request(String route, String body) throws Exception {
            CompletableFuture<JSONObject> reply = new CompletableFuture<>();
            client.request(route, body, m -> reply.complete(m.getBodyJson()));
            return reply.get(20, TimeUnit.SECONDS);
        }

        /** The last push of the route, waiting for one while the app's main looper runs. */
        JSONObject push(String route) throws Exception {
            // The wait's result is not asserted. When no such push arrives, the stream below finds
            // none and returns null, and the caller's getString then throws a
            // NullPointerException.
            Screens.waitFor(() -> pushes.stream().anyMatch(m -> route.equals(m.getRoute())));
            // reduce keeps the later of each pair, so with two onSpeaker pushes the second one's
            // body is returned.
            return pushes.stream().filter(m -> route.equals(m.getRoute())).reduce((a, b) -> b)
                    .map(PomeloMessage.Message::getBodyJson).orElse(null);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        // Granted up front so entering the room does not stop at a permission request. HallTest
        // shows a room waiting for exactly these two.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        seq++;
        token = "audio-user-" + seq;
        owner = new Member(server, "audio-owner-" + seq);
        // The room's name carries seq, so rooms of different tests differ.
        owner.request("hall.hallHandler.createRoom", "{\"name\":\"语音房" + seq + "\",\"roomType\":\"6\"}");
        // Entering its own room makes the owner a member, so its socket gets the room's pushes,
        // such as onAdd and onMessage.
        owner.request("connector.entryHandler.enterRoom", "{\"rid\":\"" + owner.uid + "\",\"roomType\":\"6\"}");
    }

    @After
    public void tearDown() {
        // Only the owner's socket is closed here. The app's activities are left as the test ended
        // them.
        owner.client.close();
    }

    private State.User user(String uid) {
        // The state keys users by int id while uids travel as strings, hence the parse. A
        // non-numeric uid throws NumberFormatException.
        return server.state.usersById.get(Integer.parseInt(uid));
    }

    private State.User me() {
        // Looked up on each call, so later calls see a test's changes to the user's fields.
        return server.state.userForToken(token);
    }

    private Room room() {
        // The owner's room is keyed by the owner's uid, as entered in setUp.
        return server.state.rooms.get(owner.uid);
    }

    /** Logs in, opens the special tab of the hall and taps the owner's audio room. */
    private XQRoomAudioActivity openFromHall() throws Exception {
        main = Screens.loginToMain(token);
        // The saved user of an earlier test stays until this one's socket entry replaces it.
        assertTrue(Screens.waitFor(() -> String.valueOf(me().id).equals(Preference.getString(main, "userId"))));
        // Shows the special tab, whose list holds rooms of types 3 to 6, this room's type among
        // them.
        main.findViewById(R.id.btn_room_special).performClick();
        Fragment special = null;
        // The hall is the fragment tagged "tab1", and its child fragments hold the tabs; the last
        // XQFragmentSpecial found wins. If none is found, special stays null and getView below
        // throws.
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("tab1").getChildFragmentManager().getFragments()) {
            if (f instanceof XQFragmentSpecial) {
                special = f;
            }
        }
        RecyclerView grid = (RecyclerView) special.getView().findViewById(R.id.recyclerView2);
        // Read after the test's own changes, e.g. the nickname set at the start of
        // enteringShowsTheRoomAndItsSeats.
        String name = user(owner.uid).nickName;
        // The lambda's item is not kept, so itemOf lays the grid out again to get the view to tap.
        assertTrue(Screens.waitFor(() -> itemOf(grid, name) != null));
        itemOf(grid, name).performClick();
        // Robolectric records the intent instead of starting the screen, so the room is built from
        // it below. The intent must name the owner's uid as rid.
        Intent intent = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(XQRoomAudioActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(owner.uid, intent.getStringExtra("rid"));
        // setup() runs the activity through create, start and resume.
        roomController = Robolectric.buildActivity(XQRoomAudioActivity.class, intent).setup();
        XQRoomAudioActivity room = roomController.get();
        // The seats are shown once the media room is joined after the enter reply.
        assertTrue(Screens.waitFor(() -> name.equals(text(room, R.id.anchor_name))));
        return room;
    }

    /** The item of a list that shows the text, after laying the list out. */
    private static View itemOf(RecyclerView list, String text) {
        // A RecyclerView only makes child views once measured and laid out. The width is exactly
        // 480 and the height at most 4000 pixels, so only rows that fit in 4000 pixels can be
        // found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        // The first row whose texts contain the string as a substring wins, so a name that is part
        // of a longer one can match the wrong row.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textsOf(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Walks the tree depth first and collects every TextView's text, one per line, EditTexts
     * included.
     */
    private static String textsOf(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static String text(XQRoomAudioActivity room, int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }

    /** The chat list's texts. */
    private static String chat(XQRoomAudioActivity room) {
        // Binds each position into a fresh holder instead of reading laid-out rows, so lines that
        // would be scrolled out of view are included too.
        RecyclerView list = (RecyclerView) room.findViewById(R.id.recyclerView);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            out.append(textsOf(holder.itemView));
        }
        return out.toString();
    }

    /**
     * setText works on a disabled field, which refusedStepsShowTheAppsOwnMessages relies on after
     * the user is forbidden.
     */
    private static void send(XQRoomAudioActivity room, String line) {
        ((EditText) room.findViewById(R.id.input_message)).setText(line);
        room.findViewById(R.id.btn_send).performClick();
    }

    /** The owner invites the app's user to the first guest seat and the user takes it. */
    private void takeSeat(XQRoomAudioActivity room) throws Exception {
        // Index 0 is the first guest seat, and the owner's request must be accepted with code 200.
        assertEquals(200, owner.request("chat.chatHandler.speakerOne",
                "{\"index\":0,\"speakerId\":\"" + me().id + "\"}").getInt("code"));
        // On the app's side, the invite shows as an AlertDialog.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog invite = (AlertDialog) ShadowDialog.getLatestDialog();
        invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The seat shows the user's name once the taking has gone through the server.
        assertTrue(Screens.waitFor(() -> me().nickName.equals(text(room, R.id.anchor_name_guest1))));
    }

    @Test
    public void enteringShowsTheRoomAndItsSeats() throws Exception {
        // Changed before login so the hall grid and the anchor name show this nickname.
        user(owner.uid).nickName = "月老阿强";
        XQRoomAudioActivity room = openFromHall();
        assertEquals("多人语音场", text(room, R.id.header_title));
        assertEquals("", text(room, R.id.anchor_name_guest1));
        assertTrue(chat(room).contains(me().nickName + "进入房间"));
        assertTrue(room().members.contains(me().id));
        // The owner sees the entry as an onAdd push carrying the app user's id.
        assertEquals(String.valueOf(me().id), owner.push("onAdd").getString("uid"));
        // The class's NATIVE graphics mode is what lets this screenshot draw real pixels.
        Screens.screenshot(room, new File("/tmp/audio-screens/audio-room.png"));
    }

    @Test
    public void chatLinesGoBothWays() throws Exception {
        XQRoomAudioActivity room = openFromHall();
        send(room, "大家好");
        // The line reaches the owner as an onMessage push before the test waits on the app's side.
        assertEquals("大家好", owner.push("onMessage").getString("content"));
        // The line must show in the app's chat, and the input must be emptied.
        assertTrue(Screens.waitFor(() -> chat(room).contains("大家好") && text(room, R.id.input_message).isEmpty()));

        owner.request("chat.chatHandler.send", "{\"content\":\"欢迎欢迎\"}");
        assertTrue(Screens.waitFor(() -> chat(room).contains("欢迎欢迎")));
    }

    @Test
    public void applyingToSpeakAndSeatChangesShowOnBothSides() throws Exception {
        XQRoomAudioActivity room = openFromHall();
        room.findViewById(R.id.btn_apply).performClick();
        // Applying reaches the owner as an onSpeakerApply push with the user's id.
        assertEquals(String.valueOf(me().id), owner.push("onSpeakerApply").getString("uid"));
        assertTrue(Screens.waitFor(() -> "相亲申请已发送".equals(ShadowToast.getTextOfLatestToast())));

        takeSeat(room);
        // The seat taking is pushed as onSpeaker with the seat index and the seated user.
        JSONObject on = owner.push("onSpeaker");
        assertEquals(0, on.getInt("index"));
        assertEquals(String.valueOf(me().id), on.getJSONObject("user").getString("uid"));
        // seatOf gives the seat index in the server's room: 0 here, and -1 when the user holds no
        // seat.
        assertEquals(0, room().seatOf(me().id));

        owner.request("chat.chatHandler.unspeakerOne", "{\"index\":0,\"speakerId\":\"" + me().id + "\"}");
        // After the owner takes the user off, the app's guest name empties.
        assertTrue(Screens.waitFor(() -> text(room, R.id.anchor_name_guest1).isEmpty()));
        assertEquals(-1, room().seatOf(me().id));
    }

    @Test
    public void giftsLowerTheBalanceAndShow() throws Exception {
        XQRoomAudioActivity room = openFromHall();
        // E.g. with 10 hearts before, the balance must read 9 after one gift.
        int before = me().diamond;
        // Opens the gift panel with the owner as receiver, as its title shows.
        room.findViewById(R.id.anchor_gift_input).performClick();
        assertTrue(Screens.waitFor(() -> room.findViewById(R.id.layout_gift).getVisibility() == View.VISIBLE));
        assertEquals(user(owner.uid).nickName, text(room, R.id.layout_gift_title));
        // Sends the gift the panel has chosen when opened, which the push shows as gift id 1.
        room.findViewById(R.id.layout_gift_send).performClick();

        JSONObject gift = owner.push("onGift");
        assertEquals(owner.uid, gift.getString("receiverId"));
        assertEquals(1, gift.getInt("giftId"));
        assertTrue(Screens.waitFor(() -> chat(room).contains("玫瑰x1")));
        // That gift costs one heart, both in the server's state and on the panel's balance.
        assertEquals(before - 1, me().diamond);
        assertTrue(Screens.waitFor(() -> text(room, R.id.layout_gift_diamond_left).equals(String.valueOf(before - 1))));
        // The panel closes after a send.
        assertEquals(View.GONE, room.findViewById(R.id.layout_gift).getVisibility());
    }

    @Test
    public void loverBindingRunsThroughTheServer() throws Exception {
        XQRoomAudioActivity room = openFromHall();
        takeSeat(room);
        // Gives the owner enough hearts to send the ring below.
        user(owner.uid).diamond = 1000;
        // A ring is a lover application; the owner matches it and the receiver accepts on its seat.
        owner.request("hall.hallHandler.sendGift", "{\"receiverId\":\"" + me().id + "\",\"giftId\":8,\"giftAmount\":1}");
        // The owner's match must be accepted with code 200. The app then shows its binding dialog.
        assertEquals(200, owner.request("chat.chatHandler.loverMatch",
                "{\"sendUid\":\"" + owner.uid + "\",\"receiveUid\":\"" + me().id + "\"}").getInt("code"));
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_ql_title) != null
                && ShadowDialog.getLatestDialog().isShowing()));
        Dialog bind = ShadowDialog.getLatestDialog();
        assertEquals(user(owner.uid).nickName, ((TextView) bind.findViewById(R.id.tv_ql_title)).getText().toString());
        Screens.tap(bind.getWindow().getDecorView(), R.id.tv_bind_confirm);

        // The owner gets an onLoveBind push naming the app user as receiver.
        assertEquals(String.valueOf(me().id), owner.push("onLoveBind").getString("receiveUid"));
        String line = "恭喜" + user(owner.uid).nickName + "和" + me().nickName + "成为平台认证情侣";
        assertTrue(Screens.waitFor(() -> chat(room).contains(line)));
        // Integer.valueOf makes the compare use objects, since loverId may be null.
        assertEquals(Integer.valueOf(me().id), user(owner.uid).loverId);
    }

    @Test
    public void redPacketRainPaysWhatTheServerAnswers() throws Exception {
        // Set before login so the app starts from this balance, enough for the 520-heart ring.
        me().diamond = 1000;
        XQRoomAudioActivity room = openFromHall();
        // A ring (520) to the owner starts a rain in the room once the gift's animation is over.
        room.findViewById(R.id.anchor_gift_input).performClick();
        assertTrue(Screens.waitFor(() -> room.findViewById(R.id.layout_gift).getVisibility() == View.VISIBLE));
        // Animation frames wait for the clock from here on, so a waiting loop does not run the rain
        // to its end. (Paused earlier, the frame's barrier can hold back the gift panel's reply.)
        ShadowChoreographer.setPaused(true);
        // itemOf lays the gift grid out so the ring's item exists to be tapped.
        itemOf((RecyclerView) room.findViewById(R.id.layout_gift_recycler), "情侣戒指").performClick();
        room.findViewById(R.id.layout_gift_send).performClick();
        // The server marks this gift's push with redPacketRain true.
        assertTrue(owner.push("onRoomTopAvatar").getBoolean("redPacketRain"));
        View rain = room.findViewById(R.id.redPacketView);
        assertTrue(Screens.waitFor(() -> {
            // Each check moves the paused clock on by 100 ms, so the rain shows once its start is
            // reached.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return rain.getVisibility() == View.VISIBLE;
        }));

        // Two packets are tapped as they fall; a tapped one is counted and taken away.
        ViewGroup packets = (ViewGroup) ((ViewGroup) rain).getChildAt(0);
        // At most 20 steps of 300 ms, 6 s in all. Each step taps at most one packet, the first
        // child of the packets' group.
        int tapped = 0;
        for (int i = 0; i < 20 && tapped < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            if (packets.getChildCount() > 0) {
                packets.getChildAt(0).performClick();
                tapped++;
            }
        }
        assertEquals(2, tapped);
        // The round ends 18.5 s after the rain began; the count goes to the server then.
        for (int i = 0; i < 36; i++) {
            // 36 steps of 500 ms add 18 s. At least two 300 ms steps have run since the rain
            // showed, so the clock passes the 18.5 s end by 0.1 s or more.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(Screens.waitFor(() -> textsOf(rain).contains("恭喜抢到4爱心")));
        // Worked: 1000, minus 520 for the ring, plus 4 from the server's answer, gives 484.
        assertEquals(1000 - 520 + 4, me().diamond);
    }

    @Test
    public void leavingReturnsToTheHall() throws Exception {
        XQRoomAudioActivity room = openFromHall();
        // Back asks for confirmation in an AlertDialog before leaving.
        room.findViewById(R.id.header_back).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否退出本次相亲", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(room.isFinishing());
        // finish() alone does not move a Robolectric activity on, so the controller runs the rest
        // of its lifecycle before the server is checked.
        roomController.pause().stop().destroy();
        // The owner sees the leave as an onLeave push.
        assertEquals(String.valueOf(me().id), owner.push("onLeave").getString("uid"));
        assertFalse(room().members.contains(me().id));
        // Nothing else was opened: the main window with its hall is what shows again.
        assertEquals(null, shadowOf(Screens.app()).getNextStartedActivity());
        assertFalse(main.isFinishing());
        assertTrue(main.findViewById(R.id.btn_room_special).isShown());
    }

    @Test
    public void refusedStepsShowTheAppsOwnMessages() throws Exception {
        XQRoomAudioActivity room = openFromHall();
        // An empty line is refused on the app's side with a toast.
        send(room, "");
        assertEquals("请输入要发送的消息", ShadowToast.getTextOfLatestToast());

        // Too few hearts on the server: the gift is refused with the app's text for error 1016.
        me().diamond = 0;
        // The panel still opens with no hearts; only the server refuses the send.
        room.findViewById(R.id.anchor_gift_input).performClick();
        assertTrue(Screens.waitFor(() -> room.findViewById(R.id.layout_gift).getVisibility() == View.VISIBLE));
        room.findViewById(R.id.layout_gift_send).performClick();
        assertTrue(Screens.waitFor(() -> "爱心不足".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, me().diamond);

        // A binding is only accepted on a seat.
        user(owner.uid).diamond = 1000;
        owner.request("hall.hallHandler.sendGift", "{\"receiverId\":\"" + me().id + "\",\"giftId\":8,\"giftAmount\":1}");
        // The user holds no seat in this test, so confirming fails below.
        owner.request("chat.chatHandler.loverMatch", "{\"sendUid\":\"" + owner.uid + "\",\"receiveUid\":\"" + me().id + "\"}");
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_bind_confirm) != null));
        // Clicked directly on the dialog's view. The app answers with a toast, and the server
        // keeps no lover.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bind_confirm).performClick();
        assertEquals("在麦上才可以绑定", ShadowToast.getTextOfLatestToast());
        assertEquals(null, me().loverId);

        // The owner forbids the user: the line is refused.
        owner.request("chat.chatHandler.forbid", "{\"forbidId\":\"" + me().id + "\",\"time\":1}");
        // The owner forbids with a time value of 1. The app disables the input once it learns of
        // it.
        assertTrue(Screens.waitFor(() -> !room.findViewById(R.id.input_message).isEnabled()));
        Thread.sleep(1000);
        // The send button still works with the disabled field, and the app refuses the line with
        // its forbid toast.
        send(room, "还在吗");
        assertEquals("您在当前房间被禁言", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClosedRoomSaysItHasEnded() throws Exception {
        XQRoomAudioActivity room = openFromHall();
        // The owner leaving closes its room, and the app shows its finish layout.
        owner.request("connector.entryHandler.leaveRoom", "{}");
        assertTrue(Screens.waitFor(() -> room.findViewById(R.id.layout_finish).getVisibility() == View.VISIBLE));
        assertEquals("当前相亲已结束", text(room, R.id.text_in_finish));
        room.findViewById(R.id.layout_finish).performClick();
        assertTrue(room.isFinishing());
    }
}
