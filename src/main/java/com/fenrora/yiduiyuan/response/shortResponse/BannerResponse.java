/*
 * Carries the banner reply: three lists of the same BannerList entry type, for the hall, the
 * wallet and the games, plus link strings and the fields of a start toast. A list the reply leaves
 * out stays null rather than empty, so callers check it before iterating.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

import java.util.ArrayList;

/**
 * Reply of the banner query: the hall, wallet and game banners, the college and exam links and the
 * start toast.
 */
public class BannerResponse {
    private int error;
    private ArrayList<BannerList> bannerList;
    private ArrayList<BannerList> walletBannerList;
    /**
     * Gson fills fields by matching JSON keys to field names, so this name must match the key
     * letter for letter; renaming it leaves the list null.
     */
    private ArrayList<BannerList> wallteGames;
    private String collegeUrl;
    private String examListUrl;
    private String toastImg;
    private String toastType;
    private String toastUrl;
    /**
     * toastForce is false when the key is absent.
     */
    private boolean toastForce;

    public int getError() {
        return error;
    }

    public ArrayList<BannerList> getBannerList() {
        return bannerList;
    }

    public ArrayList<BannerList> getWalletBannerList() {
        return walletBannerList;
    }

    public ArrayList<BannerList> getWallteGames() {
        return wallteGames;
    }

    public String getCollegeUrl() {
        return collegeUrl;
    }

    public String getExamListUrl() {
        return examListUrl;
    }

    public String getToastImg() {
        return toastImg;
    }

    public String getToastType() {
        return toastType;
    }

    public String getToastUrl() {
        return toastUrl;
    }

    public boolean isToastForce() {
        return toastForce;
    }

    /**
     * One banner entry as the server sends it.
     */
    public static class BannerList {
        /**
         * id is 0 when absent, so 0 cannot tell a real entry from a missing key.
         */
        private int id;
        private String img;
        /**
         * type stays a raw int; this class gives its values no meaning.
         */
        private int type;
        private String url;
        private String title;
        private String content;

        public int getId() {
            return id;
        }

        public String getImg() {
            return img;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
