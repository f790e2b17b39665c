// Stand-in for the insight Core SDK (com.umlaut.crowd): sends a JSON request over HTTP. The system property
// p3rform.webapi.base (e.g. http://127.0.0.1:8089) replaces scheme, host and port of the URL.
package com.umlaut.crowd.net;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class WebApiClient {

    public enum RequestMethod {
        POST
    }

    /** Sends body as JSON; the content is the error stream's for a status outside 2xx. */
    public static WebApiResponse sendJsonRequest(RequestMethod method, String url, Object body) throws IOException {
        URL target = new URL(url);
        String base = System.getProperty("p3rform.webapi.base");
        if (base != null && base.length() > 0) {
            target = new URL(new URL(base), target.getFile());
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try {
            connection.setRequestMethod(method.name());
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = connection.getResponseCode();
            InputStream in = (code >= 200 && code < 300) ? connection.getInputStream() : connection.getErrorStream();
            return new WebApiResponse(code, in == null ? "" : read(in));
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
