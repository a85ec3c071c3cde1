package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * Socket push with the id of a collected card.
 */
public class CardCollectResponse {
    private int cardId;

    public int getCardId() {
        return cardId;
    }
}
