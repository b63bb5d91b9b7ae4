/*
 * Stand-in for the cloud SDK (not the real SDK): holds the loaded servicestage.yaml, from which
 * Token.getAuthToken() signs in.
 */
package com.huawei.cloud.servicestage.sdk.common;

import com.huawei.cloud.servicestage.sdk.model.ServiceStageConfig;

public final class ServiceStageConfigReader {
    private static ServiceStageConfig config;

    private ServiceStageConfigReader() {
    }

    public static void setConfig(ServiceStageConfig config) {
        ServiceStageConfigReader.config = config;
    }

    public static ServiceStageConfig getConfig() {
        return config;
    }
}
