// Points the served Dropbox SDK (dropbox-core-sdk 3.2.0) at DropboxServer, the local replacement of
// Dropbox's API servers written for this build. The setting: the system property dropbox.host =
// "127.0.0.1:<port>" (DropboxServer.getHost()). Unset, the client goes to Dropbox's real hosts.
// The SDK builds every URL as "https://" + a DbxHost name + "/" + route and can't take a port in
// a host name, so a DbxHost alone can't reach a local plain-HTTP server: the client gets DbxHost
// names "127.0.0.1" and an HttpRequestor that sends "https://127.0.0.1/..." to
// "http://127.0.0.1:<port>/..." through the config's own requestor.
package stubs.dropboxserver;

import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

import java.io.IOException;

public final class LocalDropboxHost {

    public static final String PROPERTY = "dropbox.host";

    private static final String LOCAL_NAME = "127.0.0.1";

    private LocalDropboxHost() {
    }

    /** The client for accessToken: on the local server when dropbox.host is set, else on Dropbox. */
    public static DbxClientV2 client(DbxRequestConfig config, String accessToken) {
        String local = localHost();
        if (local == null) {
            return new DbxClientV2(config, accessToken);
        }
        DbxRequestConfig localConfig = config.copy()
                .withHttpRequestor(new LoopbackRequestor(config.getHttpRequestor(), local))
                .build();
        return new DbxClientV2(localConfig, accessToken,
                new DbxHost(LOCAL_NAME, LOCAL_NAME, LOCAL_NAME, LOCAL_NAME));
    }

    /** "127.0.0.1:<port>" from the setting (a leading "http://" and trailing "/" are dropped), or null. */
    static String localHost() {
        String value = System.getProperty(PROPERTY);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        value = value.trim();
        if (value.startsWith("http://")) {
            value = value.substring("http://".length());
        }
        while (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    /** Sends the SDK's "https://127.0.0.1/..." requests to "http://<local>/...". */
    static final class LoopbackRequestor extends HttpRequestor {

        private static final String FROM = "https://" + LOCAL_NAME + "/";

        private final HttpRequestor requestor;
        private final String to;

        LoopbackRequestor(HttpRequestor requestor, String local) {
            this.requestor = requestor;
            this.to = "http://" + local + "/";
        }

        private String url(String url) {
            return url.startsWith(FROM) ? to + url.substring(FROM.length()) : url;
        }

        @Override
        public Response doGet(String url, Iterable<Header> headers) throws IOException {
            return requestor.doGet(url(url), headers);
        }

        @Override
        public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
            return requestor.startPost(url(url), headers);
        }

        @Override
        public Uploader startPostInStreamingMode(String url, Iterable<Header> headers) throws IOException {
            return requestor.startPostInStreamingMode(url(url), headers);
        }

        @Override
        public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
            return requestor.startPut(url(url), headers);
        }
    }
}
