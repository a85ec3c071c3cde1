/*
 * Stand-in for the app's backend, used only by the start command and the tests: one gift sent
 * through hall.hallHandler.sendGift, which the user pages (gifts sent and received), the fans
 * ranking (diamonds given in the last 15 days) and the rooms' consumption are counted from.
 */
package standin;

/** One gift: who sent how many of which gift to whom, at what cost and when. */
public class GiftRecord {
    public final int senderId;
    public final int receiverId;
    public final int giftId;
    public final int amount;
    public final int cost;
    public final long time;
    /** The room it was given in, null outside a room. */
    public String rid;

    public GiftRecord(int senderId, int receiverId, int giftId, int amount, int cost, long time) {
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.giftId = giftId;
        this.amount = amount;
        this.cost = cost;
        this.time = time;
    }
}
