/*
 * Represents one private chat line as a DBFlow BaseModel row, plus extra server-side fields for
 * typed lines that have no column of their own. keepFields folds those extras into the stored
 * strings gid, location and giftAmount, joining parts with "____". Code that reads a saved line
 * must split on the same separator in the same order. Fill the server fields first and call
 * keepFields before the row is saved, or the extras are lost.
 */
package com.fenrora.yiduiyuan.response.socketResponse;

import com.fenrora.yiduiyuan.util.FormatUtil;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Private chat message stored in the local `Message` table. Fields stay package-private
 * because Message_Table reads and writes them directly.
 */
public class Message extends BaseModel {
    int id;
    int msgType;
    String uid;
    String otherId;
    String sendId;
    String nickName;
    String otherNickName;
    String avatar;
    String otherAvatar;
    int gender;
    int age;
    long time;
    String content;
    String lookerId;
    String location;
    String gid;
    String applyId;
    int giftId;
    String giftAmount;
    String currencyType;
    String costAmount;
    String matchmaker;
    boolean timeShow;
    String headType;
    String vipType;
    long vipEndTime;
    String ext1;
    String ext2;
    String ext3;
    String ext4;
    String ext5;
    String ext6;
    String ext7;
    String ext8;
    String ext9;
    /**
     * A typed line as the server sends it, pushed or kept: an agent's heart charge, a role level-up
     * or its agreement, a group invite. Message_Table stores none of these; keepFields moves them
     * into the stored fields.
     */
    String chargeType;
    String chargeId;
    String chargeAmount;
    String chargePoint;
    String type;
    String realName;
    String talkExam;
    String behaveExam;
    String lockLover;
    String hostTime;
    String hostIncome;
    String hostInvite;
    String hostExam;
    String groupName;
    String groupAvatar;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOtherId() {
        return otherId;
    }

    public void setOtherId(String otherId) {
        this.otherId = otherId;
    }

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOtherNickName() {
        return otherNickName;
    }

    public void setOtherNickName(String otherNickName) {
        this.otherNickName = otherNickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getOtherAvatar() {
        return otherAvatar;
    }

    public void setOtherAvatar(String otherAvatar) {
        this.otherAvatar = otherAvatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLookerId() {
        return lookerId;
    }

    public void setLookerId(String lookerId) {
        this.lookerId = lookerId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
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

    public void setCostAmount(String costAmount) {
        this.costAmount = costAmount;
    }

    public boolean getTimeShow() {
        return timeShow;
    }

    public void setTimeShow(boolean timeShow) {
        this.timeShow = timeShow;
    }

    public String getHeadType() {
        return headType;
    }

    public void setHeadType(String headType) {
        this.headType = headType;
    }

    public String getVipType() {
        return vipType;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public void setVipEndTime(long vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    /**
     * Keeps a typed line's state in giftAmount and its figures in location (a group invite's in
     * gid), as ChatRoomActivity stores a pushed one: for a charge, the hearts for chargeType 4, else
     * id____hearts____points; for a level-up, its conditions or team figures joined by "____".
     */
    public void keepFields() {
        // All three group parts must be present, otherwise gid stays as sent. With gid g1,
        // groupName n and groupAvatar a, gid becomes g1____n____a. A second call appends again,
        // giving g1____n____a____n____a, so call this once per line.
        if (FormatUtil.isNotEmpty(gid) && FormatUtil.isNotEmpty(groupName) && FormatUtil.isNotEmpty(groupAvatar)) {
            gid = String.format("%s____%s____%s", gid, groupName, groupAvatar);
        }
        // Each level-up type fills missing parts with a fixed default so the part count never
        // varies. For goldSvLevelUp with hostTime 3 and nothing else, location is
        // 3____0____0____0.
        if ("goldSvLevelUp".equals(type)) {
            location = join(or(hostTime, "0"), or(hostIncome, "0"), or(hostInvite, "0"), or(hostExam, "0"));
        } else if ("goldSvTask".equals(type)) {
            location = join(or(hostTime, "0"), or(hostIncome, "0"));
        } else if ("svLevelUp".equals(type)) {
            // hostExam arrives as text: true maps to 1 and false to 0, any other non-empty value
            // passes through, and an empty one becomes 0. So realName blank, hostExam true and
            // lockLover blank give false____1____false.
            String exam = "true".equals(hostExam) ? "1" : "false".equals(hostExam) ? "0" : or(hostExam, "0");
            location = join(or(realName, "false"), exam, or(lockLover, "false"));
        } else if ("mmLevelUp".equals(type)) {
            location = join(or(realName, "false"), or(talkExam, "0"), or(behaveExam, "0"), or(lockLover, "false"));
        }
        // type goes into giftAmount only when it is non-empty; otherwise giftAmount keeps its sent
        // value.
        if (FormatUtil.isNotEmpty(type)) {
            giftAmount = type;
        }
        // Without a charge type the line is done here, and the type and location set above stand.
        if (FormatUtil.isEmpty(chargeType)) {
            return;
        }
        // A charge type overrides any type written into giftAmount above.
        giftAmount = chargeType;
        // Type 4 keeps only the amount, so chargeAmount 50 gives location 50. If chargeAmount is
        // empty, location keeps its earlier value.
        if ("4".equals(chargeType)) {
            if (FormatUtil.isNotEmpty(chargeAmount)) {
                location = chargeAmount;
            }
        } else if (FormatUtil.isNotEmpty(chargeId) && FormatUtil.isNotEmpty(chargeAmount) && FormatUtil.isNotEmpty(chargePoint)) {
            // Other charge types need id, amount and point all present: c1, 50 and 5 give
            // c1____50____5. If any is missing, location is left as it was.
            location = String.format("%s____%s____%s", chargeId, chargeAmount, chargePoint);
        }
    }

    /**
     * Returns the fallback for any value FormatUtil treats as empty, so joined parts are never
     * blank.
     */
    private static String or(String value, String empty) {
        return FormatUtil.isNotEmpty(value) ? value : empty;
    }

    /**
     * Relies on Android's TextUtils.join with the fixed ____ separator, and parts keep their given
     * order.
     */
    private static String join(String... parts) {
        return android.text.TextUtils.join("____", parts);
    }
}
