// Stand-in for the Pomelo client library (com.zvidia.pomelo): the message that a request's reply
// or a server push arrives as. The frames are JSON text: {"id":n,"route":"...","body":{...}}.
package com.zvidia.pomelo.protocol;

import org.json.JSONObject;

/**
 * Holder of the Pomelo message type; the app uses only the nested Message.
 */
public class PomeloMessage {

    private PomeloMessage() {
    }

    /**
     * One reply (id above 0, the id of its request) or one push (id 0) with its route and body.
     */
    public static class Message {
        private final int id;
        private final String route;
        private final JSONObject bodyJson;

        public Message(int id, String route, JSONObject bodyJson) {
            this.id = id;
            this.route = route;
            this.bodyJson = bodyJson == null ? new JSONObject() : bodyJson;
        }

        /** The id of the request this message answers; 0 for a push. */
        public int getId() {
            return id;
        }

        public String getRoute() {
            return route;
        }

        /** The body; an empty object when the frame had none. */
        public JSONObject getBodyJson() {
            return bodyJson;
        }
    }
}
