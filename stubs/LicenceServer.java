/*
 * Stand-in for the licence server (the real one can't be had here). It answers the form posts that
 * Connection sends: funcion=login (email and password in Base64, mac) and funcion=recuperarclave
 * (email). It holds no accounts, so it always refuses: both answer "email incorrecto". A post
 * without a known funcion gets HTTP 400.
 *
 * Start: java stubs/LicenceServer.java [port]   (default 8080; the app reaches it with
 * -Dsmartfit.server=http://localhost:8080/webservice/api.php)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LicenceServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String funcion = form.getOrDefault("funcion", "");
            int code = 200;
            String answer = "email incorrecto";
            if (!funcion.equals("login") && !funcion.equals("recuperarclave")) {
                code = 400;
                answer = "unknown funcion";
            }
            System.out.println(funcion + " " + form.get("email") + " -> " + code + " " + answer);
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        System.out.println("Licence server stand-in listening on http://localhost:" + port + "/");
    }
}
