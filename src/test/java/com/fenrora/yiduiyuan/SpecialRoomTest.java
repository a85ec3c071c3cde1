package com.fenrora.yiduiyuan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrora.yiduiyuan.module.part2.XQFragmentNew;
import com.fenrora.yiduiyuan.module.part2.activity.XQRoomSpecialActivity;
import com.fenrora.yiduiyuan.module.part2.fragment.XQFragmentSpecial;
import com.fenrora.yiduiyuan.response.socketResponse.XQSpecialList;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.PomeloClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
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
 * The special room (XQRoomSpecialActivity, five seats) opened from the hall's special rooms; the
 * host and the other guests are users on their own sockets (Member) on the same stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpecialRoomTest {
    private StandInServer server;
    private final List<Member> members = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Closes the sockets, then lets the replies and pushes still on their way be handled: EventBus's
     * main-thread poster stops for good when a test ends with its message unhandled.
     */
    @After
    public void tearDown() throws Exception {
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
        XQRoomSpecialActivity room = openFromHall("special-user-1", rid);
        assertTrue(Screens.waitFor(() -> "月老大刘".equals(text(room, R.id.anchor_name))));
        System.out.println("TEXTS " + Screens.texts(room));
        Screens.screenshot(room, new File("target/screens/special-room.png"));
    }

    // ---------------------------------------------------------------------------------------
    // The way in

    /** Logs in, switches the hall to its special rooms and taps the room of this rid. */
    @SuppressWarnings("unchecked")
    private XQRoomSpecialActivity openFromHall(String token, String rid) throws Exception {
        MainActivity main = Screens.loginToMain(token);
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
        assertTrue(Screens.waitFor(() -> indexOf(rooms, rid) >= 0));
        RecyclerView.Adapter adapter = grid.getAdapter();
        int position = indexOf(rooms, rid);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
        XQRoomSpecialActivity room = Screens.startNext();
        assertNotNull(room);
        return room;
    }

    // ---------------------------------------------------------------------------------------
    // Other members

    private Member member(String token, String nickName) throws Exception {
        server.state.userForToken(token).nickName = nickName;
        Member m = new Member(server.socket.getPort());
        members.add(m);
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
            client = new PomeloClient("127.0.0.1", port);
            assertTrue(client.connectBlocking(5000));
            client.setOnPushHandler(pushes::add);
        }

        JSONObject call(String route, String json) throws Exception {
            CountDownLatch done = new CountDownLatch(1);
            AtomicReference<JSONObject> reply = new AtomicReference<>();
            client.request(route, json, m -> {
                reply.set(m.getBodyJson());
                done.countDown();
            });
            assertTrue(route, done.await(5, TimeUnit.SECONDS));
            return reply.get();
        }

        void enter(String rid) throws Exception {
            call("connector.entryHandler.enterRoom", "{\"rid\":\"" + rid + "\",\"roomType\":\"3\"}");
        }

        /** Opens its own special room (type 3) and enters it; its rid. */
        String openRoom() throws Exception {
            String rid = call("hall.hallHandler.createRoom", "{\"name\":\"非诚勿扰\",\"roomType\":\"3\"}").getString("rid");
            enter(rid);
            return rid;
        }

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

    interface Check {
        boolean holds(JSONObject body) throws Exception;
    }

    // ---------------------------------------------------------------------------------------
    // Reading the screen

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static int indexOf(List<XQSpecialList.RoomList> rooms, String rid) {
        for (int i = 0; i < rooms.size(); i++) {
            if (rid.equals(rooms.get(i).getRid())) {
                return i;
            }
        }
        return -1;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
