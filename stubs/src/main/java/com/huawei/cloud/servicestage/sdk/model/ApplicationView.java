/*
 * Stand-in for the cloud SDK (not the real SDK): an application as the service returns it.
 */
package com.huawei.cloud.servicestage.sdk.model;

public class ApplicationView {
    private String name;

    public String getName() {
        return name;
    }
}
