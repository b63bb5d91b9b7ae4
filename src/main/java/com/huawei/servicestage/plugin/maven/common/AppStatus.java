/*
 * The status of an instance update job as RequestManagerV2.getApplicationStatus reads it, with the
 * reply body it was read from.
 */
package com.huawei.servicestage.plugin.maven.common;

public class AppStatus {
    private final String status;

    private final String body;

    public AppStatus(String status, String body) {
        this.status = status;
        this.body = body;
    }

    public String getStatus() {
        return status;
    }
}
