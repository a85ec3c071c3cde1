/*
 * Keeps the shared state of the app's screens: the list of open screens, one socket client with
 * its last address, and the lists the screens cache. connectClient replaces the client and, on a
 * new thread, connects, installs the push and close handlers, then sends the enter request with
 * the saved token. A reply with code 200 saves the user's values to preferences, sets entered and
 * posts the refresh events in a fixed order. Pushes go to EventBus, except onKick, which becomes a
 * kick event. exitAndReLogin clears the token, closes the client and finishes the screens other
 * than login.
 */
package com.fenrora.yiduiyuan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.base.Share;
import com.fenrora.yiduiyuan.module.common.LoginActivity;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.Preference;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import com.zvidia.pomelo.websocket.PomeloClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the open screens, the socket client and the caches the screens share.
 */
public class XQApplication extends Application {

    /** Screens resumed and not yet paused; BaseActivity counts them. */
    public static int ACTIVE_COUNT;
    /** Whether the main window's enter reply has saved the user's values; MainActivity clears it. */
    public static volatile boolean entered;
    /** Cached lists; screens parse the raw resources themselves while these are null. */
    public static ArrayList<Gift> giftList;
    public static ArrayList<Share> shareList;

    /**
     * Set in onCreate; the static helpers use it as their context, so they rely on onCreate having
     * run.
     */
    private static XQApplication instance;
    /**
     * Kept in the order screens were added, because frontActivity reads the last entry as the
     * screen in front.
     */
    private static final List<Activity> activities = new ArrayList<>();
    /**
     * Replaced on each connectClient; each close handler compares its own client with this field,
     * so a closed client that has been replaced reports no drop.
     */
    private static PomeloClient client;
    /**
     * Null until the first connector reply; reconnectClient does nothing while it is null, and
     * getClient then falls back to the loopback address.
     */
    private static String socketHost;
    private static int socketPort;
    /**
     * exitAndReLogin posts its loop that finishes the screens here, so the loop runs on the main
     * thread after the current message.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, because getToken, saveUser and the handlers read
        // preferences through it.
        instance = this;
        FlowManager.init(this);
    }

    public static XQApplication getInstance() {
        return instance;
    }

    public String getToken() {
        return Preference.getString(this, "token");
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void deleteActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The screen opened last and not yet destroyed: the one in front. */
    public static Activity frontActivity() {
        // An empty list gives null; in MainActivity's error check, null matches none of the room
        // or chat screens, so the toast is still shown.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * The socket client; before the connector reply it is one that is not connected, whose
     * requests go unanswered.
     */
    public static PomeloClient getClient(Context context) {
        if (client == null) {
            client = new PomeloClient(socketHost == null ? "127.0.0.1" : socketHost, socketPort);
        }
        return client;
    }

    /**
     * Connects the socket to the address of the connector reply and enters with the saved token;
     * the user's own values of the enter reply are saved, and EVENT_ENTER tells the screens.
     */
    public static void connectClient(String host, int port) {
        // The address is stored before connecting, so reconnectClient can retry it even when this
        // connect fails.
        socketHost = host;
        socketPort = port;
        if (client != null) {
            client.close();
        }
        // Assigned before the thread starts, so enter() picks up this new client and not the one
        // closed above.
        client = new PomeloClient(host, port);
        // connectBlocking waits up to 5000 ms, so the connect and enter steps run on their own
        // thread and not on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                enter();
            }
        }).start();
    }

    private static void enter() {
        // Takes the client once, so a connectClient that runs meanwhile does not change which
        // client this run connects and installs handlers on.
        final PomeloClient current = client;
        // A connect that fails within 5 seconds posts the same event as a dropped socket, and
        // MainActivity shows its reconnect dialog if it is visible.
        if (!current.connectBlocking(5000)) {
            EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_RECONNECT_FAILED));
            return;
        }
        current.setOnPushHandler(new OnDataHandler() {
            @Override
            public void onData(PomeloMessage.Message message) {
                if ("onKick".equals(message.getRoute())) {
                    // The flag is saved before the event, so the close that follows the kick is
                    // not reported as a dropped socket by the handler below.
                    Preference.saveBoolean(instance, "key_show_kick", true);
                    EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_KICK_OFF));
                } else {
                    // Other pushes go out as the raw message; MainActivity's onBroadCast acts on
                    // the routes onPrivate and onInviteGuest.
                    EventBus.getDefault().post(message);
                }
            }
        });
        current.setOnCloseHandler(new Runnable() {
            @Override
            public void run() {
                // A close is reported only while this client is still the current one and no kick
                // has been flagged.
                if (current == client && !Preference.getBoolean(instance, "key_show_kick")) {
                    EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_RECONNECT_FAILED));
                }
            }
        });
        JSONObject body = new JSONObject();
        // If put throws, the request is sent with an empty body and no token.
        try {
            body.put("token", instance.getToken());
        } catch (JSONException ignore) {
        }
        current.request("connector.entryHandler.enter", body.toString(), new OnDataHandler() {
            @Override
            public void onData(PomeloMessage.Message message) {
                JSONObject reply = message.getBodyJson();
                // optInt returns 0 when code is missing, so a reply without a code counts as a
                // failed login.
                if (reply.optInt("code") != 200) {
                    EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_LOGIN_FAILED_ERROR));
                    return;
                }
                // A reply without a user object saves nothing, and the values of an earlier login
                // stay in place; entered is set to true anyway.
                saveUser(reply.optJSONObject("user"));
                entered = true;
                // The hall's create button follows the stored role and ban.
                EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_REFRESH_ROLE));
                EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_PUNISH_REFRESH));
                EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_ENTER));
                EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_ROOM_RELOGIN));
            }
        });
    }

    /**
     * Saves the user's own values of the enter reply, and the settings it carries (activities,
     * thresholds, shop), under the keys the screens read.
     */
    private static void saveUser(JSONObject user) {
        // A null user leaves every stored value unchanged.
        if (user == null) {
            return;
        }
        // The opt getters return defaults for missing keys ("" for strings, 0 for numbers, false
        // for booleans), so a missing field overwrites the stored value. For example, a user
        // without "diamond" stores diamond as 0.
        Preference.saveString(instance, "userId", user.optString("userId"));
        Preference.saveString(instance, "userName", user.optString("userName"));
        Preference.saveString(instance, "avatar", user.optString("avatar"));
        Preference.saveString(instance, "age", user.optString("age"));
        Preference.saveString(instance, "inviteCode", user.optString("inviteCode"));
        Preference.saveString(instance, "userProvince", user.optString("userProvince"));
        Preference.saveString(instance, "userCity", user.optString("userCity"));
        Preference.saveString(instance, "key_vip_tag", user.optString("key_vip_tag"));
        Preference.saveString(instance, "key_user_phone", user.optString("key_user_phone"));
        Preference.saveString(instance, "key_wx", user.optString("key_wx"));
        Preference.saveInt(instance, "userGender", user.optInt("userGender"));
        Preference.saveInt(instance, "userRole", user.optInt("userRole"));
        Preference.saveInt(instance, "diamond", user.optInt("diamond"));
        Preference.saveInt(instance, "money", user.optInt("money"));
        Preference.saveLong(instance, "key_vip_time", user.optLong("key_vip_time"));
        Preference.saveLong(instance, "key_new_user_time", user.optLong("key_new_user_time"));
        Preference.saveLong(instance, "new_bie_time", user.optLong("new_bie_time"));
        Preference.saveBoolean(instance, "key_super_model", user.optBoolean("key_super_model"));
        Preference.saveBoolean(instance, "key_trend_admin", user.optBoolean("key_trend_admin"));
        Preference.saveBoolean(instance, "key_fcwr", user.optBoolean("key_fcwr"));
        Preference.saveBoolean(instance, "key_angel_room_open", user.optBoolean("key_angel_room_open"));
        Preference.saveString(instance, "key_lover_name", user.optString("key_lover_name"));
        Preference.saveLong(instance, "key_forbid_time", user.optLong("key_forbid_time"));
        Preference.saveInt(instance, "key_agent_point", user.optInt("key_agent_point"));
        Preference.saveInt(instance, "key_user_forbid_id", user.optInt("key_user_forbid_id"));
        Preference.saveString(instance, "key_user_forbid_des", user.optString("key_user_forbid_des"));
        Preference.saveInt(instance, "key_month", user.optInt("key_month"));
        Preference.saveInt(instance, "key_last_month", user.optInt("key_last_month"));
        Preference.saveInt(instance, "key_week", user.optInt("key_week"));
        Preference.saveInt(instance, "key_last_week", user.optInt("key_last_week"));
        Preference.saveInt(instance, "key_fifth", user.optInt("key_fifth"));
        Preference.saveInt(instance, "key_last_fifth", user.optInt("key_last_fifth"));
        Preference.saveInt(instance, "key_host_count", user.optInt("key_host_count"));
        Preference.saveInt(instance, "key_host_time", user.optInt("key_host_time"));
        Preference.saveInt(instance, "key_tag_num_team", user.optInt("key_tag_num_team"));
        Preference.saveInt(instance, "key_tag_total_income", user.optInt("key_tag_total_income"));
        Preference.saveInt(instance, "key_tag_num_host", user.optInt("key_tag_num_host"));
        Preference.saveInt(instance, "key_tag_income", user.optInt("key_tag_income"));
        Preference.saveInt(instance, "key_tag_num_income", user.optInt("key_tag_num_income"));
        Preference.saveInt(instance, "key_tag_unbind", user.optInt("key_tag_unbind"));
        Preference.saveInt(instance, "key_tag_diamond", user.optInt("key_tag_diamond"));
        Preference.saveString(instance, "key_active_content", user.optString("key_active_content"));
        Preference.saveString(instance, "key_anim_content", user.optString("key_anim_content"));
        Preference.saveString(instance, "key_shop_content", user.optString("key_shop_content"));
        Preference.saveString(instance, "key_shop_enter", user.optString("key_shop_enter"));
        Preference.saveString(instance, "key_tag_share_btn_room", user.optString("key_tag_share_btn_room"));
        Preference.saveString(instance, "key_tag_share_btn_index", user.optString("key_tag_share_btn_index"));
        Preference.saveString(instance, "key_head_tag", user.optString("key_head_tag"));
        Preference.saveString(instance, "key_guard_name", user.optString("key_guard_name"));
        Preference.saveString(instance, "key_bless_tag", user.optString("key_bless_tag"));
        Preference.saveString(instance, "key_angel_level", user.optString("key_angel_level"));
        Preference.saveInt(instance, "key_speaker_share_count", user.optInt("key_speaker_share_count"));
        Preference.saveInt(instance, "speakerShare", user.optInt("speakerShare"));
        Preference.saveInt(instance, "key_speaker_count", user.optInt("key_speaker_count"));
        Preference.saveInt(instance, "key_new_time", user.optInt("key_new_time"));
        Preference.saveString(instance, "from", user.optString("from"));
    }

    /** The reconnect button of the dropped-socket dialog: connects and enters again. */
    public static void reconnectClient() {
        // Before any connector reply there is no address, and the button does nothing.
        if (socketHost != null) {
            connectClient(socketHost, socketPort);
        }
    }

    /** Drops the login: clears the token, closes the socket and every screen, opens login. */
    public static void exitAndReLogin(Context context) {
        // The token is cleared first, so any later enter sends no token from this login.
        Preference.saveString(context, "token", null);
        if (client != null) {
            // The field is set to null after closing, so the next getClient builds a new client,
            // one that is not connected, at the last address.
            client.close();
            client = null;
        }
        // The login screen is started before the other screens are finished, so the app does not
        // run out of screens in between.
        LoginActivity.startActivity(context);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The loop walks a copy of the list, so screens that remove themselves through
                // deleteActivity while finishing do not change the list being walked.
                for (Activity activity : new ArrayList<>(activities)) {
                    // A login screen that is already in the list stays open.
                    if (!(activity instanceof LoginActivity)) {
                        activity.finish();
                    }
                }
            }
        });
    }
}
