package com.fenrora.yiduiyuan.response.shortResponse;

import com.fenrora.yiduiyuan.response.User;
import java.util.ArrayList;

/**
 * Reply of the friend list: the friend requests and the friends.
 */
public class FriendsResponse {
    private int error;
    private ArrayList<User> applyList;
    private ArrayList<User> friendList;

    public int getError() {
        return error;
    }

    public ArrayList<User> getApplyList() {
        return applyList;
    }

    public ArrayList<User> getFriendList() {
        return friendList;
    }
}
