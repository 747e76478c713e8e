package com.cyvato.novelreader.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP for the WeChat endpoints: the response body's bytes, or null when the request fails
 * or the status is not 200.
 */
public class Util {

    public static byte[] httpGet(String url) {
        return request(url, null);
    }

    public static byte[] httpPost(String url, String entity) {
        return request(url, entity);
    }

    private static byte[] request(String url, String entity) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (entity != null) {
                // The caller hands over its UTF-8 XML bytes as ISO-8859-1 characters, so writing
                // them as ISO-8859-1 sends the UTF-8 bytes unchanged.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(entity.getBytes("ISO-8859-1"));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
