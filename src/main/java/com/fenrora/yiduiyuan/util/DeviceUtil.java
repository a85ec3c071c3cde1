package com.fenrora.yiduiyuan.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Facts about the device and the installed app (channel, version, IMEI, MAC), the map sent with
 * each trace event, and the fix for the InputMethodManager keeping a destroyed activity alive.
 */
public class DeviceUtil {

    /**
     * Channel used when the manifest names none.
     */
    public static final String DEFAULT_CHANNEL = "official";

    /**
     * Application meta-data keys read for the channel, first match wins.
     */
    private static final String[] CHANNEL_KEYS = {"CHANNEL", "UMENG_CHANNEL"};

    /**
     * The MAC that Android 6 and later report to apps in place of the real one.
     */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    /**
     * The install channel from the application's meta-data ("CHANNEL", then "UMENG_CHANNEL"), or
     * DEFAULT_CHANNEL when neither is set. Never null.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                for (String key : CHANNEL_KEYS) {
                    Object value = metaData.get(key);
                    if (value != null && FormatUtil.isNotEmpty(value.toString())) {
                        return value.toString();
                    }
                }
            }
        } catch (Exception e) {
            // Falls through to the default.
        }
        return DEFAULT_CHANNEL;
    }

    /**
     * versionName of the installed package, or "" when it cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The device id, or "" when the phone-state permission is missing, the system refuses it
     * (Android 10 and later keep it for privileged apps) or there is none.
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        try {
            if (!OSUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String id = tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The hardware address of wlan0 as "aa:bb:cc:dd:ee:ff", or "" when the system hides it (as it
     * does for apps since Android 6/11) or there is no Wi-Fi interface.
     */
    public static String getMAC(Context context) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length == 0) {
                    return "";
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    builder.append(String.format("%02x", b & 0xff));
                }
                String mac = builder.toString();
                return HIDDEN_MAC.equals(mac) ? "" : mac;
            }
        } catch (Throwable e) {
            // No interfaces or no access: treated as unknown.
        }
        return "";
    }

    /**
     * The body of one trace event for UserPresenter.traceAll (sent as JSON). Always holds "uid"
     * (stored userId, "" when logged out), "channel", "platform" ("android"), "version" and "time"
     * (epoch ms) plus "eventId" and "pageName"; "eventName", "gender" and "tag" are put only when
     * not null. eventId is the 13-digit event code, pageName the screen or dialog, eventName the
     * action on it, gender the user's gender as text and tag a free marker of the variant (e.g.
     * "1" newbie / "2" old user, or "diamond").
     */
    public static Map<String, Object> getTrackMap(Context context, String eventId, String pageName,
                                                  String eventName, String gender, String tag) {
        Map<String, Object> map = new HashMap<>();
        String uid = Preference.getString(context, Preference.KEY_UID);
        map.put("uid", uid == null ? "" : uid);
        map.put("channel", getChannel(context));
        map.put("platform", "android");
        map.put("version", getAppVersionName(context));
        map.put("time", System.currentTimeMillis());
        map.put("eventId", eventId);
        map.put("pageName", pageName);
        if (eventName != null) {
            map.put("eventName", eventName);
        }
        if (gender != null) {
            map.put("gender", gender);
        }
        if (tag != null) {
            map.put("tag", tag);
        }
        return map;
    }

    /**
     * InputMethodManager keeps the last focused views in private fields, which holds on to the
     * destroyed activity. Every such field whose view belongs to destContext is cleared. The
     * fields are read by reflection; one that does not exist on this Android version, or that the
     * system does not let the app touch, is skipped.
     */
    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) destContext.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        String[] fields = {"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};
        for (String name : fields) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                if (value instanceof View) {
                    View view = (View) value;
                    if (view.getContext() == destContext) {
                        field.set(imm, null);
                    } else {
                        // The field belongs to another window; it is left alone and the rest are still checked.
                        continue;
                    }
                }
            } catch (Throwable e) {
                // Field missing or blocked on this version.
            }
        }
    }
}
