package sdk.core.internal.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the app's licence file from the server that the system property qn.server.url names.
 */
public class ConfigDownloader {
    public static final String SERVER_URL_PROPERTY = "qn.server.url";

    /**
     * The file's packed content. Throws when no server is set or the server refuses.
     */
    public static String download(String appId) throws IOException {
        HttpURLConnection connection = open("?appId=" + URLEncoder.encode(appId, "UTF-8"));
        return read(connection);
    }

    /**
     * A connection to the server, the query or path appended to its URL.
     */
    public static HttpURLConnection open(String suffix) throws IOException {
        String server = System.getProperty(SERVER_URL_PROPERTY);
        if (server == null || server.isEmpty()) {
            throw new IOException("no server: " + SERVER_URL_PROPERTY + " is not set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server + suffix).openConnection();
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(10_000);
        return connection;
    }

    /**
     * The response body; throws for any status other than 200.
     */
    public static String read(HttpURLConnection connection) throws IOException {
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("server answered " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
