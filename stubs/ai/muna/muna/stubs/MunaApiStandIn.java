/*
 * Stand-in for the Muna API, which runs predictors on remote machines and can't be reached here.
 * It serves only what the client calls, on 127.0.0.1: remote predictions, whose predictor echoes
 * its input values, and value slots that are created, uploaded to and downloaded from.
 */
package ai.muna.muna.stubs;

import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Muna API stand-in on a free port of 127.0.0.1.
 */
public final class MunaApiStandIn implements AutoCloseable {

    // Properties
    /**
     * Uploaded value data, by slot.
     */
    public final Map<String, byte[]> values = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final Moshi moshi = new Moshi.Builder().add(Date.class, new Rfc3339DateJsonAdapter()).build();
    private static final Type MAP = Types.newParameterizedType(Map.class, String.class, Object.class);
    private static final List<String> ACCELERATIONS = Arrays.asList("remote_auto", "remote_cpu", "remote_a40", "remote_a100");

    // Initializers
    /**
     * Start the stand-in.
     * @throws IOException if no port can be bound.
     */
    public MunaApiStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/predictions/remote", this::createPrediction);
        server.createContext("/values", this::createValue);
        server.createContext("/slots/", this::slot);
        server.start();
    }

    // APIs
    /**
     * Get the API URL.
     * @return Base URL of the stand-in.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Stop the stand-in.
     */
    @Override
    public void close() {
        server.stop(0);
    }

    // Helpers
    private void createPrediction(HttpExchange exchange) throws IOException {
        final long start = System.nanoTime();
        final Map<String, Object> body = readJson(exchange);
        final Object acceleration = body.get("acceleration");
        if (acceleration != null && !ACCELERATIONS.contains(acceleration)) {
            final Map<String, Object> error = Map.of("message", "Unknown acceleration `" + acceleration + "`");
            respond(exchange, 400, Map.of("errors", List.of(error)));
            return;
        }
        final Map<?, ?> inputs = (Map<?, ?>)body.get("inputs");
        final Map<String, Object> prediction = new LinkedHashMap<>();
        prediction.put("id", UUID.randomUUID().toString());
        prediction.put("tag", body.get("tag"));
        prediction.put("created", new Date());
        prediction.put("results", new ArrayList<>(inputs.values()));
        prediction.put("latency", (System.nanoTime() - start) / 1e6);
        respond(exchange, 200, prediction);
    }

    private void createValue(HttpExchange exchange) throws IOException {
        final Map<String, Object> body = readJson(exchange);
        final String url = url() + "/slots/" + UUID.randomUUID() + "/" + body.get("name");
        respond(exchange, 200, Map.of("uploadUrl", url, "downloadUrl", url));
    }

    private void slot(HttpExchange exchange) throws IOException {
        final String slot = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("PUT")) {
            values.put(slot, exchange.getRequestBody().readAllBytes());
            send(exchange, 200, new byte[0]);
            return;
        }
        final byte[] data = values.get(slot);
        if (data != null)
            send(exchange, 200, data);
        else
            send(exchange, 404, "No value was uploaded to this slot".getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> readJson(HttpExchange exchange) throws IOException {
        final String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return moshi.<Map<String, Object>>adapter(MAP).fromJson(text);
    }

    private void respond(HttpExchange exchange, int status, Map<String, Object> body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, moshi.adapter(MAP).toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] data) throws IOException {
        exchange.sendResponseHeaders(status, data.length > 0 ? data.length : -1);
        try (final OutputStream stream = exchange.getResponseBody()) {
            stream.write(data);
        }
    }
}
