/*
 * Stand-in for the cloud SDK (not the real SDK): one artifact of an instance.
 */
package com.huawei.cloud.servicestage.sdk.model;

public class ArtifactSpec {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
