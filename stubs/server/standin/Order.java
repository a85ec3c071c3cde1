/*
 * Stand-in for the app's backend, used only by the start command and the tests: a payment order
 * made by charge/diamondApp or charge/alipay. The stand-in never takes a payment, so every order
 * stays unpaid.
 */
package standin;

/** One payment order. */
public class Order {
    public final String orderId;
    public final int uid;
    /** "wx" for charge/diamondApp, "ali" for charge/alipay. */
    public final String channel;
    public final String goodsId;
    public final String goodsType;
    public final long createdAt = System.currentTimeMillis();
    public final boolean paid = false;
    /** How many times its state was queried. */
    public int queries;

    public Order(String orderId, int uid, String channel, String goodsId, String goodsType) {
        this.orderId = orderId;
        this.uid = uid;
        this.channel = channel;
        this.goodsId = goodsId;
        this.goodsType = goodsType;
    }
}
