/*
 * Holds a reply of an int error and a list of Matchmaker rows, each a nickname and an int income.
 * Absent values keep Java defaults: a null list and 0 income.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

import java.util.ArrayList;

/**
 * Reply of the matchmakers kept by a supervisor.
 */
public class KeepResponse {
    private int error;
    private ArrayList<Matchmaker> matchmakers;

    public int getError() {
        return error;
    }

    public ArrayList<Matchmaker> getMatchmakers() {
        return matchmakers;
    }

    /**
     * One matchmaker.
     */
    public static class Matchmaker {
        private String nickName;
        private int income;

        public String getNickName() {
            return nickName;
        }

        public int getIncome() {
            return income;
        }
    }
}
