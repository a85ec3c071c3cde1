package com.fenrora.yiduiyuan.util;

import android.content.Context;

import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.response.shortResponse.ConfigResponse;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the shop data kept in preferences and prepares the gift list of the gift panels.
 * <p>
 * Preference.KEY_SHOP_CONTENT ("key_shop_content") holds the shop's effects as JSON: an array of
 * objects, each with "effectId" (an "id" key is accepted too) and optional fields such as "music",
 * the sound file played when someone enters with that effect; an object keyed by effect id works
 * as well. Preference.KEY_SHOP_ENTER ("key_shop_enter") holds the user's own enter effect, either
 * as a whole ConfigResponse.EffectShop in JSON or as the effect id to look up in the shop.
 */
public class DataUtil {

    /**
     * The user's enter effect, or null when none is stored or it cannot be read.
     */
    public static ConfigResponse.EffectShop getEnterData(Context context) {
        try {
            String enter = Preference.getString(context, Preference.KEY_SHOP_ENTER);
            if (FormatUtil.isEmpty(enter)) {
                return null;
            }
            String json = enter.trim();
            if (!json.startsWith("{")) {
                JSONObject shop = getShopBean(context, json);
                if (shop == null) {
                    return null;
                }
                json = shop.toString();
            }
            return new Gson().fromJson(json, ConfigResponse.EffectShop.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The shop entry of the effect enterId as stored in KEY_SHOP_CONTENT, or null when the id is
     * empty, the shop is not stored or holds no such effect.
     */
    public static JSONObject getShopBean(Context context, String enterId) {
        if (FormatUtil.isEmpty(enterId)) {
            return null;
        }
        try {
            String content = Preference.getString(context, Preference.KEY_SHOP_CONTENT);
            if (FormatUtil.isEmpty(content)) {
                return null;
            }
            content = content.trim();
            if (content.startsWith("{")) {
                return new JSONObject(content).optJSONObject(enterId);
            }
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String id = item.has("effectId") ? item.optString("effectId") : item.optString("id");
                if (enterId.equals(id)) {
                    return item;
                }
            }
        } catch (Exception e) {
            // Unreadable shop data counts as no entry.
        }
        return null;
    }

    /**
     * The gifts for a gift panel: the same gift objects in a new list, those whose discount window
     * (discountStart to discountEnd, epoch ms, both ends included) is open right now first, the
     * rest after them, each group keeping the given order. Null entries are dropped; a null list
     * gives an empty one.
     */
    public static ArrayList<Gift> parseGiftData(Context context, List<Gift> gifts) {
        ArrayList<Gift> discounted = new ArrayList<>();
        ArrayList<Gift> others = new ArrayList<>();
        if (gifts != null) {
            long now = System.currentTimeMillis();
            for (Gift gift : gifts) {
                if (gift == null) {
                    continue;
                }
                if (inDiscount(gift, now)) {
                    discounted.add(gift);
                } else {
                    others.add(gift);
                }
            }
        }
        discounted.addAll(others);
        return discounted;
    }

    private static boolean inDiscount(Gift gift, long now) {
        if (FormatUtil.isEmpty(gift.getDiscountStart()) || FormatUtil.isEmpty(gift.getDiscountEnd())) {
            return false;
        }
        try {
            long start = Long.parseLong(gift.getDiscountStart());
            long end = Long.parseLong(gift.getDiscountEnd());
            return start <= now && now <= end;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
