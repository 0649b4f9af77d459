// Stands in for the browser's API server (hosts browser-api.example, config-api.example,
// api.browser.example and api.example). Tests and the start launcher run it on a free loopback
// port and point the app at it with the JVM's http/https proxy settings (useAsProxy), so the
// app's own URLs stay as they are. Content comes from a JSON data file (stubs/api-data.json).
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Every JSON reply is {"code": ..., "data": ...}: code 1 for success, 0 when a field the endpoint
 * needs is missing. Routing looks only at the path, whatever the host. One front port takes all
 * connections: a CONNECT (https through the proxy) is answered and tunnelled to the TLS listener,
 * anything else is piped to the plain HTTP listener.
 */
public class ApiServer {
    private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};
    private static final char[] STORE_PASS = "changeit".toCharArray();

    private final File filesDir;
    private final File keystore;
    private volatile JsonObject data;
    private final List<String> savedKeywords = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer http;
    private HttpsServer https;
    private ServerSocket front;

    /** data: a JSON text or the path of a JSON file; filesDir: what /files/ serves. */
    public ApiServer(String data, File filesDir) throws IOException {
        this(data, filesDir, new File("target", "stub-api.p12"));
    }

    /** keystore: the PKCS12 file for browser-api.example, made with keytool when missing. */
    public ApiServer(String data, File filesDir, File keystore) throws IOException {
        this.filesDir = filesDir;
        this.keystore = keystore;
        setData(data);
    }

    /** Replaces the content: a JSON text (starting with "{") or the path of a JSON file. */
    public void setData(String data) throws IOException {
        String text = data.trim().startsWith("{") ? data
                : new String(Files.readAllBytes(new File(data).toPath()), StandardCharsets.UTF_8);
        this.data = JsonParser.parseString(text).getAsJsonObject();
    }

    public void start() throws Exception {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        https = HttpsServer.create(new InetSocketAddress(lo, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } finally {
                    ex.close();
                }
            }
        };
        http.createContext("/", handler);
        https.createContext("/", handler);
        http.start();
        https.start();
        front = new ServerSocket(0, 50, lo);
        daemon(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    final Socket client;
                    try {
                        client = front.accept();
                    } catch (IOException e) {
                        return;
                    }
                    daemon(new Runnable() {
                        @Override
                        public void run() {
                            connect(client);
                        }
                    });
                }
            }
        });
    }

    public void stop() {
        close(front);
        http.stop(0);
        https.stop(0);
    }

    /** The proxy port the app is pointed at. */
    public int getPort() {
        return front.getLocalPort();
    }

    /** Points the JVM's http and https proxy at this server. */
    public void useAsProxy() {
        String port = String.valueOf(getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
    }

    public static void clearProxy() {
        for (String key : PROXY_KEYS) {
            System.clearProperty(key);
        }
    }

    /** The key_word values /v1/keyword/save-keyword recorded, oldest first. */
    public List<String> getSavedKeywords() {
        return new ArrayList<>(savedKeywords);
    }

    /** Every request so far as "METHOD /path", oldest first. */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(ex.getRequestMethod() + " " + path);
        Map<String, String> p = params(ex);
        JsonObject d = data;
        if (path.startsWith("/files/")) {
            serveFile(ex, path.substring("/files/".length()), p.get("cd"));
            return;
        }
        switch (path) {
            case "/v1/website/list":
                reply(ex, 1, d.get("websites"));
                break;
            case "/index.php/website/ver":
                reply(ex, 1, d.get("website_version"));
                break;
            case "/index.php/app/check-version": {
                String client = p.get("client_ver");
                JsonObject latest = d.getAsJsonObject("latest_release");
                if (client == null) {
                    reply(ex, 0, null);
                } else if (compareVersions(latest.get("version").getAsString(), client) > 0) {
                    reply(ex, 1, latest);
                } else {
                    reply(ex, 2, null);
                }
                break;
            }
            case "/v1/hotword/list":
                reply(ex, 1, d.get("hot_words"));
                break;
            case "/v1/keyword/save-keyword":
                if (p.get("key_word") == null || p.get("phone") == null) {
                    reply(ex, 0, null);
                } else {
                    savedKeywords.add(p.get("key_word"));
                    reply(ex, 1, null);
                }
                break;
            case "/v1/ggk/isshow":
                reply(ex, 1, d.get("ad"));
                break;
            case "/v1/ggk/showtx":
                reply(ex, 1, d.get("tixian"));
                break;
            case "/v1/version/index": {
                String version = p.get("version_no");
                if (version == null) {
                    reply(ex, 0, null);
                    break;
                }
                boolean inReview = false;
                for (JsonElement e : d.getAsJsonArray("versions_in_review")) {
                    inReview |= e.getAsString().equals(version);
                }
                JsonObject status = new JsonObject();
                status.addProperty("status", inReview ? "0" : "1");
                reply(ex, 1, status);
                break;
            }
            default:
                ex.sendResponseHeaders(404, -1);
        }
    }

    /** Query string and urlencoded body fields together (the body wins on a clash). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(ex.getRequestBody(), body);
            parseForm(body.toString("UTF-8"), p);
        }
        return p;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Dotted version numbers compared part by part, numerically; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(number(x, i), number(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static void reply(HttpExchange ex, int code, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        byte[] bytes = o.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /**
     * Any file under filesDir. A name ending in ".apk", or a query ?cd=NAME, adds
     * Content-Disposition: attachment; filename="NAME" (the file's own name for an apk).
     */
    private void serveFile(HttpExchange ex, String name, String cd) throws IOException {
        File root = filesDir.getCanonicalFile();
        File f = new File(root, name).getCanonicalFile();
        if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        String type = f.getName().endsWith(".apk") ? "application/vnd.android.package-archive"
                : URLConnection.guessContentTypeFromName(f.getName());
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        if (cd == null && f.getName().endsWith(".apk")) {
            cd = f.getName();
        }
        if (cd != null) {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + cd + "\"");
        }
        ex.sendResponseHeaders(200, f.length());
        Files.copy(f.toPath(), ex.getResponseBody());
    }

    private SSLContext sslContext() throws Exception {
        if (!keystore.isFile()) {
            keystore.getAbsoluteFile().getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-keyalg", "RSA", "-alias", "api", "-dname", "CN=browser-api.example",
                    "-ext", "SAN=dns:browser-api.example", "-validity", "3650", "-storepass", "changeit",
                    "-keypass", "changeit", "-keystore", keystore.getPath(), "-storetype", "PKCS12")
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed to make " + keystore);
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, STORE_PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, STORE_PASS);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Reads the request head; a CONNECT is tunnelled to the TLS listener, anything else to plain HTTP. */
    private void connect(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int last4 = 0;
            for (int c; last4 != 0x0D0A0D0A && (c = in.read()) != -1; ) {
                head.write(c);
                last4 = (last4 << 8) | c;
            }
            boolean tunnel = head.toString("ISO-8859-1").startsWith("CONNECT ");
            Socket server = new Socket(InetAddress.getByName("127.0.0.1"),
                    (tunnel ? https : http).getAddress().getPort());
            if (tunnel) {
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            } else {
                server.getOutputStream().write(head.toByteArray());
            }
            AtomicInteger open = new AtomicInteger(2);
            pipe(client, server, open);
            pipe(server, client, open);
        } catch (IOException e) {
            close(client);
        }
    }

    /** Copies one direction; closes both sockets when both directions ended, or on an error. */
    private static void pipe(final Socket from, final Socket to, final AtomicInteger open) {
        daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    copy(from.getInputStream(), to.getOutputStream());
                    to.shutdownOutput();
                    if (open.decrementAndGet() > 0) {
                        return;
                    }
                } catch (IOException e) {
                    // fall through: close both
                }
                close(from);
                close(to);
            }
        });
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
            out.flush();
        }
    }

    private static void close(Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "api-server");
        t.setDaemon(true);
        t.start();
    }
}
