/*
 * Builds one URL-encoded query from the params and places it either in the URL (GET) or in the
 * request body (POST). It then reads the whole response as UTF-8 text. A status of 400 or more
 * makes getInputStream throw, so error responses also end in the catch.
 */
package com.RalneRia.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends one request to the backend. The params go as form fields of a POST or as the query of a
 * GET; the answer is the response body, and "" on any failure.
 */
public class MyParsingClass {

    public String makeHttpRequest(String url, String method, Map<String, String> params) {
        try {
            StringBuilder query = new StringBuilder();
            // Example: entries a=1 and b="x y" give "a=1&b=x+y", because URLEncoder turns a space
            // into '+'. The pairs follow the map's iteration order.
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0)
                    query.append('&');
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            if (method.equals("GET") && query.length() > 0) {
                // Joined with '&' when the URL already carries a query, otherwise with '?'.
                // Methods other than GET and POST send no params at all.
                url += (url.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each get 15 seconds before a timeout exception.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = connection.getOutputStream();
                os.write(query.toString().getBytes("UTF-8"));
                os.close();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with '\n' and the result trimmed, so CRLF endings become LF
                // and the final newline is dropped.
                body.append(line).append('\n');
            }
            reader.close();
            connection.disconnect();
            return body.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
