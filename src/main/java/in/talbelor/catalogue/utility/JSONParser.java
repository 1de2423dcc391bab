/*
 * Sends a JSON body by HTTP POST on the calling thread and reads the whole reply into a string.
 */
package in.talbelor.catalogue.utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Blocking JSON POST, for doInBackground only. Returns the reply's text, or null when the request
 * fails.
 */
public class JSONParser {

    public String sendPostRequest(String url, JSONObject body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            // The encoding matches the charset declared in the Content-Type header.
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws for error statuses such as 404 or 500, so such replies end in
            // the catch and return null instead of their body.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4 KB chunks until the end of the stream; n holds how many bytes each read
            // filled.
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
