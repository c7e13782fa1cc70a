// Stand-in for the app's push registration backend (GCMRegistartionReceiverService.asmx): keeps the registered tokens per app and answers {"d": true|false}.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class RegistrationServer implements AutoCloseable {
    static final String PATH = "/GCMServer/GCMRegistartionReceiverService.asmx";
    private final HttpServer http;
    private final Map<String, Set<String>> tokens = new HashMap<>();

    /** Serves the given apps on 127.0.0.1 at a free port; requests for any other app are refused. */
    public RegistrationServer(String... apps) throws IOException {
        for (String app : apps) tokens.put(app, new HashSet<>());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext(PATH + "/RegisterNew", exchange -> answer(exchange, true));
        http.createContext(PATH + "/UnRegister", exchange -> answer(exchange, false));
        http.start();
    }

    /** The service's base URL, as the app's endpoint setting takes it. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
    }

    public synchronized Set<String> tokens(String app) {
        return new HashSet<>(tokens.getOrDefault(app, new HashSet<>()));
    }

    private void answer(HttpExchange exchange, boolean register) throws IOException {
        boolean done = false;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String token = request.optString("deviceId");
            synchronized (this) {
                Set<String> appTokens = tokens.get(request.optString("app"));
                if (appTokens != null && !token.isEmpty()) {
                    // A token registered again stays registered; unregistering answers whether it was there.
                    if (register) appTokens.add(token);
                    done = register || appTokens.remove(token);
                }
            }
        } catch (Exception e) {
            done = false;
        }
        reply(exchange, "{\"d\":" + done + "}");
    }

    static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
