/*
 * Stand-in for the cloud SDK (not the real SDK): a component as the service returns it.
 */
package com.huawei.cloud.servicestage.sdk.model;

public class ServiceView {
    private String name;

    private Source source;

    public String getName() {
        return name;
    }

    public Source getSource() {
        return source;
    }
}
