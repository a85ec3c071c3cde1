/*
 * Stand-in for the app's backend, used only by the start command and the tests: the socket side,
 * in place of the Pomelo socket server. It speaks JSON text frames over a WebSocket on 127.0.0.1
 * (Netty's server):
 * a request {"id":n,"route":"...","body":{...}} gets the reply {"id":n,"route":"...","body":{...}},
 * and a push is {"route":"onMessage","body":{...}}. Every reply is built from the request and the
 * shared State.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/** The socket server: connections, the user each one entered as, and one handler per route. */
public class SocketSide {

    // Error codes of the app's ParseErrorUtil.
    static final int ERR_PARAM = 1001;
    static final int ERR_TOKEN = 1002;
    static final int ERR_NO_ROOM = 1003;
    static final int ERR_NO_USER = 1004;
    static final int ERR_NO_RIGHT = 1005;
    static final int ERR_NOT_IN_ROOM = 1008;
    static final int ERR_SEAT_TAKEN = 1011;
    static final int ERR_NOT_ON_SEAT = 1014;
    static final int ERR_FORBIDDEN = 1015;
    static final int ERR_NO_DIAMOND = 1016;
    static final int ERR_ROOM_TYPE = 1030;
    static final int ERR_CLAIMED = 1020;
    static final int ERR_NO_GROUP = 1032;
    static final int ERR_NOT_MEMBER = 1033;
    static final int ERR_IS_LEADER = 1035;
    static final int ERR_ALREADY_JOINED = 1037;
    static final int ERR_NO_LOVE_APPLY = 1043;
    static final int ERR_ALREADY_LOVER = 1044;
    static final int ERR_NO_BAG_GIFT = 1050;
    static final int ERR_NOT_ACTIVE = 1051;
    static final int ERR_NO_MONEY = 1057;
    static final int ERR_ALREADY_CLAIMED = 1020;
    static final int ERR_NO_CARDS = 1056;
    static final int ERR_NO_POINTS = 1056;

    /** Seed data: gift prices in diamonds by gift id; a gift not listed costs DEFAULT_GIFT_PRICE. */
    static final Map<Integer, Integer> GIFT_PRICES = new HashMap<>();
    static final int DEFAULT_GIFT_PRICE = 10;
    /** The ring: giving it asks the receiver to be lovers (State.loverApplies). */
    static final int RING_GIFT_ID = 8;
    /** A gift of this many diamonds or more starts a red packet rain in the room for a minute. */
    static final int RED_RAIN_COST = 520;
    static final long RED_RAIN_TIME = TimeUnit.MINUTES.toMillis(1);
    /** Hearts per red packet tapped in a rain, and the most one user takes from one rain. */
    static final int RED_PACKET_HEARTS = 2;
    static final int RED_RAIN_MAX = 20;
    /**
     * The heart charges of the app's res/raw/charge, by chargeId - 1: {price in yuan, hearts}. An
     * agent pays a charge with as many points as its price (res/raw/agentpoint sells a point a yuan).
     */
    static final int[][] CHARGES = {{6, 60}, {30, 300}, {98, 980}, {298, 2980}, {518, 5180}, {998, 9980}};
    /**
     * Seed data: the owner's online-time reward (yuan), due after ONLINE_MINUTES in the own room
     * today with at least ONLINE_INCOME fen received; a frozen day unfreezes when the next day's
     * income is above ONLINE_TARGET1 yuan or the 3 days after it are each above ONLINE_TARGET2.
     */
    static final int ONLINE_REWARD = 30;
    static final int ONLINE_MINUTES = 240;
    static final int ONLINE_INCOME = 100;
    static final int ONLINE_TARGET1 = 100;
    static final int ONLINE_TARGET2 = 30;
    /** The steps of a matchmaker invitee's reward, in fen (YDY_HNInviteAdapter's ¥100, ¥200, ¥500). */
    static final int[] MATCHMAKER_STEPS = {10000, 20000, 50000};
    /** Seed data: the gold supervisor's level-up thresholds, by the enter reply's key. */
    static final Map<String, Integer> GOLD_TAGS = new LinkedHashMap<>();

    static {
        GIFT_PRICES.put(1, 1);
        GIFT_PRICES.put(2, 5);
        GIFT_PRICES.put(3, 20);
        GIFT_PRICES.put(4, 20);
        GIFT_PRICES.put(5, 52);
        GIFT_PRICES.put(6, 99);
        GIFT_PRICES.put(7, 199);
        GIFT_PRICES.put(8, 520);
        GIFT_PRICES.put(10, 1314);
        GIFT_PRICES.put(26, 8);
        GIFT_PRICES.put(99, 1);
        GIFT_PRICES.put(100, 1);
        GOLD_TAGS.put("key_tag_num_team", 5);
        GOLD_TAGS.put("key_tag_total_income", 30000);
        GOLD_TAGS.put("key_tag_num_host", 3);
        GOLD_TAGS.put("key_tag_income", 3000);
        GOLD_TAGS.put("key_tag_num_income", 2);
        GOLD_TAGS.put("key_tag_unbind", 3000);
        GOLD_TAGS.put("key_tag_diamond", 5200);
    }

    private final State state;
    private EventLoopGroup loops;
    private int port;
    private final Map<Channel, Integer> userOfConnection = new ConcurrentHashMap<>();
    private final Map<Integer, Channel> connectionOfUser = new ConcurrentHashMap<>();
    /** Connections to close, after their kick push, once the state lock is let go. */
    private final List<Channel> toClose = new ArrayList<>();
    /** The room each user is in. */
    private final Map<Integer, String> roomOfUser = new HashMap<>();
    /** Lover matches waiting for the receiver's answer: receiver id -> sender id. */
    private final Map<Integer, Integer> loverMatches = new HashMap<>();

    public SocketSide(State state) {
        this.state = state;
        seed();
    }

    /**
     * Listens on 127.0.0.1 at a free port. Netty writes each connection's frames on that
     * connection's own loop, in the order they were sent, so no reply is left unsent.
     */
    public void start() throws Exception {
        loops = new NioEventLoopGroup(2, r -> {
            Thread t = new Thread(r, "standin-socket");
            t.setDaemon(true);
            return t;
        });
        Channel listening = new ServerBootstrap().group(loops).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(1 << 20),
                                new WebSocketServerProtocolHandler("/", null, false, 1 << 20), new Server());
                    }
                })
                .bind("127.0.0.1", 0).sync().channel();
        port = ((InetSocketAddress) listening.localAddress()).getPort();
    }

    public void stop() throws Exception {
        if (loops != null) {
            loops.shutdownGracefully(0, 1, TimeUnit.SECONDS).sync();
        }
    }

    public int getPort() {
        return port;
    }

    /** Drops the user's connection as a lost network would (no kick push); false when none. */
    public boolean drop(int uid) {
        Channel conn = connectionOfUser.get(uid);
        if (conn == null) {
            return false;
        }
        conn.close();
        return true;
    }

    /** One connection's frames, taken one after another. */
    private class Server extends SimpleChannelInboundHandler<TextWebSocketFrame> {

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            super.channelInactive(ctx);
            Channel conn = ctx.channel();
            Integer uid = userOfConnection.remove(conn);
            if (uid != null) {
                synchronized (state) {
                    if (connectionOfUser.get(uid) == conn) {
                        connectionOfUser.remove(uid);
                        leaveCurrentRoom(uid);
                    }
                }
            }
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, TextWebSocketFrame message) {
            Channel conn = ctx.channel();
            String text = message.text();
            JsonObject frame;
            try {
                frame = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            int id = frame.has("id") && frame.get("id").isJsonPrimitive() ? frame.get("id").getAsInt() : 0;
            String route = str(frame, "route");
            JsonObject body = frame.has("body") && frame.get("body").isJsonObject()
                    ? frame.getAsJsonObject("body") : new JsonObject();
            JsonObject reply;
            List<Channel> closing;
            synchronized (state) {
                try {
                    reply = handle(conn, route, body);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = error(ERR_PARAM);
                }
                closing = new ArrayList<>(toClose);
                toClose.clear();
            }
            for (Channel old : closing) {
                old.eventLoop().execute(() -> old.writeAndFlush(new CloseWebSocketFrame())
                        .addListener(ChannelFutureListener.CLOSE));
            }
            if (id > 0) {
                JsonObject out = new JsonObject();
                out.addProperty("id", id);
                out.addProperty("route", route);
                out.add("body", reply);
                send(conn, out.toString());
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Dispatch

    private JsonObject handle(Channel conn, String route, JsonObject body) {
        if ("connector.entryHandler.enter".equals(route)) {
            return enter(conn, body);
        }
        Integer uid = userOfConnection.get(conn);
        if (uid == null) {
            return error(ERR_TOKEN);
        }
        State.User me = state.usersById.get(uid);
        switch (route) {
            case "connector.entryHandler.enterRoom":
                return enterRoom(me, body);
            case "connector.entryHandler.leaveRoom":
                leaveCurrentRoom(me.id);
                return ok();
            case "hall.hallHandler.getRoomList":
                return getRoomList(me, body);
            case "hall.hallHandler.roomSearch":
                return roomSearch(body);
            case "hall.hallHandler.createRoom":
                return createRoom(me, body);
            case "hall.hallHandler.getNearby":
                return getNearby(me, body);
            case "hall.hallHandler.sendPrivate":
                return sendPrivate(me, body);
            case "hall.hallHandler.setting":
                return setting(me, body);
            case "hall.hallHandler.speakerHide":
                return speakerHide(me);
            case "chat.chatHandler.send":
                return send(me, body);
            case "hall.hallHandler.speakerApply":
                return speakerApply(me, currentRoom(me.id));
            case "hall.hallHandler.speakerExclusiveApply":
                return speakerApply(me, state.rooms.get(str(body, "rid")));
            case "hall.hallHandler.speaker":
            case "hall.hallHandler.speakerNewbie":
                return speaker(me, body);
            case "hall.hallHandler.speakerExclusive":
                return speakerExclusive(me);
            case "chat.chatHandler.speakerOne":
                return speakerOne(me, body);
            case "chat.chatHandler.unspeakerOne":
                return unspeakerOne(me, body);
            case "chat.chatHandler.speakerMute":
                return speakerMute(me, body);
            case "chat.chatHandler.forbid":
                return forbid(me, body, false);
            case "chat.chatHandler.kickRoom":
                return forbid(me, body, true);
            case "chat.chatHandler.chooseInvite":
                return chooseInvite(me, body);
            case "chat.chatHandler.speakerRank":
                return speakerRank(me, body);
            case "chat.chatHandler.onlineInfo":
                return onlineInfo(me);
            case "chat.chatHandler.nofeeling":
                return nofeeling(me);
            case "chat.chatHandler.loverMatch":
                return loverMatch(me, body);
            case "chat.chatHandler.loverBind":
                return loverBind(me, body);
            case "hall.hallHandler.loverDel":
                return loverDel(me);
            case "chat.chatHandler.chooseStart":
                return chooseStart(me);
            case "chat.chatHandler.chooseOne":
                return chooseOne(me, body);
            case "hall.hallHandler.sendGift":
                return sendGift(me, body);
            case "hall.hallHandler.hitEgg":
                return hitEgg(me, body);
            case "hall.hallHandler.exchange":
                return exchange(me, body);
            case "hall.hallHandler.withdraw":
                return withdraw(me, body);
            case "hall.hallHandler.groupJoin":
                return groupJoin(me, body);
            case "hall.hallHandler.bless":
                return bless(me, body);
            case "hall.hallHandler.cardMerge":
                return cardMerge(me, body);
            case "hall.hallHandler.groupQuit":
                return groupQuit(me, body);
            case "hall.hallHandler.inviteReward":
                return inviteReward(me, body);
            case "hall.hallHandler.vipInviteReward":
            case "hall.hallHandler.vipReward":
            case "hall.hallHandler.onlineRewardGet":
                return claimReward(me, route, body);
            case "chat.chatHandler.angelBind":
                return angelBind(me);
            case "hall.hallHandler.redPacketRain":
                return redPacketRain(me, body);
            case "hall.hallHandler.vipCharge":
                return vipCharge(me, body);
            case "hall.hallHandler.agentCharge":
                return agentCharge(me, body);
            case "hall.hallHandler.onlineReward":
                return onlineReward(me, body);
            case "chat.chatHandler.onlineRewardUnfreeze":
                return onlineRewardUnfreeze(me, body);
            case "hall.hallHandler.inviteMatchmaker":
                return inviteClaim(me, userOf(str(body, "matchmaker")), true);
            case "hall.hallHandler.inviteMoney":
                return inviteClaim(me, userOf(str(body, "invitedId")), false);
            default:
                // The rest (the invite page's share reward) change no state here: they are
                // accepted and answered with the user's current balance.
                JsonObject reply = ok();
                reply.addProperty("diamond", me.diamond);
                reply.addProperty("money", me.money);
                reply.addProperty("time", System.currentTimeMillis());
                return reply;
        }
    }

    /**
     * A wallet reward claim: vipInviteReward {"type":"first"} the VIP red packet, {"type":"invite"}
     * the first invite red packet met; vipReward {"createTime"} that day's VIP reward;
     * onlineRewardGet {"date"} that day's online-time reward. -> {"reward":{"money": fen},"money"}.
     * None such is 1001, already claimed 1029, condition not met or out of time 1005.
     */
    private JsonObject claimReward(State.User me, String route, JsonObject body) {
        // Of the matching rewards, a claimable one first, then one not claimed, then any.
        Reward found = null;
        for (Reward r : Reward.of(me)) {
            boolean match;
            if (route.endsWith("vipInviteReward")) {
                match = "first".equals(str(body, "type")) ? r.type == 1 : r.type >= 2 && r.type <= 4;
            } else if (route.endsWith("vipReward")) {
                match = r.type == 99 && String.valueOf(r.createTime).equals(str(body, "createTime"));
            } else {
                match = r.type == 100 && r.date.equals(str(body, "date"));
            }
            if (match && (found == null || rank(r, me) > rank(found, me))) {
                found = r;
            }
        }
        if (found == null) {
            return error(ERR_PARAM);
        }
        if (found.claimedAt != 0) {
            return error(1029);
        }
        if (!found.claimable(state, me)) {
            return error(ERR_NO_RIGHT);
        }
        found.claim(me);
        JsonObject reward = new JsonObject();
        reward.addProperty("money", found.amount * 100);
        JsonObject reply = ok();
        reply.add("reward", reward);
        reply.addProperty("money", me.money);
        return reply;
    }

    private int rank(Reward r, State.User me) {
        return r.claimable(state, me) ? 2 : r.claimedAt == 0 ? 1 : 0;
    }

    // ---------------------------------------------------------------------------------------
    // Entry

    /** {"token"} -> {"code":200,"user":{...}}; the connection belongs to that user from now on. */
    private JsonObject enter(Channel conn, JsonObject body) {
        String token = str(body, "token");
        if (token.isEmpty()) {
            return error(ERR_TOKEN);
        }
        State.User user = state.userForToken(token);
        Integer previous = userOfConnection.put(conn, user.id);
        if (previous != null && previous != user.id) {
            connectionOfUser.remove(previous, conn);
        }
        Channel old = connectionOfUser.put(user.id, conn);
        if (old != null && old != conn && old.isActive()) {
            // The same user entered elsewhere: the older connection is told and dropped.
            userOfConnection.remove(old);
            pushTo(old, "onKick", new JsonObject());
            toClose.add(old);
        }
        JsonObject reply = ok();
        reply.add("user", enterUser(user));
        return reply;
    }

    /** The user's own values under the Preference keys the app reads. */
    private JsonObject enterUser(State.User u) {
        JsonObject o = new JsonObject();
        String uid = String.valueOf(u.id);
        o.addProperty("uid", uid);
        o.addProperty("userId", uid);
        o.addProperty("nickName", u.nickName);
        o.addProperty("userName", u.nickName);
        o.addProperty("avatar", u.avatar);
        o.addProperty("gender", u.gender);
        o.addProperty("userGender", u.gender);
        o.addProperty("age", u.age > 0 ? String.valueOf(u.age) : "");
        o.addProperty("inviteCode", inviteCode(u));
        o.addProperty("userProvince", u.province);
        o.addProperty("userCity", u.city);
        o.addProperty("vipType", u.vipType);
        // The app takes any non-empty tag for VIP; "0" is none.
        o.addProperty("key_vip_tag", "0".equals(u.vipType) ? "" : u.vipType);
        o.addProperty("key_vip_time", u.vipTime);
        // A 出师 applicant whose tasks are met becomes a 金牌督导 here.
        HttpSide.goldTasks(state, u);
        o.addProperty("userRole", u.role);
        o.addProperty("diamond", u.diamond);
        o.addProperty("money", u.money);
        o.addProperty("key_user_phone", str(u.profile, "phone"));
        o.addProperty("key_new_user_time", u.createdAt + TimeUnit.DAYS.toMillis(1));
        o.addProperty("new_bie_time", u.createdAt + TimeUnit.DAYS.toMillis(1));
        o.addProperty("key_forbid_time", 0L);
        o.addProperty("key_super_model", false);
        o.addProperty("key_trend_admin", false);
        // Matchmakers may open a five-seat room (Special).
        o.addProperty("key_fcwr", u.role != 0);
        // Matchmakers (a role) may open the seven-seat angel room.
        o.addProperty("key_angel_room_open", u.role != 0);
        State.User lover = u.loverId == null ? null : state.usersById.get(u.loverId);
        o.addProperty("key_lover_name", lover == null ? "" : lover.nickName);
        o.addProperty("key_agent_point", u.agentPoint);
        o.addProperty("key_user_forbid_id", u.forbidId);
        o.addProperty("key_user_forbid_des", u.forbidDes);
        // The special room's opening rules: the income of this and the last month and week; the
        // stand-in keeps no special-room scores (as record/monthPoint).
        long now = System.currentTimeMillis();
        long month = HttpSide.monthStart(now);
        long week = HttpSide.weekStart(now);
        o.addProperty("key_month", HttpSide.incomeSince(u, month, Long.MAX_VALUE));
        o.addProperty("key_last_month", HttpSide.incomeSince(u, HttpSide.monthStart(month - 1), month));
        o.addProperty("key_week", HttpSide.incomeSince(u, week, Long.MAX_VALUE));
        o.addProperty("key_last_week", HttpSide.incomeSince(u, week - TimeUnit.DAYS.toMillis(7), week));
        o.addProperty("key_fifth", 0);
        o.addProperty("key_last_fifth", 0);
        List<Session> hosted = HttpSide.sessionsOf(state.hostings, u.id, 0);
        o.addProperty("key_host_count", hosted.size());
        o.addProperty("key_host_time", HttpSide.length(hosted) / 60000L);
        for (Map.Entry<String, Integer> tag : GOLD_TAGS.entrySet()) {
            o.addProperty(tag.getKey(), tag.getValue());
        }
        o.addProperty("key_active_content", state.activities);
        // No gift animations, shop effects, share images, head frames, guards, bless or angel
        // marks are kept here; sharing never completes (no WeChat), so it earns no free seats.
        o.addProperty("key_anim_content", "[]");
        o.addProperty("key_shop_content", "[]");
        o.addProperty("key_shop_enter", "");
        o.addProperty("key_tag_share_btn_room", "");
        o.addProperty("key_tag_share_btn_index", "");
        o.addProperty("key_head_tag", "");
        o.addProperty("key_guard_name", "");
        o.addProperty("key_bless_tag", "");
        o.addProperty("key_angel_level", "");
        o.addProperty("key_speaker_share_count", 0);
        o.addProperty("speakerShare", 0);
        o.addProperty("key_speaker_count", 0);
        // A user's messages count as a newcomer's for a day, as key_new_user_time.
        o.addProperty("key_new_time", TimeUnit.DAYS.toMinutes(1));
        o.addProperty("from", str(u.profile, "from"));
        return o;
    }

    static String inviteCode(State.User u) {
        return "YD" + u.id;
    }

    // ---------------------------------------------------------------------------------------
    // Hall

    /**
     * {"roomType","limit","rids"} -> {"roomList":[...]} with no code (the app wants code 0).
     * roomType "101" lists hall rooms (type 1), "102" exclusive rooms (type 2), "5" the special
     * rooms (types 3 to 6); {"type":"room"} lists the other hall rooms. "rids" (the rooms the
     * hall already shows, a JSON array or the text of one) are left out.
     */
    private JsonObject getRoomList(State.User me, JsonObject body) {
        String roomType = str(body, "roomType");
        int limit = intOf(body, "limit", 100);
        List<String> skip = new ArrayList<>();
        if (body.has("rids") && body.get("rids").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("rids")) {
                skip.add(e.getAsString());
            }
        } else if (body.has("rids") && body.get("rids").isJsonPrimitive()) {
            // The hall puts a java.util.List into its JSONObject, which Android's org.json sends
            // as the list's text: "[10001, 10002]".
            for (String rid : str(body, "rids").replaceAll("[\\[\\]\\s\"]", "").split(",")) {
                if (!rid.isEmpty()) {
                    skip.add(rid);
                }
            }
        }
        String current = roomOfUser.get(me.id);
        List<Room> rooms = new ArrayList<>(state.rooms.values());
        Collections.reverse(rooms);
        JsonArray list = new JsonArray();
        for (Room room : rooms) {
            if (list.size() >= limit) {
                break;
            }
            if (skip.contains(room.rid)) {
                continue;
            }
            boolean match;
            if ("room".equals(str(body, "type"))) {
                match = "1".equals(room.roomType) && !room.rid.equals(current);
            } else if ("101".equals(roomType)) {
                match = "1".equals(room.roomType);
            } else if ("102".equals(roomType)) {
                match = "2".equals(room.roomType);
            } else if ("5".equals(roomType)) {
                match = isSpecial(room.roomType);
            } else {
                match = roomType.isEmpty() || roomType.equals(room.roomType);
            }
            if (match) {
                list.add(roomJson(room));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("roomList", list);
        return reply;
    }

    static boolean isSpecial(String roomType) {
        return "3".equals(roomType) || "4".equals(roomType) || "5".equals(roomType) || "6".equals(roomType);
    }

    /** {"ownerUid","roomType"} -> the room (rid == ownerUid) of that kind, or {} when none. */
    private JsonObject roomSearch(JsonObject body) {
        Room room = state.rooms.get(str(body, "ownerUid"));
        String roomType = str(body, "roomType");
        if (room == null) {
            return new JsonObject();
        }
        boolean special = isSpecial(roomType);
        if (!roomType.isEmpty() && special != isSpecial(room.roomType)) {
            return new JsonObject();
        }
        return roomJson(room);
    }

    /** {"name","roomType"} -> {"code":200,"error":0,"rid"}: the user's own room (rid = user id). */
    private JsonObject createRoom(State.User me, JsonObject body) {
        String roomType = str(body, "roomType");
        if (!roomType.matches("[1-6]")) {
            return error(ERR_ROOM_TYPE);
        }
        String rid = String.valueOf(me.id);
        String name = str(body, "name");
        if (name.isEmpty()) {
            name = me.nickName + "的房间";
        }
        Room room = state.rooms.get(rid);
        if (room != null && !room.roomType.equals(roomType)) {
            destroyRoom(room);
            room = null;
        }
        if (room == null) {
            room = new Room(rid, me.id, name, roomType);
            state.rooms.put(rid, room);
            begin(state.hostings, me.id, rid);
        } else {
            room.name = name;
        }
        JsonObject reply = ok();
        reply.addProperty("rid", rid);
        reply.addProperty("roomType", roomType);
        return reply;
    }

    /**
     * {"gender","rid"?,"limit"?,"location"?} -> {"userList":[...]}. From a room the users of that
     * gender who are not in it; from the nearby tab ("type":"all") the users of the other gender,
     * those in a room first, and within each part those of the asker's province ("location") first.
     */
    private JsonObject getNearby(State.User me, JsonObject body) {
        int gender = intOf(body, "gender", 0);
        int limit = intOf(body, "limit", 50);
        String rid = str(body, "rid");
        List<JsonObject> inRoom = new ArrayList<>();
        List<JsonObject> others = new ArrayList<>();
        for (State.User u : state.usersById.values()) {
            if (u.id == me.id) {
                continue;
            }
            String where = roomOfUser.get(u.id);
            if (!rid.isEmpty()) {
                if (u.gender != gender || rid.equals(where)) {
                    continue;
                }
            } else if (gender != 0 && u.gender == gender) {
                continue;
            }
            JsonObject o = userJson(u);
            o.addProperty("createTime", u.createdAt);
            o.addProperty("offline", connectionOfUser.containsKey(u.id) ? 0 : 1);
            if (where != null && state.rooms.containsKey(where)) {
                o.addProperty("rid", where);
                o.addProperty("roomType", state.rooms.get(where).roomType);
                inRoom.add(o);
            } else {
                others.add(o);
            }
        }
        final String location = str(body, "location");
        if (!location.isEmpty()) {
            java.util.Comparator<JsonObject> near = java.util.Comparator.comparingInt(
                    o -> location.equals(str(o, "location")) ? 0 : 1);
            inRoom.sort(near);
            others.sort(near);
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : inRoom) {
            if (list.size() < limit) {
                list.add(o);
            }
        }
        for (JsonObject o : others) {
            if (list.size() < limit) {
                list.add(o);
            }
        }
        JsonObject reply = ok();
        reply.add("userList", list);
        return reply;
    }

    /**
     * {"receiverId","content","type"?,...} -> {"code":200,"time"}; stores the message and pushes
     * "onPrivate" (the request's fields plus the sender's values) to the receiver.
     */
    private JsonObject sendPrivate(State.User me, JsonObject body) {
        State.User receiver = userOf(str(body, "receiverId"));
        if (receiver == null) {
            return error(ERR_NO_USER);
        }
        long now = System.currentTimeMillis();
        JsonObject push = body.deepCopy();
        JsonObject sender = userJson(me);
        for (Map.Entry<String, JsonElement> e : sender.entrySet()) {
            push.add(e.getKey(), e.getValue());
        }
        push.addProperty("sendId", String.valueOf(me.id));
        push.addProperty("receiverId", String.valueOf(receiver.id));
        push.addProperty("time", now);
        state.privateMessages.add(new PrivateMessage(me.id, receiver.id, now, push));
        push(receiver.id, "onPrivate", push);
        JsonObject reply = ok();
        reply.addProperty("time", now);
        return reply;
    }

    /**
     * Stores every value sent as the user's profile; "avatar" (an array, the first is the shown
     * one), "nickName", "gender", "age" and "location" also change the user's own fields.
     */
    private JsonObject setting(State.User me, JsonObject body) {
        JsonObject reply = ok();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String key = e.getKey();
            JsonElement value = e.getValue();
            if (value == null || value.isJsonNull()) {
                continue;
            }
            if ("avatar".equals(key)) {
                me.avatars.clear();
                if (value.isJsonArray()) {
                    for (JsonElement a : value.getAsJsonArray()) {
                        me.avatars.add(a.getAsString());
                    }
                } else {
                    me.avatars.add(value.getAsString());
                }
                me.avatar = me.avatars.isEmpty() ? "" : me.avatars.get(0);
                continue;
            }
            if (!value.isJsonPrimitive()) {
                continue;
            }
            String text = value.getAsString();
            me.profile.put(key, text);
            reply.addProperty(key, text);
            switch (key) {
                case "nickName":
                    me.nickName = text;
                    break;
                case "gender":
                    me.gender = parseInt(text, me.gender);
                    break;
                case "age":
                    // The profile page sends its picker's text ("28岁"): the number is the age.
                    me.age = parseInt(text.replaceAll("\\D.*$", ""), me.age);
                    break;
                case "location":
                    me.province = text;
                    break;
                default:
                    break;
            }
        }
        return reply;
    }

    /** Toggles whether the user is hidden from rooms' user lists: {"speakerHide": 1 or 2}. */
    private JsonObject speakerHide(State.User me) {
        String hide = "2".equals(me.profile.get("speakerHide")) ? "1" : "2";
        me.profile.put("speakerHide", hide);
        JsonObject reply = ok();
        reply.addProperty("speakerHide", hide);
        return reply;
    }

    // ---------------------------------------------------------------------------------------
    // Rooms: enter, leave, chat

    /**
     * {"rid","roomType"} -> the room as EnterRoom reads it: name, ownerInfo, speaker (by seat, null
     * for an empty one), users, records, forbidTime, kickRoomTime, statusCode/error 0. Pushes
     * "onAdd" with the user to the others in the room.
     */
    private JsonObject enterRoom(State.User me, JsonObject body) {
        Room room = state.rooms.get(str(body, "rid"));
        if (room == null) {
            JsonObject reply = error(ERR_NO_ROOM);
            reply.addProperty("statusCode", 1);
            return reply;
        }
        long now = System.currentTimeMillis();
        Long kicked = room.kickedUntil.get(me.id);
        if (kicked != null && kicked > now) {
            JsonObject reply = ok();
            reply.addProperty("kickRoomTime", kicked);
            return reply;
        }
        String current = roomOfUser.get(me.id);
        if (current != null && !current.equals(room.rid)) {
            leaveCurrentRoom(me.id);
        }
        boolean isNew = room.members.add(me.id);
        roomOfUser.put(me.id, room.rid);
        begin(state.visits, me.id, room.rid);
        if (isNew) {
            JsonObject add = userJson(me);
            add.addProperty("rid", room.rid);
            add.addProperty("time", now);
            String hide = me.profile.get("speakerHide");
            if (hide != null) {
                add.addProperty("speakerHide", hide);
            }
            pushRoom(room, "onAdd", add, me.id);
        }

        JsonObject reply = ok();
        reply.addProperty("statusCode", 0);
        reply.addProperty("rid", room.rid);
        reply.addProperty("roomType", room.roomType);
        reply.addProperty("name", room.name);
        reply.addProperty("status", room.status);
        reply.addProperty("chooseTime", room.chooseTime);
        Long forbid = room.forbidUntil.get(me.id);
        reply.addProperty("forbidTime", forbid == null ? 0L : forbid);
        reply.addProperty("kickRoomTime", 0L);
        State.User owner = state.usersById.get(room.ownerId);
        if (owner != null) {
            JsonObject ownerInfo = userJson(owner);
            ownerInfo.add("rankAvatars", rankAvatars(room, owner.id));
            Group group = groupLedBy(owner.id);
            if (group != null) {
                ownerInfo.addProperty("gid", group.gid);
            }
            reply.add("ownerInfo", ownerInfo);
        }
        reply.add("speaker", speakersJson(room));
        JsonArray users = new JsonArray();
        for (int uid : room.members) {
            State.User u = state.usersById.get(uid);
            if (u != null && uid != me.id) {
                JsonObject o = userJson(u);
                String hide = u.profile.get("speakerHide");
                if (hide != null) {
                    o.addProperty("speakerHide", hide);
                }
                users.add(o);
            }
        }
        reply.add("users", users);
        JsonArray records = new JsonArray();
        for (JsonObject r : room.records) {
            records.add(r);
        }
        reply.add("records", records);
        JsonObject scores = new JsonObject();
        for (Map.Entry<Integer, Integer> e : room.heartScores.entrySet()) {
            scores.addProperty(String.valueOf(e.getKey()), e.getValue());
        }
        reply.add("heartScores", scores);
        Angel.addTo(reply, state, room);
        return reply;
    }

    /** Takes the user out of its room: off the seat, "onLeave" to the rest; an owner closes it. */
    private void leaveCurrentRoom(int uid) {
        String rid = roomOfUser.remove(uid);
        Room room = rid == null ? null : state.rooms.get(rid);
        if (room == null) {
            return;
        }
        room.members.remove(uid);
        room.applies.remove(uid);
        end(state.visits, uid, rid);
        int seat = room.seatOf(uid);
        if (seat >= 0) {
            end(state.seatings, uid, rid);
            room.seats[seat] = null;
            room.mutes[seat] = false;
            JsonObject off = new JsonObject();
            off.addProperty("index", seat);
            off.addProperty("uid", String.valueOf(uid));
            pushRoom(room, "onUnspeakerOne", off, null);
        }
        JsonObject leave = new JsonObject();
        leave.addProperty("uid", String.valueOf(uid));
        pushRoom(room, "onLeave", leave, null);
        if (room.ownerId == uid && !room.seed) {
            destroyRoom(room);
        }
    }

    /**
     * Removes the room and pushes "onRoomDestroy" to its members, with the room's score ranks:
     * {"uid","nickName","score"} for each user who received diamonds here, most first.
     */
    private void destroyRoom(Room room) {
        JsonObject body = new JsonObject();
        body.addProperty("rid", room.rid);
        List<Map.Entry<Integer, Integer>> scored = new ArrayList<>(room.heartScores.entrySet());
        scored.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray ranks = new JsonArray();
        for (Map.Entry<Integer, Integer> e : scored) {
            State.User u = state.usersById.get(e.getKey());
            JsonObject rank = new JsonObject();
            rank.addProperty("uid", String.valueOf(e.getKey()));
            rank.addProperty("nickName", u == null ? "" : u.nickName);
            rank.addProperty("score", e.getValue());
            ranks.add(rank);
        }
        body.add("ranks", ranks);
        pushRoom(room, "onRoomDestroy", body, null);
        for (int uid : new ArrayList<>(room.members)) {
            roomOfUser.remove(uid);
        }
        room.members.clear();
        state.rooms.remove(room.rid);
        end(state.hostings, null, room.rid);
        end(state.seatings, null, room.rid);
        end(state.visits, null, room.rid);
    }

    /** Starts a session of this user in this room, unless one goes on already (a seat move). */
    private static void begin(List<Session> sessions, int uid, String rid) {
        for (Session s : sessions) {
            if (s.end == 0 && s.userId == uid && s.rid.equals(rid)) {
                return;
            }
        }
        sessions.add(new Session(uid, rid, System.currentTimeMillis()));
    }

    /** Ends the sessions that go on in this room: this user's, or everyone's for null. */
    private static void end(List<Session> sessions, Integer uid, String rid) {
        for (Session s : sessions) {
            if (s.end == 0 && (uid == null || s.userId == uid) && s.rid.equals(rid)) {
                s.end = System.currentTimeMillis();
            }
        }
    }

    /** {"content"} -> {"code":200}; pushes "onMessage" to every member, the sender included. */
    private JsonObject send(State.User me, JsonObject body) {
        Room room = currentRoom(me.id);
        if (room == null) {
            return error(ERR_NOT_IN_ROOM);
        }
        Long forbid = room.forbidUntil.get(me.id);
        if (forbid != null && forbid > System.currentTimeMillis()) {
            return error(ERR_FORBIDDEN);
        }
        String content = str(body, "content");
        if (content.isEmpty()) {
            return error(ERR_PARAM);
        }
        JsonObject message = userJson(me);
        message.addProperty("rid", room.rid);
        message.addProperty("content", content);
        message.addProperty("type", "text");
        message.addProperty("time", System.currentTimeMillis());
        room.addRecord(message);
        pushRoom(room, "onMessage", message, null);
        JsonObject reply = ok();
        reply.addProperty("time", System.currentTimeMillis());
        return reply;
    }

    // ---------------------------------------------------------------------------------------
    // Rooms: seats

    /** Records the application and pushes "onSpeakerApply" (the applicant) to the room's owner. */
    private JsonObject speakerApply(State.User me, Room room) {
        if (room == null) {
            return error(ERR_NO_ROOM);
        }
        if (room.seatOf(me.id) >= 0) {
            return error(ERR_SEAT_TAKEN);
        }
        room.applies.add(me.id);
        JsonObject apply = userJson(me);
        apply.addProperty("rid", room.rid);
        apply.addProperty("speakerApply", true);
        apply.addProperty("diamond", me.diamond);
        push(room.ownerId, "onSpeakerApply", apply);
        return ok();
    }

    /**
     * {"index"} -> {"code":200}: seats the user (moving it off another seat) and pushes "onSpeaker"
     * {"index","user"} to the room. A seat held by someone else answers error 1011.
     */
    private JsonObject speaker(State.User me, JsonObject body) {
        Room room = currentRoom(me.id);
        if (room == null) {
            return error(ERR_NOT_IN_ROOM);
        }
        int index = intOf(body, "index", -1);
        if (index < 0 || index >= room.seats.length) {
            return error(ERR_PARAM);
        }
        if (room.seats[index] != null && room.seats[index] != me.id) {
            return error(ERR_SEAT_TAKEN);
        }
        int old = room.seatOf(me.id);
        if (old >= 0 && old != index) {
            room.seats[old] = null;
        }
        room.seats[index] = me.id;
        begin(state.seatings, me.id, room.rid);
        room.mutes[index] = false;
        room.applies.remove(me.id);
        JsonObject on = new JsonObject();
        on.addProperty("index", index);
        on.add("user", userJson(me));
        pushRoom(room, "onSpeaker", on, null);
        JsonObject reply = ok();
        reply.addProperty("index", index);
        return reply;
    }

    /** The exclusive-room seat: the user takes the first guest seat of its gender. */
    private JsonObject speakerExclusive(State.User me) {
        JsonObject body = new JsonObject();
        body.addProperty("index", me.gender == 2 ? 1 : 0);
        return speaker(me, body);
    }

    /**
     * {"index","speakerId"} from the owner -> {"code":200}: the user (in the room) is invited to that
     * seat with an "onInviteGuest" push carrying the owner's values.
     */
    private JsonObject speakerOne(State.User me, JsonObject body) {
        Room room = currentRoom(me.id);
        if (room == null) {
            return error(ERR_NOT_IN_ROOM);
        }
        if (room.ownerId != me.id) {
            return error(ERR_NO_RIGHT);
        }
        State.User guest = userOf(str(body, "speakerId"));
        if (guest == null) {
            return error(ERR_NO_USER);
        }
        if (!room.members.contains(guest.id)) {
            return error(ERR_NOT_IN_ROOM);
        }
        int index = intOf(body, "index", 0);
        if (index < 0 || index >= room.seats.length) {
            return error(ERR_PARAM);
        }
        if (room.seats[index] != null && room.seats[index] != guest.id) {
            return error(ERR_SEAT_TAKEN);
        }
        room.applies.remove(guest.id);
        JsonObject invite = userJson(me);
        invite.addProperty("rid", room.rid);
        invite.addProperty("roomType", room.roomType);
        invite.addProperty("index", index);
        invite.addProperty("owner", true);
        push(guest.id, "onInviteGuest", invite);
        return ok();
    }

    /** {"index","speakerId"} from the owner or the speaker -> off the seat, "onUnspeakerOne". */
    private JsonObject unspeakerOne(State.User me, JsonObject body) {
        Room room = currentRoom(me.id);
        if (room == null) {
            return error(ERR_NOT_IN_ROOM);
        }
        State.User guest = userOf(str(body, "speakerId"));
        if (guest == null) {
            return error(ERR_NO_USER);
        }
        if (room.ownerId != me.id && guest.id != me.id) {
            return error(ERR_NO_RIGHT);
        }
        int seat = room.seatOf(guest.id);
        if (seat < 0) {
            return error(ERR_NOT_ON_SEAT);
        }
        end(state.seatings, guest.id, room.rid);
        room.seats[seat] = null;
        room.mutes[seat] = false;
        JsonObject off = new JsonObject();
        off.addProperty("index", seat);
        off.addProperty("uid", String.valueOf(guest.id));
        pushRoom(room, "onUnspeakerOne", off, null);
        return ok();
    }

    /** {"index","mute"} -> "onSpeakerMute" {"index","mute"} to the room. */
    private JsonObject speakerMute(State.User me, JsonObject body) {
        Room room = currentRoom(me.id);
        if (room == null) {
            return error(ERR_NOT_IN_ROOM);
        }
        int index = intOf(body, "index", -1);
        if (index < 0 || index >= room.seats.length || room.seats[index] == null) {
            return error(ERR_NOT_ON_SEAT);
        }
        if (room.ownerId != me.id && room.seats[index] != me.id) {
            return error(ERR_NO_RIGHT);
        }
        boolean mute = body.has("mute") && body.get("mute").isJsonPrimitive() && body.get("mute").getAsBoolean();
        room.mutes[index] = mute;
        JsonObject push = new JsonObject();
        push.addProperty("index", index);
        push.addProperty("mute", mute);
        push.addProperty("uid", String.valueOf(room.seats[index]));
        pushRoom(room, "onSpeakerMute", push, null);
        return ok();
    }

    /**
     * {"forbidId","time" (hours)} from the owner: forbids chat ("onForbid") or, for kickRoom, puts
     * the user out of the room until then ("onKickRoom", pushed before the user is taken out).
     */
    private JsonObject forbid(State.User me, JsonObject body, boolean kick) {
        Room room = currentRoom(me.id);
        if (room == null) {
            return error(ERR_NOT_IN_ROOM);
        }
        if (room.ownerId != me.id) {
            return error(ERR_NO_RIGHT);
        }
        State.User target = userOf(str(body, "forbidId"));
        if (target == null) {
            return error(ERR_NO_USER);
        }
        long until = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(intOf(body, "time", 24));
        JsonObject push = new JsonObject();
        push.addProperty("uid", String.valueOf(target.id));
        push.addProperty("nickName", target.nickName);
        push.addProperty("time", until);
        if (kick) {
            room.kickedUntil.put(target.id, until);
            pushRoom(room, "onKickRoom", push, null);
            if (room.rid.equals(roomOfUser.get(target.id))) {
                leaveCurrentRoom(target.id);
            }
        } else {
            room.forbidUntil.put(target.id, until);
            pushRoom(room, "onForbid", push, null);
        }
        return ok();
    }

    /** {"roomType","invitedUids"} -> "onInviteGuest" with the inviter and its room to each. */
    private JsonObject chooseInvite(State.User me, JsonObject body) {
        Room room = currentRoom(me.id);
        if (room == null) {
            return error(ERR_NOT_IN_ROOM);
        }
        if (body.has("invitedUids") && body.get("invitedUids").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("invitedUids")) {
                State.User u = userOf(e.getAsString());
                if (u != null) {
                    JsonObject invite = userJson(me);
                    invite.addProperty("rid", room.rid);
                    invite.addProperty("roomType", room.roomType);
                    invite.addProperty("owner", room.ownerId == me.id);
                    push(u.id, "onInviteGuest", invite);
                }
            }
        }
        return ok();
    }

    /** {"speakerId"} -> {"code":200,"speakerRanks":[...],"totals"}: who gave that user most in this room, and how much that user got. */
    private JsonObject speakerRank(State.User me, JsonObject body) {
        Room room = currentRoom(me.id);
        if (room == null) {
            return error(ERR_NOT_IN_ROOM);
        }
        State.User speaker = userOf(str(body, "speakerId"));
        if (speaker == null) {
            return error(ERR_NO_USER);
        }
        JsonObject reply = ok();
        reply.addProperty("uid", String.valueOf(speaker.id));
        reply.add("speakerRanks", ranks(room, speaker.id));
        reply.addProperty("totals", room.heartScores.getOrDefault(speaker.id, 0));
        return reply;
    }

    /**
     * The owner's online-time reward as the room's reward card reads it: the minutes the own room
     * has been open today, the fen received today, whether today's reward was taken, the targets,
     * and each frozen day with condition1 (1 when the next day's income is above target1) and
     * condition2 (the days in a row after it above target2, up to 3).
     */
    private JsonObject onlineInfo(State.User me) {
        long now = System.currentTimeMillis();
        long today = Reward.dayStart(now);
        Room room = state.rooms.get(String.valueOf(me.id));
        JsonObject reply = ok();
        reply.addProperty("onlineTime", room == null ? 0 : (now - Math.max(room.createdAt, today)) / 60000);
        reply.addProperty("income", giftIncome(me, today, now + 1));
        reply.addProperty("reward", todaysOnlineReward(me, today) != null);
        reply.addProperty("target1", ONLINE_TARGET1);
        reply.addProperty("target2", ONLINE_TARGET2);
        JsonArray freezes = new JsonArray();
        for (long day : me.frozenDays) {
            JsonObject freeze = new JsonObject();
            freeze.addProperty("date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(day)));
            freeze.addProperty("createTime", day);
            freeze.addProperty("condition1", dayIncome(me, day, 1) > ONLINE_TARGET1 * 100 ? 1 : 0);
            int days = 0;
            while (days < 3 && dayIncome(me, day, days + 1) > ONLINE_TARGET2 * 100) {
                days++;
            }
            freeze.addProperty("condition2", days);
            freezes.add(freeze);
        }
        reply.add("freezes", freezes);
        return reply;
    }

    /**
     * {"ownerUid"}: the owner takes today's online-time reward, which the wallet lists and pays
     * from tomorrow on (onlineRewardGet). Not the caller 1005, taken 1029, too few minutes 1028,
     * too little income 1055.
     */
    private JsonObject onlineReward(State.User me, JsonObject body) {
        JsonObject info = onlineInfo(me);
        long today = Reward.dayStart(System.currentTimeMillis());
        if (!String.valueOf(me.id).equals(str(body, "ownerUid"))) {
            return error(ERR_NO_RIGHT);
        }
        if (info.get("reward").getAsBoolean()) {
            return error(1029);
        }
        if (info.get("onlineTime").getAsLong() < ONLINE_MINUTES) {
            return error(1028);
        }
        if (info.get("income").getAsInt() < ONLINE_INCOME) {
            return error(1055);
        }
        Reward.of(me).add(new Reward(100, ONLINE_REWARD, System.currentTimeMillis(), today + 86400000L,
                new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(today))));
        return ok();
    }

    /** {"date"}: a frozen day whose conditions are met leaves the list; else 1055, none 1001. */
    private JsonObject onlineRewardUnfreeze(State.User me, JsonObject body) {
        for (JsonElement e : onlineInfo(me).getAsJsonArray("freezes")) {
            JsonObject freeze = e.getAsJsonObject();
            if (str(freeze, "date").equals(str(body, "date"))) {
                if (freeze.get("condition1").getAsInt() == 0 && freeze.get("condition2").getAsInt() < 3) {
                    return error(1055);
                }
                me.frozenDays.remove(Long.valueOf(freeze.get("createTime").getAsLong()));
                return ok();
            }
        }
        return error(ERR_PARAM);
    }

    /** Today's online-time reward of the user once taken, or null. */
    private static Reward todaysOnlineReward(State.User me, long today) {
        for (Reward r : Reward.of(me)) {
            if (r.type == 100 && r.createTime >= today) {
                return r;
            }
        }
        return null;
    }

    /** The fen of the gifts the user received from..to: ten fen a heart, as the exchange packs price them. */
    private int giftIncome(State.User u, long from, long to) {
        int fen = 0;
        for (GiftRecord gift : state.gifts) {
            if (gift.receiverId == u.id && gift.time >= from && gift.time < to) {
                fen += gift.cost * 10;
            }
        }
        return fen;
    }

    /** The fen the user received on the day that many days after the given day's start. */
    private int dayIncome(State.User u, long day, int after) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(day);
        cal.add(java.util.Calendar.DATE, after);
        long from = cal.getTimeInMillis();
        cal.add(java.util.Calendar.DATE, 1);
        return giftIncome(u, from, cal.getTimeInMillis());
    }

    /** "onNoFeeling" {"nofeeling":true,"uid"} to the room. */
    private JsonObject nofeeling(State.User me) {
        Room room = currentRoom(me.id);
        if (room == null) {
            return error(ERR_NOT_IN_ROOM);
        }
        JsonObject push = new JsonObject();
        push.addProperty("nofeeling", true);
        push.addProperty("uid", String.valueOf(me.id));
        pushRoom(room, "onNoFeeling", push, me.id);
        return ok();
    }

    /**
     * {"sendUid","receiveUid"} (sendUid empty: the caller): matches a lover application (a ring
     * the sender gave the receiver, else error 1043); the receiver gets "onLoveApply" with the
     * sender's values and may answer with loverBind.
     */
    private JsonObject loverMatch(State.User me, JsonObject body) {
        State.User receiver = userOf(str(body, "receiveUid"));
        State.User sender = str(body, "sendUid").isEmpty() ? me : userOf(str(body, "sendUid"));
        if (receiver == null || sender == null) {
            return error(ERR_NO_USER);
        }
        if (sender.loverId != null || receiver.loverId != null) {
            return error(ERR_ALREADY_LOVER);
        }
        if (loverApply(sender.id, receiver.id) == null) {
            return error(ERR_NO_LOVE_APPLY);
        }
        loverMatches.put(receiver.id, sender.id);
        push(receiver.id, "onLoveApply", userJson(sender));
        return ok();
    }

    private int[] loverApply(int senderId, int receiverId) {
        for (int[] apply : state.loverApplies) {
            if (apply[0] == senderId && apply[1] == receiverId) {
                return apply;
            }
        }
        return null;
    }

    /**
     * {"sendUid","receiveUid"} (receiveUid empty: the caller): the receiver accepts the match that
     * loverMatch sent it (none: error 1043); both are bound and the room gets "onLoveBind".
     */
    private JsonObject loverBind(State.User me, JsonObject body) {
        State.User sender = userOf(str(body, "sendUid"));
        State.User receiver = str(body, "receiveUid").isEmpty() ? me : userOf(str(body, "receiveUid"));
        if (sender == null || receiver == null) {
            return error(ERR_NO_USER);
        }
        if (sender.loverId != null || receiver.loverId != null) {
            return error(ERR_ALREADY_LOVER);
        }
        Integer matched = loverMatches.get(receiver.id);
        if (matched == null || matched != sender.id) {
            return error(ERR_NO_LOVE_APPLY);
        }
        loverMatches.remove(receiver.id);
        state.loverApplies.removeIf(a -> a[0] == sender.id || a[1] == sender.id
                || a[0] == receiver.id || a[1] == receiver.id);
        sender.loverId = receiver.id;
        receiver.loverId = sender.id;
        JsonObject bind = new JsonObject();
        bind.addProperty("sendUid", String.valueOf(sender.id));
        bind.addProperty("sendNickName", sender.nickName);
        bind.addProperty("sendAvatar", sender.avatar);
        bind.addProperty("sendGender", sender.gender);
        bind.addProperty("receiveUid", String.valueOf(receiver.id));
        bind.addProperty("receiveNickName", receiver.nickName);
        bind.addProperty("receiveAvatar", receiver.avatar);
        bind.addProperty("receiveGender", receiver.gender);
        Room room = currentRoom(me.id);
        if (room != null) {
            pushRoom(room, "onLoveBind", bind, null);
        } else {
            push(sender.id, "onLoveBind", bind);
            push(receiver.id, "onLoveBind", bind);
        }
        return ok();
    }

    private JsonObject loverDel(State.User me) {
        if (me.loverId == null) {
            return error(ERR_PARAM);
        }
        State.User lover = state.usersById.get(me.loverId);
        if (lover != null) {
            lover.loverId = null;
        }
        me.loverId = null;
        return ok();
    }

    /**
     * The owner of a five-seat room moves its round to the next stage (Special): "onRoomStatus" to
     * the room. Not a five-seat room 1030, not the owner 1005, no pair on the seats for a new round
     * 1046.
     */
    private JsonObject chooseStart(State.User me) {
        Room room = currentRoom(me.id);
        if (room == null) {
            return error(ERR_NOT_IN_ROOM);
        }
        if (!Special.isSpecialRoom(room)) {
            return error(ERR_ROOM_TYPE);
        }
        if (room.ownerId != me.id) {
            return error(ERR_NO_RIGHT);
        }
        int next = Special.next(room);
        if (next < 0) {
            return error(1046);
        }
        pushRoom(room, "onRoomStatus", Special.moveTo(room, next), null);
        return ok();
    }

    /** {"chooseUid"}: a seated guest's heart choice (Special), "onChooseHeart" to the room. */
    private JsonObject chooseOne(State.User me, JsonObject body) {
        Room room = currentRoom(me.id);
        if (room == null) {
            return error(ERR_NOT_IN_ROOM);
        }
        State.User chosen = userOf(str(body, "chooseUid"));
        if (chosen == null) {
            return error(ERR_NO_USER);
        }
        int refused = Special.check(room, me.id, chosen.id);
        if (refused != 0) {
            return error(refused);
        }
        pushRoom(room, "onChooseHeart", Special.choose(room, me.id, chosen.id), null);
        return ok();
    }

    // ---------------------------------------------------------------------------------------
    // Diamonds

    /**
     * {"receiverId","giftId","giftAmount","giftItem"?} -> {"code":200,"diamond","time"} after taking
     * the price from the sender, or error 1016 when too few diamonds (1050 for a bag gift: no bags
     * here). In a room "onGift" goes to every member; elsewhere "onPrivate" to the receiver.
     */
    private JsonObject sendGift(State.User me, JsonObject body) {
        State.User receiver = userOf(str(body, "receiverId"));
        if (receiver == null) {
            return error(ERR_NO_USER);
        }
        int giftId = intOf(body, "giftId", 0);
        int amount = Math.max(1, intOf(body, "giftAmount", 1));
        if (intOf(body, "giftItem", 0) == 1) {
            return error(ERR_NO_BAG_GIFT);
        }
        Integer price = GIFT_PRICES.get(giftId);
        int cost = (price == null ? DEFAULT_GIFT_PRICE : price) * amount;
        if (me.diamond < cost) {
            return error(ERR_NO_DIAMOND);
        }
        me.diamond -= cost;
        long now = System.currentTimeMillis();
        if (giftId == RING_GIFT_ID && loverApply(me.id, receiver.id) == null) {
            state.loverApplies.add(new int[]{me.id, receiver.id});
        }
        GiftRecord record = new GiftRecord(me.id, receiver.id, giftId, amount, cost, now);
        state.gifts.add(record);
        JsonObject gift = userJson(me);
        gift.addProperty("giftId", giftId);
        gift.addProperty("giftAmount", amount);
        gift.addProperty("costAmount", cost);
        gift.addProperty("receiverId", String.valueOf(receiver.id));
        gift.addProperty("receiverName", receiver.nickName);
        gift.addProperty("receiverAvatar", receiver.avatar);
        gift.addProperty("receiverGender", receiver.gender);
        gift.addProperty("time", now);
        Room room = currentRoom(me.id);
        if (room != null) {
            Integer score = room.heartScores.get(receiver.id);
            room.heartScores.put(receiver.id, (score == null ? 0 : score) + cost);
            Map<Integer, Integer> bySender = room.giftsBySender.get(receiver.id);
            if (bySender == null) {
                bySender = new LinkedHashMap<>();
                room.giftsBySender.put(receiver.id, bySender);
            }
            Integer given = bySender.get(me.id);
            bySender.put(me.id, (given == null ? 0 : given) + cost);
            gift.addProperty("rid", room.rid);
            record.rid = room.rid;
            room.addRecord(gift);
            boolean rain = cost >= RED_RAIN_COST;
            if (rain) {
                room.redRainUntil = now + RED_RAIN_TIME;
                room.redRainTaken.clear();
            }
            // The receiver's gift ranks changed: "owner", or "speaker" + its seat index. This goes
            // first, so that a rain flag is known before the gift's animation has ended.
            int seat = room.seatOf(receiver.id);
            String slot = receiver.id == room.ownerId ? "owner" : seat >= 0 ? "speaker" + seat : null;
            if (slot != null) {
                JsonObject top = new JsonObject();
                top.addProperty("type", slot);
                top.addProperty("uid", String.valueOf(receiver.id));
                top.add("avatars", rankAvatars(room, receiver.id));
                top.addProperty("redPacketRain", rain);
                Angel.addTo(top, state, room);
                pushRoom(room, "onRoomTopAvatar", top, null);
            }
            pushRoom(room, "onGift", gift, null);
            // In an angel room a ring or a guard also shows the couple banner (types 1 and 2).
            if (Angel.isAngelRoom(room) && (giftId == RING_GIFT_ID || giftId == 10)) {
                pushRoom(room, "onLoverDay", loverDay(me, receiver, giftId == RING_GIFT_ID ? 1 : 2), null);
            }
        } else {
            gift.addProperty("sendId", String.valueOf(me.id));
            state.privateMessages.add(new PrivateMessage(me.id, receiver.id, now, gift));
            push(receiver.id, "onPrivate", gift);
        }
        JsonObject reply = ok();
        reply.addProperty("diamond", me.diamond);
        reply.addProperty("time", now);
        return reply;
    }

    /**
     * The couple banner of a ring (type 1) or guard (type 2) gift: the sender's and the receiver's
     * avatar, name and gender, as LoveDayResponse reads them.
     */
    private static JsonObject loverDay(State.User sender, State.User receiver, int type) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("avatar", sender.avatar);
        o.addProperty("nickName", sender.nickName);
        o.addProperty("gender", sender.gender);
        o.addProperty("receiverAvatar", receiver.avatar);
        o.addProperty("receiverName", receiver.nickName);
        o.addProperty("receiverGender", receiver.gender);
        return o;
    }

    /**
     * {} from the owner of an angel room: crowns the guest with the most hearts, who must be on a
     * seat, and pushes "onAngelBind" (the guest and the guest's top giver) to the room. Not an
     * angel room 1030, not the owner 1005, no single top guest or already crowned 1001, the top
     * guest off the seats 1046.
     */
    private JsonObject angelBind(State.User me) {
        Room room = currentRoom(me.id);
        if (room == null) {
            return error(ERR_NOT_IN_ROOM);
        }
        if (!Angel.isAngelRoom(room)) {
            return error(ERR_ROOM_TYPE);
        }
        if (room.ownerId != me.id) {
            return error(ERR_NO_RIGHT);
        }
        Integer guestId = Angel.topGuest(room);
        if (guestId == null || room.angelTopId != null) {
            return error(ERR_PARAM);
        }
        if (room.seatOf(guestId) < 0) {
            return error(1046);
        }
        Map<Integer, Integer> bySender = room.giftsBySender.get(guestId);
        State.User guest = state.usersById.get(guestId);
        State.User angel = state.usersById.get(Angel.topGiver(bySender));
        room.angelTopId = guestId;
        pushRoom(room, "onAngelBind", Angel.bindPush(guest, angel, Angel.total(bySender)), null);
        JsonObject reply = ok();
        reply.addProperty("angelStauts", Angel.status(room));
        return reply;
    }

    /**
     * {"count"}: the red packets the user tapped in the rain of its room -> {"amount","diamond"},
     * RED_PACKET_HEARTS hearts a packet (at most RED_RAIN_MAX), added to the balance. No rain on:
     * error 1051; already taken from this rain: 1020.
     */
    private JsonObject redPacketRain(State.User me, JsonObject body) {
        Room room = currentRoom(me.id);
        if (room == null || room.redRainUntil < System.currentTimeMillis()) {
            return error(ERR_NOT_ACTIVE);
        }
        if (!room.redRainTaken.add(me.id)) {
            return error(ERR_CLAIMED);
        }
        int amount = Math.min(RED_RAIN_MAX, Math.max(0, intOf(body, "count", 0)) * RED_PACKET_HEARTS);
        me.diamond += amount;
        JsonObject reply = ok();
        reply.addProperty("amount", amount);
        reply.addProperty("diamond", me.diamond);
        return reply;
    }

    /**
     * {"amount"}: an egg costs its amount (20 or 100 diamonds, error 1016 when too few) and always
     * gives 5 diamonds here (rewardId 1), added to the balance.
     */
    private JsonObject hitEgg(State.User me, JsonObject body) {
        int amount = intOf(body, "amount", 0);
        if (amount != 20 && amount != 100) {
            return error(ERR_PARAM);
        }
        if (me.diamond < amount) {
            return error(ERR_NO_DIAMOND);
        }
        int reward = 5;
        me.diamond += reward - amount;
        JsonObject reply = ok();
        reply.addProperty("rewardId", 1);
        reply.addProperty("rewardAmount", reward);
        reply.addProperty("diamond", me.diamond);
        return reply;
    }

    /** The lot each lamp type draws: name and content. */
    private static final Map<Integer, String[]> BLESS_LOTS = new HashMap<>();

    static {
        BLESS_LOTS.put(5, new String[]{"平安签", "身体安康，诸事顺遂"});
        BLESS_LOTS.put(6, new String[]{"国泰签", "国泰民安，万事如意"});
        BLESS_LOTS.put(1, new String[]{"姻缘签", "有情人终成眷属"});
        BLESS_LOTS.put(2, new String[]{"财运签", "财源广进，步步高升"});
    }

    /**
     * {"type" (lamp 5, 6, 1, 2), "diamond" (its price)}: lights that lamp for the diamonds (error
     * 1016 when short) and draws its lot; the user's page shows the lot from then on.
     */
    private JsonObject bless(State.User me, JsonObject body) {
        int type = intOf(body, "type", 0);
        int price = intOf(body, "diamond", -1);
        String[] lot = BLESS_LOTS.get(type);
        if (lot == null || price < 0) {
            return error(ERR_PARAM);
        }
        if (me.diamond < price) {
            return error(ERR_NO_DIAMOND);
        }
        me.diamond -= price;
        me.profile.put("bless" + type, "true");
        me.profile.put("blessName", lot[0]);
        me.profile.put("blessContent", lot[1]);
        int invited = 0;
        for (State.User u : state.usersById.values()) {
            if (u.inviterId != null && u.inviterId == me.id) {
                invited++;
            }
        }
        JsonObject reply = ok();
        reply.addProperty("name", lot[0]);
        reply.addProperty("content", lot[1]);
        reply.addProperty("inviteCount", invited);
        reply.addProperty("diamond", me.diamond);
        return reply;
    }

    /** The user's count of card 1 to 6 (profile "card1".."card6"). */
    private static int cards(State.User me, int card) {
        String value = me.profile.get("card" + card);
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * {"type"}: 6 merges one of each of the six cards into the wealth card (result 1); 2 trades
     * cards 1 and 2 for an avatar frame (result 6, the basic one); 4 trades cards 1 to 4 for a
     * 7-day VIP (result 3). Too few cards is error 1056, a second merge error 1020.
     */
    private JsonObject cardMerge(State.User me, JsonObject body) {
        int type = intOf(body, "type", 0);
        int needed;
        int result;
        switch (type) {
            case 6:
                if ("true".equals(me.profile.get("cardMerged"))) {
                    return error(ERR_ALREADY_CLAIMED);
                }
                needed = 6;
                result = 1;
                break;
            case 2:
                needed = 2;
                result = 6;
                break;
            case 4:
                needed = 4;
                result = 3;
                break;
            default:
                return error(ERR_PARAM);
        }
        for (int card = 1; card <= needed; card++) {
            if (cards(me, card) <= 0) {
                return error(ERR_NO_CARDS);
            }
        }
        for (int card = 1; card <= needed; card++) {
            me.profile.put("card" + card, String.valueOf(cards(me, card) - 1));
        }
        if (type == 6) {
            me.profile.put("cardMerged", "true");
        } else if (type == 4) {
            me.vipType = "vip7";
            me.vipTime = Math.max(me.vipTime, System.currentTimeMillis()) + 7L * 86400000L;
        }
        JsonObject counts = new JsonObject();
        for (int card = 1; card <= 6; card++) {
            counts.addProperty(String.valueOf(card), cards(me, card));
        }
        JsonObject reply = ok();
        reply.addProperty("result", result);
        reply.add("cardInfos", counts);
        return reply;
    }

    /**
     * A matchmaker buys VIP for another user with agent points: {"chargeType":"vip7"|"vip30",
     * "chargeUid"} costs 30 or 99 points (the prices HNManagerActivity shows) and adds 7 or 30
     * days to that user's VIP. Not a matchmaker 1005, too few points 1056.
     */
    private JsonObject vipCharge(State.User me, JsonObject body) {
        String type = str(body, "chargeType");
        int cost = "vip7".equals(type) ? 30 : "vip30".equals(type) ? 99 : -1;
        State.User target = userOf(str(body, "chargeUid"));
        if (cost < 0) {
            return error(ERR_PARAM);
        }
        if (target == null) {
            return error(ERR_NO_USER);
        }
        if (me.role == 0) {
            return error(ERR_NO_RIGHT);
        }
        if (me.agentPoint < cost) {
            return error(ERR_NO_POINTS);
        }
        me.agentPoint -= cost;
        target.vipType = type;
        target.vipTime = Math.max(target.vipTime, System.currentTimeMillis()) + TimeUnit.DAYS.toMillis("vip7".equals(type) ? 7 : 30);
        return ok();
    }

    /**
     * A matchmaker charges a user's hearts with agent points, {"receiverId","type","chargeId"}, in
     * three steps that each push "onPrivate" with its chargeType to the other side: 2 the agent
     * offers, 3 the user picks the charge chargeId (pushed with its hearts as chargeAmount and its
     * points as chargePoint), 4 the agent confirms it: the points move to the user as hearts and
     * the agent's point record lists the transfer. Not a matchmaker 1005, too few points 1056.
     */
    private JsonObject agentCharge(State.User me, JsonObject body) {
        State.User other = userOf(str(body, "receiverId"));
        int type = intOf(body, "type", 0);
        int chargeId = intOf(body, "chargeId", 0);
        if (other == null) {
            return error(ERR_NO_USER);
        }
        if (type < 2 || type > 4 || (type > 2 && (chargeId < 1 || chargeId > CHARGES.length))) {
            return error(ERR_PARAM);
        }
        if ((type == 3 ? other : me).role == 0) {
            return error(ERR_NO_RIGHT);
        }
        long now = System.currentTimeMillis();
        JsonObject push = new JsonObject();
        push.addProperty("sendId", String.valueOf(me.id));
        push.addProperty("receiverId", String.valueOf(other.id));
        push.addProperty("nickName", me.nickName);
        push.addProperty("avatar", me.avatar);
        push.addProperty("gender", me.gender);
        push.addProperty("vipType", me.vipType);
        push.addProperty("time", now);
        push.addProperty("chargeType", String.valueOf(type));
        if (type > 2) {
            int[] charge = CHARGES[chargeId - 1];
            if (type == 4) {
                if (me.agentPoint < charge[0]) {
                    return error(ERR_NO_POINTS);
                }
                me.agentPoint -= charge[0];
                other.diamond += charge[1];
                me.records.add(new HttpRecord("point", 2, charge[0], "划拨爱心", other.id));
            } else {
                push.addProperty("chargeId", String.valueOf(chargeId));
                push.addProperty("chargePoint", String.valueOf(charge[0]));
            }
            push.addProperty("chargeAmount", String.valueOf(charge[1]));
        }
        state.privateMessages.add(new PrivateMessage(me.id, other.id, now, push));
        push(other.id, "onPrivate", push);
        JsonObject reply = ok();
        reply.addProperty("time", now);
        return reply;
    }

    /** Diamonds for money, one for one: {"amount"} moves that much, or error 1057. */
    private JsonObject exchange(State.User me, JsonObject body) {
        int amount = intOf(body, "amount", 0);
        int diamonds = amount;
        // The exchange page sends {"exchangeId"}: a pack of charge/exchange (its price in fen).
        for (int[] pack : HttpSide.EXCHANGE_PACKS) {
            if (String.valueOf(pack[0]).equals(str(body, "exchangeId"))) {
                diamonds = pack[1];
                amount = pack[2];
            }
        }
        if (amount <= 0) {
            return error(ERR_PARAM);
        }
        if (me.money < amount) {
            return error(ERR_NO_MONEY);
        }
        me.money -= amount;
        me.diamond += diamonds;
        JsonObject reply = ok();
        reply.addProperty("diamond", me.diamond);
        reply.addProperty("money", me.money);
        return reply;
    }

    /** {"amount"}: takes it off the cash balance as a money record of type 7, or error 1057. */
    private JsonObject withdraw(State.User me, JsonObject body) {
        int amount = intOf(body, "amount", 0);
        if (amount <= 0) {
            return error(ERR_PARAM);
        }
        if (me.money < amount) {
            return error(ERR_NO_MONEY);
        }
        me.money -= amount;
        me.records.add(new HttpRecord("money", 7, -amount, "钱包提现", null));
        JsonObject reply = ok();
        reply.addProperty("money", me.money);
        return reply;
    }

    /** {"gid"}: joins the group of the shared State; error 1032 when none, 1037 when in it. */
    private JsonObject groupJoin(State.User me, JsonObject body) {
        Group group = groupOf(str(body, "gid"));
        if (group == null) {
            return error(ERR_NO_GROUP);
        }
        if (group.memberIds.contains(me.id)) {
            return error(ERR_ALREADY_JOINED);
        }
        group.memberIds.add(me.id);
        group.logs.add(new Group.Log("join", me.id, me.id));
        JsonObject reply = ok();
        reply.addProperty("gid", group.gid);
        return reply;
    }

    /** {"gid"}: leaves the group; error 1032 when none, 1033 when not in it, 1035 for its leader. */
    private JsonObject groupQuit(State.User me, JsonObject body) {
        Group group = groupOf(str(body, "gid"));
        if (group == null) {
            return error(ERR_NO_GROUP);
        }
        if (!group.memberIds.contains(me.id)) {
            return error(ERR_NOT_MEMBER);
        }
        if (group.leaderId == me.id) {
            return error(ERR_IS_LEADER);
        }
        group.memberIds.remove(me.id);
        group.adminIds.remove(me.id);
        group.logs.add(new Group.Log("quit", me.id, me.id));
        JsonObject reply = ok();
        reply.addProperty("gid", group.gid);
        return reply;
    }

    /**
     * {"invitedId"}: adds the cashback the invited user earned the caller to the caller's money;
     * error 1004 when the user is not the caller's invitee, 1020 when claimed, 1001 when none.
     */
    private JsonObject inviteReward(State.User me, JsonObject body) {
        State.User invited = userOf(str(body, "invitedId"));
        if (invited == null || invited.inviterId == null || invited.inviterId != me.id) {
            return error(ERR_NO_USER);
        }
        if (invited.chargeBack == -1) {
            return error(ERR_CLAIMED);
        }
        if (invited.chargeBack <= 0) {
            return error(ERR_PARAM);
        }
        me.money += invited.chargeBack;
        me.records.add(new HttpRecord("money", 1, invited.chargeBack, "邀请返现", invited.id));
        invited.chargeBack = -1;
        JsonObject reply = ok();
        reply.addProperty("money", me.money);
        return reply;
    }

    /**
     * A claim of the next step of an invitee's reward: of a matchmaker invitee (HNInviteActivity,
     * MATCHMAKER_STEPS) or of any invitee (InviteActivity: 2 and 1 yuan, then the page's rate per
     * invitee less 3 yuan). -> {"reward":{"money": fen},"money"}. Not the caller's invitee 1004, a
     * plain user on the matchmaker list 1005, all 3 steps claimed 1020.
     */
    private JsonObject inviteClaim(State.User me, State.User invited, boolean matchmaker) {
        if (invited == null || invited.inviterId == null || invited.inviterId != me.id) {
            return error(ERR_NO_USER);
        }
        if (matchmaker && invited.role < 1) {
            return error(ERR_NO_RIGHT);
        }
        int step = matchmaker ? invited.matchmakerClaims : invited.inviteClaims;
        if (step >= 3) {
            return error(ERR_CLAIMED);
        }
        int fen = matchmaker ? MATCHMAKER_STEPS[step] : step == 0 ? 200 : step == 1 ? 100 : inviteRate(me) - 300;
        if (matchmaker) {
            invited.matchmakerClaims++;
        } else {
            invited.inviteClaims++;
        }
        me.money += fen;
        me.records.add(new HttpRecord("money", 1, fen, "邀请奖励", invited.id));
        JsonObject reward = new JsonObject();
        reward.addProperty("money", fen);
        JsonObject reply = ok();
        reply.add("reward", reward);
        reply.addProperty("money", me.money);
        return reply;
    }

    /** The fen per invitee at the caller's count of invitees past their start (InviteActivity's tiers). */
    private int inviteRate(State.User me) {
        int success = 0;
        for (State.User u : state.usersById.values()) {
            if (u.inviterId != null && u.inviterId == me.id && !u.newbie) {
                success++;
            }
        }
        int[] upTo = {2, 5, 20, 100, 500, 1000, 2000, 4000};
        int[] rates = {400, 450, 500, 550, 600, 650, 1100, 1150};
        for (int i = 0; i < upTo.length; i++) {
            if (success < upTo[i]) {
                return rates[i];
            }
        }
        return 1200;
    }

    private Group groupOf(String gid) {
        for (Group group : state.groups) {
            if (group.gid.equals(gid)) {
                return group;
            }
        }
        return null;
    }

    /** The group the user leads, or null. */
    private Group groupLedBy(int uid) {
        for (Group group : state.groups) {
            if (group.leaderId == uid) {
                return group;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // JSON of users and rooms

    /** A user as the room and list beans read it; empty values are left out. */
    private JsonObject userJson(State.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", String.valueOf(u.id));
        o.addProperty("nickName", u.nickName);
        if (!u.avatar.isEmpty()) {
            o.addProperty("avatar", u.avatar);
        }
        o.addProperty("gender", u.gender);
        if (u.age > 0) {
            o.addProperty("age", u.age);
        }
        if (!u.province.isEmpty()) {
            o.addProperty("location", u.province);
        }
        o.addProperty("vipType", u.vipType);
        for (String key : new String[]{"height", "declaration", "education", "income", "marital", "cdAge"}) {
            String value = u.profile.get(key);
            if (value != null && !value.isEmpty()) {
                o.addProperty(key, value);
            }
        }
        State.User lover = u.loverId == null ? null : state.usersById.get(u.loverId);
        if (lover != null) {
            o.addProperty("loverName", lover.nickName);
        }
        return o;
    }

    /** A room as XQList.RoomList and XQSpecialList.RoomList read it. */
    private JsonObject roomJson(Room room) {
        JsonObject o = new JsonObject();
        o.addProperty("rid", room.rid);
        o.addProperty("name", room.name);
        o.addProperty("roomType", room.roomType);
        o.addProperty("count", room.members.size());
        State.User owner = state.usersById.get(room.ownerId);
        if (owner != null) {
            o.addProperty("ownerUid", String.valueOf(owner.id));
            o.addProperty("ownerName", owner.nickName);
            if (!owner.avatar.isEmpty()) {
                o.addProperty("ownerAvatar", owner.avatar);
            }
            o.addProperty("ownerGender", owner.gender);
        }
        JsonArray avatars = new JsonArray();
        State.User guest = null;
        for (int i = room.seats.length - 1; i >= 0; i--) {
            if (room.seats[i] != null && guest == null) {
                guest = state.usersById.get(room.seats[i]);
            }
        }
        for (Integer seated : room.seats) {
            State.User u = seated == null ? null : state.usersById.get(seated);
            if (u != null && !u.avatar.isEmpty()) {
                avatars.add(u.avatar);
            }
        }
        o.add("avatars", avatars);
        if (guest != null) {
            o.addProperty("gusetUid", String.valueOf(guest.id));
            o.addProperty("guestNickName", guest.nickName);
            if (!guest.avatar.isEmpty()) {
                o.addProperty("guestAvatar", guest.avatar);
            }
            if (guest.age > 0) {
                o.addProperty("guestAge", guest.age);
            }
            if (!guest.province.isEmpty()) {
                o.addProperty("guestLocation", guest.province);
            }
        }
        return o;
    }

    /** The seats in order, null for an empty one, trailing empty seats left off. */
    private JsonArray speakersJson(Room room) {
        int last = -1;
        for (int i = 0; i < room.seats.length; i++) {
            if (room.seats[i] != null) {
                last = i;
            }
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i <= last; i++) {
            State.User u = room.seats[i] == null ? null : state.usersById.get(room.seats[i]);
            if (u == null) {
                list.add(JsonNull.INSTANCE);
                continue;
            }
            JsonObject o = userJson(u);
            o.addProperty("index", i);
            o.addProperty("mute", room.mutes[i]);
            o.add("rankAvatars", rankAvatars(room, u.id));
            list.add(o);
        }
        return list;
    }

    /** Up to three avatars of those who gave the user most in the room, most first. */
    private JsonArray rankAvatars(Room room, int receiverId) {
        JsonArray avatars = new JsonArray();
        for (JsonElement e : ranks(room, receiverId)) {
            JsonObject r = e.getAsJsonObject();
            if (avatars.size() < 3 && r.has("avatar")) {
                avatars.add(r.get("avatar"));
            }
        }
        return avatars;
    }

    private JsonArray ranks(Room room, int receiverId) {
        Map<Integer, Integer> bySender = room.giftsBySender.get(receiverId);
        JsonArray list = new JsonArray();
        if (bySender == null) {
            return list;
        }
        List<Map.Entry<Integer, Integer>> entries = new ArrayList<>(bySender.entrySet());
        entries.sort((a, b) -> b.getValue() - a.getValue());
        for (Map.Entry<Integer, Integer> e : entries) {
            State.User u = state.usersById.get(e.getKey());
            if (u != null) {
                JsonObject o = userJson(u);
                o.addProperty("amount", e.getValue());
                list.add(o);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------
    // Seed data

    /**
     * SEED DATA: a few users and rooms made at start so that the hall and the nearby list show
     * something: three hall rooms (type 1) and one special room (type 3), owned by seed users that
     * never connect; one hall room has a guest on its female seat.
     */
    private void seed() {
        synchronized (state) {
            State.User host1 = seedUser("seed-host-1", "红娘小美", 2, 32, "浙江");
            State.User host2 = seedUser("seed-host-2", "月老老王", 1, 45, "江苏");
            State.User host3 = seedUser("seed-host-3", "红娘阿芳", 2, 38, "上海");
            State.User host4 = seedUser("seed-host-4", "月老大刘", 1, 50, "北京");
            State.User guest1 = seedUser("seed-guest-1", "小雨", 2, 27, "浙江");
            seedUser("seed-guest-2", "阿杰", 1, 30, "江苏");
            seedRoom(host1, "小美的相亲房", "1");
            Room room2 = seedRoom(host2, "老王的缘分房", "1");
            room2.seats[1] = guest1.id;
            room2.members.add(guest1.id);
            roomOfUser.put(guest1.id, room2.rid);
            seedRoom(host3, "阿芳的交友房", "1");
            seedRoom(host4, "大刘的五人房", "3");
            // Seed data: the rooms' egg activity (hall.hallHandler.hitEgg), running for a month.
            JsonObject egg = new JsonObject();
            egg.addProperty("type", "eggNewYear");
            egg.addProperty("icon", "egg.png");
            egg.addProperty("startTime", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
            egg.addProperty("endTime", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30));
            JsonArray activities = new JsonArray();
            activities.add(egg);
            state.activities = activities.toString();
        }
    }

    private State.User seedUser(String token, String nickName, int gender, int age, String province) {
        State.User u = state.userForToken(token);
        u.nickName = nickName;
        u.gender = gender;
        u.age = age;
        u.province = province;
        return u;
    }

    private Room seedRoom(State.User owner, String name, String roomType) {
        Room room = new Room(String.valueOf(owner.id), owner.id, name, roomType);
        room.seed = true;
        state.rooms.put(room.rid, room);
        return room;
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    private Room currentRoom(int uid) {
        String rid = roomOfUser.get(uid);
        return rid == null ? null : state.rooms.get(rid);
    }

    private State.User userOf(String id) {
        int uid = parseInt(id, -1);
        return uid < 0 ? null : state.usersById.get(uid);
    }

    /** Pushes to every member of the room, except one user when except is set. */
    private void pushRoom(Room room, String route, JsonObject body, Integer except) {
        for (int uid : new ArrayList<>(room.members)) {
            if (except == null || uid != except) {
                push(uid, route, body);
            }
        }
    }

    private void push(int uid, String route, JsonObject body) {
        Channel conn = connectionOfUser.get(uid);
        if (conn != null) {
            pushTo(conn, route, body);
        }
    }

    private static void pushTo(Channel conn, String route, JsonObject body) {
        JsonObject out = new JsonObject();
        out.addProperty("route", route);
        out.add("body", body);
        send(conn, out.toString());
    }

    private static void send(Channel conn, String text) {
        try {
            if (conn.isActive()) {
                // Queued on the connection's loop even from that loop: frames leave in the order
                // they were sent, whichever thread sent them.
                conn.eventLoop().execute(() -> conn.writeAndFlush(new TextWebSocketFrame(text)));
            }
        } catch (RuntimeException ignored) {
            // The connection closed meanwhile; onClose cleans up.
        }
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("error", 0);
        return o;
    }

    private static JsonObject error(int error) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 500);
        o.addProperty("error", error);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static String str(Map<String, String> map, String key) {
        String value = map.get(key);
        return value == null ? "" : value;
    }

    private static int intOf(JsonObject o, String key, int fallback) {
        return parseInt(str(o, key), fallback);
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
