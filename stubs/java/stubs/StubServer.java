/*
 * Stand-in for the servers this project talks to and that can't be had here: the ad-config server,
 * the in.ubee API servers and the Facebook Graph API. One small HTTP server on 127.0.0.1 that answers
 * GET and POST with the file at the request's path under a data folder (stubs/data). A path that
 * names a folder answers with the file in it named by one of the request's values (query, form or
 * JSON body), else with its "index" file. In a JSON or XML file, {{server}} stands for the server's
 * own base URL, so data can name URLs on it whatever its port. Tests start it in-process; the start
 * command runs main.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class StubServer implements HttpHandler {
    private final File root;
    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public StubServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The server's base URL, such as http://127.0.0.1:8089. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Each request served so far, as "METHOD /path?query" (a synchronized list). */
    public List<String> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));

        File file = new File(root, path).getCanonicalFile();
        if (file.isDirectory()) {
            file = pick(file, query, new String(body, "UTF-8"));
        }
        if (!file.getPath().startsWith(root.getPath()) || !file.isFile()) {
            answer(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        String type = contentType(file.getName(), content);
        if (type.endsWith("json") || type.endsWith("xml")) {
            content = new String(content, "UTF-8").replace("{{server}}", url()).getBytes("UTF-8");
        }
        answer(exchange, 200, type, content);
    }

    private static File pick(File dir, String query, String body) throws IOException {
        List<String> values = new ArrayList<String>();
        for (String pairs : new String[] {query, body.startsWith("{") ? null : body}) {
            if (pairs != null) {
                for (String pair : pairs.split("&")) {
                    values.add(URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
                }
            }
        }
        if (body.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    values.add(String.valueOf(json.get(keys.next())));
                }
            } catch (Exception e) {
                // Not JSON after all: only the query names the file.
            }
        }
        for (String value : values) {
            File file = new File(dir, value);
            if (value.length() > 0 && value.indexOf('/') < 0 && file.isFile()) {
                return file;
            }
        }
        return new File(dir, "index");
    }

    private static String contentType(String name, byte[] content) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (ext.equals("png")) return "image/png";
        if (ext.equals("jpg")) return "image/jpeg";
        if (ext.equals("svg")) return "image/svg+xml";
        if (ext.equals("xml")) return "text/xml";
        if (ext.equals("zip")) return "application/zip";
        String text = new String(content, 0, Math.min(content.length, 64)).trim();
        if (text.startsWith("{") || text.startsWith("[")) return "application/json";
        return "application/octet-stream";
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        OutputStream out = exchange.getResponseBody();
        out.write(content);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Serves stubs/data (or the folder given second) on the port given first (8089 if none). */
    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(new File(args.length > 1 ? args[1] : "stubs/data"),
                args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stub server on " + server.url());
    }
}
