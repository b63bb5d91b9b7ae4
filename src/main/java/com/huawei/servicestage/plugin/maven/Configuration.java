/*
 * Reads servicestage.yaml from the project's base directory into a ServiceStageConfig, registers
 * it with ServiceStageConfigReader and passes it to Token.getAuthToken before returning it;
 * DeployMojo calls this once per run.
 */
package com.huawei.servicestage.plugin.maven;

import com.huawei.cloud.servicestage.sdk.common.ServiceStageConfigReader;
import com.huawei.cloud.servicestage.sdk.model.ServiceStageConfig;
import com.huawei.cloud.servicestage.sdk.model.Token;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;
import org.yaml.snakeyaml.Yaml;

public final class Configuration {
    /**
     * Taken from Context when this class first initializes, so Context.setLogger must already have
     * run by then.
     */
    private static final Log LOGGER = Context.getLogger();

    /**
     * 加载servicestage.yaml
     *
     * @param project
     * @return
     */
    public static ServiceStageConfig loadConfig(MavenProject project) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(project.getBasedir().getAbsolutePath() + "/servicestage.yaml"))) {
            Yaml yaml = new Yaml();
            ServiceStageConfig config = yaml.loadAs(in, ServiceStageConfig.class);
            ServiceStageConfigReader.setConfig(config);
            Token.getAuthToken(config);
            return config;
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
        }
        return null;
    }
}
