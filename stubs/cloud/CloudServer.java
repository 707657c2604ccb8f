package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's cloud server, on loopback. A form POST of appId, mac and model
 * registers a Wi-Fi scale and is answered {"code":"20000"}, or {"code":"40000"} when one is
 * missing; every other request is a licence download and is refused, as a licence server always
 * does here. Run: java cloud.CloudServer PORT
 */
public class CloudServer {
    /**
     * Registrations as "appId,mac,model".
     */
    public static final List<String> REGISTRATIONS = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", CloudServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 403, "{\"code\":\"40300\"}");
            return;
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2 && !keyValue[1].isEmpty()) {
                form.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        if (form.containsKey("appId") && form.containsKey("mac") && form.containsKey("model")) {
            REGISTRATIONS.add(form.get("appId") + "," + form.get("mac") + "," + form.get("model"));
            answer(exchange, 200, "{\"code\":\"20000\"}");
        } else {
            answer(exchange, 200, "{\"code\":\"40000\"}");
        }
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
