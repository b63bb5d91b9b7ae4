/*
 * Stand-in for the cloud SDK (not the real SDK): an instance as the service returns it.
 */
package com.huawei.cloud.servicestage.sdk.model;

import java.util.Map;

public class InstanceView {
    private String version;

    private Map<String, ArtifactSpec> artifacts;

    public String getVersion() {
        return version;
    }

    public Map<String, ArtifactSpec> getArtifacts() {
        return artifacts;
    }
}
