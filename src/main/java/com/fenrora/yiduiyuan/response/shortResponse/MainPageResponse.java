/*
 * Holds a user's main page reply as one flat object plus three nested types: LoverInfo for a
 * single lover, LoverApplys for requests and Fans for the fan list. Most fields are read-only.
 * Only showPlace, owner, onSpeaker and roomType on the outer class, and fromId and selected on
 * LoverApplys, have setters, so these are the values that can change after the reply is filled.
 * Any field left unfilled keeps its Java default, so lists, maps and loverInfo read as null, not
 * empty.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reply of a user's main page: the profile, the conditions sought, the lover, fans and gifts, the
 * room the user is in.
 */
public class MainPageResponse {
    private int error;
    private String uid;
    private String nickName;
    /**
     * avatar is a list of Strings here, unlike the single String avatar in the nested types, so a
     * caller picks an entry instead of reading one value.
     */
    private ArrayList<String> avatar;
    private int gender;
    /**
     * age and height are Strings here, while RankFansResponse.Fans keeps age as an int, so values
     * from the two replies need conversion before they are compared.
     */
    private String age;
    private String height;
    private String location;
    private String declaration;
    private String income;
    private String education;
    private String profession;
    private String house;
    private String charmPart;
    private String bloodType;
    private String marryAfter;
    private String marryBefore;
    private String marital;
    /**
     * The cd-prefixed Strings are kept apart from the profile Strings above them and, like them,
     * are stored as text with no parsing.
     */
    private String cdLocation;
    private String cdAge;
    private String cdHeight;
    private String cdEducation;
    private String cdIncome;
    private String vipType;
    /**
     * vipEndTime is a long returned as stored, with no unit fixed or conversion done here.
     */
    private long vipEndTime;
    private String headType;
    private int matchmaker;
    private int showPlace;
    /**
     * isfriend is read through isIsfriend, the accessor name that follows from the field name.
     */
    private boolean isfriend;
    private boolean owner;
    private boolean onSpeaker;
    private boolean hasAdmin;
    /**
     * rid and name have no setter while roomType does, so only roomType can be replaced after
     * filling.
     */
    private String rid;
    private String roomType;
    private String name;
    private String blessName;
    private String blessContent;
    private String supervisorName;
    private String supervisorUid;
    /**
     * Both gift maps use Integer keys and Integer values; reading an absent key gives null, which
     * throws if unboxed to an int.
     */
    private HashMap<Integer, Integer> giftSend;
    private HashMap<Integer, Integer> giftReceive;
    /**
     * loverInfo is a single object, not a list, so the reply holds at most one lover; it is null
     * when not filled.
     */
    private LoverInfo loverInfo;
    private ArrayList<LoverApplys> loverApplys;
    private ArrayList<Fans> fans;

    public int getError() {
        return error;
    }

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public ArrayList<String> getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public String getAge() {
        return age;
    }

    public String getHeight() {
        return height;
    }

    public String getLocation() {
        return location;
    }

    public String getDeclaration() {
        return declaration;
    }

    public String getIncome() {
        return income;
    }

    public String getEducation() {
        return education;
    }

    public String getProfession() {
        return profession;
    }

    public String getHouse() {
        return house;
    }

    public String getCharmPart() {
        return charmPart;
    }

    public String getBloodType() {
        return bloodType;
    }

    public String getMarryAfter() {
        return marryAfter;
    }

    public String getMarryBefore() {
        return marryBefore;
    }

    public String getMarital() {
        return marital;
    }

    public String getCdLocation() {
        return cdLocation;
    }

    public String getCdAge() {
        return cdAge;
    }

    public String getCdHeight() {
        return cdHeight;
    }

    public String getCdEducation() {
        return cdEducation;
    }

    public String getCdIncome() {
        return cdIncome;
    }

    public String getVipType() {
        return vipType;
    }

    public long getVipEndTime() {
        return vipEndTime;
    }

    public String getHeadType() {
        return headType;
    }

    public int getMatchmaker() {
        return matchmaker;
    }

    public int getShowPlace() {
        return showPlace;
    }

    public void setShowPlace(int showPlace) {
        this.showPlace = showPlace;
    }

    public boolean isIsfriend() {
        return isfriend;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public boolean isOnSpeaker() {
        return onSpeaker;
    }

    public void setOnSpeaker(boolean onSpeaker) {
        this.onSpeaker = onSpeaker;
    }

    public boolean isHasAdmin() {
        return hasAdmin;
    }

    public String getRid() {
        return rid;
    }

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public String getName() {
        return name;
    }

    public String getBlessName() {
        return blessName;
    }

    public String getBlessContent() {
        return blessContent;
    }

    public String getSupervisorName() {
        return supervisorName;
    }

    public String getSupervisorUid() {
        return supervisorUid;
    }

    /**
     * Returns the map itself, not a copy, so changes made by a caller show in this object.
     */
    public HashMap<Integer, Integer> getGiftSend() {
        return giftSend;
    }

    public HashMap<Integer, Integer> getGiftReceive() {
        return giftReceive;
    }

    public LoverInfo getLoverInfo() {
        return loverInfo;
    }

    public ArrayList<LoverApplys> getLoverApplys() {
        return loverApplys;
    }

    public ArrayList<Fans> getFans() {
        return fans;
    }

    /**
     * The user's lover.
     */
    public static class LoverInfo {
        private String uid;
        private String sendUid;
        private String nickName;
        private String avatar;
        private int gender;
        private long endTime;

        public String getUid() {
            return uid;
        }

        public String getSendUid() {
            return sendUid;
        }

        public String getNickName() {
            return nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getGender() {
            return gender;
        }

        public long getEndTime() {
            return endTime;
        }
    }

    /**
     * One lover request.
     */
    public static class LoverApplys {
        private String fromId;
        private String sendUid;
        private String receiveUid;
        private String nickName;
        private String avatar;
        private int gender;
        /**
         * selected is local state with a setter, so requests in a list can be marked one by one in
         * code.
         */
        private boolean selected;

        public String getFromId() {
            return fromId;
        }

        /**
         * fromId is writable, unlike sendUid and receiveUid, so it can be reassigned after
         * filling.
         */
        public void setFromId(String fromId) {
            this.fromId = fromId;
        }

        public String getSendUid() {
            return sendUid;
        }

        public String getReceiveUid() {
            return receiveUid;
        }

        public String getNickName() {
            return nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getGender() {
            return gender;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * One fan.
     */
    public static class Fans {
        /**
         * This Fans carries only avatar and score, unlike RankFansResponse.Fans, which adds id,
         * name, gender, age, location and type; the two are separate types.
         */
        private String avatar;
        private int score;

        public String getAvatar() {
            return avatar;
        }

        public int getScore() {
            return score;
        }
    }
}
