/*
 * Models one room chat row: sender profile, content, timing, badge and status fields, gift details
 * and receiver profile. The same type also backs the online and applying user lists. Most fields
 * have setters so a row can be built in code. type, time, createTime, speakerHide, giftId,
 * costAmount, sendCardId and receiverCardId have only getters, so they can be set only by
 * reflection. Unset int and boolean fields read 0 and false.
 */
package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * One room chat entry (text, gift, enter, heart, system ...), also used for online and
 * applying users; messageType selects the row layout.
 */
public class ChatMessage {
    /**
     * messageType is an int with a setter, separate from the String type field, which has none; a
     * row built in code has messageType 0 until setMessageType runs.
     */
    private int messageType;
    /**
     * type is a String with no setter, so only reflection can fill it.
     */
    private String type;
    private String uid;
    private String nickName;
    private String avatar;
    private int gender;
    private String age;
    private String location;
    private String content;
    /**
     * time and createTime are separate read-only longs; neither is derived from the other.
     */
    private long time;
    private long createTime;
    /**
     * timeShow has a setter, so whether a row shows its time can be decided after the row exists;
     * it starts false.
     */
    private boolean timeShow;
    private String vipType;
    private String headType;
    private String angelLevel;
    private String guardName;
    private String loverName;
    private String blessLevel;
    private String enterId;
    /**
     * speakerHide is a read-only String, matching the String speakerHide of BaseResponse.
     */
    private String speakerHide;
    /**
     * diamond is a writable String, as it is in ActionApply.
     */
    private String diamond;
    /**
     * speakerApply, speakerForbidden and showGood are writable flags that start false.
     */
    private boolean speakerApply;
    private boolean speakerForbidden;
    private boolean showGood;
    /**
     * giftId is an int without a setter, while giftName, giftIcon and giftAmount are writable
     * Strings, so a row built in code can name a gift but keeps giftId at 0.
     */
    private int giftId;
    private String giftName;
    private String giftIcon;
    /**
     * giftAmount and costAmount are both Strings, but only giftAmount has a setter.
     */
    private String giftAmount;
    private String costAmount;
    /**
     * All four receiver fields have setters; receiverId, receiverName and receiverAvatar are
     * Strings and receiverGender is an int that starts at 0.
     */
    private String receiverId;
    private String receiverName;
    private String receiverAvatar;
    private int receiverGender;
    /**
     * sendCardId and receiverCardId are read-only ints that stay 0 when absent.
     */
    private int sendCardId;
    private int receiverCardId;

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    /**
     * age is a String here, so a caller holding a number converts it first, as in
     * setAge(String.valueOf(25)).
     */
    public void setAge(String age) {
        this.age = age;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isTimeShow() {
        return timeShow;
    }

    public void setTimeShow(boolean timeShow) {
        this.timeShow = timeShow;
    }

    public String getVipType() {
        return vipType;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public String getHeadType() {
        return headType;
    }

    public void setHeadType(String headType) {
        this.headType = headType;
    }

    public String getAngelLevel() {
        return angelLevel;
    }

    public void setAngelLevel(String angelLevel) {
        this.angelLevel = angelLevel;
    }

    public String getGuardName() {
        return guardName;
    }

    public void setGuardName(String guardName) {
        this.guardName = guardName;
    }

    public String getLoverName() {
        return loverName;
    }

    public void setLoverName(String loverName) {
        this.loverName = loverName;
    }

    public void setBlessLevel(String blessLevel) {
        this.blessLevel = blessLevel;
    }

    public String getEnterId() {
        return enterId;
    }

    public void setEnterId(String enterId) {
        this.enterId = enterId;
    }

    public String getSpeakerHide() {
        return speakerHide;
    }

    public String getDiamond() {
        return diamond;
    }

    public void setDiamond(String diamond) {
        this.diamond = diamond;
    }

    public boolean isSpeakerApply() {
        return speakerApply;
    }

    public void setSpeakerApply(boolean speakerApply) {
        this.speakerApply = speakerApply;
    }

    public boolean isSpeakerForbidden() {
        return speakerForbidden;
    }

    public void setSpeakerForbidden(boolean speakerForbidden) {
        this.speakerForbidden = speakerForbidden;
    }

    public boolean isShowGood() {
        return showGood;
    }

    public void setShowGood(boolean showGood) {
        this.showGood = showGood;
    }

    public int getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftIcon() {
        return giftIcon;
    }

    public void setGiftIcon(String giftIcon) {
        this.giftIcon = giftIcon;
    }

    public String getGiftAmount() {
        return giftAmount;
    }

    public void setGiftAmount(String giftAmount) {
        this.giftAmount = giftAmount;
    }

    public String getCostAmount() {
        return costAmount;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverAvatar() {
        return receiverAvatar;
    }

    public void setReceiverAvatar(String receiverAvatar) {
        this.receiverAvatar = receiverAvatar;
    }

    public int getReceiverGender() {
        return receiverGender;
    }

    public void setReceiverGender(int receiverGender) {
        this.receiverGender = receiverGender;
    }

    public int getSendCardId() {
        return sendCardId;
    }

    public int getReceiverCardId() {
        return receiverCardId;
    }
}
