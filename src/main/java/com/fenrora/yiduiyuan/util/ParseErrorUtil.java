/*
 * Turns numeric error codes from the server into Chinese messages the user can read. Each code has
 * a String constant, grouped into a low band (1–50) and a high band (1001–1066). Both parseError
 * overloads switch over the same code table: the PomeloMessage overload first reads the code out
 * of the message's JSON body through Gson and ErrorResponse, and the int overload takes the code
 * as it is. Both return the message text, and any code with no case gives the fixed fallback
 * "未知错误" (unknown error). The class keeps no state, so the methods can be called in any order.
 */
package com.fenrora.yiduiyuan.util;

import com.google.gson.Gson;
import com.fenrora.yiduiyuan.response.socketResponse.ErrorResponse;
import com.zvidia.pomelo.protocol.PomeloMessage;

/**
 * Holds only static constants and static methods and is used without an instance. Each constant's
 * value is the text shown to the user, and each constant's numeric suffix is the code that selects
 * it. To add a code, declare a constant and add a case for it in both switch statements, because
 * each overload keeps its own table and a case added to only one is not seen by the other.
 */
public class ParseErrorUtil {

    /**
     * Code 1, the lowest code handled. Its text means a service exception, meaning a failure on
     * the server side rather than bad input.
     */
    public static final String ERROR_1 = "服务异常";
    /**
     * Code 2, parameter error. This is the same text as ERROR_1001, so codes 2 and 1001 show the
     * same message to the user.
     */
    public static final String ERROR_2 = "参数错误";

    /**
     * Codes 3, 4, 5, 7 and 9 have no constant and no case, so both parseError methods return the
     * unknown-error fallback for them.
     */
    public static final String ERROR_6  = "签名失败，请重试";
    public static final String ERROR_8  = "用户不存在";
    /**
     * Code 10, token error. This is the same text as ERROR_1002.
     */
    public static final String ERROR_10 = "token错误";
    /**
     * Codes 11 and 12 report that a room already exists or does not exist. ERROR_12 has the same
     * text as ERROR_1003.
     */
    public static final String ERROR_11 = "房间已存在";
    public static final String ERROR_12 = "房间不存在";
    /**
     * Code 13, no permission. This is the same text as ERROR_1005.
     */
    public static final String ERROR_13 = "没有权限";

    /**
     * Codes 14 to 16 are avatar errors: avatar not found, avatar limit reached, and avatar upload
     * failed.
     */
    public static final String ERROR_14 = "头像不存在";
    public static final String ERROR_15 = "头像上限";
    public static final String ERROR_16 = "头像上传失败";

    /**
     * Codes 17 to 22 come in pairs of "not found" (17–19) and "no permission" (20–22), for a post,
     * a comment and a reply in that order.
     */
    public static final String ERROR_17 = "动态不存在";
    public static final String ERROR_18 = "评论不存在";
    public static final String ERROR_19 = "回复不存在";
    public static final String ERROR_20 = "动态无权限";
    public static final String ERROR_21 = "评论无权限";
    public static final String ERROR_22 = "回复无权限";

    /**
     * Codes 23 and 24 cover friend requests: already friends, and request not found.
     */
    public static final String ERROR_23 = "已经是好友";
    public static final String ERROR_24 = "申请不存在";

    //资料内容审查不通过
    public static final String ERROR_25 = "内容中包含违规字眼，请重新输入";
    /**
     * Code 26 uses the same wording as code 25 except for one word (资料, profile, in place of 内容,
     * content). ERROR_26 has the same text as ERROR_1019.
     */
    public static final String ERROR_26 = "资料中包含违规字眼，请重新输入";

    /**
     * Codes 27 and 28 report that a group does not exist or that the caller has no group
     * permission. ERROR_27 has the same text as ERROR_1032.
     */
    public static final String ERROR_27 = "群不存在";
    public static final String ERROR_28 = "没有群权限";

    /**
     * Code 29, friend limit reached. In both switches case 29 comes after cases 30 and 31. Java
     * matches a switch by value, not by position, so this order has no effect.
     */
    public static final String ERROR_29 = "好友达到上限";

    /**
     * Codes 30 and 31 report that the user is not, or already is, a matchmaker (红娘).
     */
    public static final String ERROR_30 = "不是红娘";
    public static final String ERROR_31 = "已经是红娘";

    /**
     * Codes 32 to 35 cover the supervisor (督导) relation: not a supervisor, conditions not met,
     * already bound to a supervisor, and team size limit.
     */
    public static final String ERROR_32 = "不是督导";
    public static final String ERROR_33 = "条件不足";
    public static final String ERROR_34 = "已经绑定督导";
    public static final String ERROR_35 = "团队人数上限";

    /**
     * Code 36 refuses the matchmaker role to a user who lost it for a violation. It is the highest
     * code before the gap at 37–39, which has no cases and so falls to the default.
     */
    public static final String ERROR_36 = "因违规被免除红娘资格，不能成为红娘";

    /**
     * Codes 40 to 46 cover binding a phone number and WeChat: bad number, number already in use,
     * daily code limit reached, requests too frequent, wrong verification code, phone already
     * bound, and WeChat account already bound.
     */
    public static final String ERROR_40 = "手机号错误";
    public static final String ERROR_41 = "手机号已被使用";
    public static final String ERROR_42 = "今日获取验证码达到上限";
    public static final String ERROR_43 = "获取验证码过于频繁，请稍候再试";

    public static final String ERROR_44 = "验证码不正确";
    public static final String ERROR_45 = "您已绑定手机号";
    public static final String ERROR_46 = "该微信号已被绑定";

    /**
     * Codes 47 to 50 report an abnormal IP address, abnormal device information, a profile locked
     * for a violation, and an account under deletion review that cannot log in. ERROR_49 has the
     * same text as ERROR_1058.
     */
    public static final String ERROR_47 = "IP地址异常";
    public static final String ERROR_48 = "设备信息异常";
    public static final String ERROR_49 = "您的资料因为违规已被锁定，解锁联系客服处理";
    public static final String ERROR_50 = "当前账号正在注销审核，无法登录";

    /**
     * The high band starts here. Codes 1001 to 1005 repeat the texts of codes 2, 10, 12, 8 and 13,
     * so callers get the same message from either band.
     */
    public static final String ERROR_1001    = "参数错误";
    public static final String ERROR_1002    = "token错误";

    public static final String ERROR_1003    = "房间不存在";
    public static final String ERROR_1004    = "用户不存在";
    public static final String ERROR_1005    = "没有权限";
    /**
     * Codes 1006 and 1007 cover the administrator role, and codes 1008 to 1010 cover whether a
     * user is in the room or online.
     */
    public static final String ERROR_1006    = "已是管理员";
    public static final String ERROR_1007    = "非管理员";
    public static final String ERROR_1008    = "用户不在房间";
    public static final String ERROR_1009    = "用户不在线";

    public static final String ERROR_1010    = "用户在线";
    /**
     * Codes 1011 and 1014 are about the mic (麦) seat being taken or held by another user. Codes
     * 1012 and 1013 cover following a room.
     */
    public static final String ERROR_1011    = "麦上有人";
    public static final String ERROR_1012    = "房间已经关注";
    public static final String ERROR_1013    = "房间没有关注";
    public static final String ERROR_1014    = "麦上非此用户";
    /**
     * Codes 1015 to 1018 report that the user is muted, has too few hearts (爱心), is sending too
     * fast, or that the room is full.
     */
    public static final String ERROR_1015    = "禁言中";
    public static final String ERROR_1016    = "爱心不足";
    public static final String ERROR_1017    = "发送频率过快";
    public static final String ERROR_1018    = "房间已满";
    public static final String ERROR_1019    = "资料中包含违规字眼，请重新输入";

    /**
     * Code 1020 and code 1029 both mean a reward was already claimed, but their wording differs
     * slightly, so each code keeps its own constant.
     */
    public static final String ERROR_1020    = "奖励已经领取";

    /**
     * Code 1021 means the user has not asked to go on the mic. Code 1022 repeats the shortage of
     * hearts for another user.
     */
    public static final String ERROR_1021    = "未申请上麦";
    public static final String ERROR_1022    = "用户爱心不足";

    /**
     * Codes 1023 to 1028 cover withdrawals. The three-minute gap in ERROR_1027 is message text
     * only; this class checks no interval.
     */
    public static final String ERROR_1023    = "未关注公众号";
    public static final String ERROR_1024    = "没有绑定微信";
    public static final String ERROR_1025    = "提现次数不足";
    public static final String ERROR_1026    = "提现异常，请联系客服";
    public static final String ERROR_1027    = "两次提现间隔需要大于3分钟";
    public static final String ERROR_1028    = "时长未达标";

    public static final String ERROR_1029    = "奖励已领取";
    public static final String ERROR_1030    = "房间类型错误";
    /**
     * Codes 1031 to 1039 cover groups. The ten-group limit in ERROR_1039 is part of the message
     * only, and no count is checked here.
     */
    public static final String ERROR_1031    = "群已经存在";
    public static final String ERROR_1032    = "群不存在";
    public static final String ERROR_1033    = "非群成员";
    public static final String ERROR_1034    = "权限不足";
    public static final String ERROR_1035    = "用户是群主";
    public static final String ERROR_1036    = "群数量上限";
    public static final String ERROR_1037    = "你已加入该群，不需要重复加入";
    public static final String ERROR_1038    = "管理员人数上限";
    public static final String ERROR_1039    = "加群数量已达上限，最多可加入10个群";
    /**
     * Codes 1040 to 1042 name violation levels and penalties inside the text itself, so changing a
     * penalty means editing these strings.
     */
    public static final String ERROR_1040    = "无法创建，原因: 二级违规(停播3天)";
    public static final String ERROR_1041    = "无法提现，原因: 三级违规(禁止提现)";
    public static final String ERROR_1042    = "无法创建，原因: 四级违规(停播1天)";
    /**
     * Codes 1043 to 1046 cover couple binding, and code 1046 means the user is not on the mic.
     */
    public static final String ERROR_1043    = "无情侣绑定的申请消息";
    public static final String ERROR_1044    = "已经绑定情侣";
    public static final String ERROR_1045    = "非绑定情侣";
    public static final String ERROR_1046    = "用户不在麦上";
    /**
     * Codes 1047 and 1048 put the monthly performance amounts (30 and 100) in the text, and the
     * code compares no amount.
     */
    public static final String ERROR_1047    = "上月业绩未达30元，本月达标即可恢复";
    public static final String ERROR_1048    = "上月业绩未达100元，本月达标即可恢复";

    /**
     * Codes 1049 and 1050 report that the user is not the other user's guardian (守护), and that
     * there are too few gift items.
     */
    public static final String ERROR_1049    = "非对方的守护";
    public static final String ERROR_1050    = "礼物道具不足";

    /**
     * Codes 1051 to 1053 cover events and gift coupons: outside the event time, daily coupon limit
     * reached, and coupon conditions not met.
     */
    public static final String ERROR_1051    = "不在活动时间范围内";
    public static final String ERROR_1052    = "当日领取礼券达到上限";

    public static final String ERROR_1053    = "礼券领取条件未达标";
    /**
     * Codes 1054 and 1055 report that the user has no real-name verification, and that the
     * performance target was not met.
     */
    public static final String ERROR_1054    = "用户未实名认证";
    public static final String ERROR_1055    = "业绩未达标";

    /**
     * Code 1057 asks the user to log out and back in to see the cash balance. Code 1058 repeats
     * the text of code 49.
     */
    public static final String ERROR_1056    = "次数不足";
    public static final String ERROR_1057    = "现金余额不足,请退出重新登录后查看";
    public static final String ERROR_1058    = "您的资料因为违规已被锁定，解锁联系客服处理";

    public static final String ERROR_1059    = "用户被禁止上麦，请联系客服处理";

    /**
     * Code 1060 blocks age changes once real-name verification is done.
     */
    public static final String ERROR_1060    = "已实名认证，年龄不可修改";

    /**
     * Codes 1061 to 1063 report content under review or containing banned words. Code 1064 has no
     * constant or case, so it gets the fallback.
     */
    public static final String ERROR_1061    = "头像正在审核中";
    public static final String ERROR_1062    = "交友心声正在审核中";
    public static final String ERROR_1063    = "消息中包含违禁词";

    /**
     * Codes 1065 and 1066 are the last handled codes: edit limit reached, and broadcasting
     * suspended for a violation.
     */
    public static final String ERROR_1065    = "修改次数达到上限";
    public static final String ERROR_1066    = "您因违规已被停播";

    /**
     * Gets the code from a server reply. It converts the message body JSON to a string, maps it
     * with Gson to ErrorResponse, and switches on getError(). For example, a body whose error
     * field is 1016 returns ERROR_1016, and a code with no case returns "未知错误". Its case table
     * must stay equal to the one in parseError(int).
     */
    public static String parseError(PomeloMessage.Message msg){
        // A new Gson instance is built on each call, and nothing is kept between calls.
        Gson gson = new Gson();
        // The body is serialized back to a JSON string so that Gson can map it onto the
        // ErrorResponse fields by name.
        ErrorResponse response = gson.fromJson(msg.getBodyJson().toString(),ErrorResponse.class);
        String errorStr;
        // Java's switch matches exact values, so a code's position in the list does not matter.
        // Only listed codes get a specific message.
        switch (response.getError()){
            case 1:
                errorStr = ERROR_1;
                break;
            case 2:
                errorStr = ERROR_2;
                break;
            case 6:
                errorStr = ERROR_6;
                break;
            case 8:
                errorStr = ERROR_8;
                break;
            case 10:
                errorStr = ERROR_10;
                break;
            case 11:
                errorStr = ERROR_11;
                break;
            case 12:
                errorStr = ERROR_12;
                break;
            case 13:
                errorStr = ERROR_13;
                break;
            case 14:
                errorStr = ERROR_14;
                break;
            case 15:
                errorStr = ERROR_15;
                break;
            case 16:
                errorStr = ERROR_16;
                break;
            case 17:
                errorStr = ERROR_17;
                break;
            case 18:
                errorStr = ERROR_18;
                break;
            case 19:
                errorStr = ERROR_19;
                break;
            case 20:
                errorStr = ERROR_20;
                break;
            case 21:
                errorStr = ERROR_21;
                break;
            case 22:
                errorStr = ERROR_22;
                break;
            case 23:
                errorStr = ERROR_23;
                break;
            case 24:
                errorStr = ERROR_24;
                break;
            case 25:
                errorStr = ERROR_25;
                break;
            case 26:
                errorStr = ERROR_26;
                break;
            case 27:
                errorStr = ERROR_27;
                break;
            case 28:
                errorStr = ERROR_28;
                break;
            // Cases 30 and 31 come before case 29. Each case ends with break, so there is no
            // fall-through whatever the order.
            case 30:
                errorStr = ERROR_30;
                break;
            case 31:
                errorStr = ERROR_31;
                break;
            case 29:
                errorStr = ERROR_29;
                break;
            case 32:
                errorStr = ERROR_32;
                break;
            case 33:
                errorStr = ERROR_33;
                break;
            case 34:
                errorStr = ERROR_34;
                break;
            case 35:
                errorStr = ERROR_35;
                break;
            case 36:
                errorStr = ERROR_36;
                break;


            // Cases 37 to 39 are absent, so those codes reach the default.
            case 40:
                errorStr = ERROR_40;
                break;
            case 41:
                errorStr = ERROR_41;
                break;
            case 42:
                errorStr = ERROR_42;
                break;
            case 43:
                errorStr = ERROR_43;
                break;
            case 44:
                errorStr = ERROR_44;
                break;
            case 45:
                errorStr = ERROR_45;
                break;
            case 46:
                errorStr = ERROR_46;
                break;
            case 47:
                errorStr = ERROR_47;
                break;
            case 48:
                errorStr = ERROR_48;
                break;
            case 49:
                errorStr = ERROR_49;
                break;
            case 50:
                errorStr = ERROR_50;
                break;



            // The high band starts at 1001. No code between 51 and 1000 has a case.
            case 1001:
                errorStr = ERROR_1001;
                break;
            case 1002:
                errorStr = ERROR_1002;
                break;
            case 1003:
                errorStr = ERROR_1003;
                break;
            case 1004:
                errorStr = ERROR_1004;
                break;
            case 1005:
                errorStr = ERROR_1005;
                break;
            case 1006:
                errorStr = ERROR_1006;
                break;
            case 1007:
                errorStr = ERROR_1007;
                break;
            case 1008:
                errorStr = ERROR_1008;
                break;
            case 1009:
                errorStr = ERROR_1009;
                break;
            case 1010:
                errorStr = ERROR_1010;
                break;
            case 1011:
                errorStr = ERROR_1011;
                break;
            case 1012:
                errorStr = ERROR_1012;
                break;
            case 1013:
                errorStr = ERROR_1013;
                break;
            case 1014:
                errorStr = ERROR_1014;
                break;
            case 1015:
                errorStr = ERROR_1015;
                break;
            case 1016:
                errorStr = ERROR_1016;
                break;
            case 1017:
                errorStr = ERROR_1017;
                break;
            case 1018:
                errorStr = ERROR_1018;
                break;
            case 1019:
                errorStr = ERROR_1019;
                break;
            case 1020:
                errorStr = ERROR_1020;
                break;



            // The cases continue the high band with no gap from 1021 up to 1063.
            case 1021:
                errorStr = ERROR_1021;
                break;
            case 1022:
                errorStr = ERROR_1022;
                break;
            case 1023:
                errorStr = ERROR_1023;
                break;
            case 1024:
                errorStr = ERROR_1024;
                break;
            case 1025:
                errorStr = ERROR_1025;
                break;
            case 1026:
                errorStr = ERROR_1026;
                break;
            case 1027:
                errorStr = ERROR_1027;
                break;
            case 1028:
                errorStr = ERROR_1028;
                break;
            case 1029:
                errorStr = ERROR_1029;
                break;
            case 1030:
                errorStr = ERROR_1030;
                break;
            case 1031:
                errorStr = ERROR_1031;
                break;
            case 1032:
                errorStr = ERROR_1032;
                break;
            case 1033:
                errorStr = ERROR_1033;
                break;
            case 1034:
                errorStr = ERROR_1034;
                break;
            case 1035:
                errorStr = ERROR_1035;
                break;
            case 1036:
                errorStr = ERROR_1036;
                break;
            case 1037:
                errorStr = ERROR_1037;
                break;
            case 1038:
                errorStr = ERROR_1038;
                break;
            case 1039:
                errorStr = ERROR_1039;
                break;
            case 1040:
                errorStr = ERROR_1040;
                break;
            case 1041:
                errorStr = ERROR_1041;
                break;
            case 1042:
                errorStr = ERROR_1042;
                break;
            case 1043:
                errorStr = ERROR_1043;
                break;
            case 1044:
                errorStr = ERROR_1044;
                break;
            case 1045:
                errorStr = ERROR_1045;
                break;
            case 1046:
                errorStr = ERROR_1046;
                break;
            case 1047:
                errorStr = ERROR_1047;
                break;
            case 1048:
                errorStr = ERROR_1048;
                break;
            case 1049:
                errorStr = ERROR_1049;
                break;
            case 1050:
                errorStr = ERROR_1050;
                break;
            case 1051:
                errorStr = ERROR_1051;
                break;
            case 1052:
                errorStr = ERROR_1052;
                break;
            case 1053:
                errorStr = ERROR_1053;
                break;
            case 1054:
                errorStr = ERROR_1054;
                break;
            case 1055:
                errorStr = ERROR_1055;
                break;
            case 1056:
                errorStr = ERROR_1056;
                break;
            case 1057:
                errorStr = ERROR_1057;
                break;
            case 1058:
                errorStr = ERROR_1058;
                break;
            case 1059:
                errorStr = ERROR_1059;
                break;
            case 1060:
                errorStr = ERROR_1060;
                break;
            case 1061:
                errorStr = ERROR_1061;
                break;
            case 1062:
                errorStr = ERROR_1062;
                break;
            case 1063:
                errorStr = ERROR_1063;
                break;
            // Case 1064 is absent, so the table jumps from 1063 to 1065 and 1064 reaches the
            // default.
            case 1065:
                errorStr = ERROR_1065;
                break;
            case 1066:
                errorStr = ERROR_1066;
                break;
            // The fallback for any code without a case, including negative numbers, zero and
            // values above 1066.
            default:
                errorStr = "未知错误";
                break;
        }
        // The result is always a non-null string, taken from a constant or from the fallback
        // literal.
        return errorStr;
    }

    /**
     * Maps a code that is already known to its message. Its switch is the same table as in the
     * message overload, for example 44 gives ERROR_44 and 0 gives "未知错误". It does no JSON parsing,
     * so it suits callers that hold only the number.
     */
    public static String parseError(int error){
        String errorStr;
        // Each case sets errorStr and breaks, so exactly one assignment happens before the return.
        switch (error){
            case 1:
                errorStr = ERROR_1;
                break;
            case 2:
                errorStr = ERROR_2;
                break;
            case 6:
                errorStr = ERROR_6;
                break;
            case 8:
                errorStr = ERROR_8;
                break;
            case 10:
                errorStr = ERROR_10;
                break;
            case 11:
                errorStr = ERROR_11;
                break;
            case 12:
                errorStr = ERROR_12;
                break;
            case 13:
                errorStr = ERROR_13;
                break;
            case 14:
                errorStr = ERROR_14;
                break;
            case 15:
                errorStr = ERROR_15;
                break;
            case 16:
                errorStr = ERROR_16;
                break;
            case 17:
                errorStr = ERROR_17;
                break;
            case 18:
                errorStr = ERROR_18;
                break;
            case 19:
                errorStr = ERROR_19;
                break;
            case 20:
                errorStr = ERROR_20;
                break;
            case 21:
                errorStr = ERROR_21;
                break;
            case 22:
                errorStr = ERROR_22;
                break;
            case 23:
                errorStr = ERROR_23;
                break;
            case 24:
                errorStr = ERROR_24;
                break;
            case 25:
                errorStr = ERROR_25;
                break;
            case 26:
                errorStr = ERROR_26;
                break;
            case 27:
                errorStr = ERROR_27;
                break;
            case 28:
                errorStr = ERROR_28;
                break;
            // As in the other overload, case 29 comes after cases 30 and 31. Because switch
            // matches by value, this does not change the result.
            case 30:
                errorStr = ERROR_30;
                break;
            case 31:
                errorStr = ERROR_31;
                break;
            case 29:
                errorStr = ERROR_29;
                break;
            case 32:
                errorStr = ERROR_32;
                break;
            case 33:
                errorStr = ERROR_33;
                break;
            case 34:
                errorStr = ERROR_34;
                break;
            case 35:
                errorStr = ERROR_35;
                break;
            case 36:
                errorStr = ERROR_36;
                break;


            // Codes 37 to 39 are skipped here as well, so they fall through to the default case.
            case 40:
                errorStr = ERROR_40;
                break;
            case 41:
                errorStr = ERROR_41;
                break;
            case 42:
                errorStr = ERROR_42;
                break;
            case 43:
                errorStr = ERROR_43;
                break;
            case 44:
                errorStr = ERROR_44;
                break;
            case 45:
                errorStr = ERROR_45;
                break;
            case 46:
                errorStr = ERROR_46;
                break;
            case 47:
                errorStr = ERROR_47;
                break;
            case 48:
                errorStr = ERROR_48;
                break;
            case 49:
                errorStr = ERROR_49;
                break;
            case 50:
                errorStr = ERROR_50;
                break;

            // From here the high band matches the message overload case by case.
            case 1001:
                errorStr = ERROR_1001;
                break;
            case 1002:
                errorStr = ERROR_1002;
                break;
            case 1003:
                errorStr = ERROR_1003;
                break;
            case 1004:
                errorStr = ERROR_1004;
                break;
            case 1005:
                errorStr = ERROR_1005;
                break;
            case 1006:
                errorStr = ERROR_1006;
                break;
            case 1007:
                errorStr = ERROR_1007;
                break;
            case 1008:
                errorStr = ERROR_1008;
                break;
            case 1009:
                errorStr = ERROR_1009;
                break;
            case 1010:
                errorStr = ERROR_1010;
                break;
            case 1011:
                errorStr = ERROR_1011;
                break;
            case 1012:
                errorStr = ERROR_1012;
                break;
            case 1013:
                errorStr = ERROR_1013;
                break;
            case 1014:
                errorStr = ERROR_1014;
                break;
            case 1015:
                errorStr = ERROR_1015;
                break;
            case 1016:
                errorStr = ERROR_1016;
                break;
            case 1017:
                errorStr = ERROR_1017;
                break;
            case 1018:
                errorStr = ERROR_1018;
                break;
            case 1019:
                errorStr = ERROR_1019;
                break;
            case 1020:
                errorStr = ERROR_1020;
                break;

            // Codes 1021 and up map straight to constants with the same suffix.
            case 1021:
                errorStr = ERROR_1021;
                break;
            case 1022:
                errorStr = ERROR_1022;
                break;
            case 1023:
                errorStr = ERROR_1023;
                break;
            case 1024:
                errorStr = ERROR_1024;
                break;
            case 1025:
                errorStr = ERROR_1025;
                break;
            case 1026:
                errorStr = ERROR_1026;
                break;
            case 1027:
                errorStr = ERROR_1027;
                break;
            case 1028:
                errorStr = ERROR_1028;
                break;
            case 1029:
                errorStr = ERROR_1029;
                break;
            case 1030:
                errorStr = ERROR_1030;
                break;
            case 1031:
                errorStr = ERROR_1031;
                break;
            case 1032:
                errorStr = ERROR_1032;
                break;
            case 1033:
                errorStr = ERROR_1033;
                break;
            case 1034:
                errorStr = ERROR_1034;
                break;
            case 1035:
                errorStr = ERROR_1035;
                break;
            case 1036:
                errorStr = ERROR_1036;
                break;
            case 1037:
                errorStr = ERROR_1037;
                break;
            case 1038:
                errorStr = ERROR_1038;
                break;
            case 1039:
                errorStr = ERROR_1039;
                break;
            case 1040:
                errorStr = ERROR_1040;
                break;
            case 1041:
                errorStr = ERROR_1041;
                break;
            case 1042:
                errorStr = ERROR_1042;
                break;
            case 1043:
                errorStr = ERROR_1043;
                break;
            case 1044:
                errorStr = ERROR_1044;
                break;
            case 1045:
                errorStr = ERROR_1045;
                break;
            case 1046:
                errorStr = ERROR_1046;
                break;
            case 1047:
                errorStr = ERROR_1047;
                break;
            case 1048:
                errorStr = ERROR_1048;
                break;
            case 1049:
                errorStr = ERROR_1049;
                break;
            case 1050:
                errorStr = ERROR_1050;
                break;
            case 1051:
                errorStr = ERROR_1051;
                break;
            case 1052:
                errorStr = ERROR_1052;
                break;
            case 1053:
                errorStr = ERROR_1053;
                break;
            case 1054:
                errorStr = ERROR_1054;
                break;
            case 1055:
                errorStr = ERROR_1055;
                break;
            case 1056:
                errorStr = ERROR_1056;
                break;
            case 1057:
                errorStr = ERROR_1057;
                break;
            case 1058:
                errorStr = ERROR_1058;
                break;
            case 1059:
                errorStr = ERROR_1059;
                break;
            case 1060:
                errorStr = ERROR_1060;
                break;
            case 1061:
                errorStr = ERROR_1061;
                break;
            case 1062:
                errorStr = ERROR_1062;
                break;
            case 1063:
                errorStr = ERROR_1063;
                break;
            // Code 1064 is skipped here too, which keeps the two tables matching.
            case 1065:
                errorStr = ERROR_1065;
                break;
            case 1066:
                errorStr = ERROR_1066;
                break;
            // Codes that are not listed, including 0 and negative numbers, get the same
            // unknown-error text as in the message overload.
            default:
                errorStr = "未知错误";
                break;
        }
        // Returns the same string the message overload would return for the same code.
        return errorStr;
    }
}
