// Stand-in for the Pomelo client library (com.zvidia.pomelo): the callback for replies and pushes.
package com.zvidia.pomelo.websocket;

import com.zvidia.pomelo.protocol.PomeloMessage;

/**
 * Takes one message from the server; called on the WebSocket thread.
 */
public interface OnDataHandler {
    void onData(PomeloMessage.Message message);
}
