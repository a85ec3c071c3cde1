package com.fenrora.yiduiyuan.base;

/**
 * A package of agent points to buy, read from res/raw/agentpoint.json; index 0 of the list holds
 * the user's own point count.
 */
public class AgentPoint {
    private String id;
    private String price;
    private int point;

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
