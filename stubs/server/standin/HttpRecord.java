/*
 * Stand-in for the app's backend, used only by the start command and the tests: one diamond or
 * money record of a user, as the HTTP side's record lists show it.
 */
package standin;

/** A change of a user's diamonds or money. */
public class HttpRecord {
    /** "diamond" or "money". */
    public final String currency;
    /**
     * The app's record type: 1 invite cashback, 2 exchange, 3 room consumption, 4 gift, 5 speaking
     * in a room.
     */
    public final int type;
    public final int amount;
    public final String content;
    public final Integer relateUid;
    public final long time = System.currentTimeMillis();

    public HttpRecord(String currency, int type, int amount, String content, Integer relateUid) {
        this.currency = currency;
        this.type = type;
        this.amount = amount;
        this.content = content;
        this.relateUid = relateUid;
    }
}
