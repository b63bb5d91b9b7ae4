/*
 * Stand-in for the cloud SDK (not the real SDK): servicestage.yaml as SnakeYAML loads it, one
 * nested bean a section. A section absent from the file stays null.
 */
package com.huawei.cloud.servicestage.sdk.model;

public class ServiceStageConfig {
    private Iam iam;
    private Swr swr;
    private MavenPlugin mavenPlugin;
    private Resource application;
    private Resource component;
    private Instance instance;

    public Iam getIam() {
        return iam;
    }

    public void setIam(Iam iam) {
        this.iam = iam;
    }

    public Swr getSwr() {
        return swr;
    }

    public void setSwr(Swr swr) {
        this.swr = swr;
    }

    public MavenPlugin getMavenPlugin() {
        return mavenPlugin;
    }

    public void setMavenPlugin(MavenPlugin mavenPlugin) {
        this.mavenPlugin = mavenPlugin;
    }

    public Resource getApplication() {
        return application;
    }

    public void setApplication(Resource application) {
        this.application = application;
    }

    public Resource getComponent() {
        return component;
    }

    public void setComponent(Resource component) {
        this.component = component;
    }

    public Instance getInstance() {
        return instance;
    }

    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    public static class Iam {
        private String domain;
        private String username;
        private String password;
        private String region;

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }
    }

    public static class Swr {
        private String namespace;
        private String repository;
        private String version;
        private String packagename;

        public String getNamespace() {
            return namespace;
        }

        public void setNamespace(String namespace) {
            this.namespace = namespace;
        }

        public String getRepository() {
            return repository;
        }

        public void setRepository(String repository) {
            this.repository = repository;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getPackagename() {
            return packagename;
        }

        public void setPackagename(String packagename) {
            this.packagename = packagename;
        }
    }

    public static class MavenPlugin {
        private String binaryName;
        private String pluginSkip;
        private int updateAppTimeout;

        public String getBinaryName() {
            return binaryName;
        }

        public void setBinaryName(String binaryName) {
            this.binaryName = binaryName;
        }

        public String getPluginSkip() {
            return pluginSkip;
        }

        public void setPluginSkip(String pluginSkip) {
            this.pluginSkip = pluginSkip;
        }

        public int getUpdateAppTimeout() {
            return updateAppTimeout;
        }

        public void setUpdateAppTimeout(int updateAppTimeout) {
            this.updateAppTimeout = updateAppTimeout;
        }
    }

    /**
     * A section that holds only an id: application and component.
     */
    public static class Resource {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    public static class Instance {
        private String id;
        private String name;
        private String version;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
