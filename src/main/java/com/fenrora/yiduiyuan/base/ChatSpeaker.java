/*
 * Holds the state of one seat: the occupant's uid and profile fields, the stream they publish, and
 * a mute flag. resetSpeaker empties this same object in place rather than creating a new one, so
 * any code holding a reference to the seat sees it freed.
 */
package com.fenrora.yiduiyuan.base;

/**
 * One speaker seat of a room: the user on it, the stream they publish and whether it is muted.
 */
public class ChatSpeaker {
    private String uid;
    private String streamId;
    private String streamName;
    private String streamAvatar;
    private String age;
    private String cdAge;
    private String location;
    /**
     * 0 is also the value a freed seat gets back.
     */
    private int gender;
    /**
     * False by default and after a reset, so a new occupant starts unmuted.
     */
    private boolean speakerMute;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getStreamAvatar() {
        return streamAvatar;
    }

    public void setStreamAvatar(String streamAvatar) {
        this.streamAvatar = streamAvatar;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getCdAge() {
        return cdAge;
    }

    public void setCdAge(String cdAge) {
        this.cdAge = cdAge;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public boolean isSpeakerMute() {
        return speakerMute;
    }

    public void setSpeakerMute(boolean speakerMute) {
        this.speakerMute = speakerMute;
    }

    /**
     * Frees the seat: clears the user and the stream, so isNotEmpty(getUid()) and
     * isNotEmpty(getStreamId()) are false for it afterwards.
     */
    public void resetSpeaker() {
        // Strings are set to empty rather than null, so a call such as getUid().equals(...) on a
        // freed seat does not throw.
        uid = "";
        streamId = "";
        streamName = "";
        streamAvatar = "";
        age = "";
        cdAge = "";
        location = "";
        gender = 0;
        speakerMute = false;
    }
}
