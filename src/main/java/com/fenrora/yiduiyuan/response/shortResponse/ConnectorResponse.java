package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * Reply of the connector query: the socket server the client connects to.
 */
public class ConnectorResponse {
    private int error;
    private String host;
    private int port;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
