/*
 * Stand-in for the cloud SDK (not the real SDK): lists SWR namespaces, uploads a package to the
 * stand-in service's package store and asks for its external URL.
 */
package com.huawei.cloud.servicestage.sdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.huawei.cloud.servicestage.sdk.common.Http;
import com.huawei.cloud.servicestage.sdk.model.SimpleResponse;
import com.huawei.cloud.servicestage.sdk.model.Token;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.Set;

public class UploadClient {
    /**
     * The namespaces in the order the service lists them.
     */
    public Set<String> getNamespaces(String projectId, Token token) throws IOException {
        SimpleResponse response = Http.send("GET", "/swr/" + projectId + "/namespaces", null, token);
        if (!response.isOk()) {
            throw new IOException(response.getMessage());
        }
        Set<String> namespaces = new LinkedHashSet<>();
        for (JsonElement namespace : JsonParser.parseString(response.getMessage()).getAsJsonObject().getAsJsonArray("namespaces")) {
            namespaces.add(namespace.getAsString());
        }
        return namespaces;
    }

    public SimpleResponse upload(String localPath, String projectId, String namespace, String repo, String packagename,
                                 String version, String fileName, Token token) throws IOException {
        byte[] content = Files.readAllBytes(Paths.get(localPath));
        return Http.send("PUT", path("objects", projectId, namespace, repo, packagename, version, fileName), content, token);
    }

    /**
     * The URL of an uploaded object, or null when the service has no such object.
     */
    public String getExternalUrl(String projectId, String namespace, String repo, String packagename, String version,
                                 String fileName, Token token) throws IOException {
        SimpleResponse response = Http.send("GET", path("urls", projectId, namespace, repo, packagename, version, fileName), null, token);
        return response.isOk() ? JsonParser.parseString(response.getMessage()).getAsJsonObject().get("url").getAsString() : null;
    }

    private static String path(String kind, String projectId, String... parts) {
        return "/swr/" + projectId + "/" + kind + "/" + String.join("/", parts);
    }
}
