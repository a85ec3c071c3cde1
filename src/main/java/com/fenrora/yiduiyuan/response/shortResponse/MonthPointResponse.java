/*
 * Holds a flat, read-only set of month figures: seven ints and four Strings beside the int error,
 * with no nested types and no setters. Unfilled ints read as 0 and unfilled Strings as null.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * Reply of the matchmaker's month figures.
 */
public class MonthPointResponse {
    private int error;
    private int days;
    private int monthCount;
    private int monthTime;
    private int roomConsume;
    private int monthIncome;
    private int fifthScore;
    /**
     * satisfy and punish are Strings, not numbers, so a caller shows or parses them; punishUrl and
     * maintainRightUrl are likewise plain Strings returned unchecked.
     */
    private String satisfy;
    private String punish;
    private String punishUrl;
    private String maintainRightUrl;
    private int pointAmount;

    public int getError() {
        return error;
    }

    public int getDays() {
        return days;
    }

    public int getMonthCount() {
        return monthCount;
    }

    public int getMonthTime() {
        return monthTime;
    }

    public int getRoomConsume() {
        return roomConsume;
    }

    public int getMonthIncome() {
        return monthIncome;
    }

    public int getFifthScore() {
        return fifthScore;
    }

    public String getSatisfy() {
        return satisfy;
    }

    public String getPunish() {
        return punish;
    }

    public String getPunishUrl() {
        return punishUrl;
    }

    public String getMaintainRightUrl() {
        return maintainRightUrl;
    }

    public int getPointAmount() {
        return pointAmount;
    }
}
