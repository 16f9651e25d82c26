/*
 * Both calls open an HttpURLConnection and hand it to readBody, which copies the reply stream into
 * memory in 4 KB chunks, decodes it as UTF-8 and disconnects. The POST first writes the JSON body,
 * while the GET writes nothing and keeps the default method.
 */
package com.syvevel.loadkaro.Common;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP calls to the server. A failed request or an error status throws, so callers get no
 * reply body.
 */
public class Connection {

    public String sendHttpPostjson(String url, JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // The body is encoded as UTF-8 to match the charset in the Content-Type header, and
        // closing the stream completes the request before the reply is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return readBody(connection);
    }

    public String connStringResponse(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        return readBody(connection);
    }

    private String readBody(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            // This runs even when opening or reading the stream throws, so the connection is
            // released on those paths too.
            connection.disconnect();
        }
    }
}
