package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * Reply of the app config query.
 */
public class ConfigResponse {
    private int error;

    public int getError() {
        return error;
    }

    /**
     * One effect of the shop.
     */
    public static class EffectShop {
        private String effectId;

        public String getEffectId() {
            return effectId;
        }
    }
}
