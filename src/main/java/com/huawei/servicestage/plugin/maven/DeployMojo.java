/*
 * Maven goal that deploys a built package to a ServiceStage instance. It loads servicestage.yaml,
 * lets non-empty -D properties override it, fills SWR defaults, uploads the binary from target and
 * points the component at the uploaded package. It then updates the instance with an incremented
 * version and polls the returned job. Each step reads values that earlier steps wrote into the
 * shared ServiceStageConfig, so the order in execute matters, and RequestManagerV2 makes every
 * remote call.
 */
package com.huawei.servicestage.plugin.maven;

import com.huawei.cloud.servicestage.sdk.model.ApplicationView;
import com.huawei.cloud.servicestage.sdk.model.InstanceView;
import com.huawei.cloud.servicestage.sdk.model.ServiceStageConfig;
import com.huawei.cloud.servicestage.sdk.model.ServiceView;
import com.huawei.cloud.servicestage.sdk.model.Token;
import com.huawei.servicestage.plugin.maven.common.ConfigConstants;
import com.huawei.servicestage.plugin.maven.common.RequestManagerV2;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;

@Mojo(name = "deploy", defaultPhase = LifecyclePhase.PACKAGE)
public class DeployMojo extends AbstractMojo {
    /**
     * Obtained when the mojo is constructed and handed to Context at the start of execute.
     */
    private final Log logger = getLog();

    /**
     * Pause in milliseconds between job status checks, so 10 seconds.
     */
    private static final long DEFAULT_TIME_OUT = 10 * 1000;

    /**
     * Check count used when mavenPlugin.updateAppTimeout is zero or negative; 60 checks spaced 10
     * s apart wait about ten minutes.
     */
    private static final int MAX_RETRY_TIMES = 60;

    @Parameter(defaultValue = "${project}", readonly = true)
    private MavenProject project;


    // iam config

    @Parameter(property = "iam.domain")
    private String iamDomain;

    /**
     * Like iam.domain above and the other properties here, this overrides the servicestage.yaml
     * value only when it is set and non-empty; see getParamByMavenEnv.
     */
    @Parameter(property = "iam.username")
    private String iamUserName;

    @Parameter(property = "iam.password")
    private String iamPassword;

    @Parameter(property = "iam.region")
    private String iamRegion;

    // swr config
    @Parameter(property = "swr.namespace")
    private String swrNamespace;

    @Parameter(property = "swr.repository")
    private String swrRepo;

    @Parameter(property = "swr.version")
    private String swrVersion;

    @Parameter(property = "mavenPlugin.binaryName")
    private String appBinaryName;

    @Parameter(property = "mavenPlugin.pluginSkip")
    private String pluginSkip;


    /**
     * Set by init from the shared singleton before any remote call is made.
     */
    private RequestManagerV2 requestManagerV2;

    public void execute() throws MojoExecutionException {
        // Must come first: the static loggers of Configuration and RequestManagerV2 take their
        // value from Context when those classes are first used below.
        Context.setLogger(logger);
        logger.info("***************************************************");
        logger.info("*      HUAWEICLOUD servicestage-maven-plugin      *");
        logger.info("***************************************************");
        try {
            init();
            ServiceStageConfig config = Configuration.loadConfig(project);
            Token.getAuthToken();
            // Applied after loading, so -D properties win over the yaml file.
            getParamByMavenEnv(config);
            // With a timeout of 0, polling would end after the first check, so non-positive values
            // are replaced by 60.
            if (config.getMavenPlugin().getUpdateAppTimeout() <= 0) {
                config.getMavenPlugin().setUpdateAppTimeout(MAX_RETRY_TIMES);
            }
            // The comparison ignores case, so TRUE or True also stop the goal, while any other
            // non-empty value lets it continue.
            if (!StringUtils.isEmpty(config.getMavenPlugin().getPluginSkip()) && config.getMavenPlugin().getPluginSkip().toLowerCase().equals(ConfigConstants.PLUGIN_SKIP_TRUE)) {
                logger.info("**********skip servicestage-maven-plugin***********");
                return;
            }
            // A missing id or binary name only logs an error and returns, so the build itself does
            // not fail.
            String result = checkParam(config);
            if (!StringUtils.isEmpty(result)) {
                logger.error(result);
                return;
            }

            // Must run before upload, which reads namespace, repository, package name and version
            // from config.swr.
            getSwrInfo(config);
            ApplicationView applicationView = requestManagerV2.getApplicationInfo(config);
            ServiceView serviceView = requestManagerV2.getComponentInfo(config);
            InstanceView instanceView = requestManagerV2.getInstanceInfo(config);
            // Writes the incremented version into config.instance, which updateInstance later
            // sends.
            checkCasVersion(config, instanceView.getVersion());
            // The binary is expected under target/; for example, base dir /work/app and binaryName
            // app.jar give /work/app/target/app.jar.
            String filePath = project.getBasedir().getAbsolutePath() + "/target/" + config.getMavenPlugin().getBinaryName();
            String uploadUrl = requestManagerV2.upload(filePath, config);
            logger.info("Update ServiceStage app...");
            requestManagerV2.updateComponent(uploadUrl, config, serviceView);
            String jobId = requestManagerV2.updateInstance(config, instanceView, serviceView);
            checkCasAppStatus(jobId, 0, config.getMavenPlugin().getUpdateAppTimeout());
            String appListLink = String.format("link：https://console.huaweicloud.com/servicestage/?region=%s#/apps/applications/info/%s/%s/%s/%s/overview",
                    config.getIam().getRegion(), config.getApplication().getId(), config.getComponent().getId(), config.getInstance().getId(), applicationView.getName());
            logger.info(appListLink);
        } catch (IOException e) {
            e.printStackTrace();
            throw new MojoExecutionException("execute servicestage-maven-plugin failed,please check your input parameters.");
        }
    }


    /**
     * Polls the job recursively, one stack frame per attempt, until it reports SUCCEEDED or FAILED
     * or until retryTimes reaches maxRetryTimes. Any other status keeps polling every 10 s,
     * including the UNKNOWN returned for an empty job id or a failed query. With a limit of 60 it
     * checks at most 60 times. A query error or an interrupted sleep prints the trace and stops
     * polling without failing the build.
     */
    private void checkCasAppStatus(String jobId, int retryTimes, int maxRetryTimes) {
        // Incremented before the check, so retryTimes counts every check made so far, this one
        // included.
        retryTimes++;
        try {
            String applicationStatus = requestManagerV2.getApplicationStatus(jobId).getStatus();
            logger.info("The instance status is " + applicationStatus + "...");
            switch (applicationStatus) {
                case "SUCCEEDED":
                case "FAILED":
                    break;
                default:
                    if (retryTimes < maxRetryTimes) {
                        Thread.sleep(DEFAULT_TIME_OUT);
                        checkCasAppStatus(jobId, retryTimes, maxRetryTimes);
                    } else {
                        logger.warn("Check instance status timeout, please jump to servicestage page to view the instance status.");
                    }
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * usage maven env param
     *
     * @param config
     */
    private void getParamByMavenEnv(ServiceStageConfig config) {
        // Copies each non-empty Maven property into the loaded config and leaves yaml values in
        // place for absent or empty ones; config.iam, config.swr and config.mavenPlugin must be
        // non-null, or the matching setter call throws NullPointerException.
        if (!StringUtils.isEmpty(iamDomain)) {
            config.getIam().setDomain(iamDomain);
        }
        if (!StringUtils.isEmpty(iamUserName)) {
            config.getIam().setUsername(iamUserName);
        }
        if (!StringUtils.isEmpty(iamPassword)) {
            config.getIam().setPassword(iamPassword);
        }
        if (!StringUtils.isEmpty(iamRegion)) {
            config.getIam().setRegion(iamRegion);
        }
        if (!StringUtils.isEmpty(pluginSkip)) {
            config.getMavenPlugin().setPluginSkip(pluginSkip);
        }

        if (!StringUtils.isEmpty(swrVersion)) {
            config.getSwr().setVersion(swrVersion);
        }
        if (!StringUtils.isEmpty(swrRepo)) {
            config.getSwr().setRepository(swrRepo);
        }
        if (!StringUtils.isEmpty(swrNamespace)) {
            config.getSwr().setNamespace(swrNamespace);
        }
        if (!StringUtils.isEmpty(appBinaryName)) {
            config.getMavenPlugin().setBinaryName(appBinaryName);
        }
    }


    /**
     * caseversion self-increment
     *
     * @param config
     * @param version
     */
    private void checkCasVersion(ServiceStageConfig config, String version) {
        // Replaces the configured instance version with the deployed version plus one in its last
        // part.
        config.getInstance().setVersion(parseCasVersionAndSelfIncrease(version));
    }

    /**
     * Parse and set up the cas application version number
     *
     * @return
     */
    private String parseCasVersionAndSelfIncrease(String version) {
        String newVersion = null;
        StringBuilder sb = new StringBuilder();
        String[] split = version.split("\\.");
        if (split.length >= ConfigConstants.CAS_VERSION_MIN_NUM && split.length <= ConfigConstants.CAS_VERSION_MAX_NUM) {
            try {
                // every part must be numeric
                for (String versionNum : split) {
                    // Parsed only to check the part; a NumberFormatException falls through to the
                    // default version.
                    Long.parseLong(versionNum);
                }
                long lastNumericalLong = Long.parseLong(split[split.length - 1]);
                lastNumericalLong += 1;
                split[split.length - 1] = String.valueOf(lastNumericalLong);
                for (String s : split) {
                    sb.append(s).append(".");
                }
                newVersion = sb.toString();
                // Drops the trailing dot left by the join loop.
                newVersion = newVersion.substring(0, newVersion.length() - 1);
            } catch (Exception e) {
                logger.warn("parseCasVersionAndSelfIncrease failed!" + e.getMessage());
                newVersion = ConfigConstants.CAS_DEFAULT_VERSION;
            }
        } else {
            newVersion = ConfigConstants.CAS_DEFAULT_VERSION;
        }
        return newVersion;
    }


    /**
     * get swr info
     *
     * @param config
     * @throws IOException
     */
    private void getSwrInfo(ServiceStageConfig config) throws IOException {
        // Fills SWR settings that are still empty, and rejects a namespace the account lacks once
        // it already has five. With namespaces {a,b,c,d,e}, choosing f throws; with {a,b},
        // choosing f is allowed. An empty namespace takes the first element in the set's iteration
        // order, or the IAM domain when the set is empty.
        Set<String> swrNamespaces = requestManagerV2.getSwrNamespaces();
        Iterator<String> iterator = swrNamespaces.iterator();
        if (StringUtils.isEmpty(config.getSwr().getNamespace())) {
            String namespace = iterator.hasNext() ? iterator.next() : config.getIam().getDomain();
            config.getSwr().setNamespace(namespace);
        } else {
            if (!swrNamespaces.contains(config.getSwr().getNamespace()) && swrNamespaces.size() >= ConfigConstants.SWR_NAMESPACES_MAX) {
                throw new IOException("The number of namespace repositories exceeds the upper limit 5，you input namespace is not in namespace arrays");
            }
        }
        if (StringUtils.isEmpty(config.getSwr().getRepository())) {
            // Defaults the repository to the instance name with every non-alphanumeric character
            // removed; for example, my-app_01 becomes myapp01.
            config.getSwr().setRepository(config.getInstance().getName().replaceAll("[^A-Za-z0-9]", ""));
        }
        if (StringUtils.isEmpty(config.getSwr().getVersion())) {
            // Default SWR image version, separate from the instance version that checkCasVersion
            // computes.
            config.getSwr().setVersion("1.0");
        }
        if (StringUtils.isEmpty(config.getSwr().getPackagename())) {
            config.getSwr().setPackagename(config.getInstance().getName().replaceAll("[^A-Za-z0-9]", ""));
        }
    }

    /**
     * check param is not null
     *
     * @param config
     * @return
     */
    private String checkParam(ServiceStageConfig config) {
        // Returns the message for the first missing field, checked in this order: instance id,
        // application id, component id, binary name; null means all are present.
        if (StringUtils.isEmpty(config.getInstance().getId())) {
            return "Please input your servicestage instance id in the servicestage.yaml";
        }
        if (StringUtils.isEmpty(config.getApplication().getId())) {
            return "Please input your servicestage application id in the servicestage.yaml";
        }
        if (StringUtils.isEmpty(config.getComponent().getId())) {
            return "Please input your servicestage component id in the servicestage.yaml";
        }
        if (StringUtils.isEmpty(config.getMavenPlugin().getBinaryName())) {
            return "Please input your binary name in the servicestage.yaml,such as xxx.jar,xxx.war";
        }
        return null;
    }

    private void init() {
        // Fetches the process-wide singleton, so SWR namespaces cached by an earlier run in the
        // same JVM are reused.
        requestManagerV2 = RequestManagerV2.getInstance();
    }


}
