// Stand-in for the app's servers, which can't be had here: the maven endpoint (log upload, Wi-Fi scan
// report) and the TMC server (access token, hit feedback). A local HTTP server on the port that the
// resource settings maven_endpoint and TMCURL name; it answers from what it receives and prints it.
package com.pelsavio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StandInServer {
    /** Each request that came in, as "METHOD path body". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        received.add(exchange.getRequestMethod() + " " + path + " " + body);
        int status = 200;
        String answer = "{}";
        try {
            JSONObject json = new JSONObject(body);
            System.out.println("server " + exchange.getRequestMethod() + " " + path + " " + body.length() + " bytes, fields " + fieldsOf(json));
            if (path.equals("/facade_api/v2/auth/access_token")) {
                String user = json.optString("username"), password = json.optString("password");
                if (user.isEmpty() || password.isEmpty()) {
                    status = 401;
                } else {
                    answer = new JSONObject().put("access_token", "token-" + Integer.toHexString((user + ":" + password).hashCode())).toString();
                }
            } else if (path.equals("/api/v1/scan/wifi")) {
                System.out.println("server   wifi " + json.opt("wifi"));
            } else if (path.equals("/api/v1/logrepo")) {
                try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(json.optString("content"))))) {
                    for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                        System.out.println("server   zipped " + entry.getName() + " " + zip.readAllBytes().length + " bytes");
                    }
                }
                answer = new JSONObject().put("id", UUID.randomUUID().toString()).toString();
            } else if (path.equals("/facade_api/v2/pps/hit_rule")) {
                System.out.println("server hits " + json.get("hit_info"));
            } else if (!path.equals("/api/v1/scan/wifi")) {
                status = 404;
            }
        } catch (Exception e) {
            System.out.println("server " + exchange.getRequestMethod() + " " + path + " not JSON: " + body);
            status = 400;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static List<String> fieldsOf(JSONObject json) {
        List<String> fields = new ArrayList<>();
        json.keys().forEachRemaining(fields::add);
        Collections.sort(fields);
        return fields;
    }
}
