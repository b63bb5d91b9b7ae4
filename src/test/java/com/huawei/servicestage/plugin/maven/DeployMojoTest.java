/*
 * Runs DeployMojo.execute end to end against a StandInService that each test starts on a free
 * local port from stubs/standin-data.json. It then checks what reached the service: stored
 * packages in service.objects and changed components, instances and jobs in service.state. The
 * deploy helper writes servicestage.yaml into a temporary directory, points a new MavenProject
 * there and sets the mojo's property fields by reflection. The servicestage.endpoint property, set
 * before any deploy, sends the SDK's HTTP calls to this service.
 */
package com.huawei.servicestage.plugin.maven;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.huawei.servicestage.plugin.maven.common.RequestManagerV2;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import servicestage.stubs.StandInService;

/**
 * Runs the deploy goal against the stand-in service loaded with the sample data in stubs/.
 */
class DeployMojoTest {
    /**
     * Tests make variants with replace and replaceFirst on exact substrings such as "id: inst-1",
     * so changing this text can silently turn a replacement into a no-op.
     */
    private static final String YAML = String.join("\n",
            "iam: {domain: demo-domain, username: deployer, password: stand-in-secret, region: r1}",
            "swr: {namespace: demo, repository: shop, version: '1.0', packagename: order}",
            "mavenPlugin: {binaryName: app.jar, pluginSkip: 'false'}",
            "application: {id: app-1}",
            "component: {id: comp-1}",
            "instance: {id: inst-1, name: order-dev}");

    private static final String INSTANCE = "applications/app-1/components/comp-1/instances/inst-1";

    @TempDir
    Path dir;

    private StandInService service;

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the system pick a free port, which port() reports afterwards, so the
        // endpoint is set only once the service runs. Reloading the data file gives each test
        // untouched state.
        service = new StandInService(Paths.get("stubs/standin-data.json"), 0);
        System.setProperty("servicestage.endpoint", "http://localhost:" + service.port());
        // The appBinaryName property can switch the upload to other.jar, and the differing
        // contents show which file was sent.
        Files.createDirectories(dir.resolve("target"));
        Files.write(dir.resolve("target/app.jar"), "app".getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("target/other.jar"), "other".getBytes(StandardCharsets.UTF_8));
    }

    @AfterEach
    void stop() {
        service.stop();
    }

    @Test
    void deployUploadsThePackagePointsTheComponentAtItAndUpdatesTheInstance() throws Exception {
        deploy(YAML);

        // Packages are keyed namespace/repository/packagename/version/file.
        assertArrayEquals("app".getBytes(StandardCharsets.UTF_8), service.objects.get("demo/shop/order/1.0/app.jar"));
        JsonObject source = node("applications/app-1/components/comp-1").getAsJsonObject("source");
        assertEquals("artifact", source.get("kind").getAsString());
        // The service builds this URL from the request's Host header, so it carries this run's
        // port.
        assertEquals("http://localhost:" + service.port() + "/swr/demo-domain/objects/demo/shop/order/1.0/app.jar",
                source.getAsJsonObject("sourceSpec").get("url").getAsString());
        JsonObject instance = node(INSTANCE);
        assertEquals("1.0.1", instance.get("version").getAsString());
        assertEquals("order:v${index}", instance.getAsJsonObject("artifacts").getAsJsonObject("order").get("url").getAsString());

        // The failure test shows the data file brings no jobs, so this single entry is the job
        // started by the instance update.
        String jobId = service.state.getAsJsonObject("jobs").keySet().iterator().next();
        RequestManagerV2 requests = RequestManagerV2.getInstance();
        assertEquals("SUCCEEDED", requests.getApplicationStatus(jobId).getStatus());
        // An empty id gives the path /jobs/, which splits to one part and gets a 404, as an
        // unknown id does; both must read as UNKNOWN.
        assertEquals("UNKNOWN", requests.getApplicationStatus("").getStatus());
        assertEquals("UNKNOWN", requests.getApplicationStatus("no-such-job").getStatus());
    }

    @Test
    void skipOrAMissingSettingStopsBeforeAnyRemoteCall() throws Exception {
        // The wrong password fails any remote call, so returning normally shows none was made.
        String yaml = YAML.replace("stand-in-secret", "wrong");
        // TRUE overrides the YAML's 'false', so the skip value is matched regardless of case.
        deploy(yaml, "pluginSkip", "TRUE");
        // Each required setting is emptied in turn, for example "binaryName: app.jar" becomes
        // "binaryName: ''".
        for (String missing : new String[] {"id: inst-1", "id: app-1", "id: comp-1", "binaryName: app.jar"}) {
            deploy(yaml.replace(missing, missing.split(":")[0] + ": ''"));
        }
        assertTrue(service.objects.isEmpty());
        assertThrows(MojoExecutionException.class, () -> deploy(yaml, "pluginSkip", "yes"));
    }

    @Test
    void wrongPasswordOrUnknownIdFailsTheGoal() {
        assertThrows(MojoExecutionException.class, () -> deploy(YAML.replace("stand-in-secret", "wrong")));
        assertThrows(MojoExecutionException.class, () -> deploy(YAML.replace("app-1", "app-2")));
        assertTrue(service.state.getAsJsonObject("jobs").keySet().isEmpty());
    }

    @Test
    void nonEmptyPropertiesOverrideTheYaml() throws Exception {
        String yaml = YAML.replace("stand-in-secret", "wrong").replace("binaryName: app.jar", "binaryName: ''");
        // The empty swrRepo keeps the YAML's repository shop, while the other properties replace
        // their settings, giving team-b/shop/order/2.0/other.jar.
        deploy(yaml, "iamPassword", "stand-in-secret", "appBinaryName", "other.jar", "swrNamespace", "team-b",
                "swrRepo", "", "swrVersion", "2.0");
        assertArrayEquals("other".getBytes(StandardCharsets.UTF_8), service.objects.get("team-b/shop/order/2.0/other.jar"));

        deploy(YAML, "appBinaryName", "");
        assertTrue(service.objects.containsKey("demo/shop/order/1.0/app.jar"));
    }

    @Test
    void swrDefaultsFillEmptySettingsAndASixthNamespaceIsRefused() throws Exception {
        // ".*" runs to the end of the line, so the whole swr section shrinks to an empty
        // namespace.
        String yaml = YAML.replaceFirst("swr: .*", "swr: {namespace: ''}").replace("name: order-dev", "name: my-app_01");
        deploy(yaml);
        // The empty namespace becomes demo and the missing version 1.0, and my-app_01 loses its
        // hyphen and underscore to give myapp01 for both repository and package.
        assertTrue(service.objects.containsKey("demo/myapp01/myapp01/1.0/app.jar"));

        assertThrows(MojoExecutionException.class, () -> deploy(yaml.replace("namespace: ''", "namespace: sixth")));
        assertEquals(1, service.objects.size());
    }

    @Test
    void instanceVersionGrowsInItsLastPartOrFallsBackToTheDefault() throws Exception {
        Method increase = DeployMojo.class.getDeclaredMethod("parseCasVersionAndSelfIncrease", String.class);
        increase.setAccessible(true);
        DeployMojo mojo = new DeployMojo();
        // The last part grows as a number, 9 to 10. Two parts, five parts or a non-numeric part
        // fall back to 1.0.0.
        assertEquals("1.2.3.10", increase.invoke(mojo, "1.2.3.9"));
        assertEquals("1.0.0", increase.invoke(mojo, "1.2"));
        assertEquals("1.0.0", increase.invoke(mojo, "1.2.3.4.5"));
        assertEquals("1.0.0", increase.invoke(mojo, "1.x.3"));
    }

    /**
     * Writes servicestage.yaml and runs the goal, with -D properties given as field, value pairs.
     */
    private void deploy(String yaml, String... properties) throws Exception {
        // The file is rewritten on every call, so later deploys in the same test read the newest
        // YAML.
        Files.write(dir.resolve("servicestage.yaml"), yaml.getBytes(StandardCharsets.UTF_8));
        MavenProject project = new MavenProject();
        project.setFile(new File(dir.toFile(), "pom.xml"));
        // A new mojo per call keeps one deploy's properties from reaching the next.
        DeployMojo mojo = new DeployMojo();
        set(mojo, "project", project);
        // Properties come as name-value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < properties.length; i += 2) {
            set(mojo, properties[i], properties[i + 1]);
        }
        mojo.execute();
    }

    private static void set(DeployMojo mojo, String name, Object value) throws ReflectiveOperationException {
        // getDeclaredField finds only fields that DeployMojo declares itself, such as iamPassword.
        Field field = DeployMojo.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(mojo, value);
    }

    /**
     * Returns the live object inside service.state, so it reflects what the deploy changed.
     */
    private JsonObject node(String path) {
        JsonObject node = service.state;
        for (String part : path.split("/")) {
            node = node.getAsJsonObject(part);
        }
        return node;
    }
}
