/*
 * Holds the share-detail reply as read-only values: three text lines, a background image, a poster
 * background image, the share text, the share image, a share id and an error code. Only getters
 * exist, so the fields can be set only by reflection. Any field left unset stays null, or 0 for
 * error.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * Reply of the share detail: the share texts and images.
 */
public class ShareDetailResponse {
    private int error;
    private String bgImg;
    private String content1;
    private String content2;
    private String content3;
    private String posterBgImg;
    private String shareContent;
    private String shareImg;
    private String shareId;

    public int getError() {
        return error;
    }

    public String getBgImg() {
        return bgImg;
    }

    public String getContent1() {
        return content1;
    }

    public String getContent2() {
        return content2;
    }

    public String getContent3() {
        return content3;
    }

    public String getPosterBgImg() {
        return posterBgImg;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getShareImg() {
        return shareImg;
    }

    public String getShareId() {
        return shareId;
    }
}
