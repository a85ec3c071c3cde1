/*
 * A mutable holder with a getter and a setter for each of its seven fields and no other logic;
 * every field starts at 0 or null until it is set.
 */
package com.fenrora.yiduiyuan.base;

/**
 * One banner shown in a banner pager: its image, the link it opens and the texts of a wallet
 * banner.
 */
public class BannerInfo {
    private int id;
    private String img;
    private String path;
    private int type;
    private String url;
    /**
     * Title and content stay null for banners that never set them.
     */
    private String title;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
