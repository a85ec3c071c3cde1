package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * Reply of the start config: whether the test account and the start dialog show, and the privacy
 * and service links.
 */
public class TestConfigResponse {
    private int error;
    private boolean testStatus;
    private boolean toastStatus;
    private String privacyUrl;
    private String serviceUrl;

    public int getError() {
        return error;
    }

    public boolean isTestStatus() {
        return testStatus;
    }

    public boolean isToastStatus() {
        return toastStatus;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }
}
