/*
 * Stand-in for the power exchange's business servlet, a server that cannot be had.
 * A small HTTP server (JDK com.sun.net.httpserver) that takes the form the offer manager posts
 * (SimMDE.sendToServlet) at the path of option BE_LocationServlet, keeps each user's offer
 * points in memory and answers with what it received: the user, the action, the offer type and
 * how many points it holds for that user.
 * Start, from the repository root:  java -cp target/classes exchange.BusinessServlet <port>
 */
package exchange;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import de.braretro.DeepEdit;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class BusinessServlet implements HttpHandler {

    /** user -> ("type hour,tramo" -> "price,energy") */
    private final Map<String, Map<String, String>> offers = new HashMap<>();

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.out.println("Usage: BusinessServlet <port>");
            return;
        }
        int port = Integer.parseInt(args[0]);
        String path = DeepEdit.getOptionValue("BE_LocationServlet");
        if (path == null) {
            System.out.println("Option BE_LocationServlet is not set in " + DeepEdit.CONFIG_FILE);
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext(path, new BusinessServlet());
        server.start();
        System.out.println("Exchange servlet stand-in listening on port " + port + " at " + path);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            reply(exchange, 405, "ERROR: offers are posted");
            return;
        }
        Map<String, String> form = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String user = form.getOrDefault("UID", "");
        String action = form.getOrDefault("accion", "");
        String type = form.getOrDefault("bidtype", "");
        if (user.isEmpty()) {
            reply(exchange, 400, "ERROR: no user given");
            return;
        }
        int received = 0, refused = 0, stored;
        synchronized (offers) {
            Map<String, String> userOffer = offers.computeIfAbsent(user, u -> new TreeMap<>());
            for (String point : form.getOrDefault("offerpoint", "").split(";")) {
                if (point.isBlank())
                    continue;
                received++;
                String[] f = point.split(",");
                if (f.length != 4 || !isNumber(f[0]) || !isNumber(f[1]) || !isNumber(f[2]) || !isNumber(f[3])) {
                    refused++;
                    continue;
                }
                userOffer.put(type + " " + f[0].trim() + "," + f[1].trim(), f[2].trim() + "," + f[3].trim());
            }
            stored = userOffer.size();
        }
        reply(exchange, 200, "User " + user + ": action " + action + ", " + type + " offer, " + received
                + " points received, " + refused + " refused, " + stored + " points stored for " + user);
    }

    private static boolean isNumber(String text) {
        try {
            Double.parseDouble(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The fields of an application/x-www-form-urlencoded body. */
    private static Map<String, String> decode(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.trim().split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0)
                continue;
            form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = (text + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
