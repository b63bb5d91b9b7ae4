/*
 * Stand-in for the cloud SDK (not the real SDK): whether a reply was ok, and its body.
 */
package com.huawei.cloud.servicestage.sdk.model;

public class SimpleResponse {
    private final boolean ok;
    private final String message;

    public SimpleResponse(boolean ok, String message) {
        this.ok = ok;
        this.message = message;
    }

    public boolean isOk() {
        return ok;
    }

    public String getMessage() {
        return message;
    }
}
