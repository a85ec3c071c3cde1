/*
 * Holds the level-up condition reply as flat fields with no logic: numeric progress values, each
 * ...Tg field beside the field of the same stem, exam results and link strings. Any comparison of
 * a value with its ...Tg partner is done by the caller.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * Reply of the level-up condition query: what the user has done towards the next role and the
 * links that explain it.
 */
public class ConditionResponse {
    private int error;
    private boolean realName;
    private String realNameUrl;
    /**
     * talkExam and behaveExam are ints, not booleans like realName, so they can carry more than
     * two states.
     */
    private int talkExam;
    private String talkExamUrl;
    private int behaveExam;
    private String behaveExamUrl;
    private int speakerTime;
    /**
     * Absent keys leave both speakerTime and speakerTimeTg at 0, so a caller dividing speakerTime
     * by speakerTimeTg must guard against 0; with 30 and 60 the ratio is one half.
     */
    private int speakerTimeTg;
    private int inviteCount;
    private int inviteCountTg;
    private int fifthScore;
    private int fifthScoreTg;
    private boolean lockLover;
    /**
     * income is an int here, while the income replies hold amounts as long.
     */
    private int income;
    private int hostTime;
    private int examResult;
    private String examUrl;

    public int getError() {
        return error;
    }

    public boolean isRealName() {
        return realName;
    }

    public String getRealNameUrl() {
        return realNameUrl;
    }

    public int getTalkExam() {
        return talkExam;
    }

    public String getTalkExamUrl() {
        return talkExamUrl;
    }

    public int getBehaveExam() {
        return behaveExam;
    }

    public String getBehaveExamUrl() {
        return behaveExamUrl;
    }

    public int getSpeakerTime() {
        return speakerTime;
    }

    public int getSpeakerTimeTg() {
        return speakerTimeTg;
    }

    public int getInviteCount() {
        return inviteCount;
    }

    public int getInviteCountTg() {
        return inviteCountTg;
    }

    public int getFifthScore() {
        return fifthScore;
    }

    public int getFifthScoreTg() {
        return fifthScoreTg;
    }

    public boolean isLockLover() {
        return lockLover;
    }

    public int getIncome() {
        return income;
    }

    public int getHostTime() {
        return hostTime;
    }

    public int getExamResult() {
        return examResult;
    }

    public String getExamUrl() {
        return examUrl;
    }
}
