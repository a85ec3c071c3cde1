/*
 * Stand-in for the app's backend (HTTP API and Pomelo socket server), used only by the start
 * command and the tests: one user's invite red packet (天天领现金) and what it gained.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public class RedPacket {
    public final long createdAt;
    /** In fen. */
    public int money;
    /** The step (1 to 6) whose headline and dialog the page shows. */
    public int step = 1;
    /** The group shares made at step 5; the second moves it on. */
    public int shareCount;
    /** The browse red packets opened on browseDay (that day's start, in ms). */
    public int browseCount;
    public long browseDay;
    /** Each gain, oldest first: {fen, time}. */
    public final List<long[]> gains = new ArrayList<>();

    public RedPacket(long createdAt, int money) {
        this.createdAt = createdAt;
        this.money = money;
    }
}
