package com.fenrora.yiduiyuan.base;

/**
 * One share card (image and title) read from res/raw/share.json for the WeChat mini-program
 * shares.
 */
public class Share {
    private int id;
    private String img;
    private String content;

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
