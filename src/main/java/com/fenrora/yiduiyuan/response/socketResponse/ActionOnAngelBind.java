/*
 * Describes an angel binding push: the top sender's avatar, nickname and gender, then the bound
 * angel's avatar, nickname, gender, level and status, plus a guard flag. All values are read-only.
 * angelLevel and angelStatus are Strings, while guardStatus is a boolean that reads false when
 * absent.
 */
package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * Socket push describing the angel bound to the top sender and the guard state.
 */
public class ActionOnAngelBind {
    private String topAvatar;
    private String topNickName;
    private int topGender;
    private String angelAvatar;
    private String angelNickName;
    private int angelGender;
    private String angelLevel;
    private String angelStatus;
    private boolean guardStatus;

    public String getTopAvatar() {
        return topAvatar;
    }

    public String getTopNickName() {
        return topNickName;
    }

    public int getTopGender() {
        return topGender;
    }

    public String getAngelAvatar() {
        return angelAvatar;
    }

    public String getAngelNickName() {
        return angelNickName;
    }

    public int getAngelGender() {
        return angelGender;
    }

    public String getAngelLevel() {
        return angelLevel;
    }

    public String getAngelStatus() {
        return angelStatus;
    }

    public boolean isGuardStatus() {
        return guardStatus;
    }
}
