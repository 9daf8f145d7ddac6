/*
 * Tests start a server with a map of paths to bodies and build request URLs from its bound port.
 * They use await while Volley callbacks post back to the main looper, and logged to look for
 * Logcat lines.
 */
package com.raltadex.browser;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helper: an HTTP server on 127.0.0.1 for Volley, and a wait that lets the main looper run. */
final class Served {
    static HttpServer start(Map<String, String> bodies) throws IOException {
        // Port 0 lets the system choose a free port, which url reads back from the bound address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = bodies.get(exchange.getRequestURI().getPath());
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            // Unknown paths get a 404 with an empty body; a length of 0 makes HttpServer send that
            // empty body chunked.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds of 20 ms, about ten seconds. Each round drains the main looper
        // so callbacks posted from background threads run before the condition is checked again.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static boolean logged(String tag, String text) {
        return org.robolectric.shadows.ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }
}
