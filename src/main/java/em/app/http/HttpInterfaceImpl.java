/*
 * Sends one impression as a blocking GET and treats any status from 400 up as a failure; the
 * response body is drained and dropped. Android refuses network I/O on the main thread, so callers
 * must run it on a worker thread.
 */
package em.app.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.httpclient.HttpException;

/**
 * <h1>The HttpInterfaceImpl</h1> Sends the impressions to the collection server.
 */
public class HttpInterfaceImpl {

    /**
     * Sends a GET request to the given URI and reads the response to its end.
     *
     * @param uri the full URI with its query string.
     * @throws HttpException when the server answers with an error status (400 or above).
     * @throws IOException   when the request cannot be sent or read.
     */
    public void sendgetRequest(String uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            connection.setRequestMethod("GET");
            // getResponseCode is what sends the request. Checking it first means getInputStream,
            // which throws on error statuses, is never reached on a 4xx or 5xx.
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new HttpException("HTTP status " + status + " for " + uri);
            }
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[1024];
                while (in.read(buffer) != -1) {
                    // the body is not used
                }
            } finally {
                in.close();
            }
        } finally {
            // The outer finally runs after the stream is closed, so the connection is released
            // even when reading fails.
            connection.disconnect();
        }
    }
}
