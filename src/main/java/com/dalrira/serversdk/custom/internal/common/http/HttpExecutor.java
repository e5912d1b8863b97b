/*
 * Performs a blocking HTTP GET through HttpURLConnection and returns the body as text. Headers
 * from the HttpRequest are copied onto the connection, a 10-second connect and read timeout
 * applies, and a gzip Content-Encoding is unwrapped. Each error is logged and gives null, and the
 * connection is disconnected in finally.
 */
package com.dalrira.serversdk.custom.internal.common.http;

import com.dalrira.serversdk.custom.internal.common.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpExecutor {

    /**
     * Sends the request as a GET and returns the body as UTF-8 text, or null on any failure or a
     * non-2xx status. The Java system property serversdk.server (e.g. http://127.0.0.1:8765)
     * sends it to that server instead, path and query kept.
     */
    public static String execute(HttpRequest request) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(request.url);
            String server = System.getProperty("serversdk.server");
            if (server != null && !server.isEmpty()) {
                url = new URL(server + url.getFile());
            }
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // Reading the status sends the request; any status outside 200 to 299 is logged and
            // gives null without the body being read.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                Logger.error("http " + code + " for " + url);
                return null;
            }
            InputStream in = conn.getInputStream();
            // The response header is checked instead of assuming gzip, because the server may
            // answer uncompressed even though the request asked for gzip.
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.error("http request failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
