// Stand-in for the snapshare transfer server: registers and cancels phone-to-cloud transfers over HTTP on 127.0.0.1.
package com.beltavia.snapshare.server;

import com.beltavia.core.config.app.AppSettings;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

public class SnapshareServer {

    private static final long VALIDITY = TimeUnit.HOURS.toMillis(24);

    private final Gson gson = new AppSettings().getGson();
    private final Map<String, JsonObject> transfers = new ConcurrentHashMap<>();
    private HttpServer server;

    /** starts on a free port of 127.0.0.1 */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/createTransfer", this::create);
        server.createContext("/cancelTransfer/", this::cancel);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** the address clients take as their base URL */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void create(HttpExchange exchange) throws IOException {
        JsonObject request = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        }
        if (request == null || !request.has("code") || !request.has("title")
                || StringUtils.isBlank(request.get("title").getAsString())) {
            send(exchange, 400, null);
            return;
        }
        String requestId = UUID.randomUUID().toString();
        transfers.put(requestId, request);
        Date now = new Date();
        JsonObject response = new JsonObject();
        response.addProperty("success", true);
        response.addProperty("requestId", requestId);
        response.add("validFrom", gson.toJsonTree(now));
        response.add("validUntil", gson.toJsonTree(new Date(now.getTime() + VALIDITY)));
        response.addProperty("uploadUrl", getBaseUrl() + "upload/" + requestId);
        send(exchange, 200, gson.toJson(response));
    }

    private void cancel(HttpExchange exchange) throws IOException {
        String requestId = StringUtils.substringAfterLast(exchange.getRequestURI().getPath(), "/");
        if (!"DELETE".equals(exchange.getRequestMethod())) {
            send(exchange, 405, null);
        } else {
            send(exchange, transfers.remove(requestId) != null ? 204 : 404, null);
        }
    }

    private void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
