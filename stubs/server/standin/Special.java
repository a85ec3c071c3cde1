/*
 * Stand-in for the app's backend, used only by the start command and the tests: the round of a
 * five-seat room (types 3 and 4), its stages and its heart choices.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * A five-seat room seats one guest on seat 0 facing three guests on seats 1 to 3. The owner moves
 * the round on with chat.chatHandler.chooseStart: ready, opening, heart choice, talent show, final
 * choice, result; from the result a new round opens only with seat 0 and one other seat taken. In
 * the two choosing stages each seated guest may choose once (chat.chatHandler.chooseOne): seat 0
 * one of the others, the others seat 0. A choice gives the pair HEART_SCORE hearts, counted for
 * the guest who is not on seat 0 in the room's hearts (the same tally the gifts add to). The pair
 * who chose each other in the final choice is the round's result.
 */
final class Special {
    static final int READY = 1;
    static final int OPENING = 2;
    static final int CHOICE = 3;
    static final int TALENT = 4;
    static final int FINAL = 5;
    static final int RESULT = 6;
    static final int HEART_SCORE = 1;

    private Special() {
    }

    static boolean isSpecialRoom(Room room) {
        return "3".equals(room.roomType) || "4".equals(room.roomType);
    }

    /** The stage after the current one; -1 when a new round can't open (no pair on the seats). */
    static int next(Room room) {
        switch (room.status) {
            case OPENING:
            case CHOICE:
            case TALENT:
            case FINAL:
                return room.status + 1;
            case RESULT:
                return hasPair(room) ? OPENING : -1;
            default:
                return OPENING;
        }
    }

    private static boolean hasPair(Room room) {
        if (room.seats[0] == null) {
            return false;
        }
        for (int i = 1; i < room.seats.length; i++) {
            if (room.seats[i] != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the room to the stage and gives "onRoomStatus" {"status","time"}, with "winnerUid" (empty
     * when no pair chose each other) when the stage is the result.
     */
    static JsonObject moveTo(Room room, int stage) {
        String winner = stage == RESULT ? winner(room) : null;
        room.status = stage;
        room.chooseTime = System.currentTimeMillis() / 1000L;
        if (stage == OPENING || stage == CHOICE || stage == FINAL) {
            room.choices.clear();
        }
        JsonObject push = new JsonObject();
        push.addProperty("status", room.status);
        push.addProperty("time", room.chooseTime);
        if (winner != null) {
            push.addProperty("winnerUid", winner);
        }
        return push;
    }

    /** The guest whom seat 0 chose in the final choice and who chose seat 0 back, or "". */
    private static String winner(Room room) {
        Integer one = room.seats[0];
        Integer picked = one == null ? null : room.choices.get(one);
        if (picked != null && one.equals(room.choices.get(picked))) {
            return String.valueOf(picked);
        }
        return "";
    }

    /**
     * The error code for this choice, or 0: out of the choosing stages 1051, either side off the
     * seats 1046, both on the same side or a second choice in the stage 1001.
     */
    static int check(Room room, int chooser, int chosen) {
        if (room.status != CHOICE && room.status != FINAL) {
            return 1051;
        }
        int from = room.seatOf(chooser);
        int to = room.seatOf(chosen);
        if (from < 0 || to < 0) {
            return 1046;
        }
        if ((from == 0) == (to == 0) || room.choices.containsKey(chooser)) {
            return 1001;
        }
        return 0;
    }

    /**
     * Records the choice and gives "onChooseHeart" {"uid","chooseUid","score","heartScores"}: the
     * hearts by user id.
     */
    static JsonObject choose(Room room, int chooser, int chosen) {
        room.choices.put(chooser, chosen);
        int guest = room.seatOf(chooser) == 0 ? chosen : chooser;
        Integer hearts = room.heartScores.get(guest);
        room.heartScores.put(guest, (hearts == null ? 0 : hearts) + HEART_SCORE);
        JsonObject push = new JsonObject();
        push.addProperty("uid", String.valueOf(chooser));
        push.addProperty("chooseUid", String.valueOf(chosen));
        push.addProperty("score", HEART_SCORE);
        JsonObject scores = new JsonObject();
        for (Map.Entry<Integer, Integer> e : room.heartScores.entrySet()) {
            scores.addProperty(String.valueOf(e.getKey()), e.getValue());
        }
        push.add("heartScores", scores);
        return push;
    }
}
