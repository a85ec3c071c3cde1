package com.fenrora.yiduiyuan.response.shortResponse;

import com.google.gson.JsonObject;

/**
 * Reply of the gold supervisor condition query: the team's figures, the tasks and the user's
 * supervisor.
 */
public class GoldConditionResponse {
    private int error;
    private int teamNum;
    private int totalIncome;
    private int hostNum;
    private int incomeNum;
    private JsonObject tasks;
    private String supervisor;

    public int getError() {
        return error;
    }

    public int getTeamNum() {
        return teamNum;
    }

    public int getTotalIncome() {
        return totalIncome;
    }

    public int getHostNum() {
        return hostNum;
    }

    public int getIncomeNum() {
        return incomeNum;
    }

    public JsonObject getTasks() {
        return tasks;
    }

    public String getSupervisor() {
        return supervisor;
    }
}
