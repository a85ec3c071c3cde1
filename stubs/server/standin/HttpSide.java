/*
 * Stand-in for the app's backend, used only by the start command and the tests: the HTTP API of
 * UserService and GroupService on 127.0.0.1, answered from the request and the shared State.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * The HTTP side. Every path of UserService ("center-api-xq/..." and "center-api-trace/...") and
 * of GroupService ("group/list") is a POST whose body is JSON (uploads: multipart, part "file");
 * the caller is the user of the "token" header, the way RetrofitHelper sends it. Every reply is
 * JSON with "error" 0 on success or one of the app's error codes (ParseErrorUtil); the calls the
 * app judges by status answer "status":"success", and chooseGender also "code":200. Besides the
 * API it serves the pages the config points at (/page/...) and the uploaded files (/files/...).
 */
public class HttpSide {
    static final String PREFIX_XQ = "center-api-xq/";
    static final String PREFIX_TRACE = "center-api-trace/";
    static final int PAGE_SIZE = 20;

    static final int ERR_SERVICE = 1;
    static final int ERR_PARAM = 2;
    static final int ERR_USER = 8;
    static final int ERR_TOKEN = 10;
    static final int ERR_RIGHT = 13;
    static final int ERR_TREND = 17;
    static final int ERR_COMMENT = 18;
    static final int ERR_REPLY = 19;
    static final int ERR_FRIEND = 23;
    static final int ERR_APPLY = 24;
    static final int ERR_GROUP = 27;
    static final int ERR_CODE = 44;

    /** The pages of /page/NAME: title of each. */
    private static final Map<String, String> PAGES = new HashMap<>();

    static {
        PAGES.put("privacy", "隐私政策");
        PAGES.put("service", "用户协议");
        PAGES.put("exam", "红娘考核");
        PAGES.put("college", "红娘学院");
        PAGES.put("realName", "实名认证");
        PAGES.put("rule", "规则说明");
        PAGES.put("bless", "祈福");
        PAGES.put("card", "集卡");
        PAGES.put("notice", "相亲公告");
    }

    /** The profile values (hall.hallHandler.setting keys) a user's page shows as they are. */
    private static final String[] PROFILE_KEYS = {"declaration", "height", "education", "income",
            "marital", "house", "profession", "bloodType", "charmPart", "marryBefore", "marryAfter",
            "cdAge", "cdHeight", "cdEducation", "cdIncome", "cdLocation", "blessName", "blessContent"};

    /** Group.Log types in the order of the app's log type numbers 1 to 5. */
    private static final List<String> LOG_TYPES = java.util.Arrays.asList("admin", "unadmin", "quit", "join", "kick");

    private final State state;
    private final int socketPort;
    private final Gson gson = new Gson();
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    /** One API path: the reply to a call. */
    private interface Route {
        JsonElement answer(Call call) throws Refused;
    }

    /** Ends a call with an error reply {"error": code}. */
    private static class Refused extends Exception {
        final int error;

        Refused(int error) {
            super("error " + error);
            this.error = error;
        }
    }

    /** One request: its path (without the prefix), JSON body or uploaded file, and token. */
    private class Call {
        final String path;
        final JsonObject body;
        final String token;
        final byte[] raw;
        final String contentType;
        /** A reply that is not JSON (user/wxACode: base64 image text), sent instead of the JSON. */
        byte[] rawReply;

        Call(String path, byte[] raw, String contentType, String token) {
            this.path = path;
            this.raw = raw;
            this.contentType = contentType == null ? "" : contentType;
            this.token = token == null ? "" : token.trim();
            JsonObject parsed = new JsonObject();
            if (!this.contentType.startsWith("multipart/") && raw.length > 0) {
                try {
                    JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                    if (e.isJsonObject()) {
                        parsed = e.getAsJsonObject();
                    }
                } catch (RuntimeException ignore) {
                    // Not JSON: the body counts as empty.
                }
            }
            body = parsed;
        }

        /** The caller, made on first sight of its token; no token is error 10. */
        State.User me() throws Refused {
            if (token.isEmpty()) {
                throw new Refused(ERR_TOKEN);
            }
            return state.userForToken(token);
        }

        String str(String key) {
            return HttpSide.str(body, key);
        }

        int intOf(String key, int def) {
            return HttpSide.intOf(body, key, def);
        }

        long longOf(String key, long def) {
            JsonElement e = body.get(key);
            try {
                return e == null || e.isJsonNull() ? def : e.getAsLong();
            } catch (RuntimeException ex) {
                return def;
            }
        }

        boolean boolOf(String key) {
            JsonElement e = body.get(key);
            try {
                return e != null && !e.isJsonNull() && e.getAsBoolean();
            } catch (RuntimeException ex) {
                return false;
            }
        }

        List<String> strings(String key) {
            List<String> list = new ArrayList<>();
            JsonElement e = body.get(key);
            if (e != null && e.isJsonArray()) {
                for (JsonElement item : e.getAsJsonArray()) {
                    if (item.isJsonPrimitive()) {
                        list.add(item.getAsString());
                    }
                }
            }
            return list;
        }

        /** The user named by the uid field; a missing or unknown uid is error 8. */
        State.User userOf(String key) throws Refused {
            State.User user = userById(str(key));
            if (user == null) {
                throw new Refused(ERR_USER);
            }
            return user;
        }
    }

    public HttpSide(State state, int socketPort) {
        this.state = state;
        this.socketPort = socketPort;
        registerRoutes();
        synchronized (state) {
            seedGroups();
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", the base URL the app's RetrofitHelper is pointed at. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    // ---------------------------------------------------------------------------------------
    // Transport

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            byte[] raw = readAll(exchange.getRequestBody());
            if (path.startsWith("page/")) {
                servePage(exchange, path.substring("page/".length()));
                return;
            }
            if (path.startsWith("files/")) {
                byte[] file;
                synchronized (state) {
                    file = state.uploads.get(path.substring("files/".length()));
                }
                send(exchange, file == null ? 404 : 200, "image/jpeg", file == null ? new byte[0] : file);
                return;
            }
            String key = path;
            if (key.startsWith(PREFIX_XQ)) {
                key = key.substring(PREFIX_XQ.length());
            } else if (key.startsWith(PREFIX_TRACE)) {
                key = key.substring(PREFIX_TRACE.length());
            }
            Route route = routes.get(key);
            if (route == null) {
                sendJson(exchange, 404, error(ERR_SERVICE));
                return;
            }
            Call call = new Call(key, raw, exchange.getRequestHeaders().getFirst("Content-Type"),
                    exchange.getRequestHeaders().getFirst("token"));
            JsonElement reply;
            synchronized (state) {
                try {
                    reply = route.answer(call);
                } catch (Refused refused) {
                    reply = error(refused.error);
                } catch (RuntimeException e) {
                    reply = error(ERR_SERVICE);
                }
            }
            if (call.rawReply != null) {
                send(exchange, 200, "text/plain;charset=UTF-8", call.rawReply);
            } else {
                sendJson(exchange, 200, reply);
            }
        } finally {
            exchange.close();
        }
    }

    private void sendJson(HttpExchange exchange, int status, JsonElement reply) throws IOException {
        send(exchange, status, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** /page/NAME: a small HTML page for the URLs the config and the other replies hand out. */
    private void servePage(HttpExchange exchange, String name) throws IOException {
        String title = PAGES.get(name);
        if (title == null) {
            send(exchange, 404, "text/html;charset=UTF-8", new byte[0]);
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + title
                + "（本地服务页面）</p></body></html>";
        send(exchange, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    String pageUrl(String name) {
        return getBaseUrl() + "page/" + name;
    }

    // ---------------------------------------------------------------------------------------
    // Reply helpers

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("error", 0);
        return o;
    }

    /** Success for the calls the app judges by status (and chooseGender by code 200). */
    private static JsonObject success() {
        JsonObject o = ok();
        o.addProperty("code", 200);
        o.addProperty("status", "success");
        o.addProperty("time", System.currentTimeMillis());
        return o;
    }

    private static JsonObject error(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        o.addProperty("code", code);
        return o;
    }

    static String str(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static int intOf(JsonObject body, String key, int def) {
        JsonElement e = body.get(key);
        try {
            return e == null || e.isJsonNull() ? def : (int) e.getAsDouble();
        } catch (RuntimeException ex) {
            return def;
        }
    }

    private State.User userById(String uid) {
        try {
            return state.usersById.get(Integer.parseInt(uid.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String uid(State.User u) {
        return String.valueOf(u.id);
    }

    private static String location(State.User u) {
        if (u.city.isEmpty() || u.city.equals(u.province)) {
            return u.province;
        }
        return u.province.isEmpty() ? u.city : u.province + " " + u.city;
    }

    /** The fields every user entry of a list carries. Numbers are left out while unknown. */
    private JsonObject userJson(State.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid(u));
        o.addProperty("nickName", u.nickName);
        o.addProperty("avatar", u.avatar);
        o.addProperty("gender", u.gender);
        if (u.age > 0) {
            o.addProperty("age", u.age);
        }
        o.addProperty("location", location(u));
        o.addProperty("headType", 0);
        o.addProperty("vipType", u.vipType);
        String declaration = u.profile.get("declaration");
        if (declaration != null) {
            o.addProperty("declaration", declaration);
        }
        Room room = roomOf(u);
        if (room != null) {
            o.addProperty("rid", room.rid);
            o.addProperty("roomName", room.name);
            o.addProperty("roomType", room.roomType);
        }
        o.addProperty("offline", 0);
        return o;
    }

    private JsonArray usersJson(List<State.User> users) {
        JsonArray array = new JsonArray();
        for (State.User u : users) {
            array.add(userJson(u));
        }
        return array;
    }

    /** Every avatar of the user, the shown one first. */
    private static JsonArray avatarsJson(State.User u) {
        JsonArray avatars = new JsonArray();
        for (String a : u.avatars.isEmpty() && !u.avatar.isEmpty() ? Collections.singletonList(u.avatar) : u.avatars) {
            avatars.add(a);
        }
        return avatars;
    }

    /** Users as the rooms' invite lists read them: each avatar an array. */
    private JsonArray inviteUsersJson(List<State.User> users) {
        JsonArray array = usersJson(users);
        for (int i = 0; i < users.size(); i++) {
            array.get(i).getAsJsonObject().add("avatar", avatarsJson(users.get(i)));
        }
        return array;
    }

    /** The room the user is in (as owner or member), or null. */
    private Room roomOf(State.User u) {
        for (Room room : state.rooms.values()) {
            if (room.ownerId == u.id || room.members.contains(u.id)) {
                return room;
            }
        }
        return null;
    }

    private List<State.User> users(Iterable<Integer> ids) {
        List<State.User> list = new ArrayList<>();
        for (Integer id : ids) {
            State.User u = state.usersById.get(id);
            if (u != null) {
                list.add(u);
            }
        }
        return list;
    }

    /** Page (1-based, PAGE_SIZE each; 0 counts as 1) of a list. */
    private static <T> List<T> page(List<T> list, int page) {
        int from = Math.max(0, page - 1) * PAGE_SIZE;
        if (from >= list.size()) {
            return Collections.emptyList();
        }
        return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private List<State.User> teamOf(State.User me) {
        List<State.User> team = new ArrayList<>();
        for (State.User u : state.usersById.values()) {
            if (u.supervisorId != null && u.supervisorId == me.id) {
                team.add(u);
            }
        }
        return team;
    }

    private List<State.User> inviteesOf(State.User me) {
        List<State.User> list = new ArrayList<>();
        for (State.User u : state.usersById.values()) {
            if (u.inviterId != null && u.inviterId == me.id) {
                list.add(u);
            }
        }
        return list;
    }

    /** The user's sessions of this list that started from this time on (0: all). */
    static List<Session> sessionsOf(List<Session> sessions, int uid, long from) {
        List<Session> list = new ArrayList<>();
        for (Session s : sessions) {
            if (s.userId == uid && s.start >= from) {
                list.add(s);
            }
        }
        return list;
    }

    /** The sessions' length together, in ms (up to now for those that go on). */
    static long length(List<Session> sessions) {
        long sum = 0;
        for (Session s : sessions) {
            sum += s.length(System.currentTimeMillis());
        }
        return sum;
    }

    /** The user's income this month, in whole yuan (records are in fen). */
    static int yuanThisMonth(State.User u) {
        return incomeSince(u, monthStart(System.currentTimeMillis()), Long.MAX_VALUE) / 100;
    }

    /** Sum of the user's money records from one time on (0: all). */
    static int incomeSince(State.User u, long from, long to) {
        int sum = 0;
        for (HttpRecord r : u.records) {
            if ("money".equals(r.currency) && r.amount > 0 && r.time >= from && r.time < to) {
                sum += r.amount;
            }
        }
        return sum;
    }

    private String nextId(String prefix) {
        return prefix + (state.nextSeq++);
    }

    // ---------------------------------------------------------------------------------------
    // Routes

    private void registerRoutes() {
        // The start path.
        routes.put("message/control", this::control);
        routes.put("user/loginApp", this::loginApp);
        routes.put("user/chooseGender", this::chooseGender);
        routes.put("user/connector", this::connector);
        routes.put("user/mainPage", this::mainPage);
        routes.put("trace/dot", this::dot);
        routes.put("traceAll/dot", this::dot);
        routes.put("user/location", this::location);
        // User.
        routes.put("user/wxACode", this::shareCode);
        routes.put("user/cancel", this::cancel);
        routes.put("message/cancelCode", this::cancelCode);
        routes.put("message/private", this::privateMessages);
        routes.put("message/config", c -> ok());
        routes.put("message/banner", this::banner);
        routes.put("check/detail", this::checkDetail);
        routes.put("upload/avatar", this::upload);
        routes.put("report/pic", this::upload);
        routes.put("trend/pic", this::upload);
        routes.put("report/detail", this::report);
        // Payment.
        routes.put("charge/diamondApp", this::createOrder);
        routes.put("charge/alipay", this::createOrder);
        routes.put("charge/query", this::queryOrder);
        routes.put("charge/aliQuery", this::queryOrder);
        routes.put("charge/exchange", this::exchange);
        // Friends, rooms, ranks.
        routes.put("friend/list", this::friendList);
        routes.put("friend/agree", this::friendAgree);
        routes.put("friend/del", this::friendDel);
        routes.put("friend/delApply", this::friendRefuse);
        routes.put("friend/delBatch", this::friendDelBatch);
        routes.put("room/familiar", this::familiar);
        routes.put("room/groupMember", this::roomGroupMember);
        routes.put("rank/record", c -> rank(c, "diamond"));
        routes.put("rank/income", c -> rank(c, "money"));
        routes.put("rank/invite", c -> rank(c, "invite"));
        routes.put("rank/fans", this::rankFans);
        // Records.
        routes.put("record/money", this::moneyRecord);
        routes.put("record/point", this::pointRecord);
        routes.put("record/miai", this::miaiRecord);
        routes.put("record/cardInfo", this::cardInfo);
        routes.put("record/blessInfo", this::blessInfo);
        routes.put("record/monthPoint", this::monthPoint);
        routes.put("record/vipReward", this::vipRewards);
        routes.put("invite/vipReward", this::inviteVipRewards);
        routes.put("invite/vipRedpack", this::vipRedpack);
        // Groups.
        routes.put("group/list", this::groupList);
        routes.put("group/details", this::groupDetail);
        routes.put("group/members", this::groupMembers);
        routes.put("group/queryMember", this::queryMember);
        routes.put("group/operateLog", this::groupLogs);
        // Supervisors and matchmakers.
        routes.put("supervisor/unbind", this::unbind);
        routes.put("supervisor/agreeJoin", this::agreeJoin);
        routes.put("supervisor/agreeGold", this::agreeGold);
        routes.put("supervisor/levelUp", c -> promote(c, 2));
        routes.put("supervisor/agreeUpgrade", c -> promote(c, 2));
        routes.put("matchmaker/levelUp", c -> promote(c, 1));
        routes.put("supervisor/search", this::superSearch);
        routes.put("supervisor/relegation", this::relegation);
        routes.put("supervisor/punish", this::punish);
        routes.put("supervisor/condition", this::condition);
        routes.put("matchmaker/condition", this::condition);
        routes.put("supervisor/conditionGold", this::goldCondition);
        routes.put("supervisor/list", this::teamList);
        routes.put("supervisor/income", this::income);
        routes.put("supervisor/detail", this::incomeDetail);
        routes.put("matchmaker/superList", c -> supervisorsJson(2, 3));
        routes.put("supervisor/gold", c -> supervisorsJson(3, 3));
        routes.put("matchmaker/satisfy", this::satisfy);
        // Invites.
        routes.put("invite/list", this::inviteList);
        routes.put("invite/moneyList", this::inviteMoneyList);
        routes.put("invite/moneyNum", this::inviteNum);
        routes.put("invite/nums", this::withdraw);
        routes.put("invite/coupon", this::inviteCoupon);
        routes.put("invite/matchmaker", this::hnInvite);
        // Shares.
        routes.put("share/detail", this::shareDetail);
        routes.put("share/moneyInfo", this::moneyInfo);
        routes.put("share/moneyMore", this::moneyMore);
        routes.put("share/moneyList", this::moneyList);
        routes.put("share/moneyBrowse", this::moneyBrowse);
        routes.put("share/moneyBrowseList", this::moneyBrowseList);
        routes.put("share/moneyRecord", this::shareMoneyRecord);
        routes.put("share/moneyReward", this::moneyBrowseList);
        // Trends.
        routes.put("trend/publish", this::trendPublish);
        routes.put("trend/list", this::trendList);
        routes.put("trend/detail", this::trendDetail);
        routes.put("trend/like", c -> trendLike(c, true));
        routes.put("trend/dislike", c -> trendLike(c, false));
        routes.put("trend/delete", this::trendDelete);
        routes.put("trend/check", this::trendCheck);
        routes.put("trend/comment", this::trendComment);
        routes.put("comment/reply", this::commentReply);
        routes.put("comment/detail", this::commentDetail);
        routes.put("comment/like", c -> commentLike(c, true));
        routes.put("comment/dislike", c -> commentLike(c, false));
        routes.put("comment/delete", this::commentDelete);
        routes.put("reply/delete", this::replyDelete);
    }

    // ---------------------------------------------------------------------------------------
    // Start path

    /** {"channel"} -> the test config: the test-account row shown, pages on this server. */
    private JsonElement control(Call c) {
        JsonObject o = ok();
        o.addProperty("testStatus", true);
        o.addProperty("toastStatus", true);
        o.addProperty("privacyUrl", pageUrl("privacy"));
        o.addProperty("serviceUrl", pageUrl("service"));
        o.addProperty("channel", c.str("channel"));
        return o;
    }

    /**
     * {"code","from","inviteCode","type",...} -> {"authToken","newbie"}: the user of this WeChat
     * code, made on first sight (newbie until a gender is chosen); "inviteCode" ("YD" + uid)
     * names the inviter of a new user.
     */
    private JsonElement loginApp(Call c) throws Refused {
        String code = c.str("code");
        if (code.isEmpty()) {
            throw new Refused(ERR_PARAM);
        }
        State.User user = state.userForWxCode(code);
        if (user == null) {
            user = state.userForToken("wx-" + java.util.UUID.randomUUID());
            user.wxCode = code;
            String from = c.str("from");
            if (!from.isEmpty()) {
                user.profile.put("from", from);
            }
            String invite = c.str("inviteCode");
            State.User inviter = userById(invite.startsWith("YD") ? invite.substring(2) : invite);
            if (inviter != null && inviter != user) {
                user.inviterId = inviter.id;
            }
        }
        if (user.cancelled) {
            throw new Refused(ERR_USER);
        }
        JsonObject o = ok();
        o.addProperty("authToken", user.token);
        o.addProperty("newbie", user.newbie);
        o.addProperty("uid", uid(user));
        return o;
    }

    /** {"gender": 1 or 2} -> code 200; stores it and ends the newbie state. */
    private JsonElement chooseGender(Call c) throws Refused {
        State.User me = c.me();
        int gender = c.intOf("gender", 0);
        if (gender != 1 && gender != 2) {
            throw new Refused(ERR_PARAM);
        }
        me.gender = gender;
        me.newbie = false;
        JsonObject o = success();
        o.addProperty("gender", gender);
        return o;
    }

    /** {"seq"} -> {"host":"127.0.0.1","port":socket port}. */
    private JsonElement connector(Call c) throws Refused {
        c.me();
        JsonObject o = ok();
        o.addProperty("host", "127.0.0.1");
        o.addProperty("port", socketPort);
        o.addProperty("seq", c.str("seq"));
        return o;
    }

    /** {"uid"} (empty: the caller) -> that user's page: profile, figures, fans, relation. */
    private JsonElement mainPage(Call c) throws Refused {
        State.User me = c.me();
        State.User u = c.str("uid").isEmpty() ? me : c.userOf("uid");
        JsonObject o = userJson(u);
        o.addProperty("error", 0);
        o.addProperty("name", u.nickName);
        // A page shows every avatar of the user, the shown one first.
        o.add("avatar", avatarsJson(u));
        // The gifts the user sent and received: how many of each gift id.
        JsonObject giftSend = new JsonObject();
        JsonObject giftReceive = new JsonObject();
        for (GiftRecord g : state.gifts) {
            JsonObject counts = g.senderId == u.id ? giftSend : g.receiverId == u.id ? giftReceive : null;
            if (counts != null) {
                String key = String.valueOf(g.giftId);
                counts.addProperty(key, (counts.has(key) ? counts.get(key).getAsInt() : 0) + g.amount);
            }
        }
        o.add("giftSend", giftSend);
        o.add("giftReceive", giftReceive);
        for (String key : PROFILE_KEYS) {
            String value = u.profile.get(key);
            if (value != null && !o.has(key)) {
                o.addProperty(key, value);
            }
        }
        o.addProperty("matchmaker", u.role);
        o.addProperty("vipEndTime", u.vipTime);
        o.addProperty("isfriend", me.friends.contains(u.id));
        o.addProperty("diamond", u.diamond);
        o.addProperty("money", u.money);
        o.addProperty("point", u.point);
        State.User supervisor = u.supervisorId == null ? null : state.usersById.get(u.supervisorId);
        if (supervisor != null) {
            o.addProperty("supervisorUid", uid(supervisor));
            o.addProperty("supervisorName", supervisor.nickName);
        }
        JsonArray fans = new JsonArray();
        for (State.User f : users(u.friends)) {
            JsonObject fan = userJson(f);
            fan.addProperty("score", 0);
            fan.addProperty("type", 0);
            fans.add(fan);
        }
        o.add("fans", fans);
        // The lover applications (ring gifts) the user gave or got, named by the other one.
        JsonArray applys = new JsonArray();
        for (int[] apply : state.loverApplies) {
            State.User other = state.usersById.get(apply[0] == u.id ? apply[1] : apply[0]);
            if ((apply[0] == u.id || apply[1] == u.id) && other != null) {
                JsonObject a = new JsonObject();
                a.addProperty("sendUid", String.valueOf(apply[0]));
                a.addProperty("receiveUid", String.valueOf(apply[1]));
                a.addProperty("nickName", other.nickName);
                a.addProperty("avatar", other.avatar);
                a.addProperty("gender", other.gender);
                applys.add(a);
            }
        }
        o.add("loverApplys", applys);
        return o;
    }

    /** trace/dot and traceAll/dot: counted by path and "type" (or "eventId"). */
    private JsonElement dot(Call c) {
        String type = c.str("type");
        if (type.isEmpty()) {
            type = c.str("eventId");
        }
        String key = c.path + ":" + type;
        Integer count = state.dotCounts.get(key);
        state.dotCounts.put(key, count == null ? 1 : count + 1);
        return success();
    }

    /** {"lat","lng"} -> stored with the user. */
    private JsonElement location(Call c) throws Refused {
        State.User me = c.me();
        JsonElement lat = c.body.get("lat");
        JsonElement lng = c.body.get("lng");
        if (lat == null || lng == null) {
            throw new Refused(ERR_PARAM);
        }
        me.lat = lat.getAsDouble();
        me.lng = lng.getAsDouble();
        JsonObject o = ok();
        o.addProperty("lat", me.lat);
        o.addProperty("lng", me.lng);
        o.addProperty("location", location(me));
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // User

    /** The user's share code: base64 PNG text drawn from the uid. */
    private JsonElement shareCode(Call c) throws Refused {
        State.User me = c.me();
        int cells = 21;
        int scale = 8;
        BufferedImage image = new BufferedImage(cells * scale, cells * scale, BufferedImage.TYPE_INT_RGB);
        long bits = ((long) me.id * 0x9E3779B97F4A7C15L) ^ 0x5DEECE66DL;
        for (int y = 0; y < cells; y++) {
            for (int x = 0; x < cells; x++) {
                bits = bits * 6364136223846793005L + 1442695040888963407L;
                int rgb = (bits >>> 63) == 0 ? 0xFFFFFF : 0x000000;
                for (int dy = 0; dy < scale; dy++) {
                    for (int dx = 0; dx < scale; dx++) {
                        image.setRGB(x * scale + dx, y * scale + dy, rgb);
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new Refused(ERR_SERVICE);
        }
        c.rawReply = Base64.getEncoder().encodeToString(out.toByteArray()).getBytes(StandardCharsets.UTF_8);
        return ok();
    }

    /** {"phone"} -> a code for user/cancel, kept with the user. */
    private JsonElement cancelCode(Call c) throws Refused {
        State.User me = c.me();
        String phone = c.str("phone");
        if (phone.length() < 6) {
            throw new Refused(40);
        }
        me.profile.put("phone", phone);
        me.cancelCode = String.valueOf(100000 + Math.abs((phone + me.id).hashCode()) % 900000);
        return success();
    }

    /** {} or {"code"} (the one cancelCode made) -> the account is marked cancelled. */
    private JsonElement cancel(Call c) throws Refused {
        State.User me = c.me();
        String code = c.str("code");
        if (!code.isEmpty() && !code.equals(me.cancelCode)) {
            throw new Refused(ERR_CODE);
        }
        me.cancelled = true;
        return success();
    }

    /** The private messages the caller received through the socket side. */
    private JsonElement privateMessages(Call c) throws Refused {
        State.User me = c.me();
        JsonArray list = new JsonArray();
        for (PrivateMessage m : state.privateMessages) {
            if (m.receiverId == me.id) {
                list.add(m.body);
            }
        }
        JsonObject o = ok();
        o.add("messages", list);
        return o;
    }

    private JsonElement banner(Call c) {
        JsonObject o = ok();
        // The hall's banners (fixed configuration): the activities page, picked by its image name,
        // and a web page link (type 2).
        JsonArray hall = new JsonArray();
        JsonObject activities = new JsonObject();
        activities.addProperty("id", 11);
        activities.addProperty("img", "activityAll.png");
        activities.addProperty("type", 1);
        activities.addProperty("url", "");
        hall.add(activities);
        JsonObject link = new JsonObject();
        link.addProperty("id", 12);
        link.addProperty("img", "hall_notice.png");
        link.addProperty("type", 2);
        link.addProperty("url", pageUrl("notice"));
        hall.add(link);
        // The share and the invite cash entries (fixed configuration), picked by their image
        // names: in the hall's banner and in the wallet's game list.
        JsonArray games = new JsonArray();
        String[][] entries = {{"ipShare.png", "分享上麦", "分享给好友，免费上麦"}, {"shareCash.png", "天天领现金", "邀请好友，领现金红包"}};
        for (int i = 0; i < entries.length; i++) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", 13 + i);
            entry.addProperty("img", entries[i][0]);
            entry.addProperty("type", 1);
            entry.addProperty("url", "");
            entry.addProperty("title", entries[i][1]);
            entry.addProperty("content", entries[i][2]);
            hall.add(entry);
            games.add(entry);
        }
        o.add("bannerList", hall);
        // The wallet's banner (fixed configuration): the invite reward page, picked by its image
        // name, which the app matches on.
        JsonArray wallet = new JsonArray();
        JsonObject invite = new JsonObject();
        invite.addProperty("id", 1);
        invite.addProperty("img", "shituReward.png");
        invite.addProperty("type", 1);
        invite.addProperty("url", "");
        wallet.add(invite);
        o.add("walletBannerList", wallet);
        o.add("wallteGames", games);
        o.addProperty("collegeUrl", pageUrl("college"));
        o.addProperty("examListUrl", pageUrl("exam"));
        o.addProperty("toastType", 0);
        o.addProperty("toastForce", false);
        return o;
    }

    /** The review state of the caller's avatars and declaration. */
    private JsonElement checkDetail(Call c) throws Refused {
        State.User me = c.me();
        JsonObject o = ok();
        o.addProperty("avatarCount", me.avatars.size());
        o.addProperty("avatarLimit", 6);
        o.addProperty("declaCount", me.profile.containsKey("declaration") ? 1 : 0);
        o.addProperty("declaLimit", 3);
        // Nothing waits for review here: no avatar or declaration under review.
        o.addProperty("checkAvatar", "");
        o.addProperty("checkDecla", "");
        return o;
    }

    /** Multipart part "file" -> {"status":"success","name": its URL under /files/}. */
    private JsonElement upload(Call c) throws Refused {
        c.me();
        byte[][] file = multipartFile(c);
        if (file == null || file[1].length == 0) {
            throw new Refused(16);
        }
        String original = new String(file[0], StandardCharsets.UTF_8);
        int dot = original.lastIndexOf('.');
        String name = nextId("f") + (dot >= 0 ? original.substring(dot) : ".jpg");
        state.uploads.put(name, file[1]);
        JsonObject o = success();
        o.addProperty("name", getBaseUrl() + "files/" + name);
        return o;
    }

    /** The file name and bytes of the first part with a file name, or null. */
    private static byte[][] multipartFile(Call c) {
        int b = c.contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = "--" + c.contentType.substring(b + "boundary=".length()).replace("\"", "").trim();
        String text = new String(c.raw, StandardCharsets.ISO_8859_1);
        int start = 0;
        while ((start = text.indexOf(boundary, start)) >= 0) {
            int headerEnd = text.indexOf("\r\n\r\n", start);
            if (headerEnd < 0) {
                return null;
            }
            String headers = text.substring(start, headerEnd);
            int next = text.indexOf("\r\n" + boundary, headerEnd);
            if (next < 0) {
                return null;
            }
            int f = headers.indexOf("filename=\"");
            if (f >= 0) {
                String name = headers.substring(f + 10, headers.indexOf('"', f + 10));
                return new byte[][]{name.getBytes(StandardCharsets.ISO_8859_1),
                        text.substring(headerEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1)};
            }
            start = next + 2;
        }
        return null;
    }

    /** A report (any JSON): kept in the caller's profile count. */
    private JsonElement report(Call c) throws Refused {
        State.User me = c.me();
        String count = me.profile.get("reports");
        me.profile.put("reports", String.valueOf(count == null ? 1 : Integer.parseInt(count) + 1));
        return success();
    }

    // ---------------------------------------------------------------------------------------
    // Payment

    /**
     * {"goodsId","goodsType","source"} -> an unpaid order held in State. charge/diamondApp
     * answers WeChat's fields, charge/alipay "orderId" and "orderInfo".
     */
    private JsonElement createOrder(Call c) throws Refused {
        State.User me = c.me();
        String goodsId = c.str("goodsId");
        // A VIP plan is named by its goodsType alone ("vip7", "vip30"); other goods need goodsId.
        if (goodsId.isEmpty() && !c.str("goodsType").matches("vip(7|30)")) {
            throw new Refused(ERR_PARAM);
        }
        boolean ali = c.path.equals("charge/alipay");
        Order order = new Order(nextId(ali ? "ali" : "wx") + "-" + me.id, me.id, ali ? "ali" : "wx",
                goodsId, c.str("goodsType"));
        state.orders.put(order.orderId, order);
        JsonObject o = ok();
        o.addProperty("orderId", order.orderId);
        if (ali) {
            // Alipay's app SDK expects orderInfo to be a signed order string that carries the
            // merchant's app_id, the order content and a sign, all made by the merchant's server.
            // This stub hands back three bare key=value pairs with no signature, so the string
            // matches no order that Alipay knows.
            o.addProperty("orderInfo", "out_trade_no=" + order.orderId + "&goods_id=" + goodsId
                    + "&goods_type=" + order.goodsType);
        } else {
            // These fields mimic WeChat Pay's app payment request. In WeChat Pay, appid and
            // partnerid are the merchant's registered ids and prepayid comes from WeChat's order
            // API. Here all three are fixed or made-up text, so no real WeChat order stands behind
            // them.
            o.addProperty("appid", "standin");
            o.addProperty("partnerid", "standin");
            o.addProperty("prepayid", "prepay-" + order.orderId);
            o.addProperty("packagevalue", "Sign=WXPay");
            o.addProperty("noncestr", Long.toHexString(order.createdAt));
            o.addProperty("timestamp", String.valueOf(order.createdAt / 1000));
            // WeChat Pay's paySign is a signature over the other request fields made with the
            // merchant's key, and WeChat checks it. This stub only puts the order id's hashCode in
            // hex, so the value fits no real signature.
            o.addProperty("paySign", Integer.toHexString(order.orderId.hashCode()));
        }
        return o;
    }

    /** {"out_trade_no"} or {"trade_no"} -> the order's state: always "unpaid". */
    private JsonElement queryOrder(Call c) throws Refused {
        State.User me = c.me();
        String id = c.str("out_trade_no");
        if (id.isEmpty()) {
            id = c.str("trade_no");
        }
        Order order = state.orders.get(id);
        if (order == null || order.uid != me.id) {
            throw new Refused(ERR_PARAM);
        }
        order.queries++;
        JsonObject o = ok();
        o.addProperty("status", order.paid ? "success" : "unpaid");
        o.addProperty("orderId", order.orderId);
        return o;
    }

    /** The exchange packs: id, diamonds, price in fen (hall.hallHandler.exchange takes the id). */
    static final int[][] EXCHANGE_PACKS = {{1, 60, 600}, {2, 300, 3000}, {3, 980, 9800}, {4, 1980, 19800}};

    /** The diamond packs money can be exchanged for, each marked with what the caller can pay. */
    private JsonElement exchange(Call c) throws Refused {
        State.User me = c.me();
        JsonArray list = new JsonArray();
        for (int[] p : EXCHANGE_PACKS) {
            JsonObject o = new JsonObject();
            o.addProperty("id", p[0]);
            o.addProperty("diamond", p[1]);
            o.addProperty("price", p[2] / 100); // yuan, as the page shows it
            o.addProperty("chargeType", 2);
            o.addProperty("selected", false);
            o.addProperty("enough", me.money >= p[2]);
            list.add(o);
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------
    // Friends, rooms, ranks

    private JsonElement friendList(Call c) throws Refused {
        State.User me = c.me();
        JsonObject o = ok();
        o.add("friendList", usersJson(users(me.friends)));
        o.add("applyList", usersJson(users(me.friendApplies)));
        return o;
    }

    /** {"uid"} of a pending request -> both become friends. */
    private JsonElement friendAgree(Call c) throws Refused {
        State.User me = c.me();
        State.User other = c.userOf("uid");
        if (me.friends.contains(other.id)) {
            throw new Refused(ERR_FRIEND);
        }
        if (!me.friendApplies.remove(other.id)) {
            throw new Refused(ERR_APPLY);
        }
        me.friends.add(other.id);
        other.friends.add(me.id);
        other.friendApplies.remove(me.id);
        return success();
    }

    private JsonElement friendRefuse(Call c) throws Refused {
        State.User me = c.me();
        State.User other = c.userOf("uid");
        if (!me.friendApplies.remove(other.id)) {
            throw new Refused(ERR_APPLY);
        }
        return success();
    }

    private JsonElement friendDel(Call c) throws Refused {
        State.User me = c.me();
        State.User other = c.userOf("uid");
        if (!me.friends.remove(other.id)) {
            throw new Refused(ERR_USER);
        }
        other.friends.remove(me.id);
        return success();
    }

    /** {"ids":[uid...]}: deletes those friends (and pending requests). */
    private JsonElement friendDelBatch(Call c) throws Refused {
        State.User me = c.me();
        List<String> ids = c.strings("ids");
        if (ids.isEmpty()) {
            throw new Refused(ERR_PARAM);
        }
        for (String id : ids) {
            State.User other = userById(id);
            if (other != null) {
                me.friends.remove(other.id);
                me.friendApplies.remove(other.id);
                other.friends.remove(me.id);
            }
        }
        return success();
    }

    /** The caller's friends, with the room each is in. */
    private JsonElement familiar(Call c) throws Refused {
        State.User me = c.me();
        JsonObject o = ok();
        o.add("userList", inviteUsersJson(users(me.friends)));
        return o;
    }

    /** {"cat": 0 all, 1 men, 2 women} -> the members of the caller's groups. */
    private JsonElement roomGroupMember(Call c) throws Refused {
        State.User me = c.me();
        int cat = c.intOf("cat", 0);
        List<State.User> list = new ArrayList<>();
        for (Group g : state.groups) {
            if (!isMember(g, me)) {
                continue;
            }
            for (State.User u : members(g)) {
                if (u != me && !list.contains(u) && (cat == 0 || u.gender == cat)) {
                    list.add(u);
                }
            }
        }
        JsonObject o = ok();
        o.add("userList", inviteUsersJson(list));
        return o;
    }

    /** Every user ranked by diamonds, money or invitees (top 20) as a bare array. */
    private JsonElement rank(Call c, final String by) throws Refused {
        c.me();
        List<State.User> list = new ArrayList<>(state.usersById.values());
        final Map<Integer, Integer> score = new HashMap<>();
        for (State.User u : list) {
            int s = by.equals("diamond") ? u.diamond : by.equals("money") ? u.money : inviteesOf(u).size();
            score.put(u.id, s);
        }
        Collections.sort(list, new Comparator<State.User>() {
            @Override
            public int compare(State.User a, State.User b) {
                return Integer.compare(score.get(b.id), score.get(a.id));
            }
        });
        JsonArray array = new JsonArray();
        int rank = 1;
        for (State.User u : list.subList(0, Math.min(PAGE_SIZE, list.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("uid", uid(u));
            o.addProperty("nickName", u.nickName);
            o.addProperty("avatar", u.avatar);
            o.addProperty("rank", rank++);
            o.addProperty("score", score.get(u.id));
            o.addProperty("amount", score.get(u.id));
            o.addProperty("type", c.intOf("type", 0));
            o.addProperty("createTime", u.createdAt);
            array.add(o);
        }
        return array;
    }

    /**
     * {"uid"} -> that user's fans: the senders of its gifts of the last 15 days, by the diamonds
     * they gave ("score"), most first.
     */
    private JsonElement rankFans(Call c) throws Refused {
        State.User me = c.me();
        State.User u = c.str("uid").isEmpty() ? me : c.userOf("uid");
        long since = System.currentTimeMillis() - 15L * 86400000L;
        final Map<Integer, Integer> scores = new java.util.LinkedHashMap<>();
        for (GiftRecord g : state.gifts) {
            if (g.receiverId == u.id && g.time >= since) {
                Integer score = scores.get(g.senderId);
                scores.put(g.senderId, (score == null ? 0 : score) + g.cost);
            }
        }
        List<Integer> senders = new ArrayList<>(scores.keySet());
        Collections.sort(senders, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Integer.compare(scores.get(b), scores.get(a));
            }
        });
        JsonArray fans = new JsonArray();
        for (Integer id : senders) {
            State.User f = state.usersById.get(id);
            if (f == null) {
                continue;
            }
            JsonObject o = userJson(f);
            o.addProperty("score", scores.get(id));
            o.addProperty("type", 0);
            fans.add(o);
        }
        JsonObject o = ok();
        o.add("fansList", fans);
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // Records

    private JsonObject recordJson(HttpRecord r) {
        JsonObject o = new JsonObject();
        o.addProperty("type", r.type);
        o.addProperty("amount", r.amount);
        o.addProperty("content", r.content);
        o.addProperty("time", r.time);
        o.addProperty("createTime", r.time);
        State.User other = r.relateUid == null ? null : state.usersById.get(r.relateUid);
        if (other != null) {
            o.addProperty("relateUid", uid(other));
            o.addProperty("buyUid", uid(other));
            o.addProperty("nickName", other.nickName);
            o.addProperty("avatar", other.avatar);
            o.addProperty("gender", other.gender);
        }
        return o;
    }

    private List<HttpRecord> records(State.User u, String currency) {
        List<HttpRecord> list = new ArrayList<>();
        for (int i = u.records.size() - 1; i >= 0; i--) {
            HttpRecord r = u.records.get(i);
            if (currency == null || currency.equals(r.currency)) {
                list.add(r);
            }
        }
        return list;
    }

    private JsonArray recordsJson(List<HttpRecord> list) {
        JsonArray array = new JsonArray();
        for (HttpRecord r : list) {
            array.add(recordJson(r));
        }
        return array;
    }

    /** {"page"} ("type":"wallet": diamonds and money; otherwise money) -> newest first. */
    private JsonElement moneyRecord(Call c) throws Refused {
        State.User me = c.me();
        boolean wallet = "wallet".equals(c.str("type"));
        JsonObject o = ok();
        o.add("records", recordsJson(page(records(me, wallet ? null : "money"), c.intOf("page", 1))));
        o.addProperty("totalIncome", incomeSince(me, 0, Long.MAX_VALUE));
        // The VIP red packet still to claim (yuan) with its end, and the yuan of those claimed.
        int pending = 0;
        long pendingEnd = 0;
        int claimed = 0;
        for (Reward r : Reward.of(me)) {
            if (r.claimedAt != 0) {
                claimed += r.amount;
            } else if (r.type == 1 && r.endTime > System.currentTimeMillis()) {
                pending = r.amount;
                pendingEnd = r.endTime;
            }
        }
        o.addProperty("vipReward", pending);
        o.addProperty("vipRewardTotal", claimed);
        o.addProperty("vipRewardEndTime", pendingEnd);
        return o;
    }

    private JsonElement pointRecord(Call c) throws Refused {
        State.User me = c.me();
        JsonObject o = ok();
        o.add("records", recordsJson(records(me, "point")));
        return o;
    }

    /** {"page"} -> the rooms the caller is in, with the owner and the first other guest. */
    private JsonElement miaiRecord(Call c) throws Refused {
        State.User me = c.me();
        List<JsonObject> list = new ArrayList<>();
        for (Room room : state.rooms.values()) {
            if (room.ownerId != me.id && !room.members.contains(me.id)) {
                continue;
            }
            State.User owner = state.usersById.get(room.ownerId);
            State.User guest = null;
            for (Integer id : room.members) {
                if (id != me.id && id != room.ownerId) {
                    guest = state.usersById.get(id);
                    break;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("createTime", room.createdAt);
            if (owner != null) {
                o.addProperty("ownerAvatar", owner.avatar);
                o.addProperty("ownerGender", owner.gender);
            }
            if (guest != null) {
                o.addProperty("miaiNickName", guest.nickName);
                o.addProperty("miaiAvatar", guest.avatar);
                o.addProperty("miaiGender", guest.gender);
                o.addProperty("miaiLocation", location(guest));
                if (guest.age > 0) {
                    o.addProperty("miaiAge", guest.age);
                }
            }
            list.add(o);
        }
        JsonArray array = new JsonArray();
        for (JsonObject o : page(list, c.intOf("page", 1))) {
            array.add(o);
        }
        JsonObject o = ok();
        o.add("records", array);
        return o;
    }

    private JsonElement cardInfo(Call c) throws Refused {
        State.User me = c.me();
        JsonObject counts = new JsonObject();
        for (int card = 1; card <= 6; card++) {
            String value = me.profile.get("card" + card);
            counts.addProperty(String.valueOf(card), value == null ? 0 : Integer.parseInt(value));
        }
        JsonObject o = ok();
        // The campaign runs (status 1); merge tells whether the wealth card is merged
        // (hall.hallHandler.cardMerge).
        o.addProperty("status", 1);
        o.add("cardInfos", counts);
        o.addProperty("cardUrl", pageUrl("card"));
        o.addProperty("desc", "");
        o.add("openDesc", new JsonArray());
        o.addProperty("money", 0);
        o.addProperty("multi", 1);
        o.addProperty("merge", "true".equals(me.profile.get("cardMerged")));
        o.addProperty("time", String.valueOf(System.currentTimeMillis()));
        return o;
    }

    private JsonElement blessInfo(Call c) throws Refused {
        State.User me = c.me();
        JsonObject o = ok();
        // The lamps the caller lit (hall.hallHandler.bless), by lamp type, and how many users lit
        // any.
        JsonObject lit = new JsonObject();
        for (String type : new String[]{"5", "6", "1", "2"}) {
            if ("true".equals(me.profile.get("bless" + type))) {
                lit.addProperty(type, true);
            }
        }
        int blessed = 0;
        for (State.User u : state.usersById.values()) {
            if (u.profile.containsKey("blessName")) {
                blessed++;
            }
        }
        o.add("bless", lit);
        o.addProperty("blessNum", blessed);
        o.addProperty("inviteCount", inviteesOf(me).size());
        o.addProperty("lightUrl", pageUrl("bless"));
        o.addProperty("prayUrl", pageUrl("bless"));
        o.addProperty("end", false);
        return o;
    }

    /** The caller's matchmaker figures of this month. */
    private JsonElement monthPoint(Call c) throws Refused {
        State.User me = c.me();
        long monthStart = monthStart(System.currentTimeMillis());
        JsonObject o = ok();
        o.addProperty("days", (int) ((System.currentTimeMillis() - me.createdAt) / 86400000L));
        List<Session> hosted = sessionsOf(state.hostings, me.id, monthStart);
        o.addProperty("monthTime", length(hosted) / 60000L);
        o.addProperty("monthIncome", yuanThisMonth(me));
        o.addProperty("monthCount", hosted.size());
        o.addProperty("pointAmount", me.point);
        o.addProperty("fifthScore", 0);
        int consumed = 0;
        for (GiftRecord g : state.gifts) {
            if (uid(me).equals(g.rid)) {
                consumed += g.cost;
            }
        }
        o.addProperty("roomConsume", consumed);
        int grades = 0;
        int satisfied = 0;
        for (long[] grade : me.grades) {
            if (grade[1] >= monthStart) {
                grades++;
                satisfied += grade[0] == 0 ? 1 : 0;
            }
        }
        o.addProperty("satisfy", grades == 0 ? "100%" : Math.round(satisfied * 100.0 / grades) + "%");
        o.addProperty("maintainRightUrl", pageUrl("rule"));
        o.addProperty("punishUrl", pageUrl("rule"));
        return o;
    }

    /** The red packets the caller claimed, newest first: who, how many yuan and when. */
    private JsonElement vipRewards(Call c) throws Refused {
        State.User me = c.me();
        JsonArray array = new JsonArray();
        List<Reward> rewards = Reward.of(me);
        for (int i = rewards.size() - 1; i >= 0; i--) {
            Reward r = rewards.get(i);
            if (r.claimedAt != 0) {
                JsonObject o = new JsonObject();
                o.addProperty("avatar", me.avatar);
                o.addProperty("nickName", me.nickName);
                o.addProperty("amount", String.valueOf(r.amount));
                o.addProperty("time", r.claimedAt);
                array.add(o);
            }
        }
        return array;
    }

    /**
     * The caller's rewards not yet claimed (types 1 to 4, 99, 100), each with "reward" set when
     * its condition is met; the amount is the text the list shows.
     */
    private JsonElement inviteVipRewards(Call c) throws Refused {
        State.User me = c.me();
        JsonArray array = new JsonArray();
        for (Reward r : Reward.of(me)) {
            if (r.claimedAt == 0) {
                JsonObject o = new JsonObject();
                o.addProperty("type", r.type);
                o.addProperty("amount", r.amount + "元");
                o.addProperty("reward", r.type <= 4 && r.met(state, me));
                o.addProperty("createTime", r.createTime);
                o.addProperty("endTime", r.endTime);
                o.addProperty("date", r.date);
                array.add(o);
            }
        }
        return array;
    }

    private JsonElement vipRedpack(Call c) throws Refused {
        c.me();
        return success();
    }

    // ---------------------------------------------------------------------------------------
    // Groups

    private static boolean isMember(Group g, State.User u) {
        return g.memberIds.contains(u.id);
    }

    private List<State.User> members(Group g) {
        return users(g.memberIds);
    }

    private Group group(Call c) throws Refused {
        String id = c.str("id");
        if (id.isEmpty()) {
            id = c.str("gid");
        }
        for (Group g : state.groups) {
            if (g.gid.equals(id)) {
                return g;
            }
        }
        throw new Refused(ERR_GROUP);
    }

    /** The groups, made once: one led by each of a few stand-in matchmakers. */
    private void seedGroups() {
        if (!state.groups.isEmpty()) {
            return;
        }
        String[] cities = {"北京", "上海", "广州", "深圳", "杭州"};
        for (int i = 0; i < 25; i++) {
            State.User leader = state.userForToken("standin-group-leader-" + (i % 5));
            leader.role = Math.max(leader.role, 1);
            leader.newbie = false;
            if (leader.gender == 0) {
                leader.gender = 2;
                leader.nickName = "红娘" + (i % 5 + 1);
                leader.province = cities[i % 5];
            }
            Group g = new Group(String.valueOf(1000 + i), cities[i % 5] + "相亲群" + (i / 5 + 1), leader.id);
            g.introduction = "同城交友，真诚相亲";
            g.location = cities[i % 5];
            state.groups.add(g);
        }
    }

    private JsonObject groupJson(Group g, State.User me) {
        JsonObject o = new JsonObject();
        o.addProperty("gid", g.gid);
        o.addProperty("name", g.name);
        o.addProperty("avatar", g.avatar);
        o.addProperty("introduction", g.introduction);
        o.addProperty("location", g.location);
        o.addProperty("count", members(g).size());
        o.addProperty("msgType", 0);
        o.addProperty("showTip", false);
        o.addProperty("joined", isMember(g, me));
        JsonArray leaders = new JsonArray();
        State.User leader = state.usersById.get(g.leaderId);
        if (leader != null) {
            leaders.add(userJson(leader));
        }
        o.add("leaderInfo", leaders);
        return o;
    }

    /** {"index","limit"} (limit is the end, as GroupModel sends it) -> groups [index, limit). */
    private JsonElement groupList(Call c) throws Refused {
        State.User me = c.me();
        seedGroups();
        int from = Math.max(0, c.intOf("index", 0));
        int to = Math.min(state.groups.size(), c.intOf("limit", from + PAGE_SIZE));
        JsonArray array = new JsonArray();
        for (int i = from; i < to; i++) {
            array.add(groupJson(state.groups.get(i), me));
        }
        JsonObject o = ok();
        o.add("groupList", array);
        o.addProperty("total", state.groups.size());
        return o;
    }

    private JsonObject memberJson(Group g, State.User u) {
        JsonObject o = userJson(u);
        o.addProperty("admin", g.adminIds.contains(u.id));
        return o;
    }

    /** {"id"} -> the group and its first members. */
    private JsonElement groupDetail(Call c) throws Refused {
        State.User me = c.me();
        seedGroups();
        Group g = group(c);
        JsonObject o = groupJson(g, me);
        o.addProperty("error", 0);
        JsonArray members = new JsonArray();
        for (State.User u : page(members(g), 1)) {
            members.add(memberJson(g, u));
        }
        o.add("members", members);
        o.addProperty("admin", g.adminIds.contains(me.id));
        return o;
    }

    /** {"page","id"} -> a page of the group's members. */
    private JsonElement groupMembers(Call c) throws Refused {
        c.me();
        seedGroups();
        Group g = group(c);
        JsonArray members = new JsonArray();
        for (State.User u : page(members(g), c.intOf("page", 1))) {
            members.add(memberJson(g, u));
        }
        JsonObject o = ok();
        o.add("members", members);
        return o;
    }

    /** {"id","keyword"} -> the members whose nickname or uid contains the keyword. */
    private JsonElement queryMember(Call c) throws Refused {
        c.me();
        seedGroups();
        Group g = group(c);
        String keyword = c.str("keyword").trim();
        if (keyword.isEmpty()) {
            throw new Refused(ERR_PARAM);
        }
        JsonArray members = new JsonArray();
        for (State.User u : members(g)) {
            if (u.nickName.contains(keyword) || uid(u).contains(keyword)) {
                members.add(memberJson(g, u));
            }
        }
        JsonObject o = ok();
        o.add("members", members);
        return o;
    }

    /** {"id"} -> the group's operation log, newest first. */
    private JsonElement groupLogs(Call c) throws Refused {
        c.me();
        seedGroups();
        Group g = group(c);
        JsonArray list = new JsonArray();
        for (int i = g.logs.size() - 1; i >= 0; i--) {
            Group.Log log = g.logs.get(i);
            State.User operator = state.usersById.get(log.operatorId);
            State.User operated = state.usersById.get(log.operatedId);
            JsonObject o = new JsonObject();
            o.addProperty("type", LOG_TYPES.indexOf(log.type) + 1);
            o.addProperty("createTime", log.time);
            o.addProperty("showTime", true);
            if (operator != null) {
                o.addProperty("operateName", operator.nickName);
                o.addProperty("avatar", operator.avatar);
                o.addProperty("gender", operator.gender);
            }
            if (operated != null) {
                o.addProperty("operatedName", operated.nickName);
            }
            list.add(o);
        }
        JsonObject o = ok();
        o.add("operateList", list);
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // Supervisors and matchmakers (role: 0 user, 1 matchmaker, 2 supervisor, 3 gold supervisor)

    /** {"uid"} of a team member -> it leaves the caller's team. */
    private JsonElement unbind(Call c) throws Refused {
        State.User me = c.me();
        State.User member = c.userOf("uid");
        if (member.supervisorId == null || member.supervisorId != me.id) {
            throw new Refused(ERR_RIGHT);
        }
        member.supervisorId = null;
        return success();
    }

    /** {"uid"} who invited the caller -> the caller joins that team; one who has a supervisor 34. */
    private JsonElement agreeJoin(Call c) throws Refused {
        State.User me = c.me();
        State.User leader = c.userOf("uid");
        if (leader == me) {
            throw new Refused(ERR_PARAM);
        }
        if (me.supervisorId != null) {
            throw new Refused(34);
        }
        me.supervisorId = leader.id;
        return success();
    }

    /** {"uid"}: the master agrees to this supervisor's 出师; the two tasks count from now. */
    private JsonElement agreeGold(Call c) throws Refused {
        State.User me = c.me();
        State.User u = c.userOf("uid");
        u.goldMasterId = me.id;
        u.goldAgreedAt = System.currentTimeMillis();
        u.goldTeam.clear();
        for (State.User m : teamOf(u)) {
            u.goldTeam.add(m.id);
        }
        return success();
    }

    /**
     * A 出师 applicant's tasks once his master agreed (null before): 1 is 1 once a 红娘/月老 of his
     * team then, with this month's income of at least key_tag_unbind, is in the master's team; 2
     * is the hearts of his gifts to the master since. Both met within seven days: a 金牌督导.
     */
    static JsonObject goldTasks(State state, State.User u) {
        if (u.goldMasterId == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        int moved = 0;
        for (Integer id : u.goldTeam) {
            State.User m = state.usersById.get(id);
            if (m != null && m.role == 1 && u.goldMasterId.equals(m.supervisorId)
                    && yuanThisMonth(m) >= SocketSide.GOLD_TAGS.get("key_tag_unbind")) {
                moved = 1;
            }
        }
        int hearts = 0;
        for (GiftRecord g : state.gifts) {
            if (g.senderId == u.id && g.receiverId == u.goldMasterId && g.time >= u.goldAgreedAt) {
                hearts += g.cost;
            }
        }
        if (moved == 1 && hearts >= SocketSide.GOLD_TAGS.get("key_tag_diamond") && now - u.goldAgreedAt <= 7 * 86400000L) {
            u.role = Math.max(u.role, 3);
        }
        JsonObject tasks = new JsonObject();
        tasks.addProperty("1", moved);
        tasks.addProperty("2", hearts);
        return tasks;
    }

    /** {"uid"} -> raised to the role (at least), and put in the caller's team. */
    private JsonElement promote(Call c, int role) throws Refused {
        State.User me = c.me();
        State.User u = c.userOf("uid");
        u.role = Math.max(u.role, role);
        if (u != me) {
            u.supervisorId = me.id;
        }
        JsonObject o = success();
        o.addProperty("role", u.role);
        return o;
    }

    private JsonObject supervisorJson(State.User u) {
        JsonObject o = userJson(u);
        o.addProperty("matchmaker", u.role);
        o.addProperty("type", u.role);
        int team = teamOf(u).size();
        int male = 0;
        int supervisors = 0;
        for (State.User m : teamOf(u)) {
            if (m.gender == 1) {
                male++;
            }
            if (m.role >= 2) {
                supervisors++;
            }
        }
        o.addProperty("male", male);
        o.addProperty("female", team - male);
        // The contact list shows it as a count, beside the two above.
        o.addProperty("supervisor", supervisors);
        return o;
    }

    /** The users of these roles as a bare array. */
    private JsonElement supervisorsJson(int lowest, int highest) {
        JsonArray array = new JsonArray();
        for (State.User u : state.usersById.values()) {
            if (u.role >= lowest && u.role <= highest) {
                array.add(supervisorJson(u));
            }
        }
        return array;
    }

    /** {"keyword"}: a uid or part of a nickname -> the first user that fits. */
    private JsonElement superSearch(Call c) throws Refused {
        State.User me = c.me();
        String keyword = c.str("keyword").trim();
        if (keyword.isEmpty()) {
            throw new Refused(ERR_PARAM);
        }
        State.User found = userById(keyword);
        if (found == null) {
            for (State.User u : state.usersById.values()) {
                if (u.nickName.contains(keyword)) {
                    found = u;
                    break;
                }
            }
        }
        if (found == null) {
            throw new Refused(ERR_USER);
        }
        JsonObject info = userJson(found);
        info.addProperty("matchmaker", found.role);
        List<Session> hosted = sessionsOf(state.hostings, found.id, 0);
        info.addProperty("hostCount", hosted.size());
        info.addProperty("hostTime", length(hosted) / 3600000L);
        info.addProperty("bind", found.supervisorId != null && found.supervisorId == me.id);
        JsonObject o = ok();
        o.add("userInfo", info);
        return o;
    }

    /** The caller's team members with their income of this month (who keeps the role). */
    private JsonElement relegation(Call c) throws Refused {
        State.User me = c.me();
        long monthStart = monthStart(System.currentTimeMillis());
        JsonArray list = new JsonArray();
        for (State.User u : teamOf(me)) {
            JsonObject o = userJson(u);
            o.addProperty("income", incomeSince(u, monthStart, Long.MAX_VALUE));
            list.add(o);
        }
        JsonObject o = ok();
        o.add("matchmakers", list);
        return o;
    }

    /** The punishments of the caller's team: none is ever given. */
    private JsonElement punish(Call c) throws Refused {
        c.me();
        JsonObject o = ok();
        o.add("punishInfos", new JsonArray());
        return o;
    }

    /** The caller's figures against the conditions of the next role. */
    private JsonElement condition(Call c) throws Refused {
        State.User me = c.me();
        JsonObject o = ok();
        o.addProperty("income", me.money);
        o.addProperty("inviteCount", inviteesOf(me).size());
        o.addProperty("inviteCountTg", 3);
        o.addProperty("hostTime", length(sessionsOf(state.hostings, me.id, 0)) / 3600000L);
        o.addProperty("speakerTime", length(sessionsOf(state.seatings, me.id, 0)) / 3600000L);
        o.addProperty("speakerTimeTg", 10);
        o.addProperty("fifthScore", 0);
        o.addProperty("fifthScoreTg", 6);
        o.addProperty("examResult", me.examResult);
        o.addProperty("talkExam", me.talkExam);
        o.addProperty("behaveExam", me.behaveExam);
        o.addProperty("examUrl", pageUrl("exam"));
        o.addProperty("talkExamUrl", pageUrl("exam"));
        o.addProperty("behaveExamUrl", pageUrl("exam"));
        o.addProperty("realNameUrl", pageUrl("realName"));
        o.addProperty("realName", me.realName);
        o.addProperty("lockLover", me.loverId != null);
        return o;
    }

    private JsonElement goldCondition(Call c) throws Refused {
        State.User me = c.me();
        List<State.User> team = teamOf(me);
        int hosts = 0;
        int earners = 0;
        long monthStart = monthStart(System.currentTimeMillis());
        // This month's income of the team and of the supervisor himself: fen here, whole yuan in the answer.
        int total = incomeSince(me, monthStart, Long.MAX_VALUE);
        JsonObject tasks = goldTasks(state, me);
        for (State.User u : team) {
            if (u.role == 1 && !sessionsOf(state.hostings, u.id, 0).isEmpty()) {
                hosts++;
            }
            if (u.role == 1 && yuanThisMonth(u) >= SocketSide.GOLD_TAGS.get("key_tag_income")) {
                earners++;
            }
            total += incomeSince(u, monthStart, Long.MAX_VALUE);
        }
        JsonObject o = ok();
        o.addProperty("teamNum", team.size());
        o.addProperty("hostNum", hosts);
        o.addProperty("incomeNum", earners);
        o.addProperty("totalIncome", total / 100);
        // The page opens a chat with this user, the caller's supervisor ("" when none).
        o.addProperty("supervisor", me.supervisorId == null ? "" : String.valueOf(me.supervisorId));
        if (tasks != null) {
            o.add("tasks", tasks);
        }
        return o;
    }

    /** {"type": the tab, 0 all, else that role} -> the caller's team. */
    private JsonElement teamList(Call c) throws Refused {
        State.User me = c.me();
        int type = c.intOf("type", 0);
        long monthStart = monthStart(System.currentTimeMillis());
        JsonArray list = new JsonArray();
        for (State.User u : teamOf(me)) {
            if (type != 0 && u.role != type) {
                continue;
            }
            JsonObject o = userJson(u);
            o.addProperty("type", u.role);
            o.addProperty("income", incomeSince(u, monthStart, Long.MAX_VALUE));
            o.addProperty("invite", String.valueOf(inviteesOf(u).size()));
            List<Session> hosted = sessionsOf(state.hostings, u.id, monthStart);
            o.addProperty("count", hosted.size());
            o.addProperty("time", length(hosted) / 3600000L);
            list.add(o);
        }
        JsonObject o = ok();
        o.add("matchmakers", list);
        return o;
    }

    /**
     * {"type"}: "day" (today, by team member), "dayBack" (yesterday), "monthDetail" with "time"
     * (that day, by member), "month" (this month by day) or "all" (by month).
     */
    private JsonElement income(Call c) throws Refused {
        State.User me = c.me();
        String type = c.str("type");
        long now = System.currentTimeMillis();
        List<State.User> team = teamOf(me);
        team.add(0, me);
        JsonArray records = new JsonArray();
        int total = 0;
        if (type.equals("month") || type.equals("all")) {
            boolean byDay = type.equals("month");
            long start = byDay ? monthStart(now) : yearStart(now);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(start);
            while (cal.getTimeInMillis() <= now) {
                long from = cal.getTimeInMillis();
                cal.add(byDay ? Calendar.DAY_OF_MONTH : Calendar.MONTH, 1);
                int sum = 0;
                for (State.User u : team) {
                    sum += incomeSince(u, from, cal.getTimeInMillis());
                }
                JsonObject o = new JsonObject();
                o.addProperty(byDay ? "day" : "month", new java.text.SimpleDateFormat(byDay ? "yyyyMMdd" : "yyyyMM").format(new java.util.Date(from)));
                o.addProperty("income", sum);
                records.add(o);
                total += sum;
            }
        } else {
            long from;
            long to;
            if (type.equals("monthDetail")) {
                from = dayStart(c.longOf("time", now));
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(from);
                cal.add(Calendar.DAY_OF_MONTH, 1);
                to = cal.getTimeInMillis();
            } else if (type.equals("dayBack")) {
                to = dayStart(now);
                from = to - 86400000L;
            } else {
                from = dayStart(now);
                to = Long.MAX_VALUE;
            }
            for (State.User u : team) {
                int sum = incomeSince(u, from, to);
                JsonObject o = userJson(u);
                o.addProperty("type", u.role);
                o.addProperty("income", sum);
                records.add(o);
                total += sum;
            }
        }
        JsonObject o = ok();
        o.add("records", records);
        o.addProperty("totalAmount", total);
        return o;
    }

    /** {"uid"} of a team member (or the caller) -> its money records. */
    private JsonElement incomeDetail(Call c) throws Refused {
        State.User me = c.me();
        State.User u = c.str("uid").isEmpty() ? me : c.userOf("uid");
        if (u != me && (u.supervisorId == null || u.supervisorId != me.id)) {
            throw new Refused(ERR_RIGHT);
        }
        JsonObject o = ok();
        o.add("records", recordsJson(records(u, "money")));
        return o;
    }

    /** {"comment": the host's uid, "type": 0 满意, 1 不满意}: a guest's grade, kept on the host. */
    private JsonElement satisfy(Call c) throws Refused {
        c.me();
        State.User host = userById(c.str("comment"));
        if (host == null) {
            throw new Refused(ERR_USER);
        }
        host.grades.add(new long[]{c.intOf("type", 0), System.currentTimeMillis()});
        return success();
    }

    // ---------------------------------------------------------------------------------------
    // Invites

    /** An invitee with the steps of its reward claimed on that list. */
    private JsonObject inviteJson(State.User u, int claims) {
        JsonObject o = userJson(u);
        o.addProperty("achieve", 3);
        o.addProperty("reward", claims);
        o.addProperty("chargeBack", u.chargeBack);
        o.addProperty("income", incomeSince(u, 0, Long.MAX_VALUE));
        o.addProperty("inroomTime", length(sessionsOf(state.visits, u.id, 0)) / 60000L);
        return o;
    }

    /** {"page"} -> the users the caller invited. */
    private JsonElement inviteList(Call c) throws Refused {
        State.User me = c.me();
        List<State.User> invitees = inviteesOf(me);
        JsonArray list = new JsonArray();
        for (State.User u : page(invitees, c.intOf("page", 1))) {
            list.add(inviteJson(u, u.inviteClaims));
        }
        JsonObject o = ok();
        o.add("invites", list);
        o.addProperty("totalNum", invitees.size());
        return o;
    }

    private JsonElement inviteMoneyList(Call c) throws Refused {
        return inviteList(c);
    }

    /** {"page"} -> the invited users that became matchmakers. */
    private JsonElement hnInvite(Call c) throws Refused {
        State.User me = c.me();
        List<State.User> list = new ArrayList<>();
        for (State.User u : inviteesOf(me)) {
            if (u.role >= 1) {
                list.add(u);
            }
        }
        JsonArray array = new JsonArray();
        for (State.User u : page(list, c.intOf("page", 1))) {
            array.add(inviteJson(u, u.matchmakerClaims));
        }
        JsonObject o = ok();
        o.add("invites", array);
        return o;
    }

    private JsonElement inviteNum(Call c) throws Refused {
        State.User me = c.me();
        List<State.User> invitees = inviteesOf(me);
        int success = 0;
        JsonArray news = new JsonArray();
        for (State.User u : invitees) {
            if (!u.newbie) {
                success++;
                JsonObject o = new JsonObject();
                o.addProperty("name", u.nickName);
                o.addProperty("amount", 0);
                news.add(o);
            }
        }
        JsonObject o = ok();
        o.add("inviteNews", news);
        o.addProperty("successNum", success);
        o.addProperty("totalNum", invitees.size());
        return o;
    }

    /** The withdraw amounts (in fen) the caller's money covers. */
    private JsonElement withdraw(Call c) throws Refused {
        State.User me = c.me();
        JsonArray amounts = new JsonArray();
        // The choices in yuan (the page sends amount * 100 fen).
        for (int amount : new int[]{1, 10, 50, 100}) {
            amounts.add(amount);
        }
        JsonObject o = ok();
        o.add("withdrawAmounts", amounts);
        int today = 0;
        for (HttpRecord r : records(me, "money")) {
            today += r.type == 7 && r.time >= dayStart(System.currentTimeMillis()) ? 1 : 0;
        }
        o.addProperty("withdrawCount", today);
        o.addProperty("lock", me.money < 100);
        o.addProperty("notice", "余额满1元可提现");
        o.addProperty("attentionUrl", pageUrl("rule"));
        return o;
    }

    private JsonElement inviteCoupon(Call c) throws Refused {
        State.User me = c.me();
        List<State.User> all = new ArrayList<>(state.usersById.values());
        final Map<Integer, Integer> counts = new HashMap<>();
        for (State.User u : all) {
            counts.put(u.id, inviteesOf(u).size());
        }
        Collections.sort(all, new Comparator<State.User>() {
            @Override
            public int compare(State.User a, State.User b) {
                return Integer.compare(counts.get(b.id), counts.get(a.id));
            }
        });
        JsonArray ranks = new JsonArray();
        for (State.User u : all) {
            if (counts.get(u.id) == 0 || ranks.size() >= 10) {
                break;
            }
            JsonObject o = new JsonObject();
            o.addProperty("nickName", u.nickName);
            o.addProperty("coupon", counts.get(u.id));
            o.addProperty("diamond", counts.get(u.id) * 10);
            ranks.add(o);
        }
        int mine = counts.get(me.id);
        JsonObject o = ok();
        o.addProperty("inviteNum", mine);
        o.addProperty("inviteCoupon", mine);
        o.addProperty("inviteDiamond", mine * 10);
        o.add("ranks", ranks);
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // Shares

    private JsonElement shareDetail(Call c) throws Refused {
        State.User me = c.me();
        JsonObject o = ok();
        o.addProperty("shareId", uid(me));
        o.addProperty("shareContent", me.nickName + "邀请你来伊对缘");
        o.addProperty("content1", "邀请码 YD" + me.id);
        o.addProperty("content2", "");
        o.addProperty("content3", "");
        o.addProperty("shareImg", "");
        o.addProperty("bgImg", "");
        o.addProperty("posterBgImg", "");
        return o;
    }

    /**
     * Seed data: the invite red packet's starting amount, the gain of a share at each step (by
     * step, 1 to 6), the gain of a browse red packet (all in fen), the browse red packets a day
     * and the packet's life.
     */
    private static final int PACKET_START = 8800;
    private static final int[] PACKET_SHARE_GAINS = {0, 300, 200, 0, 150, 100, 0};
    private static final int PACKET_BROWSE_GAIN = 20;
    private static final int PACKET_BROWSES = 3;
    private static final long PACKET_LIFE = 7 * 86400000L;
    /** The page shows at most 10000 fen, so the gains stop below it. */
    private static final int PACKET_MAX = 9999;

    /**
     * The caller's red packet, made on first ask. Step 3 (邀请1名好友) moves on once a user that
     * the caller invited has joined since the packet was made.
     */
    private RedPacket packet(State.User me) {
        if (me.redPacket == null) {
            me.redPacket = new RedPacket(System.currentTimeMillis(), PACKET_START);
        }
        RedPacket p = me.redPacket;
        if (p.step == 3) {
            for (State.User u : inviteesOf(me)) {
                if (u.createdAt >= p.createdAt) {
                    p.step = 4;
                }
            }
        }
        return p;
    }

    /** Adds a gain, cut so that the packet stays below the page's cap. */
    private static void gain(RedPacket p, int fen) {
        int amount = Math.min(fen, PACKET_MAX - p.money);
        if (amount > 0) {
            p.money += amount;
            p.gains.add(new long[]{amount, System.currentTimeMillis()});
        }
    }

    /** The packet's browse red packets today (the count starts again each day). */
    private static int browsesToday(RedPacket p) {
        if (p.browseDay != dayStart(System.currentTimeMillis())) {
            p.browseDay = dayStart(System.currentTimeMillis());
            p.browseCount = 0;
        }
        return p.browseCount;
    }

    /** The caller's packet; "new" only on the ask that made it, and "totalMoney" what all packets gained today. */
    private JsonElement moneyInfo(Call c) throws Refused {
        State.User me = c.me();
        boolean made = me.redPacket == null;
        RedPacket p = packet(me);
        long today = dayStart(System.currentTimeMillis());
        int total = 0;
        for (State.User u : state.usersById.values()) {
            if (u.redPacket != null) {
                for (long[] g : u.redPacket.gains) {
                    total += g[1] >= today ? g[0] : 0;
                }
            }
        }
        JsonObject o = ok();
        o.addProperty("shareId", p.step); // the step (1 to 6) the page reads
        o.addProperty("money", p.money);
        o.addProperty("totalMoney", total);
        o.addProperty("browseCount", browsesToday(p));
        o.addProperty("shareCount", p.shareCount);
        o.addProperty("createTime", p.createdAt);
        o.addProperty("endTime", p.createdAt + PACKET_LIFE);
        o.addProperty("new", made); // as MoneyInfoResponse reads it
        o.addProperty("reward", 0);
        return o;
    }

    /**
     * A share of the packet went through: steps 1, 2 and 4 gain and move on; step 5 gains for each
     * of its two group shares and moves on at the second. Steps 3 and 6 wait for invitees.
     */
    private JsonElement moneyMore(Call c) throws Refused {
        RedPacket p = packet(c.me());
        switch (p.step) {
            case 1:
            case 2:
            case 4:
                gain(p, PACKET_SHARE_GAINS[p.step]);
                p.step++;
                break;
            case 5:
                gain(p, PACKET_SHARE_GAINS[p.step]);
                p.shareCount++;
                if (p.shareCount >= 2) {
                    p.step = 6;
                }
                break;
        }
        return moneyInfo(c);
    }

    /** The packet's gains, newest first, as rows of the caller. */
    private JsonElement moneyList(Call c) throws Refused {
        State.User me = c.me();
        RedPacket p = packet(me);
        JsonArray list = new JsonArray();
        for (int i = p.gains.size() - 1; i >= 0; i--) {
            JsonObject row = new JsonObject();
            row.addProperty("avatar", me.avatar);
            row.addProperty("nickName", me.nickName);
            row.addProperty("money", p.gains.get(i)[0]);
            row.addProperty("createTime", p.gains.get(i)[1]);
            list.add(row);
        }
        JsonObject o = ok();
        o.add("moneyList", list);
        o.addProperty("moneyCount", p.gains.size());
        return o;
    }

    /** A browse red packet opened: it gains, up to PACKET_BROWSES a day; after that nothing. */
    private JsonElement moneyBrowse(Call c) throws Refused {
        RedPacket p = packet(c.me());
        if (browsesToday(p) < PACKET_BROWSES) {
            gain(p, PACKET_BROWSE_GAIN);
            p.browseCount++;
        }
        JsonObject o = ok();
        o.addProperty("browseCount", p.browseCount);
        o.addProperty("money", p.money);
        return o;
    }

    /** The users the caller invited, as visitors of its share. */
    private JsonElement moneyBrowseList(Call c) throws Refused {
        State.User me = c.me();
        JsonArray array = new JsonArray();
        for (State.User u : inviteesOf(me)) {
            JsonObject o = new JsonObject();
            o.addProperty("nickName", u.nickName);
            o.addProperty("avatar", u.avatar);
            o.addProperty("createTime", u.createdAt);
            o.addProperty("money", 0);
            o.addProperty("inviteCount", inviteesOf(u).size());
            o.addProperty("redPack", false);
            array.add(o);
        }
        return array;
    }

    private JsonElement shareMoneyRecord(Call c) throws Refused {
        State.User me = c.me();
        JsonArray array = new JsonArray();
        for (HttpRecord r : records(me, "money")) {
            if (r.type == 1) {
                array.add(recordJson(r));
            }
        }
        return array;
    }

    // ---------------------------------------------------------------------------------------
    // Trends

    private Trend trend(String id) throws Refused {
        for (Trend t : state.trends) {
            if (String.valueOf(t.id).equals(id)) {
                return t;
            }
        }
        throw new Refused(ERR_TREND);
    }

    /** The comment (or reply) with this id and the list that holds it. */
    private Object[] comment(String id, boolean reply) throws Refused {
        for (Trend t : state.trends) {
            for (Trend.Comment cm : t.comments) {
                if (!reply && String.valueOf(cm.id).equals(id)) {
                    return new Object[]{cm, t.comments, t};
                }
                if (reply) {
                    for (Trend.Comment r : cm.replys) {
                        if (String.valueOf(r.id).equals(id)) {
                            return new Object[]{r, cm.replys, t};
                        }
                    }
                }
            }
        }
        throw new Refused(reply ? ERR_REPLY : ERR_COMMENT);
    }

    private JsonObject authorJson(int uid, JsonObject o) {
        State.User u = state.usersById.get(uid);
        o.addProperty("uid", String.valueOf(uid));
        if (u != null) {
            o.addProperty("nickName", u.nickName);
            o.addProperty("avatar", u.avatar);
            o.addProperty("gender", u.gender);
            o.addProperty("location", location(u));
            if (u.age > 0) {
                o.addProperty("age", u.age);
            }
        }
        return o;
    }

    private JsonArray stringsJson(List<String> list) {
        JsonArray array = new JsonArray();
        for (String s : list) {
            array.add(s);
        }
        return array;
    }

    private JsonObject trendJson(Trend t, State.User me) {
        JsonObject o = authorJson(t.uid, new JsonObject());
        o.addProperty("_id", String.valueOf(t.id));
        o.addProperty("content", t.content);
        o.add("pictures", stringsJson(t.pictures));
        if (!t.location.isEmpty()) {
            o.addProperty("location", t.location);
        }
        o.addProperty("createTime", t.createTime);
        o.addProperty("like", t.likes.size());
        o.addProperty("isLike", t.likes.contains(me.id));
        o.addProperty("comment", t.comments.size());
        o.addProperty("check", t.check);
        Room room = state.usersById.containsKey(t.uid) ? roomOf(state.usersById.get(t.uid)) : null;
        if (room != null) {
            o.addProperty("rid", room.rid);
        }
        return o;
    }

    private JsonObject commentJson(Trend.Comment cm, State.User me) {
        JsonObject o = authorJson(cm.uid, new JsonObject());
        o.addProperty("_id", String.valueOf(cm.id));
        o.addProperty("content", cm.content);
        o.add("pictures", stringsJson(cm.pictures));
        o.addProperty("createTime", cm.createTime);
        o.addProperty("like", cm.likes.size());
        o.addProperty("isLike", cm.likes.contains(me.id));
        o.addProperty("to", cm.to);
        State.User to = userById(cm.to);
        if (to != null) {
            o.addProperty("toNickName", to.nickName);
        }
        JsonArray replys = new JsonArray();
        for (Trend.Comment r : cm.replys) {
            replys.add(commentJson(r, me));
        }
        o.add("replys", replys);
        return o;
    }

    /** {"text","pics","location"} -> a new trend of the caller. */
    private JsonElement trendPublish(Call c) throws Refused {
        State.User me = c.me();
        String text = c.str("text");
        List<String> pics = c.strings("pics");
        if (text.trim().isEmpty() && pics.isEmpty()) {
            throw new Refused(ERR_PARAM);
        }
        Trend t = new Trend(state.nextSeq++, me.id, text, pics, c.str("location"));
        state.trends.add(t);
        JsonObject o = success();
        o.addProperty("trendId", String.valueOf(t.id));
        return o;
    }

    /**
     * {"lastId" (0: from the newest), "size" (count) or "uid" (that user's), "isHot" (by likes),
     * "isJinghua" (checked ones only)} -> trends older than lastId.
     */
    private JsonElement trendList(Call c) throws Refused {
        State.User me = c.me();
        long lastId = c.longOf("lastId", 0);
        String uid = c.str("uid");
        int size = PAGE_SIZE;
        try {
            size = Math.max(1, Integer.parseInt(c.str("size")));
        } catch (NumberFormatException ignore) {
            // No count: the page size.
        }
        List<Trend> list = new ArrayList<>();
        for (int i = state.trends.size() - 1; i >= 0; i--) {
            Trend t = state.trends.get(i);
            if ((lastId > 0 && t.id >= lastId) || (!uid.isEmpty() && !uid.equals(String.valueOf(t.uid)))
                    || (c.boolOf("isJinghua") && t.check == 0)) {
                continue;
            }
            list.add(t);
        }
        if (c.boolOf("isHot")) {
            Collections.sort(list, new Comparator<Trend>() {
                @Override
                public int compare(Trend a, Trend b) {
                    return Integer.compare(b.likes.size(), a.likes.size());
                }
            });
        }
        JsonArray array = new JsonArray();
        for (Trend t : list.subList(0, Math.min(size, list.size()))) {
            array.add(trendJson(t, me));
        }
        JsonObject o = ok();
        o.add("trendList", array);
        return o;
    }

    /** {"trendId","lastId"} -> the trend and its comments older than lastId. */
    private JsonElement trendDetail(Call c) throws Refused {
        State.User me = c.me();
        Trend t = trend(c.str("trendId"));
        long lastId = c.longOf("lastId", 0);
        JsonArray comments = new JsonArray();
        for (int i = t.comments.size() - 1; i >= 0 && comments.size() < PAGE_SIZE; i--) {
            Trend.Comment cm = t.comments.get(i);
            if (lastId <= 0 || cm.id < lastId) {
                comments.add(commentJson(cm, me));
            }
        }
        JsonObject o = trendJson(t, me);
        o.addProperty("error", 0);
        o.add("comments", comments);
        return o;
    }

    private JsonElement trendLike(Call c, boolean like) throws Refused {
        State.User me = c.me();
        Trend t = trend(c.str("trendId"));
        if (like) {
            t.likes.add(me.id);
        } else {
            t.likes.remove(me.id);
        }
        JsonObject o = success();
        o.addProperty("like", t.likes.size());
        return o;
    }

    private JsonElement trendDelete(Call c) throws Refused {
        State.User me = c.me();
        Trend t = trend(c.str("trendId"));
        if (t.uid != me.id && !isTrendAdmin(me)) {
            throw new Refused(20);
        }
        state.trends.remove(t);
        return success();
    }

    private static boolean isTrendAdmin(State.User u) {
        return "true".equals(u.profile.get("key_trend_admin")) || u.role >= 2;
    }

    private JsonElement trendCheck(Call c) throws Refused {
        State.User me = c.me();
        Trend t = trend(c.str("trendId"));
        if (!isTrendAdmin(me)) {
            throw new Refused(20);
        }
        t.check = 1;
        return success();
    }

    /** {"trendId","text","urls","to"} -> a comment on the trend. */
    private JsonElement trendComment(Call c) throws Refused {
        State.User me = c.me();
        Trend t = trend(c.str("trendId"));
        String text = c.str("text");
        List<String> urls = c.strings("urls");
        if (text.trim().isEmpty() && urls.isEmpty()) {
            throw new Refused(ERR_PARAM);
        }
        Trend.Comment cm = new Trend.Comment(state.nextSeq++, me.id, text, urls, c.str("to"));
        t.comments.add(cm);
        JsonObject o = success();
        o.addProperty("commentId", String.valueOf(cm.id));
        return o;
    }

    /** {"commentId","trendId","urls","content","to"} -> a reply to the comment. */
    private JsonElement commentReply(Call c) throws Refused {
        State.User me = c.me();
        Object[] found = comment(c.str("commentId"), false);
        String content = c.str("content");
        List<String> urls = c.strings("urls");
        if (content.trim().isEmpty() && urls.isEmpty()) {
            throw new Refused(ERR_PARAM);
        }
        Trend.Comment reply = new Trend.Comment(state.nextSeq++, me.id, content, urls, c.str("to"));
        ((Trend.Comment) found[0]).replys.add(reply);
        JsonObject o = success();
        o.addProperty("replyId", String.valueOf(reply.id));
        return o;
    }

    /** {"commentId","lastId"} -> the comment and its replies after lastId. */
    private JsonElement commentDetail(Call c) throws Refused {
        State.User me = c.me();
        Trend.Comment cm = (Trend.Comment) comment(c.str("commentId"), false)[0];
        long lastId = c.longOf("lastId", 0);
        JsonObject o = commentJson(cm, me);
        JsonArray replys = new JsonArray();
        for (Trend.Comment r : cm.replys) {
            if (r.id > lastId && replys.size() < PAGE_SIZE) {
                replys.add(commentJson(r, me));
            }
        }
        o.add("replys", replys);
        o.addProperty("error", 0);
        return o;
    }

    private JsonElement commentLike(Call c, boolean like) throws Refused {
        State.User me = c.me();
        Trend.Comment cm = (Trend.Comment) comment(c.str("commentId"), false)[0];
        if (like) {
            cm.likes.add(me.id);
        } else {
            cm.likes.remove(me.id);
        }
        JsonObject o = success();
        o.addProperty("like", cm.likes.size());
        return o;
    }

    private JsonElement commentDelete(Call c) throws Refused {
        return deleteComment(c, c.str("commentId"), false);
    }

    private JsonElement replyDelete(Call c) throws Refused {
        return deleteComment(c, c.str("replyId"), true);
    }

    /** The author, the trend's author or an admin may delete a comment or reply. */
    private JsonElement deleteComment(Call c, String id, boolean reply) throws Refused {
        State.User me = c.me();
        Object[] found = comment(id, reply);
        Trend.Comment cm = (Trend.Comment) found[0];
        Trend t = (Trend) found[2];
        if (cm.uid != me.id && t.uid != me.id && !isTrendAdmin(me)) {
            throw new Refused(reply ? 22 : 21);
        }
        ((List<?>) found[1]).remove(cm);
        return success();
    }

    // ---------------------------------------------------------------------------------------
    // Time

    private static long dayStart(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    static long monthStart(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dayStart(time));
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTimeInMillis();
    }

    static long weekStart(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTimeInMillis(dayStart(time));
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return cal.getTimeInMillis();
    }

    private static long yearStart(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(monthStart(time));
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        return cal.getTimeInMillis();
    }
}
