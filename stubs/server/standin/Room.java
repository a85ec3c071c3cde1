/*
 * Stand-in for the app's backend, used only by the start command and the tests: one live room of
 * the socket side (members, mic seats, applications, chat records, forbids and kicks).
 */
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A room; its rid is its owner's user id, as the app expects (its own room has rid == userId). */
public class Room {
    /** How many chat lines the enter reply replays. */
    static final int RECORDS_KEPT = 20;

    public final String rid;
    public final int ownerId;
    public String name;
    /** "1" hall, "2" exclusive, "3"/"4" five seats, "5" seven seats, "6" audio. */
    public String roomType;
    public long createdAt = System.currentTimeMillis();
    /** Seed rooms are made at start so the hall is not empty; their owners never connect. */
    public boolean seed;
    /**
     * The round of a five-seat room (Special): 1 ready, 2 opening, 3 heart choice, 4 talent show,
     * 5 final choice, 6 result; other rooms stay 0.
     */
    public int status;
    /** When the round's stage began, in seconds (the app reads it as an int). */
    public long chooseTime;
    /** The heart choices of the current choosing stage (3 or 5): chooser -> chosen. */
    public final Map<Integer, Integer> choices = new LinkedHashMap<>();

    /** Users in the room, in the order they entered. */
    public final Set<Integer> members = new LinkedHashSet<>();
    /** Guest seats (the owner's seat is not counted): index -> user id or null. */
    public final Integer[] seats;
    public final boolean[] mutes;
    /** Users who applied to speak and are not seated yet. */
    public final Set<Integer> applies = new LinkedHashSet<>();
    public final List<JsonObject> records = new ArrayList<>();
    public final Map<Integer, Long> forbidUntil = new LinkedHashMap<>();
    public final Map<Integer, Long> kickedUntil = new LinkedHashMap<>();
    /** Diamonds received in this room, by receiver. */
    public final Map<Integer, Integer> heartScores = new LinkedHashMap<>();
    /** Diamonds given in this room: receiver -> (sender -> diamonds). */
    public final Map<Integer, Map<Integer, Integer>> giftsBySender = new LinkedHashMap<>();
    /** Red packet rain: open until this time (a gift of RED_RAIN_COST or more starts one). */
    public long redRainUntil;
    /** Users who took their red packets of the current rain. */
    public final Set<Integer> redRainTaken = new LinkedHashSet<>();
    /** Angel rooms (type 5): the guest the owner crowned through chat.chatHandler.angelBind. */
    public Integer angelTopId;

    public Room(String rid, int ownerId, String name, String roomType) {
        this.rid = rid;
        this.ownerId = ownerId;
        this.name = name;
        this.roomType = roomType;
        int count = seatCount(roomType);
        this.seats = new Integer[count];
        this.mutes = new boolean[count];
        this.status = Special.isSpecialRoom(this) ? Special.READY : 0;
    }

    /** Guest seats by room type: 2 for the hall rooms, 4 for five seats, 6 for seven, 8 audio. */
    static int seatCount(String roomType) {
        switch (roomType == null ? "" : roomType) {
            case "3":
            case "4":
                return 4;
            case "5":
                return 6;
            case "6":
                return 8;
            default:
                return 2;
        }
    }

    /** The seat index of the user, or -1. */
    public int seatOf(int uid) {
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] != null && seats[i] == uid) {
                return i;
            }
        }
        return -1;
    }

    public void addRecord(JsonObject message) {
        records.add(message);
        while (records.size() > RECORDS_KEPT) {
            records.remove(0);
        }
    }
}
