/*
 * Stand-in for the app's backend, used only by the start command and the tests: a chat group as
 * the HTTP side lists it (group/list, group/details, group/members, group/operateLog).
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** One chat group: its leader, admins, members and operation log. */
public class Group {
    public final String gid;
    public String name;
    public String avatar = "";
    public String introduction = "";
    public String location = "";
    public int leaderId;
    public final Set<Integer> adminIds = new LinkedHashSet<>();
    /** Members in joining order, the leader first. */
    public final Set<Integer> memberIds = new LinkedHashSet<>();
    public final List<Log> logs = new ArrayList<>();

    public Group(String gid, String name, int leaderId) {
        this.gid = gid;
        this.name = name;
        this.leaderId = leaderId;
        memberIds.add(leaderId);
        adminIds.add(leaderId);
    }

    /**
     * One operation on the group: who did what to whom. Types: "admin" (made admin), "unadmin"
     * (admin removed), "quit", "join", "kick" (removed from the group).
     */
    public static class Log {
        public final String type;
        public final int operatorId;
        public final int operatedId;
        public final long time = System.currentTimeMillis();

        public Log(String type, int operatorId, int operatedId) {
            this.type = type;
            this.operatorId = operatorId;
            this.operatedId = operatedId;
        }
    }
}
