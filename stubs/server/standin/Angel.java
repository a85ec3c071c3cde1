/*
 * Stand-in for the app's backend, used only by the start command and the tests: the angel figures
 * of a seven-seat room (type 5), worked out from the diamonds given in that room.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A guest's hearts are the diamonds the guest received in the room; the guest's angel is the one
 * who gave that guest most. The owner's hearts don't count. The owner may crown the guest with the
 * most hearts (chat.chatHandler.angelBind) once, while that guest is on a seat.
 */
final class Angel {
    /** "1" nothing given yet, "2" a guest can be crowned, "3" crowned. */
    static final String NONE = "1";
    static final String OPEN = "2";
    static final String CROWNED = "3";

    private Angel() {
    }

    static boolean isAngelRoom(Room room) {
        return "5".equals(room.roomType);
    }

    /** Adds angelInfos, angelSends and angelStauts (the app's spelling) for an angel room. */
    static void addTo(JsonObject o, State state, Room room) {
        if (!isAngelRoom(room)) {
            return;
        }
        o.add("angelInfos", infos(state, room));
        o.add("angelSends", sends(state, room));
        o.addProperty("angelStauts", status(room));
    }

    /** Guest uid -> {"topUid","nickName","avatar","gender" of the top giver, "totalAmount"}. */
    static JsonObject infos(State state, Room room) {
        JsonObject infos = new JsonObject();
        for (Map.Entry<Integer, Map<Integer, Integer>> e : room.giftsBySender.entrySet()) {
            if (e.getKey() == room.ownerId) {
                continue;
            }
            State.User top = state.usersById.get(topGiver(e.getValue()));
            if (top == null) {
                continue;
            }
            JsonObject info = new JsonObject();
            info.addProperty("topUid", String.valueOf(top.id));
            info.addProperty("nickName", top.nickName);
            info.addProperty("avatar", top.avatar);
            info.addProperty("gender", top.gender);
            info.addProperty("totalAmount", total(e.getValue()));
            infos.add(String.valueOf(e.getKey()), info);
        }
        return infos;
    }

    /** The givers of the room, most given first: {"uid","nickName","avatar","gender","count"}. */
    static JsonArray sends(State state, Room room) {
        Map<Integer, Integer> given = new LinkedHashMap<>();
        for (Map<Integer, Integer> bySender : room.giftsBySender.values()) {
            for (Map.Entry<Integer, Integer> e : bySender.entrySet()) {
                Integer sum = given.get(e.getKey());
                given.put(e.getKey(), (sum == null ? 0 : sum) + e.getValue());
            }
        }
        List<Map.Entry<Integer, Integer>> entries = new ArrayList<>(given.entrySet());
        entries.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Integer> e : entries) {
            State.User u = state.usersById.get(e.getKey());
            if (u != null) {
                JsonObject o = new JsonObject();
                o.addProperty("uid", String.valueOf(u.id));
                o.addProperty("nickName", u.nickName);
                o.addProperty("avatar", u.avatar);
                o.addProperty("gender", u.gender);
                o.addProperty("count", e.getValue());
                list.add(o);
            }
        }
        return list;
    }

    static String status(Room room) {
        if (room.angelTopId != null) {
            return CROWNED;
        }
        for (Integer receiver : room.giftsBySender.keySet()) {
            if (receiver != room.ownerId) {
                return OPEN;
            }
        }
        return NONE;
    }

    /** The guest with the most hearts, or null when none or when two share the most. */
    static Integer topGuest(Room room) {
        Integer top = null;
        int best = -1;
        boolean tie = false;
        for (Map.Entry<Integer, Map<Integer, Integer>> e : room.giftsBySender.entrySet()) {
            if (e.getKey() == room.ownerId) {
                continue;
            }
            int sum = total(e.getValue());
            if (sum > best) {
                best = sum;
                top = e.getKey();
                tie = false;
            } else if (sum == best) {
                tie = true;
            }
        }
        return tie ? null : top;
    }

    static Integer topGiver(Map<Integer, Integer> bySender) {
        Integer top = null;
        int best = -1;
        for (Map.Entry<Integer, Integer> e : bySender.entrySet()) {
            if (e.getValue() > best) {
                best = e.getValue();
                top = e.getKey();
            }
        }
        return top;
    }

    static int total(Map<Integer, Integer> bySender) {
        int sum = 0;
        for (int amount : bySender.values()) {
            sum += amount;
        }
        return sum;
    }

    /** The crowning push: the guest as "top", the guest's top giver as "angel"; the level by hearts. */
    static JsonObject bindPush(State.User guest, State.User angel, int hearts) {
        JsonObject o = new JsonObject();
        o.addProperty("topUid", String.valueOf(guest.id));
        o.addProperty("topNickName", guest.nickName);
        o.addProperty("topAvatar", guest.avatar);
        o.addProperty("topGender", guest.gender);
        o.addProperty("angelUid", String.valueOf(angel.id));
        o.addProperty("angelNickName", angel.nickName);
        o.addProperty("angelAvatar", angel.avatar);
        o.addProperty("angelGender", angel.gender);
        o.addProperty("angelLevel", hearts >= 1314 ? "3" : hearts >= 520 ? "2" : "1");
        o.addProperty("angelStatus", CROWNED);
        o.addProperty("guardStatus", true);
        return o;
    }
}
