/*
 * Stand-in for the app's backend (HTTP API and Pomelo socket server), used only by the start
 * command and the tests: one time-limited wallet reward (red packet) of a user.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Reward {
    private static final long DAY = 86400000L;

    /**
     * The app's reward type: 1 the VIP red packet (claimable once the user is VIP), 2 to 4 the
     * invite red packets (claimable once 1, 2 or 3 invitees are VIP), 99 a day's VIP reward and
     * 100 a day's online-time reward (both claimable after endTime).
     */
    public final int type;
    /** In yuan. */
    public final int amount;
    public final long createTime;
    public final long endTime;
    /** The day of a type 100 reward, yyyyMMdd; empty for the others. */
    public final String date;
    /** When it was claimed, 0 while not. */
    public long claimedAt;

    public Reward(int type, int amount, long createTime, long endTime, String date) {
        this.type = type;
        this.amount = amount;
        this.createTime = createTime;
        this.endTime = endTime;
        this.date = date;
    }

    /**
     * The user's rewards, made on first use: the VIP red packet (30 yuan) and the first invite red
     * packet (10 yuan), both for a day from the user's start, and yesterday's online-time reward
     * (1 yuan, claimable from today).
     */
    public static List<Reward> of(State.User u) {
        if (u.rewards.isEmpty()) {
            u.rewards.add(new Reward(1, 30, u.createdAt, u.createdAt + DAY, ""));
            u.rewards.add(new Reward(2, 10, u.createdAt, u.createdAt + DAY, ""));
            long today = dayStart(System.currentTimeMillis());
            u.rewards.add(new Reward(100, 1, today - DAY, today,
                    new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(today - DAY)));
        }
        return u.rewards;
    }

    public static boolean isVip(State.User u) {
        return !"0".equals(u.vipType) && u.vipTime > System.currentTimeMillis();
    }

    /** Whether the user has met this reward's condition (the app's "reward" flag). */
    public boolean met(State state, State.User u) {
        if (type == 1) {
            return isVip(u);
        }
        if (type >= 2 && type <= 4) {
            int vips = 0;
            for (State.User other : state.usersById.values()) {
                if (other.inviterId != null && other.inviterId == u.id && isVip(other)) {
                    vips++;
                }
            }
            return vips >= type - 1;
        }
        return System.currentTimeMillis() > endTime;
    }

    /** Whether it can be claimed now: not yet claimed, condition met, and (types 1 to 4) in time. */
    public boolean claimable(State state, State.User u) {
        long now = System.currentTimeMillis();
        return claimedAt == 0 && met(state, u) && (type >= 99 || now < endTime);
    }

    /** Claims it: its amount (in fen) goes to the user's money as a "VIP会员返现奖励" record. */
    public void claim(State.User u) {
        claimedAt = System.currentTimeMillis();
        u.money += amount * 100;
        u.records.add(new HttpRecord("money", 16, amount * 100, "reward", null));
    }

    static long dayStart(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
