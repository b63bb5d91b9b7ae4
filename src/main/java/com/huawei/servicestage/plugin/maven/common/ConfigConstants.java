/*
 * Shared constants for the deploy goal: the skip flag value, the SWR namespace ceiling, and the
 * default and allowed part counts for instance versions.
 */
package com.huawei.servicestage.plugin.maven.common;

public class ConfigConstants {
    public static final String PLUGIN_SKIP_TRUE="true";
    /**
     * swr namespaces max num，default 5
     */
    public static final int SWR_NAMESPACES_MAX=5;

    /**
     * Fallback instance version, used when the current one cannot be incremented.
     */
    public static final String CAS_DEFAULT_VERSION="1.0.0";
    /**
    * allowed number of parts in a cas version
    */
    public static final int CAS_VERSION_MAX_NUM=4;
    public static final int CAS_VERSION_MIN_NUM=3;
}
