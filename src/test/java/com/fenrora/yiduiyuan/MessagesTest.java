/*
 * Robolectric tests that drive the messages tab of MainActivity and the chat, group, invite and
 * agent pages it leads to against StandInServer, checking both what the views show and what the
 * server's State holds afterwards. Each test creates its users in server.state through user(...)
 * and may put a PomeloClient in as the other party with otherSide and sendPrivate. It then logs in
 * through Screens.loginToMain and walks the screens with openPage, openChatWith or
 * openConversation. Changes to shared State fields are made under synchronized(server.state).
 * Assertions poll through Screens.waitFor, because socket and web replies arrive off the main
 * thread.
 */
package com.fenrora.yiduiyuan;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrora.yiduiyuan.module.part1.activity.ChatRoomActivity;
import com.fenrora.yiduiyuan.module.part1.activity.GroupDetailPageActivity;
import com.fenrora.yiduiyuan.module.part1.activity.GroupInfoActivity;
import com.fenrora.yiduiyuan.module.part1.activity.InviteRewardActivity;
import com.fenrora.yiduiyuan.module.part1.activity.LookedListActivity;
import com.fenrora.yiduiyuan.module.part3.activity.HNManagerActivity;
import com.fenrora.yiduiyuan.module.part3.activity.PointRecordActivity;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.PomeloClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.GiftRecord;
import standin.HttpRecord;
import standin.PrivateMessage;
import standin.Session;
import standin.StandInServer;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The messages tab: conversations, nearby, friends, groups, the private chat and its side pages. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Obtained from Screens.server() before each test; its state field holds the users, groups,
     * private lines, gifts and hostings the app reads, and socket is the Pomelo endpoint otherSide
     * connects to.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Every test uses tokens of its own, so the users it builds don't collide with those of
        // other tests even though the server's state may hold them all.
        server = Screens.server();
    }

    /** A user of the stand-in with this gender (1 man, 2 woman) and a short name the lists show whole. */
    private State.User user(String token, int gender, String nickName) {
        // The fields are set on the State object the server answers from, so the app sees this
        // gender and nickname once it loads the user; the lists match rows by the nickname, which
        // is why it has to show in full.
        State.User user = server.state.userForToken(token);
        user.gender = gender;
        user.nickName = nickName;
        return user;
    }

    private void befriend(State.User a, State.User b) {
        // The friendship is stored as ids on both users, and both adds are made under the state's
        // lock, like every other change these tests make to shared State.
        synchronized (server.state) {
            a.friends.add(b.id);
            b.friends.add(a.id);
        }
    }

    /** The other side of a chat: a socket client entered as the user of this token. */
    private PomeloClient otherSide(String token) throws Exception {
        // A loopback connection to the server's socket port; connectBlocking waits at most 20000
        // ms and the assert fails the test if no connection is made.
        PomeloClient client = new PomeloClient("127.0.0.1", server.socket.getPort());
        assertTrue(client.connectBlocking(20000));
        AtomicReference<PomeloMessage.Message> reply = new AtomicReference<>();
        // Entering with the token binds this socket to that user, and the wait for the reply makes
        // sure later requests on the client are made as that user.
        client.request("connector.entryHandler.enter", new JSONObject().put("token", token).toString(), reply::set);
        assertTrue(Screens.waitFor(() -> reply.get() != null));
        return client;
    }

    private void sendPrivate(PomeloClient client, State.User to, String content) throws Exception {
        AtomicReference<PomeloMessage.Message> reply = new AtomicReference<>();
        // The receiver id goes as a string, the same form the other requests in this class use.
        client.request("hall.hallHandler.sendPrivate",
                new JSONObject().put("receiverId", String.valueOf(to.id)).put("content", content).toString(), reply::set);
        assertTrue(Screens.waitFor(() -> reply.get() != null));
        // Messages of one chat are told apart by their time.
        Thread.sleep(3);
    }

    /** Opens the messages tab and the page of the given title tab (0 messages, 1 friends, 2 groups). */
    private View openPage(MainActivity main, int page) {
        // Idling the main looper lets the tab's fragment transaction commit, so
        // findFragmentByTag("tab0") finds the messages fragment.
        main.findViewById(R.id.main_tab_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment messages = main.getSupportFragmentManager().findFragmentByTag("tab0");
        ViewGroup titles = messages.getView().findViewById(R.id.layout_title);
        // Page 0 is shown without a tap; any other page is reached by tapping the title child at
        // the same index, and the nearby tests reach their page with index 3.
        if (page > 0) {
            titles.getChildAt(page).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        android.support.v4.view.ViewPager pager = messages.getView().findViewById(R.id.pager);
        // Checking the pager's current item makes a tap that didn't switch pages fail here rather
        // than in a later lookup.
        assertEquals(page, pager.getCurrentItem());
        // Assumes the child fragment manager lists the pager's pages in pager order, so index page
        // is the page just shown.
        return messages.getChildFragmentManager().getFragments().get(page).getView();
    }

    private static RecyclerView list(View root) {
        // Every page and chat screen used here keeps its main list under R.id.recyclerView.
        return root.findViewById(R.id.recyclerView);
    }

    /** The texts of the rows the list shows now. */
    private ChatRoomActivity openChatWith(MainActivity main, State.User other) throws Exception {
        // Goes through the friends page (page 1), waits until the other user's nickname shows as a
        // row, taps that row and takes the ChatRoomActivity the tap started from
        // Screens.startNext.
        RecyclerView friends = list(openPage(main, 1));
        assertTrue(Screens.waitFor(() -> Screens.rows(friends).contains(other.nickName)));
        Screens.row(friends, other.nickName).performClick();
        ChatRoomActivity chat = Screens.startNext();
        // The other side's profile arrives first; it hides the role tag of a plain user.
        if (other.role == 0) {
            // Users of another role return without this wait, and callers wait on the views they
            // need themselves.
            assertTrue(Screens.waitFor(() -> chat.findViewById(R.id.header_tag).getVisibility() == View.GONE));
        }
        return chat;
    }

    @Test
    public void messageListShowsConversationsKeptByServer() throws Exception {
        // The line is sent and the sending client closed before this user logs in, so the
        // conversation can only reach the list from what the server keeps.
        State.User me = user("msg-list-me", 1, "小林");
        State.User friend = user("msg-list-friend", 2, "小美");
        befriend(me, friend);
        PomeloClient other = otherSide(friend.token);
        sendPrivate(other, me, "晚上好");
        other.close();

        MainActivity main = Screens.loginToMain(me.token);
        RecyclerView list = list(openPage(main, 0));
        // Waiting for the line's text makes sure the list has loaded before its rows are read.
        assertTrue(Screens.waitFor(() -> Screens.rows(list).contains("晚上好")));
        List<String> row = Screens.rows(list);
        assertTrue(row.toString(), row.contains(friend.nickName));
        // The row also holds the text "1"; exactly one line was sent in this conversation.
        assertTrue(row.toString(), row.contains("1"));
    }

    @Test
    public void nearbyPageSendsTheLocationAndShowsUsersOfTheOtherGender() throws Exception {
        // This user is a man (gender 1), so of the two other users only the woman may be listed.
        State.User me = user("nearby-me", 1, "阿强");
        State.User woman = user("nearby-woman", 2, "小芳");
        State.User man = user("nearby-man", 1, "阿伟");
        me.province = "浙江";
        woman.province = "浙江";
        // With the permission granted and a last known network location set, the page can read the
        // location without waiting for a fix.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(120.17);
        shadowOf((LocationManager) Screens.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        MainActivity main = Screens.loginToMain(me.token);
        View nearby = openPage(main, 3);
        RecyclerView list = list(nearby);
        // me.lat reaching 30.25 shows that the page sent the location and the server stored it on
        // this user, not only that the list loaded.
        assertTrue(Screens.waitFor(() -> Screens.rows(list).contains(woman.nickName) && me.lat == 30.25));
        assertFalse(Screens.rows(list).contains(man.nickName));
        // With a row shown, the empty view stays hidden.
        assertEquals(View.GONE, nearby.findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void nearbyPageStillLoadsWhenTheLocationIsRefused() throws Exception {
        // This user is a woman, and a man is created so at least one user of the other gender
        // exists.
        State.User me = user("nearby-refused-me", 2, "小云");
        user("nearby-refused-man", 1, "阿明");
        MainActivity main = Screens.loginToMain(me.token);
        RecyclerView list = list(openPage(main, 3));
        // The page asks for coarse location; the test answers the request itself with a denial
        // through the activity's result callback.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The first page of the men: the shared stand-in may hold more than a page before 阿明.
        assertTrue(Screens.waitFor(() -> !Screens.rows(list).isEmpty()));
        // The refusal is remembered in Preference under KEY_LOCATION_REFUSED.
        assertTrue(Preference.getBoolean(main, Preference.KEY_LOCATION_REFUSED));
    }

    @Test
    public void friendsAndRequestsShowAndARequestIsAccepted() throws Exception {
        State.User me = user("friends-me", 1, "阿杰");
        State.User friend = user("friends-friend", 2, "小丽");
        State.User asking = user("friends-asking", 2, "小雪");
        befriend(me, friend);
        synchronized (server.state) {
            // An id in friendApplies is a pending request to this user, which the friends page
            // lists in its own section.
            me.friendApplies.add(asking.id);
        }
        MainActivity main = Screens.loginToMain(me.token);
        RecyclerView list = list(openPage(main, 1));
        // The count text only reads 1/200 once the single friend is loaded, so this wait also
        // means the request section has loaded.
        assertTrue(Screens.waitFor(() -> Screens.rows(list).contains("1/200")));
        List<String> texts = Screens.rows(list);
        // Index checks fix the order: the request header, the requester, the friends header, then
        // the friend.
        assertTrue(texts.toString(), texts.indexOf("好友请求") < texts.indexOf(asking.nickName));
        assertTrue(texts.toString(), texts.indexOf(asking.nickName) < texts.indexOf("我的好友"));
        assertTrue(texts.toString(), texts.indexOf("我的好友") < texts.indexOf(friend.nickName));

        // item_fun on the requester's row accepts the request.
        Screens.row(list, asking.nickName).findViewById(R.id.item_fun).performClick();
        // After accepting, the count rises to 2/200 and the request header goes away, since no
        // request is left; the server has added the requester to this user's friends.
        assertTrue(Screens.waitFor(() -> Screens.rows(list).contains("2/200")));
        assertFalse(Screens.rows(list).contains("好友请求"));
        assertTrue(me.friends.contains(asking.id));
    }

    @Test
    public void groupsListPagesAndOpensAGroup() throws Exception {
        // This token has no user() call, so the user keeps whatever gender and nickname the server
        // gives it.
        MainActivity main = Screens.loginToMain("groups-me");
        RecyclerView list = list(openPage(main, 2));
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() > 0));
        // Page one: 20 groups under the header of the groups to join.
        assertEquals(21, list.getAdapter().getItemCount());
        // The header row comes first, ahead of the 20 groups.
        assertEquals("推荐单身团", Screens.rows(list).get(0));

        // A scroll that stops with the last row in view asks for the next page.
        list.smoothScrollBy(0, 200);
        // Two seconds of idle time let the smooth scroll finish and settle, so the scroll listener
        // sees the last row and loads more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() > 21));
        // After the second page the adapter holds every group on the server plus the header, so
        // two pages cover all of them.
        assertEquals(server.state.groups.size() + 1, list.getAdapter().getItemCount());

        // getNextStartedActivity checks which activity the tap started without building it.
        Screens.row(list, "北京相亲群1").performClick();
        assertEquals(GroupInfoActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privateChatSendsReceivesAndKeepsBothLines() throws Exception {
        State.User me = user("chat-me", 1, "阿明");
        State.User her = user("chat-her", 2, "小红");
        befriend(me, her);
        PomeloClient other = otherSide(her.token);
        MainActivity main = Screens.loginToMain(me.token);
        ChatRoomActivity chat = openChatWith(main, her);

        ((EditText) chat.findViewById(R.id.input_message)).setText("周末一起看电影吗");
        // Sends the line typed into input_message.
        chat.findViewById(R.id.btn_send).performClick();
        RecyclerView lines = chat.findViewById(R.id.recyclerView);
        assertTrue(Screens.waitFor(() -> Screens.rows(lines).contains("周末一起看电影吗")));
        // A successful send clears the input field.
        assertEquals("", ((EditText) chat.findViewById(R.id.input_message)).getText().toString());
        // The newest private line on the server is the one just sent, and it went to her id.
        PrivateMessage sent = server.state.privateMessages.get(server.state.privateMessages.size() - 1);
        assertEquals(her.id, sent.receiverId);

        // Her reply comes over the socket while the chat is open and has to show without a reload.
        sendPrivate(other, me, "好呀");
        assertTrue(Screens.waitFor(() -> Screens.rows(lines).contains("好呀")));
        other.close();

        // Back finishes the chat, so reopening it builds a new screen whose lines come from the
        // server's history, which must keep the sent line before the reply.
        chat.findViewById(R.id.header_back).performClick();
        assertTrue(chat.isFinishing());
        ChatRoomActivity again = openChatWith(main, her);
        List<String> texts = Screens.rows(again.findViewById(R.id.recyclerView));
        assertTrue(texts.toString(), texts.indexOf("周末一起看电影吗") < texts.indexOf("好呀"));
    }

    @Test
    public void aLineIsSentAndShownWhenTheOthersProfileCouldNotBeLoaded() throws Exception {
        State.User me = user("noprofile-me", 1, "阿亮");
        State.User her = user("noprofile-her", 2, "小芳");
        MainActivity main = Screens.loginToMain(me.token);
        // The web session has lapsed, so her profile is refused; the socket is still entered.
        Preference.saveString(main, "token", "");
        // Reset so that the latest toast can only come from this chat.
        ShadowToast.reset();
        ChatRoomActivity.startActivity(main, String.valueOf(her.id), her.nickName, "", 2, "", "");
        ChatRoomActivity chat = Screens.startNext();
        // The "token错误" toast shows that the profile request was refused.
        assertTrue(Screens.waitFor(() -> "token错误".equals(ShadowToast.getTextOfLatestToast())));

        ((EditText) chat.findViewById(R.id.input_message)).setText("你好");
        chat.findViewById(R.id.btn_send).performClick();
        // The line still shows and still reaches the server, addressed to her id.
        assertTrue(Screens.waitFor(() -> Screens.rows(chat.findViewById(R.id.recyclerView)).contains("你好")));
        assertEquals(her.id, server.state.privateMessages.get(server.state.privateMessages.size() - 1).receiverId);
    }

    @Test
    public void anEmptyLineOrALineToAShieldedUserIsNotSent() throws Exception {
        State.User me = user("empty-me", 1, "阿东");
        State.User her = user("empty-her", 2, "小云");
        MainActivity main = Screens.loginToMain(me.token);
        ChatRoomActivity.startActivity(main, String.valueOf(her.id), her.nickName, "", 2, "", "");
        ChatRoomActivity chat = Screens.startNext();
        // Waiting for header_tag to hide means the profile has loaded, so the sends below aren't
        // racing it.
        assertTrue(Screens.waitFor(() -> chat.findViewById(R.id.header_tag).getVisibility() == View.GONE));
        // The server's count of private lines before the attempts; neither attempt may change it.
        int before = server.state.privateMessages.size();
        // Send with an empty input only shows a toast.
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入要发送的消息", ShadowToast.getTextOfLatestToast());

        // fun_shield toggles the shield on this user, and its label changes to "已屏蔽".
        chat.findViewById(R.id.fun_shield).performClick();
        assertEquals("已屏蔽", ((TextView) chat.findViewById(R.id.fun_shield_text)).getText().toString());
        ((EditText) chat.findViewById(R.id.input_message)).setText("在吗");
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("您已屏蔽对方，无法发送消息", ShadowToast.getTextOfLatestToast());
        // A sleep, because waitFor can't prove an absence: it gives any send that did go out time
        // to reach the server before the count is compared.
        Thread.sleep(200);
        assertEquals(before, server.state.privateMessages.size());
    }

    @Test
    public void groupInfoJoinsAndLeavesTheGroup() throws Exception {
        State.User me = user("join-me", 1, "阿辉");
        MainActivity main = Screens.loginToMain(me.token);
        // Group "1002" is the one the test expects to be server.state.groups.get(2), named as
        // below.
        GroupInfoActivity.startActivity(main, "1002", 3);
        GroupInfoActivity info = Screens.startNext();
        TextView button = info.findViewById(R.id.btn_group);
        assertTrue(Screens.waitFor(() -> Screens.texts(info).contains("广州相亲群1")));
        TextView count = info.findViewById(R.id.group_count);
        // The member count before joining, read so the count text can be checked against one more.
        int members = server.state.groups.get(2).memberIds.size();

        // Joining flips the button text to "退出单身团", shows a toast and adds this user to the
        // group's members on the server.
        button.performClick();
        assertTrue(Screens.waitFor(() -> "退出单身团".equals(button.getText().toString())));
        assertEquals("成功加入单身团", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state.groups.get(2).memberIds.contains(me.id));
        // The page reloads after joining; its answer comes before leaving, so it can't undo the leave.
        assertTrue(Screens.waitFor(() -> ((members + 1) + "人").equals(count.getText().toString())));

        // Leaving asks for confirmation; only the dialog's positive button actually leaves.
        button.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The button is back to "加入单身团" and the server no longer lists this user as a member.
        assertTrue(Screens.waitFor(() -> "加入单身团".equals(button.getText().toString())));
        assertFalse(server.state.groups.get(2).memberIds.contains(me.id));
    }

    @Test
    public void strangersListShowsThreeMessagesToANonVipUser() throws Exception {
        State.User me = user("looked-me", 1, "小月");
        // The stranger is not a friend, so the seven lines land in the strangers list instead of a
        // plain conversation.
        State.User stranger = user("looked-stranger", 2, "阿亮");
        PomeloClient other = otherSide(stranger.token);
        for (int i = 1; i <= 7; i++) {
            // sendPrivate sleeps after each line, so the seven lines get distinct times.
            sendPrivate(other, me, "第" + i + "条");
        }
        other.close();
        MainActivity main = Screens.loginToMain(me.token);
        RecyclerView chats = list(openPage(main, 0));
        // The conversation list shows strangers' lines under one "陌生人消息" row.
        assertTrue(Screens.waitFor(() -> Screens.rows(chats).contains("陌生人消息")));
        Screens.row(chats, "陌生人消息").performClick();
        LookedListActivity looked = Screens.startNext();

        assertEquals("陌生人消息", ((TextView) looked.findViewById(R.id.header_title)).getText().toString());
        // Three rows are shown in full to this user, who isn't a VIP.
        assertEquals(3, ((RecyclerView) looked.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertTrue(Screens.rows(looked.findViewById(R.id.recyclerView)).contains(stranger.nickName));
        assertEquals(View.VISIBLE, looked.findViewById(R.id.hideLayout).getVisibility());
        // Three more are previewed (plus the VIP cell), and the four hidden ones are all from women.
        assertEquals(4, ((RecyclerView) looked.findViewById(R.id.hideRecycler)).getAdapter().getItemCount());
        // Seven lines less the three shown gives the 4 in "4位异性".
        assertEquals("4位异性", ((TextView) looked.findViewById(R.id.tv_hide_count)).getText().toString());
    }

    @Test
    public void groupDetailAndGroupInfoOpenForAnId() throws Exception {
        State.User her = user("detail-her", 2, "小娟");
        MainActivity main = Screens.loginToMain("detail-me");
        // The detail page is opened for a user id and shows "ID: " followed by that id, then her
        // nickname.
        GroupDetailPageActivity.startActivity(main, String.valueOf(her.id));
        GroupDetailPageActivity detail = Screens.startNext();
        assertTrue(Screens.waitFor(() -> Screens.texts(detail).contains("ID: " + her.id)));
        assertTrue(Screens.texts(detail).contains(her.nickName));

        // Group "1001" shows its name and the join button, since this user isn't a member, and a
        // member list that isn't empty.
        GroupInfoActivity.startActivity(main, "1001", 3);
        GroupInfoActivity info = Screens.startNext();
        assertTrue(Screens.waitFor(() -> Screens.texts(info).contains("上海相亲群1")));
        assertTrue(Screens.texts(info).contains("加入单身团"));
        assertTrue(((RecyclerView) info.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void inviteRewardsListAndAClaimAfterTheShare() throws Exception {
        State.User me = user("invite-me", 1, "小青");
        State.User invited = user("invite-invited", 2, "阿华");
        synchronized (server.state) {
            // Setting inviterId makes this user an invitee of the user logged in below, and
            // chargeBack holds the 500 that may be claimed.
            invited.inviterId = me.id;
            invited.chargeBack = 500;
        }
        MainActivity main = Screens.loginToMain(me.token);
        // image_header on the friends page opens the invite rewards page.
        openPage(main, 1).findViewById(R.id.image_header).performClick();
        InviteRewardActivity rewards = Screens.startNext();
        RecyclerView list = rewards.findViewById(R.id.recyclerView);
        assertTrue(Screens.waitFor(() -> Screens.rows(list).contains(invited.nickName)));
        // One invitee gives "共1人".
        assertEquals("共1人", ((TextView) rewards.findViewById(R.id.totalNum)).getText().toString());

        // item_fun3 on the invitee's row opens layout_dialog, a view inside the page rather than a
        // Dialog; its tip names the invitee by id.
        Screens.row(list, invited.nickName).findViewById(R.id.item_fun3).performClick();
        assertEquals(View.VISIBLE, rewards.findViewById(R.id.layout_dialog).getVisibility());
        assertEquals("用户" + invited.id + "充值返利", ((TextView) rewards.findViewById(R.id.dialog_item_tip)).getText().toString());
        rewards.findViewById(R.id.dialog_confirm).performClick();
        // Confirming tries a WeChat share, and with no WeChat installed only a toast shows.
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

        // WeChat's answer to a share the page sent (here none can be sent: WeChat is not installed).
        Preference.saveString(rewards, "key_share_tag", "inviteReward");
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class).create();
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        // errCode 0 is a successful share.
        shared.errCode = 0;
        entry.get().onResp(shared);
        // The claim finishes after the share's answer: the row reads "已领取", and the 500 of
        // chargeBack is now the user's money on the server and in Preference.
        assertTrue(Screens.waitFor(() -> Screens.rows(list).contains("已领取")));
        assertEquals(500, me.money);
        assertEquals(500, Preference.getInt(rewards, "money"));
    }

    @Test
    public void anAgentChargesAUsersHeartsWithPoints() throws Exception {
        State.User agent = user("charge-agent", 2, "红娘");
        State.User buyer = user("charge-buyer", 1, "小王");
        befriend(agent, buyer);
        synchronized (server.state) {
            // Role 1 with 50 agent points lets this user start a heart charge from the chat.
            agent.role = 1;
            agent.agentPoint = 50;
        }
        PomeloClient other = otherSide(buyer.token);
        List<JSONObject> pushes = new CopyOnWriteArrayList<>();
        // Every push the buyer's socket gets is kept, so the test can count and read what the
        // agent's actions send.
        other.setOnPushHandler(push -> pushes.add(push.getBodyJson()));
        MainActivity main = Screens.loginToMain(agent.token);
        ChatRoomActivity chat = openChatWith(main, buyer);
        RecyclerView lines = chat.findViewById(R.id.recyclerView);

        // btn_add opens the extra panel, and fun_charge in it starts the charge.
        Screens.tap(chat.getWindow().getDecorView(), R.id.btn_add);
        Screens.tap(chat.getWindow().getDecorView(), R.id.fun_charge);
        assertTrue(Screens.waitFor(() -> Screens.rows(lines).contains("你向小王发起了爱心充值，请等待对方确认")));
        // The start sends exactly one push to the buyer, with chargeType "2".
        assertTrue(Screens.waitFor(() -> pushes.size() == 1));
        assertEquals("2", pushes.get(0).getString("chargeType"));

        // The user picks 30元300爱心, the second charge.
        other.request("hall.hallHandler.agentCharge", new JSONObject().put("receiverId", String.valueOf(agent.id))
                .put("type", 3).put("chargeId", 2).toString(), reply -> { });
        // The buyer's pick comes back as a line reading "对方已确认" that shows the 30 and the 300 of
        // the chosen charge.
        assertTrue(Screens.waitFor(() -> Screens.rows(lines).contains("对方已确认")));
        View row = Screens.row(lines, "对方已确认");
        assertTrue(Screens.texts(row).containsAll(Arrays.asList("30", "300")));
        Screens.tap(row, R.id.item_charge_confirm);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The dialog shows the points left after this charge: 50 − 30 = 20.
        assertEquals("20", ((TextView) confirm.findViewById(R.id.dialog_point_left)).getText().toString());
        Screens.tap(confirm.getWindow().getDecorView(), R.id.dialog_confirm);
        // Confirming sends a second push with the 300 hearts; the server takes the agent down to
        // 20 points, the buyer's diamond count ends at 400, and the app stores the 20 under
        // key_agent_point.
        assertTrue(Screens.waitFor(() -> pushes.size() == 2));
        assertEquals("300", pushes.get(1).getString("chargeAmount"));
        assertEquals(20, agent.agentPoint);
        assertEquals(400, buyer.diamond);
        assertTrue(Screens.waitFor(() -> Preference.getInt(chat, "key_agent_point") == 20));

        chat.finish();
        // The agent's page is reached from the mine tab, and tv_proxy6 on it opens the point
        // records.
        HNManagerActivity hn = Screens.openFromMine(main, R.id.mine_hn_layout);
        hn.findViewById(R.id.tv_proxy6).performClick();
        PointRecordActivity records = Screens.startNext();
        RecyclerView list = records.findViewById(R.id.recyclerView);
        assertTrue(Screens.waitFor(() -> Screens.rows(list).contains("给ID:" + buyer.id + "划拨爱心")));
        // The record names the buyer's id and the 30 points it cost.
        assertTrue(Screens.rows(list).contains("30点"));
    }

    @Test
    public void aChargeOfferSentBeforeTheMessagesTabOpensCanBePicked() throws Exception {
        State.User agent = user("offer-agent", 2, "红娘小美");
        State.User buyer = user("offer-buyer", 1, "小李");
        befriend(agent, buyer);
        synchronized (server.state) {
            // Only the agent's role is set here; this test checks the buyer's side and the push
            // the buyer's pick sends.
            agent.role = 1;
        }
        // The buyer logs in before the offer is sent, and the messages tab isn't opened until
        // after, so the offer has to come through the conversation list.
        MainActivity main = Screens.loginToMain(buyer.token);
        PomeloClient other = otherSide(agent.token);
        List<JSONObject> pushes = new CopyOnWriteArrayList<>();
        other.setOnPushHandler(push -> pushes.add(push.getBodyJson()));
        AtomicReference<PomeloMessage.Message> offered = new AtomicReference<>();
        // An agentCharge of type 2 is the agent's offer; the reply only says the server took it.
        other.request("hall.hallHandler.agentCharge", new JSONObject().put("receiverId", String.valueOf(buyer.id))
                .put("type", 2).toString(), offered::set);
        assertTrue(Screens.waitFor(() -> offered.get() != null));

        RecyclerView chats = list(openPage(main, 0));
        assertTrue(Screens.waitFor(() -> Screens.rows(chats).contains(agent.nickName)));
        Screens.row(chats, agent.nickName).performClick();
        ChatRoomActivity chat = Screens.startNext();
        RecyclerView lines = chat.findViewById(R.id.recyclerView);
        String offer = "红娘小美代理向你发起了爱心充值，请选择需要的档位";
        assertTrue(Screens.waitFor(() -> Screens.rows(lines).contains(offer)));
        // item_charge_count on the offer opens a picker of charges; after a charge is chosen and
        // confirmed, item_charge_confirm on the same row sends the pick.
        Screens.tap(Screens.row(lines, offer), R.id.item_charge_count);
        Dialog picker = ShadowDialog.getLatestDialog();
        Screens.row(picker.findViewById(R.id.dialog_recycler), "30元300爱心").performClick();
        Screens.tap(picker.getWindow().getDecorView(), R.id.dialog_confirm);
        Screens.tap(Screens.row(lines, offer), R.id.item_charge_confirm);
        assertTrue(Screens.waitFor(() -> pushes.size() == 1));
        // The pick reaches the agent as chargeType "3" with chargeId "2", the values the previous
        // test sends for the same charge by hand.
        assertEquals("3", pushes.get(0).getString("chargeType"));
        assertEquals("2", pushes.get(0).getString("chargeId"));
    }

    @Test
    public void aSupervisorsAgreementMakesTheApplicantAMatchmakerInHisTeam() throws Exception {
        State.User supervisor = user("levelup-dd", 1, "督导老吴");
        State.User applicant = user("levelup-hn", 2, "小兰");
        befriend(supervisor, applicant);
        synchronized (server.state) {
            // Role 2 makes this user a supervisor, who is offered the agree button on a level-up
            // request.
            supervisor.role = 2;
        }
        MainActivity main = Screens.loginToMain(supervisor.token);
        ChatRoomActivity chat = openChatWith(main, applicant);
        RecyclerView lines = chat.findViewById(R.id.recyclerView);
        // Her socket is entered after the chat is open, so her request arrives as a live push into
        // the open chat.
        PomeloClient other = otherSide(applicant.token);
        List<JSONObject> pushes = new CopyOnWriteArrayList<>();
        other.setOnPushHandler(push -> pushes.add(push.getBodyJson()));
        // Her request as her chat sends it, with all of its conditions met.
        other.request("hall.hallHandler.sendPrivate", new JSONObject().put("receiverId", String.valueOf(supervisor.id))
                .put("type", "mmLevelUp").put("content", "【红娘升级消息】").put("realName", true)
                .put("talkExam", 1).put("behaveExam", 1).put("lockLover", true).toString(), reply -> { });
        // "同意并绑定" is the agree button on the request's row; item_apply_info6 presses it.
        assertTrue(Screens.waitFor(() -> Screens.rows(lines).contains("同意并绑定")));
        Screens.tap(Screens.row(lines, "同意并绑定"), R.id.item_apply_info6);
        // Agreeing sends her a push of type mmAgree, and the server makes her role 1 with this
        // supervisor as hers.
        assertTrue(Screens.waitFor(() -> pushes.stream().anyMatch(push -> "mmAgree".equals(push.optString("type")))));
        assertEquals(1, applicant.role);
        assertEquals(Integer.valueOf(supervisor.id), applicant.supervisorId);

        chat.finish();
        main.finish();
        // At her next login the mine tab shows the matchmaker layout and hides the supervisor
        // layout.
        MainActivity hers = Screens.loginToMain(applicant.token);
        hers.findViewById(R.id.main_tab_mine).performClick();
        assertTrue(Screens.waitFor(() -> hers.findViewById(R.id.mine_hn_layout).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, hers.findViewById(R.id.mine_dd_layout).getVisibility());
    }

    /** The last private line of this type that the server holds for this user, or null. */
    private com.google.gson.JsonObject lineTo(State.User to, String type) {
        // Scans every private line under the state's lock and keeps the last match, so the newest
        // line of the type wins; lines without a type field are skipped.
        synchronized (server.state) {
            com.google.gson.JsonObject line = null;
            for (PrivateMessage m : server.state.privateMessages) {
                if (m.receiverId == to.id && m.body.has("type") && type.equals(m.body.get("type").getAsString())) {
                    line = m.body;
                }
            }
            return line;
        }
    }

    /** Opens the chat with this user from the messages tab's conversation list. */
    private ChatRoomActivity openConversation(MainActivity main, State.User other) throws Exception {
        // Unlike openChatWith it goes through the conversation list on page 0, so it also works
        // where the two users aren't friends or the chat has to show what arrived while away.
        RecyclerView chats = list(openPage(main, 0));
        assertTrue(Screens.waitFor(() -> Screens.rows(chats).contains(other.nickName)));
        Screens.row(chats, other.nickName).performClick();
        return Screens.startNext();
    }

    @Test
    public void aLevelUpRequestSentWhileTheSupervisorWasAwayCanBeAgreed() throws Exception {
        State.User supervisor = user("away-dd", 1, "督导老吴");
        State.User applicant = user("away-hn", 2, "小兰");
        befriend(supervisor, applicant);
        synchronized (server.state) {
            supervisor.role = 2;
            // As the real-name and exam pages would set them; three invitees meet the optional condition.
            applicant.realName = true;
            applicant.talkExam = 1;
            applicant.behaveExam = 1;
            for (int i = 0; i < 3; i++) {
                // Three invitees whose inviterId is the applicant.
                user("away-invitee" + i, 1, "客" + i).inviterId = applicant.id;
            }
        }
        MainActivity hers = Screens.loginToMain(applicant.token);
        ChatRoomActivity ask = openChatWith(hers, supervisor);
        Screens.tap(ask.getWindow().getDecorView(), R.id.btn_add);
        // The fun_hn button only appears once the panel is open; tapping it sends her mmLevelUp
        // request to the supervisor.
        assertTrue(Screens.waitFor(() -> ask.findViewById(R.id.fun_hn).getVisibility() == View.VISIBLE));
        Screens.tap(ask.getWindow().getDecorView(), R.id.fun_hn);
        assertTrue(Screens.waitFor(() -> lineTo(supervisor, "mmLevelUp") != null));
        // Both her screens are closed before the supervisor logs in, so the request can only reach
        // him as a stored line.
        ask.finish();
        hers.finish();

        MainActivity main = Screens.loginToMain(supervisor.token);
        ChatRoomActivity chat = openConversation(main, applicant);
        RecyclerView lines = chat.findViewById(R.id.recyclerView);
        assertTrue(Screens.waitFor(() -> Screens.rows(lines).contains("同意并绑定")));
        Screens.tap(Screens.row(lines, "同意并绑定"), R.id.item_apply_info6);
        // Agreeing from the stored line still sends her an mmAgree line.
        assertTrue(Screens.waitFor(() -> lineTo(applicant, "mmAgree") != null));
    }

    @Test
    public void aSupervisorsMasterAgreesToHisGraduationAndItsTasksMakeHimGold() throws Exception {
        State.User master = user("gold-master", 1, "金牌老赵");
        State.User applicant = user("gold-applicant", 1, "督导小陈");
        befriend(master, applicant);
        State.User[] team = new State.User[5];
        synchronized (server.state) {
            // Role 3 is the master, role 2 the supervisor asking to graduate, and role 1 the
            // matchmakers below, each linked to the level above by supervisorId.
            master.role = 3;
            applicant.role = 2;
            applicant.supervisorId = master.id;
            // A team that meets the four conditions: five members, two of 15000元 this month, three hosts.
            for (int i = 0; i < team.length; i++) {
                team[i] = user("gold-member" + i, 2, "红娘" + i);
                team[i].role = 1;
                team[i].supervisorId = applicant.id;
                if (i < 2) {
                    // 1500000 is the 15000元 of the comment above, so amounts in these records are
                    // in hundredths.
                    team[i].records.add(new HttpRecord("money", 4, 1500000, "礼物", null));
                }
                if (i < 3) {
                    // Each of the first three members hosts a session that started an hour ago,
                    // 3600000 ms.
                    server.state.hostings.add(new Session(team[i].id, "gold-room" + i, System.currentTimeMillis() - 3600000L));
                }
            }
        }
        // With every condition met, the supervisor's 申请出师 sends a goldSvLevelUp line.
        askToGraduate(applicant, master, "goldSvLevelUp");

        MainActivity main = Screens.loginToMain(master.token);
        ChatRoomActivity chat = openConversation(main, applicant);
        RecyclerView lines = chat.findViewById(R.id.recyclerView);
        // "同意出师" is the master's agree button; pressing it sends a goldSvAgree line to the
        // applicant.
        assertTrue(Screens.waitFor(() -> Screens.rows(lines).contains("同意出师")));
        Screens.tap(Screens.row(lines, "同意出师"), R.id.item_apply_info6);
        assertTrue(Screens.waitFor(() -> lineTo(applicant, "goldSvAgree") != null));
        chat.finish();
        main.finish();

        synchronized (server.state) {
            // Task 1: a member of 15000元 this month moved to the master; task 2: a first gift to him.
            team[0].supervisorId = master.id;
            // A gift of 1314 from the applicant to the master.
            server.state.gifts.add(new GiftRecord(applicant.id, master.id, 1, 1, 1314, System.currentTimeMillis()));
        }
        // The same button now sends goldSvTask with his progress: one task done by time and 1314
        // of income, and he is still role 2.
        com.google.gson.JsonObject progress = askToGraduate(applicant, master, "goldSvTask");
        assertEquals(1, progress.get("hostTime").getAsInt());
        assertEquals(1314, progress.get("hostIncome").getAsInt());
        assertEquals(2, applicant.role);

        synchronized (server.state) {
            // A second gift of 3886 brings the gifts to the master to 1314 + 3886 = 5200.
            server.state.gifts.add(new GiftRecord(applicant.id, master.id, 1, 1, 3886, System.currentTimeMillis()));
        }
        MainActivity next = Screens.loginToMain(applicant.token);
        // The next login makes him role 3, both on the server and in the userRole the app stores.
        assertEquals(3, Preference.getInt(next, "userRole"));
        assertEquals(3, applicant.role);
    }

    /** The supervisor's 申请出师 in his master's chat, and the line of this type that it sends. */
    private com.google.gson.JsonObject askToGraduate(State.User applicant, State.User master, String type) throws Exception {
        // Logs in as the applicant and presses fun_cs in the chat with the master; which type of
        // line it sends depends on the state of the request, so the caller names the type it waits
        // for.
        MainActivity main = Screens.loginToMain(applicant.token);
        ChatRoomActivity chat = openChatWith(main, master);
        Screens.tap(chat.getWindow().getDecorView(), R.id.btn_add);
        assertTrue(Screens.waitFor(() -> chat.findViewById(R.id.fun_cs).getVisibility() == View.VISIBLE));
        Screens.tap(chat.getWindow().getDecorView(), R.id.fun_cs);
        assertTrue(Screens.waitFor(() -> lineTo(master, type) != null));
        chat.finish();
        main.finish();
        // Both screens are closed before returning, so the caller can log in as someone else; the
        // newest line of the type is returned.
        return lineTo(master, type);
    }

    @Test
    public void aMatchmakerJoinsTheTeamOfTheSupervisorWhoInvitedHerOnce() throws Exception {
        State.User matchmaker = user("bind-hn", 2, "红娘小雅");
        State.User supervisor = user("bind-dd", 1, "督导老钱");
        befriend(matchmaker, supervisor);
        synchronized (server.state) {
            // The matchmaker (role 1) and the supervisor (role 2) have no link yet.
            matchmaker.role = 1;
            supervisor.role = 2;
        }
        MainActivity main = Screens.loginToMain(matchmaker.token);
        ChatRoomActivity chat = openChatWith(main, supervisor);
        RecyclerView lines = chat.findViewById(R.id.recyclerView);
        PomeloClient other = otherSide(supervisor.token);
        for (int i = 0; i < 2; i++) {
            AtomicReference<PomeloMessage.Message> reply = new AtomicReference<>();
            other.request("hall.hallHandler.sendPrivate", new JSONObject().put("receiverId", String.valueOf(matchmaker.id))
                    .put("type", "supervisorInvite").put("content", "【督导绑定消息】").toString(), reply::set);
            assertTrue(Screens.waitFor(() -> reply.get() != null));
            Thread.sleep(3);
        }
        assertTrue(Screens.waitFor(() -> Screens.rows(lines).stream().filter("同意"::equals).count() == 2));
        // Agreeing to the first invite sets her supervisor, and its row then reads "已加入", so the
        // next lookup of "同意" finds the second invite.
        Screens.tap(Screens.row(lines, "同意"), R.id.item_confirm);
        assertTrue(Screens.waitFor(() -> Screens.rows(lines).contains("已加入")));
        assertEquals(Integer.valueOf(supervisor.id), matchmaker.supervisorId);

        // The second invite: she has a supervisor now.
        Screens.tap(Screens.row(lines, "同意"), R.id.item_confirm);
        // Agreeing to the second is refused with a toast, because she is already bound.
        assertTrue(Screens.waitFor(() -> "已经绑定督导".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aGiftSentInTheChatShowsItsCardToBothSides() throws Exception {
        State.User sender = user("gift-sender", 1, "阿明");
        State.User receiver = user("gift-receiver", 2, "小红");
        befriend(sender, receiver);
        synchronized (server.state) {
            // 500 diamonds are enough to send the gift picked below.
            sender.diamond = 500;
        }
        MainActivity main = Screens.loginToMain(sender.token);
        ChatRoomActivity chat = openChatWith(main, receiver);
        View screen = chat.getWindow().getDecorView();
        RecyclerView lines = chat.findViewById(R.id.recyclerView);
        Screens.tap(screen, R.id.btn_add);
        // fun_gift in the extra panel opens the gift list, which loads its gifts from the server.
        Screens.tap(screen, R.id.fun_gift);
        RecyclerView gifts = chat.findViewById(R.id.layout_gift_recycler);
        assertTrue(Screens.waitFor(() -> Screens.rows(gifts).contains("玫瑰")));
        Screens.row(gifts, "玫瑰").performClick();
        // layout_gift_send sends the gift picked in the list.
        Screens.tap(screen, R.id.layout_gift_send);
        String card = "送给你限量版玫瑰*1，希望你能喜欢";
        assertTrue(Screens.waitFor(() -> Screens.rows(lines).contains(card)));
        // Screens.shownRow gives the card's row as shown on screen, and that row also carries the
        // "赠送礼物" label.
        assertTrue(Screens.texts(Screens.shownRow(screen, lines, card)).contains("赠送礼物"));
        chat.finish();
        main.finish();

        // The receiver logs in after both of the sender's screens are closed, so the card must
        // come from the server's stored conversation.
        MainActivity hers = Screens.loginToMain(receiver.token);
        ChatRoomActivity received = openConversation(hers, sender);
        RecyclerView receivedLines = received.findViewById(R.id.recyclerView);
        assertTrue(Screens.waitFor(() -> Screens.rows(receivedLines).contains(card)));
        assertTrue(Screens.texts(Screens.shownRow(received.getWindow().getDecorView(), receivedLines, card)).contains("赠送礼物"));
    }
}
