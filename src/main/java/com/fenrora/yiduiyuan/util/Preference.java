/*
 * Wraps one private SharedPreferences file, named by SP_NAME, with static typed getters and
 * savers, and collects the key strings callers pass to them. Each call opens the file through the
 * application context, so any activity or service context reaches the same store. Savers commit
 * with apply, and getters fall back to fixed defaults when a key is absent: null for strings
 * (except city and province), 0 for numbers and false for booleans. A value must be read back with
 * the same type it was saved with.
 */
package com.fenrora.yiduiyuan.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {

    /**
     * Every key below lives in the same file, so the string value, not the constant name,
     * identifies the entry: two constants sharing a value would overwrite each other, and changing
     * a value leaves data saved under the old one unreachable.
     */
    public static final String KEY_HEAD_TAG = "key_head_tag";
    public static final String KEY_ANIM_CONTENT = "key_anim_content";
    //分享邀请
    public static final String KEY_TAG_SHARE_IMG = "key_tag_share_img";
    /**
     * The three numbered share content keys are separate entries alongside KEY_TAG_SHARE_CONTENT,
     * not parts of it.
     */
    public static final String KEY_TAG_SHARE_CONTENT = "key_tag_share_content";
    public static final String KEY_TAG_SHARE_CONTENT1 = "key_tag_share_content1";
    public static final String KEY_TAG_SHARE_CONTENT2 = "key_tag_share_content2";
    public static final String KEY_TAG_SHARE_CONTENT3 = "key_tag_share_content3";
    public static final String KEY_TAG_SHARE_ID = "key_tag_share_id";
    public static final String KEY_TAG_SHARE_BTN_ROOM = "key_tag_share_btn_room";
    public static final String KEY_TAG_SHARE_BTN_INDEX = "key_tag_share_btn_index";
    public static final String KEY_TAG_SHARE_BG = "key_tag_share_bg";
    public static final String KEY_TAG_SHARE_POSTER_BG = "key_tag_share_poster_bg";
    public static final String KEY_INVITE_COUPON = "key_invite_coupon";

    public static final String KEY_TAG_TOTAL_INCOME = "key_tag_total_income";
    public static final String KEY_TAG_UNBIND = "key_tag_unbind";
    public static final String KEY_TAG_INCOME = "key_tag_income";
    public static final String KEY_TAG_DIAMOND = "key_tag_diamond";
    public static final String KEY_TAG_NUM_TEAM = "key_tag_num_team";
    public static final String KEY_TAG_NUM_HOST = "key_tag_num_host";
    public static final String KEY_TAG_NUM_INCOME = "key_tag_num_income";

    public static final String KEY_TAG_WALLET1 = "key_tag_wallet1";
    public static final String KEY_TAG_WALLET2 = "key_tag_wallet2";

    public static final String KEY_DIALOG_SHOW = "key_dialog_show";
    public static final String KEY_ACTIVE_SHOWED = "key_active_showed";
    public static final String KEY_ACTIVE_CONTENT = "key_active_content";
    public static final String KEY_VIP_TAG = "key_vip_tag";
    public static final String KEY_VIP_TIME = "key_vip_time";

    /**
     * The constant names end in 1 to 3 while the stored values end in words, so look up saved data
     * by the value shown here.
     */
    public static final String KEY_ENTER_ANIM1 = "key_enter_anim_dragon";
    public static final String KEY_ENTER_ANIM2 = "key_enter_anim_phoenix";
    public static final String KEY_ENTER_ANIM3 = "key_enter_anim_cloud";
    public static final String KEY_AGENT_POINT = "key_agent_point";
    public static final String KEY_BAGS = "key_bags";

    public static final String KEY_ANGEL_TIME = "key_angel_time";
    public static final String KEY_ANGEL_ROOM_OPEN = "key_angel_room_open";
    public static final String KEY_ANGEL_LEVEL = "key_angel_level";

    public static final String KEY_SUPER_MODEL = "key_super_model";
    public static final String KEY_VOICE_OPEN = "key_voice_open";
    public static final String KEY_PRE_AVATAR = "key_pre_avatar";
    public static final String KEY_SHOP_CONTENT = "key_shop_content";
    public static final String KEY_SHOP_AVATAR = "key_shop_avatar";
    public static final String KEY_SHOP_BG = "key_shop_bg";
    public static final String KEY_SHOP_ENTER = "key_shop_enter";
    public static final String KEY_AVATAR_WOMEN = "key_avatar_woman";
    public static final String KEY_AVATAR_MAN = "key_avatar_man";

    public static final String KEY_SHARE_TAG = "key_share_tag";
    public static final String KEY_RECORD_NAME = "key_record_name";
    public static final String KEY_RECORD_TIME = "key_record_time";
    /**
     * Unlike its neighbours, this value has no key_ prefix; it must stay exactly as written to
     * keep matching entries already stored.
     */
    public static final String KEY_SHARE_START_TIME = "share_time_start";
    public static final String KEY_LOVER_NAME = "key_lover_name";
    public static final String KEY_GUARD_NAME = "key_guard_name";
    public static final String KEY_SERVICE = "key_service";
    public static final String KEY_OWNER = "key_owner";
    public static final String KEY_PRIVACY = "key_privacy";
    public static final String KEY_LAST_WEEK = "key_last_week";
    public static final String KEY_LAST_MONTH = "key_last_month";
    public static final String KEY_WEEK = "key_week";
    public static final String KEY_MONTH = "key_month";
    public static final String KEY_LAST_FIFTH = "key_last_fifth";
    public static final String KEY_FIFTH = "key_fifth";
    public static final String KEY_URL_COLLEGE = "key_url_college";
    public static final String KEY_URL_EXAM = "key_url_exam";
    public static final String KEY_XX_SET = "key_xx_set";

    public static final String KEY_NEAR_BY_REFRESH_TIME = "near_by_refresh_time";

    public static final String KEY_CREATE_TIME = "key_create_time";

    /**
     * The check count and limit constants store under key_decla_ values, which match
     * KEY_CHECK_DECLA's value rather than their own names.
     */
    public static final String KEY_CHECK_COUNT = "key_decla_count";
    public static final String KEY_CHECK_LIMIT = "key_decla_limit";
    public static final String KEY_NEW_TIME = "key_new_time";
    public static final String KEY_TOAST_TIME = "key_toast_time";
    public static final String KEY_BLESS_TIME = "key_bless_time";

    public static final String KEY_BLESS_NUM = "key_bless_num";
    public static final String KEY_BLESS_LEVEL = "key_bless_level";
    public static final String KEY_BLESS_END = "key_bless_end";
    public static final String KEY_BLESS_TAG = "key_bless_tag";

    public static final String KEY_CHECK_AVATAR = "key_check_avatar";
    public static final String KEY_CHECK_DECLA = "key_check_decla";

    public static final String KEY_MSG_STRANGER = "key_msg_stranger";
    public static final String KEY_SHOW_KICK = "key_show_kick";
    /**
     * From here several values are bare camelCase words such as inviteCode or token rather than
     * key_ strings, and they are matched case-sensitively.
     */
    public static final String KEY_INVITE_CODE = "inviteCode";
    public static final String KEY_SPEAKER_COUNT = "key_speaker_count";
    public static final String KEY_SPEAKER_SHARE_COUNT = "key_speaker_share_count";
    public static final String KEY_SPEAKER_SHARE = "speakerShare";
    public static final String KEY_SPEAKER_FREE = "speakerFree";
    public static final String KEY_CITY = "userCity";
    public static final String KEY_PROVINCE = "userProvince";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_UNAME = "userName";
    public static final String KEY_AGE = "age";
    public static final String KEY_CDAGE = "cdAge";
    public static final String KEY_UGENDER = "userGender";
    public static final String KEY_HIDE = "userHide";
    public static final String KEY_HAS_LOGIN = "key_has_login";
    public static final String KEY_UROLE = "userRole";
    public static final String KEY_NO_NEED_TRACK = "key_no_need_track";
    public static final String KEY_LOCATION_REFUSED = "key_location_refused";
    public static final String POMELO_PATH = "pomelo_path";
    /**
     * This value and KEY_READ_TIME end with an underscore, and KEY_GROUP_LAST_MSG_TIME starts with
     * one; this class never joins them to anything, so how they combine is up to callers.
     */
    public static final String KEY_LOOK_TIME = "key_look_time_";
    public static final String KEY_READ_TIME = "key_read_time_";
    public static final String KEY_HEART_BEAT_TIME = "heart_beat";
    public static final String KEY_FROM = "from";
    public static final String KEY_UID = "userId";
    public static final String KEY_GIDS = "key_gids";
    public static final String KEY_HOST_COUNT = "key_host_count";
    public static final String KEY_HOST_TIME = "key_host_time";
    public static final String KEY_NEW_USER_TIME = "key_new_user_time";
    public static final String KEY_DIAMOND = "diamond";
    public static final String KEY_MONEY = "money";
    public static final String KEY_FORBID_TIME = "key_forbid_time";
    public static final String KEY_USER_FORBID_ID = "key_user_forbid_id";
    public static final String KEY_USER_FORBID_DES = "key_user_forbid_des";
    public static final String KEY_GROUP_LAST_MSG_TIME = "_key_group_last_time";
    public static final String KEY_HAS_LOGIN_TIPED = "key_has_tiped";
    public static final String KEY_HAS_SHOW_NOTIFICATION = "key_has_show_notification";
    public static final String KEY_ACCOUNT_SHOW = "key_account_show";
    public static final String KEY_TREND_ADMIN = "key_trend_admin";

    public static final String KEY_NEW_BIE = "new_bie";
    public static final String KEY_NEW_BIE_TIME = "new_bie_time";

    public static final String KEY_USER_CHECK = "key_user_check";
    public static final String KEY_FCWR = "key_fcwr";
    public static final String KEY_REAL = "key_real_named";
    public static final String KEY_REAL_URL = "key_real_named_url";
    public static final String KEY_WX = "key_wx";

    public static final String KEY_USER_PHONE = "key_user_phone";
    public static final String KEY_USER_CANCEL = "key_user_cancel";
    /**
     * The value mixes lower and upper case, and SharedPreferences keys are case-sensitive, so
     * key_user_cancel_time would be a different entry.
     */
    public static final String KEY_USER_CANCEL_TIME = "key_user_cancel_TIME";
    public static final String KEY_USER_SHIELD = "key_user_shield";

    //美颜
    public static final String KEY_FaceShapeLevel = "_mFaceShapeLevel";
    /**
     * These beauty values all start with an underscore and keep the mixed case of the field names
     * exactly.
     */
    public static final String KEY_FaceShape = "_mFaceShape";
    public static final String KEY_FilterLevel = "_mFilterLevel";
    public static final String KEY_BlurLevel = "_mBlurLevel";
    public static final String KEY_ColorLevel = "_mColorLevel";
    public static final String KEY_RedLevel = "_mRedLevel";

    public static final String KEY_BEAUTY_WHITE = "_beauty_white";
    public static final String KEY_BEAUTY_POLISH = "_beauty_polish";
    public static final String KEY_BEAUTY_SHARP = "_beauty_sharp";

    public static final String KEY_EyeBright = "_mEyeBright";
    public static final String KEY_ToothWhiten = "_mToothWhiten";
    public static final String KEY_EyeEnlarging = "_mEyeEnlarging";
    public static final String KEY_CheekThinning = "_mCheekThinning";
    public static final String KEY_CheekV = "_mCheekV";
    public static final String KEY_CheekNarrow = "_mCheekNarrow";
    public static final String KEY_CheekSmall = "_mCheekSmall";
    public static final String KEY_IntensityChin = "_mIntensityChin";
    public static final String KEY_IntensityForehead = "_mIntensityForehead";
    public static final String KEY_IntensityNose = "_mIntensityNose";
    public static final String KEY_IntensityMouth = "_mIntensityMouth";

    /**
     * Name of the single preferences file that every accessor opens in private mode; changing it
     * starts from an empty store.
     */
    private final static String SP_NAME = "sp";

    /**
     * Reads a string; key must not be null, because equals is called on it before the lookup.
     */
    public static String getString(Context context, String key) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Only the city and province keys default to the placeholder 未知 when nothing is stored, so
        // callers can display them directly; every other missing key yields null. Saving null
        // through saveString removes the entry, so it also reads back as the default.
        if (key.equals(KEY_CITY) || key.equals(KEY_PROVINCE)) {
            return sp.getString(key, "未知");
        } else {
            return sp.getString(key, null);
        }
    }

    /**
     * Writes one string; apply updates the in-memory map at once, so a getString right after sees
     * the value, while the disk write happens in the background.
     */
    public static void saveString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * A float saved here under a key that held another type replaces that entry and its type, and
     * it can then be read only with getFloat.
     */
    public static void saveFloat(Context mContext, String key, float value) {
        SharedPreferences.Editor sp = mContext.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        sp.putFloat(key, value);
        sp.apply();
    }

    /**
     * Returns 0 for a missing key, so a stored 0 can't be told apart from no value; reading a key
     * saved with a different type throws ClassCastException.
     */
    public static float getFloat(Context mContext, String key) {
        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getFloat(key, 0);
    }

    /**
     * Missing keys read as false, so a flag kept through this class starts out false until
     * saveBoolean sets it.
     */
    public static boolean getBoolean(Context mContext, String key) {
        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * Each saver opens its own editor and applies one value; saving several related values takes
     * several apply calls, each visible on its own.
     */
    public static void saveBoolean(Context mContext, String key, boolean value) {
        SharedPreferences.Editor sp = mContext.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        sp.putBoolean(key, value);
        sp.apply();
    }

    /**
     * Defaults to 0; a key saved with saveLong or saveFloat can't be read here, because
     * SharedPreferences does not convert between number types.
     */
    public static int getInt(Context mContext, String key) {
        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    /**
     * Writes an int; values beyond the int range must go through saveLong, and the matching getter
     * is getInt.
     */
    public static void saveInt(Context mContext, String key, int value) {
        SharedPreferences.Editor sp = mContext.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        sp.putInt(key, value);
        sp.apply();
    }

    /**
     * Also defaults to 0, so a time stored here reads 0 until first saved; an int saved with
     * saveInt must be read with getInt, not this method.
     */
    public static long getLong(Context mContext, String key) {
        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getLong(key, 0);
    }

    /**
     * Stores a long, the type to use for any key whose value can exceed the int range, such as
     * millisecond times.
     */
    public static void saveLong(Context mContext, String key, long value) {
        SharedPreferences.Editor sp = mContext.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        sp.putLong(key, value);
        sp.apply();
    }
}
