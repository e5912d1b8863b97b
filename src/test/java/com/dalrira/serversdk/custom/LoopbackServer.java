package com.dalrira.serversdk.custom;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.zip.GZIPOutputStream;

/** A loopback HTTP server that the library reaches through serversdk.server; it keeps each request. */
public class LoopbackServer {
    public final List<Uri> requests = new ArrayList<>();
    private final HttpServer server;

    public LoopbackServer(Function<Uri, String> answer) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Uri uri = Uri.parse(exchange.getRequestURI().toString());
            requests.add(uri);
            // The library asks for gzip, so the answer comes zipped.
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = new GZIPOutputStream(exchange.getResponseBody())) {
                out.write(answer.apply(uri).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.setProperty("serversdk.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // The resolver is a process-wide singleton holding the first context: start each test anew.
        Field instance = Class.forName("com.dalrira.serversdk.custom.ddns.DDNSDomainResolver").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public void stop() {
        System.clearProperty("serversdk.server");
        server.stop(0);
    }
}
