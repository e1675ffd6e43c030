package stubs;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.util.List;

/**
 * Starts the stand-in file server once for the whole test run, on the port that the pom's surefire
 * settings point ubee.base.url and facebook.graph.url at. Robolectric loads this class again in each
 * of its sandboxes, so the mark that it runs is a system property, which all of them share, and so is
 * the list of the requests it served.
 */
public final class TestServer {
    /** Each request served so far in this test run, as "METHOD /path?query". */
    @SuppressWarnings("unchecked")
    public static List<String> requests() {
        return (List<String>) System.getProperties().get("stubs.requests");
    }

    public static String start() throws IOException {
        String url = "http://127.0.0.1:" + System.getProperty("stubs.port");
        synchronized (System.getProperties()) {
            if (System.getProperty("stubs.running") == null) {
                try {
                    StubServer server = new StubServer(new File("stubs/data"), Integer.parseInt(System.getProperty("stubs.port")));
                    System.getProperties().put("stubs.requests", server.requests());
                } catch (BindException e) {
                    // Another sandbox of this run started it.
                }
                System.setProperty("stubs.running", url);
            }
        }
        return url;
    }

    private TestServer() {
    }
}
