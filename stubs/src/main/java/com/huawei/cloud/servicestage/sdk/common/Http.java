/*
 * Stand-in for the cloud SDK (not the real SDK): sends one request to the stand-in service, whose
 * address is the system property servicestage.endpoint (default http://localhost:8080).
 */
package com.huawei.cloud.servicestage.sdk.common;

import com.huawei.cloud.servicestage.sdk.model.SimpleResponse;
import com.huawei.cloud.servicestage.sdk.model.Token;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

public final class Http {
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private Http() {
    }

    /**
     * Sends the request, with the token's value when a token is given; a reply outside 2xx is a
     * response that is not ok, carrying the reply body as its message.
     */
    public static SimpleResponse send(String method, String path, byte[] body, Token token) throws IOException {
        String endpoint = System.getProperty("servicestage.endpoint", "http://localhost:8080");
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(endpoint + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
        if (token != null) {
            request.header("X-Auth-Token", token.getValue());
        }
        try {
            HttpResponse<String> response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
            return new SimpleResponse(response.statusCode() / 100 == 2, response.body());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }
}
