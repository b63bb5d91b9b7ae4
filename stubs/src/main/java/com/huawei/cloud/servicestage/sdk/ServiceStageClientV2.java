/*
 * Stand-in for the cloud SDK (not the real SDK): reads and updates applications, components,
 * instances and jobs on the stand-in service.
 */
package com.huawei.cloud.servicestage.sdk;

import com.google.gson.Gson;
import com.huawei.cloud.servicestage.sdk.common.Http;
import com.huawei.cloud.servicestage.sdk.model.ApplicationView;
import com.huawei.cloud.servicestage.sdk.model.InstanceRequestBody;
import com.huawei.cloud.servicestage.sdk.model.InstanceView;
import com.huawei.cloud.servicestage.sdk.model.ServiceRequestBody;
import com.huawei.cloud.servicestage.sdk.model.ServiceView;
import com.huawei.cloud.servicestage.sdk.model.SimpleResponse;
import com.huawei.cloud.servicestage.sdk.model.Token;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ServiceStageClientV2 {
    private final Token token;

    /**
     * @param token the token calls without one of their own use; null for Token.getAuthToken()
     */
    public ServiceStageClientV2(Token token) {
        this.token = token;
    }

    public ApplicationView getApplicationObj(String applicationId) throws IOException {
        return get(application(applicationId), ApplicationView.class);
    }

    public ServiceView getServiceObj(String applicationId, String componentId) throws IOException {
        return get(component(applicationId, componentId), ServiceView.class);
    }

    public InstanceView getInstanceObj(String applicationId, String componentId, String instanceId) throws IOException {
        return get(instance(applicationId, componentId, instanceId), InstanceView.class);
    }

    public SimpleResponse updateService(String applicationId, String componentId, ServiceRequestBody body, Token token) throws IOException {
        return Http.send("PUT", component(applicationId, componentId), body.toString().getBytes(StandardCharsets.UTF_8), token);
    }

    public SimpleResponse updateInstance(String applicationId, String componentId, String instanceId, InstanceRequestBody body, Token token) throws IOException {
        return Http.send("PUT", instance(applicationId, componentId, instanceId), body.toString().getBytes(StandardCharsets.UTF_8), token);
    }

    public SimpleResponse getCasJobInfoByJobId(String jobId) throws IOException {
        return Http.send("GET", "/jobs/" + jobId, null, token());
    }

    private Token token() {
        return token != null ? token : Token.getAuthToken();
    }

    private <T> T get(String path, Class<T> type) throws IOException {
        SimpleResponse response = Http.send("GET", path, null, token());
        if (!response.isOk()) {
            throw new IOException(response.getMessage());
        }
        return new Gson().fromJson(response.getMessage(), type);
    }

    /**
     * Paths in this stub start at /applications and carry no project id, unlike the public
     * ServiceStage API, whose application paths include the caller's project id; StandInService
     * answers only these short paths.
     */
    private static String application(String applicationId) {
        return "/applications/" + applicationId;
    }

    private static String component(String applicationId, String componentId) {
        return application(applicationId) + "/components/" + componentId;
    }

    private static String instance(String applicationId, String componentId, String instanceId) {
        return component(applicationId, componentId) + "/instances/" + instanceId;
    }
}
