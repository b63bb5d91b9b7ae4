/*
 * Stand-in for the cloud service, its sign-in and its package store (not the real service): a small
 * HTTP server on this machine that loads its state from a JSON data file (see stubs/standin-data.json),
 * answers the SDK stand-in from that state, keeps what it is sent and prints each change.
 * Run: StandInService DATA_FILE [PORT], port 8080 by default, 0 for any free port.
 */
package servicestage.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInService {
    /**
     * The data file's content as changed since: account, namespaces, applications and jobs.
     */
    public final JsonObject state;

    /**
     * Uploaded packages by namespace/repository/package/version/file.
     */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    /**
     * Each token signIn issues stays valid until the process ends, since nothing removes it from
     * this set, unlike IAM tokens, which expire after a fixed time.
     */
    private final Set<String> tokens = new HashSet<>();

    private final HttpServer server;

    public StandInService(Path dataFile, int port) throws IOException {
        state = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!state.has("jobs")) {
            state.add("jobs", new JsonObject());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StandInService service = new StandInService(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Stand-in service listening on http://localhost:" + service.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path[0].equals("tokens") && method.equals("POST")) {
            signIn(exchange, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
        } else if (!tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("X-Auth-Token")))) {
            error(exchange, 401, "a valid X-Auth-Token is required");
        } else if (path[0].equals("swr") && path.length >= 3) {
            swr(exchange, method, path, body);
        } else if (path[0].equals("applications") || path[0].equals("jobs")) {
            tree(exchange, method, path, body);
        } else {
            error(exchange, 404, "no such resource");
        }
    }

    private void signIn(HttpExchange exchange, JsonObject credentials) throws IOException {
        JsonObject account = state.getAsJsonObject("account");
        for (String key : new String[] {"domain", "username", "password"}) {
            if (!account.get(key).equals(credentials.get(key))) {
                error(exchange, 401, "wrong domain, username or password");
                return;
            }
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JsonObject reply = new JsonObject();
        reply.addProperty("token", token);
        // This stub returns the token in the JSON reply body, unlike IAM, which returns a new
        // token in the X-Subject-Token response header.
        send(exchange, 201, reply);
    }

    /**
     * /swr/{project}/namespaces, /swr/{project}/objects/{key} (PUT stores, GET reads) and
     * /swr/{project}/urls/{key}, where the project is the account's domain.
     */
    private void swr(HttpExchange exchange, String method, String[] path, byte[] body) throws IOException {
        String key = String.join("/", Arrays.copyOfRange(path, 3, path.length));
        if (!path[1].equals(state.getAsJsonObject("account").get("domain").getAsString())) {
            error(exchange, 404, "no such project " + path[1]);
        } else if (path[2].equals("namespaces") && method.equals("GET")) {
            JsonObject reply = new JsonObject();
            reply.add("namespaces", state.get("namespaces"));
            send(exchange, 200, reply);
        } else if (path[2].equals("objects") && method.equals("PUT")) {
            objects.put(key, body);
            System.out.println("stored package " + key + " (" + body.length + " bytes)");
            send(exchange, 201, new JsonObject());
        } else if (!objects.containsKey(key)) {
            error(exchange, 404, "no such package " + key);
        } else if (path[2].equals("objects") && method.equals("GET")) {
            send(exchange, 200, objects.get(key), "application/octet-stream");
        } else if (path[2].equals("urls") && method.equals("GET")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/swr/" + path[1] + "/objects/" + key);
            send(exchange, 200, reply);
        } else {
            error(exchange, 405, "method not allowed");
        }
    }

    /**
     * /applications/{id}[/components/{id}[/instances/{id}]] and /jobs/{id}: GET returns the node,
     * PUT stores the body's fields in it; an instance update starts a job, which the service
     * carries out at once.
     */
    private void tree(HttpExchange exchange, String method, String[] path, byte[] body) throws IOException {
        JsonObject node = find(path);
        String name = String.join("/", path);
        if (node == null) {
            error(exchange, 404, "no such resource " + name);
        } else if (method.equals("GET") && path[0].equals("jobs")) {
            JsonObject reply = new JsonObject();
            reply.add("job", node);
            send(exchange, 200, reply);
        } else if (method.equals("GET")) {
            send(exchange, 200, node);
        } else if (method.equals("PUT") && path[0].equals("applications")) {
            JsonObject update = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            update.entrySet().forEach(field -> node.add(field.getKey(), field.getValue()));
            System.out.println("updated " + name + ": " + update);
            JsonObject reply = new JsonObject();
            if (path.length == 6) {
                String jobId = UUID.randomUUID().toString();
                JsonObject job = new JsonObject();
                job.addProperty("EXECUTION_STATUS", "SUCCEEDED");
                job.addProperty("instance", name);
                state.getAsJsonObject("jobs").add(jobId, job);
                System.out.println("job " + jobId + " SUCCEEDED for " + name);
                reply.addProperty("job_id", jobId);
            }
            send(exchange, 200, reply);
        } else {
            error(exchange, 405, "method not allowed");
        }
    }

    /**
     * The node at collection/id/collection/id…, or null.
     */
    private JsonObject find(String[] path) {
        JsonElement node = path.length % 2 == 0 ? state : null;
        for (int i = 0; i < path.length && node != null && node.isJsonObject(); i += 2) {
            JsonElement children = node.getAsJsonObject().get(path[i]);
            node = children != null && children.isJsonObject() ? children.getAsJsonObject().get(path[i + 1]) : null;
        }
        return node != null && node.isJsonObject() ? node.getAsJsonObject() : null;
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", message);
        send(exchange, code, reply);
    }

    private static void send(HttpExchange exchange, int code, JsonObject reply) throws IOException {
        send(exchange, code, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange exchange, int code, byte[] reply, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
