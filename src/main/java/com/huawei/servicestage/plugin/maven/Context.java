/*
 * Holds the running goal's Maven logger, set by DeployMojo.execute, for the classes that log
 * without a mojo of their own.
 */
package com.huawei.servicestage.plugin.maven;

import org.apache.maven.plugin.logging.Log;

public final class Context {
    private static Log logger;

    private Context() {
    }

    public static void setLogger(Log log) {
        logger = log;
    }

    public static Log getLogger() {
        return logger;
    }
}
