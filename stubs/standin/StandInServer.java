/*
 * Stand-in server. One small HTTP server on 127.0.0.1:80, and the same over HTTPS on
 * 127.0.0.1:443 (the build's key, from javax.net.ssl.keyStore), that answers for the three servers
 * the project talks to: the SDK server (orders, pay and session verification, called by PayService
 * and AuthService), the data server (/bisdk/config, /bisdk/batchpush) and the Crasheye server
 * (/crash, /session, over HTTPS only; the code's fixed host is mapped to 127.0.0.1 by the hosts
 * file). It keeps every request it receives so that tests and runs can read them.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

public class StandInServer {

    public static final int PORT = 80;
    public static final int HTTPS_PORT = 443;

    /** One request as it reached the server. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final String body;

        Request(String method, String path, Map<String, String> params, String body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params + (body.isEmpty() ? "" : " " + body);
        }
    }

    private static final List<Request> received = new ArrayList<Request>();
    /** Order id to its state: created, paid or cancelled. */
    public static final Map<String, String> orders = new ConcurrentHashMap<String, String>();
    private static final AtomicInteger orderSeq = new AtomicInteger();
    private static HttpServer server;
    private static HttpsServer httpsServer;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        httpsServer.createContext("/", StandInServer::handle);
        httpsServer.setExecutor(Executors.newCachedThreadPool());
        httpsServer.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            httpsServer.stop(0);
            httpsServer = null;
        }
    }

    /** Every request received so far whose path starts with the given one. */
    public static List<Request> received(String path) {
        List<Request> list = new ArrayList<Request>();
        synchronized (received) {
            for (Request r : received) {
                if (r.path.startsWith(path)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    public static void clear() {
        synchronized (received) {
            received.clear();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String body = read(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(body, params);
        }
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(exchange.getRequestMethod(), path, params, body);
        synchronized (received) {
            received.add(request);
        }
        System.out.println("[server] " + request);
        String answer = answer(request, exchange instanceof HttpsExchange);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer.startsWith("404") ? 404 : 200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String answer(Request r, boolean https) {
        Map<String, String> p = r.params;
        switch (r.path) {
            // data server
            case "/bisdk/config":
                return "{\"clientSendInterval\":1,\"clientSendBatch\":1,"
                        + "\"clientHttpTimeout\":5,\"clientHttpRetryInterval\":1}";
            case "/bisdk/batchpush":
                return "success";
            // Crasheye server
            case "/crash":
            case "/session":
                return !https ? "404 Crasheye answers over HTTPS only" : "{\"ret\":0,\"msg\":\"ok\",\"data\":{\"appkeyvalid\":1}}";
            // SDK server
            case "/sdk/order/create":
                String orderId = "order" + System.currentTimeMillis() + "_" + orderSeq.incrementAndGet();
                orders.put(orderId, "created");
                return "{\"code\":0,\"orderId\":\"" + orderId + "\"}";
            case "/sdk/order/update":
                return changeOrder(p.get("orderId"), "paid");
            case "/sdk/order/cancel":
                return changeOrder(p.get("orderId"), "cancelled");
            case "/sdk/pay/verify":
                String state = p.get("orderId") == null ? null : orders.get(p.get("orderId"));
                return state == null ? "{\"code\":1,\"msg\":\"no such order\"}"
                        : "{\"code\":0,\"orderId\":\"" + p.get("orderId") + "\",\"status\":\"" + state + "\"}";
            case "/sdk/session/verify":
                String authInfo = p.get("authInfo");
                return authInfo == null || !authInfo.contains("\"session\"")
                        ? "{\"code\":1,\"msg\":\"invalid authInfo\"}"
                        : "{\"code\":0,\"msg\":\"session valid\"}";
            default:
                return "404 no such path";
        }
    }

    private static String changeOrder(String orderId, String state) {
        if (orderId == null || !orders.containsKey(orderId)) {
            return "{\"code\":1,\"msg\":\"no such order\"}";
        }
        orders.put(orderId, state);
        return "{\"code\":0}";
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
