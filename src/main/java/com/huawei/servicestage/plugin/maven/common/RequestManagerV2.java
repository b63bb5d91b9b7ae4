/*
 * Wraps the ServiceStage SDK clients behind one lazily created singleton. DeployMojo uses it to
 * read the application, component and instance views, upload the package to SWR, point the
 * component source at the upload URL, update the instance and poll the returned job. Each remote
 * method builds a fresh client and gets credentials from Token.getAuthToken. The only state it
 * keeps is the cached SWR namespace set, which lives as long as the singleton.
 */
package com.huawei.servicestage.plugin.maven.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.cloud.servicestage.sdk.ServiceStageClientV2;
import com.huawei.cloud.servicestage.sdk.UploadClient;
import com.huawei.cloud.servicestage.sdk.model.ApplicationView;
import com.huawei.cloud.servicestage.sdk.model.ArtifactSpec;
import com.huawei.cloud.servicestage.sdk.model.InstanceRequestBody;
import com.huawei.cloud.servicestage.sdk.model.InstanceView;
import com.huawei.cloud.servicestage.sdk.model.ServiceRequestBody;
import com.huawei.cloud.servicestage.sdk.model.ServiceStageConfig;
import com.huawei.cloud.servicestage.sdk.model.ServiceView;
import com.huawei.cloud.servicestage.sdk.model.SimpleResponse;
import com.huawei.cloud.servicestage.sdk.model.Source;
import com.huawei.cloud.servicestage.sdk.model.Token;
import com.huawei.servicestage.plugin.maven.Context;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.maven.plugin.logging.Log;
import org.codehaus.plexus.util.StringUtils;

/**
 * The ServiceStageClientV2 client is encapsulated to facilitate
 * uploading files, deploying applications, and querying application status
 */
public final class RequestManagerV2 {
    /**
     * Read from Context when this class initializes, so DeployMojo sets the logger first.
     */
    private static final Log LOGGER = Context.getLogger();

    private static RequestManagerV2 instance = null;

    /**
     * Filled on the first getSwrNamespaces call and never refreshed afterwards.
     */
    private Set<String> swrNamespaces = null;

    private RequestManagerV2() {

    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized RequestManagerV2 getInstance() {
        if (instance == null) {
            instance = new RequestManagerV2();
        }
        return instance;
    }

    /**
     * create a ServiceStage client
     *
     * @return
     * @throws IOException
     */
    private ServiceStageClientV2 getServiceStageClientV2() throws IOException {
        // A new client is created for every call; none is reused.
        return new ServiceStageClientV2(null);
    }

    private UploadClient getUploadClient() throws IOException {
        return new UploadClient();
    }


    /**
     * Get a list of namespaces of swr
     *
     * @return
     * @throws IOException
     */
    public Set<String> getSwrNamespaces() throws IOException {
        // The token's domain is passed as the project id, both here and in upload.
        if (swrNamespaces == null) {
            Token token = Token.getAuthToken();
            String projectId = token.getDomain();
            swrNamespaces = getUploadClient().getNamespaces(projectId, token);
        }
        return swrNamespaces;
    }


    /**
     * Upload the binary package
     *
     * @param localAbsoluteFilePath
     * @param config
     * @throws IOException
     */
    public String upload(String localAbsoluteFilePath, ServiceStageConfig config) throws IOException {
        // Uploads the file under its own file name into namespace/repository/packagename/version
        // from config.swr, then asks for that object's external URL. A response that is not ok
        // throws with its message, and a null or empty URL throws as well, so any returned value
        // is non-empty.
        Token token = Token.getAuthToken();
        String fileName = new File(localAbsoluteFilePath).getName();
        String projectId = token.getDomain();
        String namespace = config.getSwr().getNamespace();
        String repo = config.getSwr().getRepository();
        String packagename = config.getSwr().getPackagename();
        String version = config.getSwr().getVersion();
        SimpleResponse uploadResponse = getUploadClient().upload(localAbsoluteFilePath, projectId, namespace, repo, packagename, version, fileName, token);
        if (!uploadResponse.isOk()) {
            throw new IOException(uploadResponse.getMessage());
        }

        String url = getUploadClient().getExternalUrl(projectId, namespace, repo, packagename, version, fileName, token);
        if (url == null || url.isEmpty()) {
            throw new IOException("Unabled to find uploaded file.");
        }
        return url;
    }


    /**
     * get servicestage instance info
     *
     * @return
     */
    public InstanceView getInstanceInfo(ServiceStageConfig config) throws IOException {
        return getServiceStageClientV2().getInstanceObj(config.getApplication().getId(), config.getComponent().getId(), config.getInstance().getId());
    }

    /**
     * get application status
     *
     * @param jobId
     * @return
     * @throws IOException
     */
    public AppStatus getApplicationStatus(String jobId) throws IOException {

        // With no job id to query, the status is UNKNOWN, which DeployMojo keeps polling until its
        // retry limit.
        if (StringUtils.isEmpty(jobId)) {
            return new AppStatus("UNKNOWN", "");
        }

        // Expects a body like {"job":{"EXECUTION_STATUS":"SUCCEEDED"}}; the upper-case key is
        // tried first, then the lower-case one. A response that is not ok or has an empty body
        // yields UNKNOWN with an empty body.
        SimpleResponse simpleResponse = getServiceStageClientV2().getCasJobInfoByJobId(jobId);
        if (simpleResponse.isOk() && !StringUtils.isEmpty(simpleResponse.getMessage())) {
            JsonParser parser = new JsonParser();
            JsonObject root = parser.parse(simpleResponse.getMessage()).getAsJsonObject();
            JsonObject job = root.getAsJsonObject("job");
            JsonElement execution_status = job.get("EXECUTION_STATUS");
            if (execution_status == null) {
                execution_status = job.get("execution_status");
            }

            String status = execution_status.getAsString();
            return new AppStatus(status, simpleResponse.getMessage());
        }
        return new AppStatus("UNKNOWN", "");
    }


    /**
     * update instance
     *
     * @return
     */

    public String updateInstance(ServiceStageConfig config, InstanceView instanceView, ServiceView serviceView) throws IOException {
        // Sends the body built from the instance view and returns the job_id field of the JSON
        // reply; a reply that is not ok or is empty throws IOException carrying the reply message.
        Token token = Token.getAuthToken();
        InstanceRequestBody requestBody = getUpdateInstanceRequestBody(config, instanceView, serviceView);
        LOGGER.info("update instance body:" + requestBody.toString());
        SimpleResponse simpleResponse = getServiceStageClientV2().updateInstance(config.getApplication().getId(), config.getComponent().getId(), config.getInstance().getId(), requestBody, token);
        if (simpleResponse.isOk() && !StringUtils.isEmpty(simpleResponse.getMessage())) {
            JsonParser parser = new JsonParser();
            JsonObject root = parser.parse(simpleResponse.getMessage()).getAsJsonObject();
            return root.get("job_id").getAsString();
        }
        throw new IOException("update app failed." + simpleResponse.getMessage());
    }

    /**
     * update component
     *
     * @param uploadUrl
     * @param config
     * @return
     * @throws IOException
     */

    public SimpleResponse updateComponent(String uploadUrl, ServiceStageConfig config, ServiceView serviceView) throws IOException {
        // Returns the SDK response to the caller without inspecting it.
        Token token = Token.getAuthToken();
        ServiceRequestBody requestBody = getUpdateComponentRequestBody(uploadUrl, serviceView);
        LOGGER.info("update component body:" + requestBody.toString());
        return getServiceStageClientV2().updateService(config.getApplication().getId(), config.getComponent().getId(), requestBody, token);
    }

    /**
     * Initialize the upgrade component class
     *
     * @param uploadUrl
     * @param serviceView
     * @return
     */
    private ServiceRequestBody getUpdateComponentRequestBody(String uploadUrl, ServiceView serviceView) {
        // Reuses the Source object from the fetched component view and changes it in place. Kind
        // becomes artifact, and the spec is replaced by a map pointing to the SWR URL with package
        // type and IAM auth, so any other spec keys of the old source are not sent.
        ServiceRequestBody serviceRequestBody = new ServiceRequestBody();
        Source source = serviceView.getSource();
        source.setKind("artifact");
        Map<String, Object> sourceSpec = new HashMap<>();
        sourceSpec.put("url", uploadUrl);
        sourceSpec.put("storage", "swr");
        sourceSpec.put("type", "package");
        sourceSpec.put("auth", "iam");
        source.setSourceSpec(sourceSpec);
        serviceRequestBody.setSource(source);
        LOGGER.info(serviceRequestBody.toString());
        return serviceRequestBody;
    }


    /**
     * Update the http request parameters of the instance
     *
     * @param config       servicestage.yaml
     * @param instanceView instance view
     * @param serviceView  component view
     * @return
     */
    private InstanceRequestBody getUpdateInstanceRequestBody(ServiceStageConfig config, InstanceView instanceView, ServiceView serviceView) {
        InstanceRequestBody requestBody = new InstanceRequestBody();
        // Edits the instance view's artifact map in place and gives every artifact the same URL;
        // for example, component order yields order:v${index}, because String.format fills only %s
        // and leaves ${index} as literal text.
        Map<String, ArtifactSpec> artifacts = instanceView.getArtifacts();
        String url = String.format("%s:v${index}", serviceView.getName());
        artifacts.forEach((k, v) -> {
            v.setUrl(url);
        });
        // This version is set by DeployMojo.checkCasVersion, so that call must run before
        // updateInstance.
        requestBody.setVersion(config.getInstance().getVersion());
        requestBody.setArtifacts(artifacts);
        return requestBody;
    }

    /**
     * get component view
     *
     * @param config
     * @return
     * @throws IOException
     */
    public ServiceView getComponentInfo(ServiceStageConfig config) throws IOException {
        return getServiceStageClientV2().getServiceObj(config.getApplication().getId(), config.getComponent().getId());
    }

    /**
     * Obtain application information
     *
     * @param config
     * @return
     */
    public ApplicationView getApplicationInfo(ServiceStageConfig config) throws IOException {
        return getServiceStageClientV2().getApplicationObj(config.getApplication().getId());
    }

}
