// A plain stand-in of the SSO server: java stubs/SsoServer.java PORT [ENDED_TICKET...]
// forceLogout ends a ticket; expireCheck answers which of the given tickets are ended.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SsoServer {

    static final Set<String> ENDED = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        ENDED.addAll(Arrays.asList(args).subList(1, args.length));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", SsoServer::handle);
        server.start();
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String path = exchange.getRequestURI().getPath();
        String ticket = form.getOrDefault("ticket", "");
        String body;
        if (path.endsWith("/expireCheck")) {
            StringBuilder ended = new StringBuilder();
            for (String t : form.getOrDefault("tickets", "").replaceAll("[\\[\\]\"\\s]", "").split(",")) {
                if (ENDED.contains(t)) {
                    ended.append(ended.length() == 0 ? "\"" : ",\"").append(t).append('"');
                }
            }
            body = "[" + ended + "]";
        } else if (ticket.isEmpty()) {
            body = "{\"status\":\"error\",\"message\":\"ticket is required\"}";
        } else if (!ENDED.add(ticket)) {
            body = "{\"status\":\"error\",\"message\":\"用户已注销或已超期自动注销\"}";
        } else {
            body = "{\"status\":\"success\",\"message\":\"ticket " + ticket + " logged out\"}";
        }
        System.out.println(path + " " + form + " -> " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
