/*
 * Carries one app event: an int type code taken from the constants below, plus at most one small
 * payload. Each constructor overload stores the type together with one payload shape: a Bundle,
 * raw bytes, a Pomelo message, a gift with a time, a string, timestamps, reward data, a uid and
 * avatar pair, or one of three response lists. Every field an overload does not set keeps its Java
 * default of 0 or null. Fields are assigned only in constructors and read only through getters, so
 * a receiver has to switch on getType() and then call the getter that matches the overload the
 * sender used. Lists, the Bundle and the byte array are stored and returned by reference, so the
 * sender and every receiver share the same objects.
 */
package com.fenrora.yiduiyuan.util;

import android.os.Bundle;

import com.fenrora.yiduiyuan.base.BannerInfo;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.response.socketResponse.XQList;
import com.zvidia.pomelo.protocol.PomeloMessage;

import java.util.ArrayList;

/**
 * Holds data only: it has no setters and no dispatch logic, just constructors and getters.
 */
public class CustomEvent {
    /**
     * These are event type codes. Receivers tell events apart only by comparing getType() with
     * these values, so a new constant that reuses a value already in this class would make two
     * events indistinguishable.
     */
    public static final int EVENT_ENTER = 9999;
    public static final int EVENT_READY_LOGIN = 9000;
    public static final int EVENT_LOGIN = 10000;
    public static final int EVENT_LOGIN_FAILED = 10001;
    public static final int EVENT_RECONNECT_FAILED = 9997;
    public static final int EVENT_LOGIN_FAILED_ERROR = 9998;
    public static final int EVENT_KICK_OFF = 9996;

    /**
     * Constants are not kept in numeric order; for example EVENT_GET_NEARBY (11000) is declared
     * after EVENT_GET_NEARBY2 (11012). Search by value before choosing a number for a new
     * constant.
     */
    public static final int EVENT_GET_NEARBY2 = 11012;
    public static final int EVENT_NEARBY_NOTIFY = 11001;
    public static final int EVENT_NEARBY_NOTIFY_IN_CHAT_ROOM = 11002;
    public static final int EVENT_NEARBY_NOTIFY_FAMILIAR = 11003;
    public static final int EVENT_GET_MAIN_PAGE = 11004;
    public static final int EVENT_REFRESH_MAIN_PAGE_DIAMOND_AND_MONEY = 11005;
    public static final int EVENT_GET_MESSAGE = 11006;
    public static final int EVENT_GET_MESSAGE_UPDATE = 11007;
    public static final int EVENT_GET_FRIEND = 11008;
    public static final int EVENT_GET_GROUP = 11009;
    public static final int EVENT_GROUP_REFRESH = 11010;
    public static final int EVENT_GROUP_REFRESH_IN_DETAIL = 11011;
    public static final int EVENT_GET_NEARBY = 11000;

    /**
     * This block mixes several bands, from 2000 up to 12002, rather than one contiguous range.
     */
    public static final int EVENT_GET_ROOM_SEARCH1 = 3000;
    public static final int EVENT_GET_ROOM_SEARCH2 = 3001;
    public static final int EVENT_GET_ROOM_SEARCH5 = 4000;
    public static final int EVENT_GET_ROOM_NORMAL = 5000;
    public static final int EVENT_GET_ROOM_NORMAL1 = 5001;
    public static final int EVENT_GET_ROOM_NORMAL2 = 5002;
    public static final int EVENT_GET_ROOM_NORMAL3 = 5003;
    public static final int EVENT_GET_ROOM_SPECIAL = 6000;
    public static final int EVENT_GET_ROOM_SPECIAL1 = 6001;
    public static final int EVENT_GET_ROOM_BANNER = 2000;
    public static final int EVENT_GET_ROOM_LIST = 12000;
    public static final int EVENT_APPLY_ROOM_SPECIAL_SUCCESS = 12001;
    public static final int EVENT_APPLY_ROOM_SPECIAL_SUCCESS_RECOMMEND = 12002;
    public static final int EVENT_TRACK_MSG = 7000;
    public static final int EVENT_TRACK_XQ = 8000;

    /**
     * Error codes run consecutively from 15000 to 15006.
     */
    public static final int EVENT_ERROR = 15000;
    public static final int EVENT_ERROR_AT_ROOM_LIST = 15001;
    public static final int EVENT_ERROR_ON_SOCKET = 15002;
    public static final int EVENT_ERROR_ON_ROOM_DESTROY_INIT = 15003;
    public static final int EVENT_ERROR_ON_SOCKET_IN_MAIN = 15004;
    public static final int EVENT_ERROR_ON_SOCKET_FOR_EGG = 15005;
    public static final int EVENT_ERROR_ON_ROOM_DESTROY = 15006;


    /**
     * Most codes here sit in 16000 to 16030, but EVENT_ROOM_SEARCH1 (16029) and EVENT_ROOM_SEARCH5
     * (16056) break the sequence next to EVENT_ROOM_SEARCH (16006).
     */
    public static final int EVENT_APPLY_SEND = 16001;
    public static final int EVENT_INVITE_SEND = 16000;
    public static final int EVENT_INVITE_SEND_NO_TIP = 16003;

    public static final int EVENT_MESSAGE_SEND = 16002;
    public static final int EVENT_GIFT_SEND = 16004;
    public static final int EVENT_RECOMMEND = 16005;
    public static final int EVENT_ROOM_SEARCH = 16006;
    public static final int EVENT_ROOM_SEARCH1 = 16029;
    public static final int EVENT_ROOM_SEARCH5 = 16056;
    public static final int EVENT_ROOM_RANKS_OWNER = 16007;
    public static final int EVENT_ROOM_RANKS_GUEST1 = 16008;
    public static final int EVENT_ROOM_RANKS_GUEST2 = 16009;
    public static final int EVENT_ROOM_RANKS_OWNER_NOT_SHOW = 16010;
    public static final int EVENT_ROOM_RANKS_GUEST1_NOT_SHOW = 16011;
    public static final int EVENT_ROOM_RANKS_GUEST2_NOT_SHOW = 16012;
    public static final int EVENT_ROOM_ONLINE_REWARD_CHECK = 16013;
    public static final int EVENT_ROOM_ONLINE_REWARD_GET = 16014;
    public static final int EVENT_GIFT_SEND_IN_DETAIL = 16015;
    public static final int EVENT_ROOM_RANKS = 16016;
    public static final int EVENT_ROOM_RANKS_NOT_SHOW = 16017;
    public static final int EVENT_APPLY_MESSAGE_SEND = 16018;
    public static final int EVENT_AGREE_MESSAGE_SEND = 16019;
    public static final int EVENT_HN_AGREE_MESSAGE_SEND = 16020;
    public static final int EVENT_HN_APPLY_MESSAGE_SEND = 16021;
    public static final int EVENT_GIFT_PACKAGE_REFRESH = 16022;
    public static final int EVENT_GIFT_PACKAGE_REFRESH2 = 16023;
    public static final int EVENT_APPLY_GOLD_MESSAGE_SEND = 16024;
    public static final int EVENT_APPLY_GOLD_MESSAGE_AGREE = 16025;
    public static final int EVENT_APPLY_GOLD_MESSAGE_TASK = 16026;
    public static final int EVENT_MESSAGE_SEND_SELF = 16027;
    public static final int EVENT_GET_DYNAMIC = 16028;
    public static final int EVENT_ROOM_ONLINE_REWARD_FREEZE_GET = 16030;
    public static final int EVENT_CAHT_ROOM_NOTIFY = 13000;

    public static final int EVENT_CAHT_ROOM_EXIT = 13001;
    public static final int EVENT_CAHT_ROOM_XQ_LIST = 13002;
    public static final int EVENT_CAHT_ROOM_KICK = 13004;
    public static final int EVENT_GO_SPEAKER = 14000;
    public static final int EVENT_PAY_SUCCESS_SPECIAL = 19998;
    public static final int EVENT_DIAMOND_UPDATE = 19999;
    public static final int EVENT_ROOM_RELOGIN = 20000;
    public static final int EVENT_LOGIN_DIALOG_SHOW = 20001;
    public static final int EVENT_LOGIN_DIALOG_HIDE = 20002;
    public static final int EVENT_ROOM_CREATE_FAILED = 20003;
    public static final int EVENT_PAY_SUCCESS = 20004;
    public static final int EVENT_PAY_FAIL_OR_CANCEL = 20005;
    public static final int EVENT_SHARE_SUCCESS = 20006;
    public static final int EVENT_SHARE_SUCCESS2 = 20056;
    public static final int EVENT_SHARE_INVITE = 24003;
    public static final int EVENT_EXCLUSIVE_ERROR = 20007;
    public static final int EVENT_SPEAKER_HIDE = 20008;
    public static final int EVENT_CLOSE_LOGIN = 20009;


    /**
     * At 90005 this value sits far from the 20010 to 20012 codes declared right after it.
     */
    public static final int EVENT_AVATAR_TIP = 90005;
    public static final int EVENT_HN_TIP_OPEN = 20010;
    public static final int EVENT_HN_TIP_GO = 20011;
    public static final int EVENT_HN_TIP_CLOSE = 20012;

    public static final int EVENT_REFRESH_ROLE = 20013;
    public static final int EVENT_REFRESH_FORBID = 20014;
    public static final int EVENT_KICK = 20015;
    /**
     * These INVITE_ constants drop the EVENT_ prefix but share the same int space as the other
     * type codes.
     */
    public static final int INVITE_REWARD = 20016;
    public static final int INVITE_REWARD_ERROR = 20017;
    public static final int INVITE_MONEY = 20018;
    public static final int INVITE_MONEY_ERROR = 20019;
    public static final int EVENT_MAIN_SHARE = 20020;
    public static final int EVENT_TO_RECOMMEND = 20021;
    public static final int EVENT_RECOMMEND_LIST = 20022;
    public static final int EVENT_HIDE_CS = 20023;
    public static final int EVENT_REFRESH_SHARE_IMG = 20024;
    public static final int EVENT_MAIN_SHARE2 = 20025;
    public static final int EVENT_MAIN_SHARE_FOR_INVITE = 20026;
    public static final int EVENT_SHARE_SUCCESS_NEXT = 20032;

    public static final int EVENT_GET_ROOM = 20030;
    public static final int EVENT_GET_ROOM_FAILED = 20031;
    public static final int EVENT_GET_ROOM1 = 20034;
    public static final int EVENT_GET_ROOM5 = 20035;
    public static final int EVENT_GET_ROOM2 = 20036;

    public static final int EVENT_GROUP_ERROR = 20040;
    public static final int EVENT_GROUP_JOIN = 20041;
    public static final int EVENT_GROUP_JOIN_IN_CHAT = 20042;
    public static final int EVENT_GROUP_QUIT = 20043;
    public static final int EVENT_GROUP_INVITE = 20044;
    public static final int EVENT_GROUP_INVITE_ERROR = 20045;

    public static final int EVENT_GROUP_SETTING = 20046;
    public static final int EVENT_GROUP_SETTING_ERROR = 20047;
    public static final int EVENT_GROUP_ADMIN = 20048;
    public static final int EVENT_GROUP_ADMIN_ERROR = 20049;
    public static final int EVENT_GROUP_REMOVE = 20050;
    public static final int EVENT_GROUP_CHAT_ROOM_ENTER = 20051;
    public static final int EVENT_GROUP_CHAT_ROOM_ENTER_FAIL = 20052;
    public static final int EVENT_GROUP_CHAT_ROOM_MANAGE = 20053;
    public static final int EVENT_GROUP_JOIN_IN_ROOM = 20054;

    public static final int EVENT_SHARE_CODE_DATA = 20057;
    public static final int EVENT_SHARE_CODE_DATA_IN_USER = 20058;
    public static final int EVENT_SHARE_CODE_DATA_IN_USER_SAVE = 20059;

    public static final int EVENT_ALI_PAY_SUCCESS = 21000;
    public static final int EVENT_ALI_PAY_FAIL = 21001;
    public static final int EVENT_ALI_PAY_RETURN = 21002;
    public static final int EVENT_WITH_DRAW = 21003;
    public static final int EVENT_REFRESH_VIP = 23001;
    public static final int EVENT_VIP_CHARGE = 23002;
    public static final int EVENT_CHAT_CHARGE_1 = 22001;
    public static final int EVENT_CHAT_CHARGE_2 = 22002;
    public static final int EVENT_CHAT_CHARGE_3 = 22003;
    public static final int EVENT_CHAT_CHARGE_4 = 22004;

    public static final int EVENT_SHARE_RESULT = 24001;
    public static final int EVENT_SHARE_INVITE_REWARD = 24002;
    public static final int EVENT_SHARE_WITH_DRAW = 24004;

    public static final int EVENT_VIP_INVITE_REWARD = 40002;
    public static final int EVENT_WALLET_AMOUNT = 40004;
    public static final int EVENT_REFRESH_WALLET_BANNER = 40009;
    public static final int EVENT_INVITE2_SHARE_SHOW = 40018;
    public static final int EVENT_HIT_EGG = 40003;
    public static final int EVENT_INVITE2_SHARE = 40013;
    public static final int EVENT_INVITE2_SHARE2 = 40015;
    public static final int EVENT_AVATAR_CONTENT = 40048;

    /**
     * These values use repeated digits, from 33333 to 99999, above the other bands except the
     * 90005 to 90008 codes.
     */
    public static final int EVENT_BACKGROUND = 66666;
    public static final int EVENT_FOREGROUND = 55555;
    public static final int EVENT_ACTIVITY = 44444;
    public static final int EVENT_HIDE_SOFT = 99999;
    public static final int EVENT_SHOW_TIP = 88888;
    public static final int EVENT_HIDE_TIP = 77777;
    public static final int EVENT_DD_BIND = 30001;
    public static final int EVENT_YEAR_CARD_INFO = 31001;
    public static final int EVENT_BLESS_SUCCESS = 31003;
    public static final int EVENT_YEAR_CARD_MERGE = 31002;
    public static final int EVENT_YEAR_CARD_REWARD = 31006;
    public static final int EVENT_YEAR_CARD_REWARD_CLOSE = 31007;
    public static final int EVENT_BLESS_SUCCESS_REFRESH = 31004;
    public static final int EVENT_BLESS_SUCCESS_REFRESH2 = 31005;
    public static final int EVENT_INCOME_REFRESH = 33333;
    public static final int EVENT_EXCHANGE_SUCCESS = 31008;
    public static final int EVENT_QL_UNBIND = 50001;
    public static final int EVENT_QL_LIST = 50002;
    public static final int EVENT_QL_MATCH = 50003;
    public static final int EVENT_QL_BIND = 50004;
    public static final int EVENT_UNREAD = 50005;
    public static final int EVENT_ANGEL_BIND = 50006;
    public static final int EVENT_RED_RAIN = 50007;
    public static final int EVENT_RED_RAIN_INVITE = 50008;
    public static final int EVENT_MONEY_REFRESH = 50009;
    public static final int EVENT_HOST_COMMENT = 50010;
    public static final int EVENT_LOCATION_GET = 90007;
    public static final int EVENT_LOCATION_GET2 = 90008;

    public static final int EVENT_MAIN_AVATAR = 50043;
    public static final int EVENT_PUNISH_REFRESH = 20075;
    public static final int EVENT_REFRESH_MINE_BANNER = 40023;

    public static final int EVENT_REFRESH_WALLET_BANNER2 = 40012;

    public static final int EVENT_INVITE2_SHARE3 = 40020;
    public static final int EVENT_INVITE2_SHARE3_SUCCESS = 40021;
    public static final int EVENT_INVITE2_SHARE3_TX = 40022;
    public static final int EVENT_REFRESH_CONDITION = 40008;
    public static final int EVENT_GET_WALLET_INFO = 40005;
    public static final int EVENT_INVITE2_SHARE_SUCCESS = 40014;
    public static final int EVENT_INVITE2_SHARE_QUIT = 40016;
    public static final int EVENT_INVITE2_SHARE_QUIT_CONFIRM = 40017;
    public static final int EVENT_INVITE2_SHARE_REWARD = 40019;
    public static final int EVENT_GO_TO_WALLET = 40001;
    public static final int EVENT_GIFT_SY = 40011;
    public static final int EVENT_GO_TO_XQ = 40006;
    public static final int EVENT_GO_TO_XQ_SPEC = 40007;
    public static final int EVENT_USER_AT = 17000;
    public static final int EVENT_USER_GIFT = 17001;
    public static final int EVENT_GIFT_SENDED = 40010;
    public static final int EVENT_USER_INFO_DETAIL = 17002;
    public static final int EVENT_USER_APPLY = 17003;
    public static final int EVENT_USER_INFO_FANS = 17004;
    public static final int EVENT_USER_INFO_MODIFY_SUCCESS = 17005;
    public static final int EVENT_USER_INFO_MODIFY_FAIL = 17006;

    public static final int EVENT_USER_PREFER_LEFT = 17007;
    public static final int EVENT_USER_PREFER_RIGHT = 17008;
    public static final int EVENT_USER_INFO_MODIFY_AND_UPDATE = 17009;

    public static final int EVENT_USER_AVATAR_REPLACE = 18000;
    public static final int EVENT_USER_AVATAR_DELETE = 18001;
    public static final int EVENT_USER_AVATAR_ADD = 18002;
    public static final int EVENT_USER_AVATAR_CHECK = 18003;


    /**
     * The only field every constructor sets; its value decides which of the payload fields below
     * hold meaning.
     */
    private int type;
    /**
     * Set only by the (int, int, Message) constructor, so it is 0 for every other event.
     */
    private int index;
    /**
     * Set by the (int, long), (int, long, long) and (int, long, Gift) constructors.
     */
    private long time;
    /**
     * Set only by the two-long constructor, so it is 0 otherwise.
     */
    private long time2;
    private PomeloMessage.Message message;
    private Gift gift;
    private String content;
    private ArrayList<BannerInfo> bannerInfos;
    private ArrayList<MainPageResponse.LoverApplys> loverApplys;
    private ArrayList<XQList.RoomList> roomLists;

    /**
     * Returns the exact list passed to the RoomList constructor, or null for other overloads;
     * changes made through it are seen by the sender and by every other holder.
     */
    public ArrayList<XQList.RoomList> getRoomLists() {
        return roomLists;
    }

    private int tag;
    private Bundle bundle;

    /**
     * Returns null unless the event was built with the Bundle constructor.
     */
    public Bundle getBundle() {
        return bundle;
    }

    /**
     * A bare null second argument will not compile, because the Bundle, byte[], String, ArrayList
     * and Message two-argument overloads all accept it. Cast it, for example (Bundle) null, to
     * choose one.
     */
    public CustomEvent(int type, Bundle bundle) {
        this.type = type;
        this.bundle = bundle;
    }

    /**
     * The array is kept by reference, so writes the sender makes after posting are visible to
     * receivers.
     */
    public CustomEvent(int type, byte[] source) {
        this.type = type;
        this.source = source;
    }

    /**
     * Overload choice depends on the third argument. new CustomEvent(t, "x", 5) lands here, while
     * new CustomEvent(t, "a", null) goes to the uid/avatar constructor, because an int parameter
     * cannot take null.
     */
    public CustomEvent(int type, String rewardTime, int rewardMoney) {
        this.type = type;
        this.rewardTime = rewardTime;
        this.rewardMoney = rewardMoney;
    }

    /**
     * Both strings are stored as given. Content, rewardTime and rewardMoney stay null or 0 for
     * this overload.
     */
    public CustomEvent(int type, String uid, String avatar) {
        this.type = type;
        this.uid = uid;
        this.avatar = avatar;
    }

    /**
     * Declared after the constructors that assign them, which Java allows for fields.
     */
    private String uid;
    private String avatar;

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Returns 0 unless the event came from the (int, String, int) constructor.
     */
    public int getRewardMoney() {
        return rewardMoney;
    }

    /**
     * Returns null for every overload except the reward constructor.
     */
    public String getRewardTime() {
        return rewardTime;
    }

    private String rewardTime;
    private int rewardMoney;

    private byte[] source;

    /**
     * Returns the same array passed in, or null if the byte[] constructor was not used.
     */
    public byte[] getSource() {
        return source;
    }

    // The boolean only distinguishes this overload from the LoverApplys one
    public CustomEvent(int type,
                       ArrayList<XQList.RoomList> roomLists, boolean flag) {
        // Generic element types are erased, so an (int, ArrayList<RoomList>) overload would clash
        // with (int, ArrayList<BannerInfo>). The extra parameter keeps the two signatures
        // distinct.
        this.type = type;
        this.roomLists = roomLists;
    }

    /**
     * Tag is stored only by this overload, so getTag() returns 0 for every other overload. A char
     * or short tag widens to int here.
     */
    public CustomEvent(int type,
                       ArrayList<MainPageResponse.LoverApplys> loverApplysList, int tag) {
        this.type = type;
        this.loverApplys = loverApplysList;
        this.tag = tag;
    }

    /**
     * Returns the caller's list itself, or null when a different overload built the event.
     */
    public ArrayList<MainPageResponse.LoverApplys> getLoverApplys() {
        return loverApplys;
    }

    public int getTag() {
        return tag;
    }

    /**
     * Any two-argument call with an ArrayList binds here only if its static type is
     * ArrayList<BannerInfo>. A list of another element type fails to compile instead of being
     * stored in another field.
     */
    public CustomEvent(int type,
                       ArrayList<BannerInfo> bannerInfos) {
        this.type = type;
        this.bannerInfos = bannerInfos;
    }

    /**
     * Returns null unless this overload built the event.
     */
    public ArrayList<BannerInfo> getBannerInfos() {
        return bannerInfos;
    }

    /**
     * For a type-only event, every getter except getType() returns 0 or null.
     */
    public CustomEvent(int type) {
        this.type = type;
    }


    /**
     * Leaves index at 0, so receivers cannot tell this overload from the indexed one with index 0.
     */
    public CustomEvent(int type, PomeloMessage.Message message) {
        this.type = type;
        this.message = message;
    }

    /**
     * Same as the message-only overload but also records an int position, readable through
     * getIndex().
     */
    public CustomEvent(int type, int index, PomeloMessage.Message message) {
        this.type = type;
        this.message = message;
        this.index = index;
    }

    /**
     * An int second argument widens to long and lands here, because no (int, int) overload exists.
     * For example, new CustomEvent(t, 5) gives getTime() == 5.
     */
    public CustomEvent(int type, long time) {
        this.type = type;
        this.time = time;
    }

    /**
     * This overload is the only one that sets time2.
     */
    public CustomEvent(int type, long time, long time2) {
        this.type = type;
        this.time = time;
        this.time2 = time2;
    }

    /**
     * Returns 0 for every event not built with two longs.
     */
    public long getTime2() {
        return time2;
    }

    /**
     * Sets time and gift together; time2 stays 0.
     */
    public CustomEvent(int type, long time, Gift gift) {
        this.type = type;
        this.time = time;
        this.gift = gift;
    }

    /**
     * Returns null unless the Gift overload was used.
     */
    public Gift getGift() {
        return gift;
    }

    /**
     * Only this overload fills content. The other String-taking constructors store into uid,
     * avatar or rewardTime instead.
     */
    public CustomEvent(int type, String content) {
        this.type = type;
        this.content = content;
    }

    /**
     * Returns 0 unless the indexed message constructor was used.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Read this first; the returned code tells which of the other getters carry data.
     */
    public int getType() {
        return type;
    }

    /**
     * Returns 0 for overloads that take no long.
     */
    public long getTime() {
        return time;
    }

    /**
     * Returns null except for the two message overloads.
     */
    public PomeloMessage.Message getMessage() {
        return message;
    }

    /**
     * Returns null unless the (int, String) constructor built this event.
     */
    public String getContent() {
        return content;
    }

}
