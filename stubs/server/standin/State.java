/*
 * Stand-in for the app's backend (HTTP API and Pomelo socket server), used only by the start
 * command and the tests: the in-memory state that both sides of the stand-in server share.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

public class State {

    /** One user of the stand-in backend, made the first time its token or WeChat code is seen. */
    public static class User {
        public int id;
        public String token;
        public String nickName;
        public String avatar = "";
        public int gender;
        public int diamond = 100;
        // Socket side: the profile values that the enter reply and the room pushes carry.
        public long createdAt = System.currentTimeMillis();
        public int age;
        public String province = "";
        public String city = "";
        public String vipType = "0";
        public long vipTime;
        /** On the app's scale: 0 a plain user, 1 红娘/月老, 2 督导, 3 金牌督导. */
        public int role;
        public int money;
        public Integer loverId;
        public final java.util.List<String> avatars = new java.util.ArrayList<>();
        /** Every value the user sent through hall.hallHandler.setting, by key. */
        public final Map<String, String> profile = new LinkedHashMap<>();
        // HTTP side: the login, the relations and the figures the HTTP API answers with.
        public String wxCode;
        public boolean newbie = true;
        public double lat;
        public double lng;
        public int point;
        /** The matchmaker's agent points, spent on VIP for other users (hall.hallHandler.vipCharge). */
        public int agentPoint;
        /** A ban from opening rooms: its id (0: none) and the reason the hall shows. */
        public int forbidId;
        public String forbidDes = "";
        public Integer supervisorId;
        /** The results that the real-name and exam web pages set (a test plays them): unmet at first. */
        public boolean realName;
        public int examResult;
        public int talkExam;
        public int behaveExam;
        /** The master's agreement to this supervisor's 出师 (supervisor/agreeGold): who, when, and the team then. */
        public Integer goldMasterId;
        public long goldAgreedAt;
        public final java.util.List<Integer> goldTeam = new java.util.ArrayList<>();
        public Integer inviterId;
        /**
         * The cashback (in fen) that this invited user's charges earned the inviter and that the
         * inviter has not claimed yet (hall.hallHandler.inviteReward); -1 once claimed.
         */
        public int chargeBack;
        /** The steps of this invitee's reward that the inviter claimed: on the invite page, on the matchmaker list. */
        public int inviteClaims;
        public int matchmakerClaims;
        /** The days (their start, in ms) on which the user's online-time reward was frozen. */
        public final java.util.List<Long> frozenDays = new java.util.ArrayList<>();
        public boolean cancelled;
        public String cancelCode;
        /** Ids of the user's friends, and of the users whose friend requests wait for an answer. */
        public final java.util.Set<Integer> friends = new java.util.LinkedHashSet<>();
        public final java.util.Set<Integer> friendApplies = new java.util.LinkedHashSet<>();
        /** The user's diamond and money records, newest last. */
        public final java.util.List<HttpRecord> records = new java.util.ArrayList<>();
        /** The user's wallet rewards (red packets), oldest first; made on the first wallet call. */
        public final java.util.List<Reward> rewards = new java.util.ArrayList<>();
        /** The invite red packet (天天领现金), made the first time it is asked for. */
        public RedPacket redPacket;
        /** The grades that guests gave this host (matchmaker/satisfy): {type (0 满意, 1 不满意), time}. */
        public final java.util.List<long[]> grades = new java.util.ArrayList<>();
    }

    public final Map<String, User> usersByToken = new LinkedHashMap<>();
    public final Map<Integer, User> usersById = new LinkedHashMap<>();
    private int nextUserId = 10001;
    /** Socket side: the rooms by rid (a room's rid is its owner's user id). */
    public final Map<String, Room> rooms = new LinkedHashMap<>();
    /**
     * Socket side: lover applications, {sender id, receiver id}, oldest first: a ring gift (giftId
     * 8) asks its receiver to be lovers; user/mainPage lists a user's as loverApplys.
     */
    public final java.util.List<int[]> loverApplies = new java.util.ArrayList<>();
    /** Socket side: every private message sent through hall.hallHandler.sendPrivate, oldest first. */
    public final java.util.List<PrivateMessage> privateMessages = new java.util.ArrayList<>();
    /** Socket side: every gift sent through hall.hallHandler.sendGift, oldest first. */
    public final java.util.List<GiftRecord> gifts = new java.util.ArrayList<>();
    /**
     * Socket side, oldest first: the owners' hosting sessions (a room made by createRoom, from its
     * open to its close), the seat sessions (a seat taken to the seat left) and the room visits
     * (entering to leaving).
     */
    public final java.util.List<Session> hostings = new java.util.ArrayList<>();
    public final java.util.List<Session> seatings = new java.util.ArrayList<>();
    public final java.util.List<Session> visits = new java.util.ArrayList<>();
    /** HTTP side: the payment orders by order id (none is ever paid). */
    public final Map<String, Order> orders = new LinkedHashMap<>();
    /** HTTP side: the chat groups, the trends (newest last) and the counts of trace dots by type. */
    public final java.util.List<Group> groups = new java.util.ArrayList<>();
    public final java.util.List<Trend> trends = new java.util.ArrayList<>();
    public final Map<String, Integer> dotCounts = new LinkedHashMap<>();
    /** HTTP side: the uploaded files by name, served back under /files/. */
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** Socket side: the running activities, a JSON array as the rooms read it (XQRoomActive). */
    public String activities = "[]";
    /** HTTP side: the next id of an order, group, trend, comment or reply. */
    public int nextSeq = 1;

    /** The user that logged in with this WeChat code, or null. */
    public synchronized User userForWxCode(String code) {
        for (User user : usersById.values()) {
            if (code.equals(user.wxCode)) {
                return user;
            }
        }
        return null;
    }

    /** The user that owns this token, made on first sight (the stand-in trusts any token). */
    public synchronized User userForToken(String token) {
        User user = usersByToken.get(token);
        if (user == null) {
            user = new User();
            user.id = nextUserId++;
            user.token = token;
            user.nickName = "用户" + user.id;
            usersByToken.put(token, user);
            usersById.put(user.id, user);
        }
        return user;
    }
}
