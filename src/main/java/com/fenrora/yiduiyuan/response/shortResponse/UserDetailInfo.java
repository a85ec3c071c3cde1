package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * One name and value row of a user's detail page.
 */
public class UserDetailInfo {
    private String name;
    private String content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
