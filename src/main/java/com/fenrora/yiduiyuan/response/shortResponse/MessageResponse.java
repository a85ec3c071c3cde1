/*
 * Holds an int error and a list of Message objects, the same Message type imported from the
 * socketResponse package.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

import com.fenrora.yiduiyuan.response.socketResponse.Message;

import java.util.ArrayList;

/**
 * Reply of the message list.
 */
public class MessageResponse {
    private int error;
    private ArrayList<Message> messages;

    public int getError() {
        return error;
    }

    public ArrayList<Message> getMessages() {
        return messages;
    }
}
