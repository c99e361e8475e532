/*
 * Stand-in for the authorization (licence) server that com.meldavik.utils.NetUtils reports to:
 * a small HTTP server on 127.0.0.1 that always refuses. It takes NetUtils' form post, answers 400
 * when reqJson is missing or is not Base64, and otherwise 200 with a URL-encoded refusal.
 *
 * Start: java -cp target/test-classes com.meldavik.stubs.AuthServer <port>, then point the SDK at
 * it with -Dmeldavik.auth.url=http://127.0.0.1:<port>/hrs/authorizelog/authorize
 */
package com.meldavik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class AuthServer {
    public static final String PATH = "/hrs/authorizelog/authorize";
    public static final String REFUSAL = "{\"code\":" + VendorLicence.LIC_NONE + ",\"msg\":\"not authorized\"}";

    private AuthServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("auth stand-in on http://127.0.0.1:" + server.getAddress().getPort() + PATH);
    }

    /** Starts the server on 127.0.0.1 at port (0 for any free one). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String reqJson = formValue(read(exchange.getRequestBody()), "reqJson");
                boolean valid = reqJson != null && !reqJson.isEmpty();
                try {
                    // NetUtils sends Base64 with line breaks, not URL-encoded
                    Base64.getDecoder().decode(valid ? reqJson.replaceAll("[\r\n]", "") : "");
                } catch (IllegalArgumentException e) {
                    valid = false;
                }
                byte[] body = (valid ? URLEncoder.encode(REFUSAL, "UTF-8") : "bad request").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(valid ? 200 : 400, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    private static String formValue(String form, String name) {
        for (String pair : form.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, count);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
