/*
 * Stand-in for the app's backend (HTTP API and Pomelo socket server), used only by the start
 * command and the tests: one span that the socket side saw in a room, which the matchmaker
 * figures are counted from.
 */
package standin;

/** A user's hosting session, seat session or room visit in the room of this rid. */
public class Session {
    public final int userId;
    public final String rid;
    public long start;
    /** When it ended, 0 while it goes on. */
    public long end;

    public Session(int userId, String rid, long start) {
        this.userId = userId;
        this.rid = rid;
        this.start = start;
    }

    /** Its length in ms, up to now while it goes on. */
    public long length(long now) {
        return (end == 0 ? now : end) - start;
    }
}
