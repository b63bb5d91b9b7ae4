/*
 * Stand-in for the cloud SDK (not the real SDK): the body of an instance update; toString gives
 * the JSON that is sent.
 */
package com.huawei.cloud.servicestage.sdk.model;

import com.google.gson.Gson;

import java.util.Map;

public class InstanceRequestBody {
    private String version;

    private Map<String, ArtifactSpec> artifacts;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setArtifacts(Map<String, ArtifactSpec> artifacts) {
        this.artifacts = artifacts;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
