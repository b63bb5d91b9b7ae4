/*
 * Stand-in for the cloud SDK (not the real SDK): the sign-in token of one loaded config. It signs
 * in only when a request first needs it, with the credentials the config holds by then, so values
 * changed after loading (the plugin's -D properties) are the ones sent.
 */
package com.huawei.cloud.servicestage.sdk.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.cloud.servicestage.sdk.common.Http;
import com.huawei.cloud.servicestage.sdk.common.ServiceStageConfigReader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Token {
    private static Token current;

    private final ServiceStageConfig config;

    private String value;

    private Token(ServiceStageConfig config) {
        this.config = config;
    }

    /**
     * The token of this config: the same one for repeated calls, a new one for another config.
     */
    public static synchronized Token getAuthToken(ServiceStageConfig config) {
        if (current == null || current.config != config) {
            current = new Token(config);
        }
        return current;
    }

    /**
     * The token of the config registered with ServiceStageConfigReader.
     */
    public static Token getAuthToken() {
        return getAuthToken(ServiceStageConfigReader.getConfig());
    }

    public String getDomain() {
        return config.getIam().getDomain();
    }

    /**
     * Signs in on first use; a refused sign-in throws with the service's reply.
     */
    public synchronized String getValue() throws IOException {
        if (value == null) {
            JsonObject credentials = new JsonObject();
            credentials.addProperty("domain", config.getIam().getDomain());
            credentials.addProperty("username", config.getIam().getUsername());
            credentials.addProperty("password", config.getIam().getPassword());
            SimpleResponse response = Http.send("POST", "/tokens", credentials.toString().getBytes(StandardCharsets.UTF_8), null);
            if (!response.isOk()) {
                throw new IOException("Sign-in refused: " + response.getMessage());
            }
            value = JsonParser.parseString(response.getMessage()).getAsJsonObject().get("token").getAsString();
        }
        return value;
    }
}
