/*
 * Sends HTTP requests with HttpURLConnection and returns the response body as UTF-8 text. post
 * form-encodes its parameters with generateParamString and writes them as the request body, while
 * get sends a bare request. Both end in read, which turns a status of 400 or above into an
 * IOException and disconnects in every case. These calls block, so they belong on a worker thread.
 */
package com.elbelor.sdk.util.vphttpclient;

import android.support.annotation.WorkerThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public final class Request {

    /**
     * The inverse of QueryParamMap: "a=1&b=x+y", URL-encoded. Null values are left out.
     */
    public static String generateParamString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // Pairs follow the map's iteration order; for a map giving a=1 then b="x y", the result is
        // "a=1&b=x+y".
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        return sb.toString();
    }

    /**
     * Posts the parameters as a form and returns the response body.
     */
    @WorkerThread
    public static String post(String url, Map<String, String> params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        // The body is written before read asks for the response code, which completes the request.
        out.write(generateParamString(params).getBytes("UTF-8"));
        out.close();
        return read(connection);
    }

    @WorkerThread
    public static String get(String url) throws IOException {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try {
            // Checked before getInputStream, so an error status gives an IOException that names
            // the code and the URL.
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + connection.getURL());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, and the loop stops there.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
