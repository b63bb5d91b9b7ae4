/*
 * Stand-in for the cloud SDK (not the real SDK): where a component's code or package comes from.
 */
package com.huawei.cloud.servicestage.sdk.model;

import java.util.Map;

public class Source {
    private String kind;

    private Map<String, Object> sourceSpec;

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setSourceSpec(Map<String, Object> sourceSpec) {
        this.sourceSpec = sourceSpec;
    }
}
