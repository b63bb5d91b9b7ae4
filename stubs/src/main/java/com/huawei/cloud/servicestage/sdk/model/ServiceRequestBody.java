/*
 * Stand-in for the cloud SDK (not the real SDK): the body of a component update; toString gives
 * the JSON that is sent.
 */
package com.huawei.cloud.servicestage.sdk.model;

import com.google.gson.Gson;

public class ServiceRequestBody {
    private Source source;

    public void setSource(Source source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
