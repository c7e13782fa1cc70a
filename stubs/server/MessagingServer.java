// Stand-in for the app's messaging server (MessagingService.asmx/MessagingNew): serves each app the message it holds for it.
package server;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class MessagingServer implements AutoCloseable {
    static final String PATH = "/GCMServer/MessagingService.asmx/MessagingNew";
    private final HttpServer http;
    private final Map<String, String> messages = new HashMap<>();

    /** Serves on 127.0.0.1 at a free port. */
    public MessagingServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext(PATH, exchange -> {
            String message = null;
            try {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                synchronized (this) {
                    message = messages.get(request.optString("app"));
                }
            } catch (Exception ignored) {
            }
            RegistrationServer.reply(exchange, "{\"d\":" + (message == null ? "null" : JSONObject.quote(message)) + "}");
        });
        http.start();
    }

    /** The MessagingNew URL, as the app's pull setting takes it. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
    }

    /** Holds the message (its JSON text) that the app is served from now on. */
    public synchronized void hold(String app, String message) {
        messages.put(app, message);
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
