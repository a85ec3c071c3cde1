/*
 * Stand-in for the app's backend, used only by the start command and the tests: one private
 * message sent through the socket side.
 */
package standin;

import com.google.gson.JsonObject;

/** A private message as it was pushed to its receiver ("onPrivate"). */
public class PrivateMessage {
    public final int senderId;
    public final int receiverId;
    public final long time;
    /** The pushed body: the request's fields plus the sender's values. */
    public final JsonObject body;

    public PrivateMessage(int senderId, int receiverId, long time, JsonObject body) {
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.time = time;
        this.body = body;
    }
}
