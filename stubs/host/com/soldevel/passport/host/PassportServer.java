// Stand-in for the game's passport server (activation, sign-in, its web pages) and pay server:
// an HTTPS server on loopback that answers from its own state. The areas register their own
// handlers by path (PassportServer.handle), each in its own class. Its TLS key is made at run time
// with the JDK's keytool, for the host names below and 127.0.0.1; clientContext() trusts it.
// The test JVM's hosts file (surefire's argLine in pom.xml, src/test/resources/hosts) maps the
// names to 127.0.0.1; PassportTestBase points the app's settings at HOST and the port.
package com.soldevel.passport.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class PassportServer {

    /** The passport server's host name, as the manifest's txwy_passport_domain gives it. */
    public static final String HOST = "passport.example";
    /** Every name the server's key is made for: HOST and the names the code fixes. */
    public static final List<String> NAMES = Collections.unmodifiableList(java.util.Arrays.asList(
            HOST, "p.example", "lpush.app.example", "test-pay.example"));

    private static final char[] PASS = "passport".toCharArray();
    private static SSLContext serverContext;
    private static SSLContext clientContext;

    /** One request to the server. */
    public static final class Call {
        public final String method;
        public final String path;
        /** Query and form fields, decoded. */
        public final Map<String, String> params = new LinkedHashMap<>();
        public final String body;
        private int status = 200;

        Call(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
            parse(query);
            parse(body);
        }

        /** Answers with this HTTP status instead of 200. */
        public void status(int code) {
            status = code;
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        private void parse(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode(k), decode(v));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
    }

    /** Answers the calls under one path: the body (JSON when it starts with '{' or '['). */
    public interface Handler {
        String answer(Call call) throws Exception;
    }

    private final HttpsServer server;
    private ServerSocket tunnels;
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    /** Starts on a free port of 127.0.0.1 (port 0), or on the given one. */
    public PassportServer(int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(contexts()[0]));
        server.start();
    }

    /** Registers handler for every path that starts with path. */
    public PassportServer handle(String path, final Handler handler) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = read(exchange.getRequestBody());
                Call call = new Call(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        exchange.getRequestURI().getRawQuery(), body);
                calls.add(call);
                String answer;
                try {
                    answer = handler.answer(call);
                } catch (Exception e) {
                    call.status(500);
                    answer = String.valueOf(e);
                }
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                String trimmed = answer.trim();
                exchange.getResponseHeaders().set("Content-Type", trimmed.startsWith("{") || trimmed.startsWith("[")
                        ? "application/json; charset=utf-8" : "text/html; charset=utf-8");
                exchange.sendResponseHeaders(call.status, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** HOST with the port: what the app's host settings are set to. */
    public String host() {
        return HOST + ":" + port();
    }

    /** The calls answered so far, in order. */
    public List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public void stop() {
        server.stop(0);
        if (tunnels != null) {
            try {
                tunnels.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * A CONNECT proxy on a free port of this machine. A tunnel to port 443 (https to a name the
     * code fixes, without a port) reaches this server instead, so no privileged port is needed;
     * other tunnels reach the host and port asked for. A test points https.proxyHost and
     * https.proxyPort at it.
     */
    public int tunnel443() throws IOException {
        tunnels = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            try {
                while (true) {
                    Socket client = tunnels.accept();
                    daemon(() -> tunnel(client));
                }
            } catch (IOException closed) {
                // stop() closed the proxy
            }
        });
        return tunnels.getLocalPort();
    }

    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            StringBuilder request = new StringBuilder(); // "CONNECT host:port HTTP/1.1", headers, an empty line
            for (int b; request.indexOf("\r\n\r\n") < 0 && (b = in.read()) >= 0; ) {
                request.append((char) b);
            }
            String target = request.toString().split(" ")[1];
            int colon = target.lastIndexOf(':');
            int port = Integer.parseInt(target.substring(colon + 1));
            try (Socket far = new Socket(target.substring(0, colon), port == 443 ? port() : port)) {
                c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                daemon(() -> {
                    try {
                        in.transferTo(far.getOutputStream());
                    } catch (IOException ignored) {
                        // either side closed
                    }
                });
                far.getInputStream().transferTo(c.getOutputStream());
            }
        } catch (IOException | RuntimeException ignored) {
            // either side closed, or not a CONNECT
        }
    }

    private static void daemon(Runnable run) {
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
    }

    /** A client context that trusts the server's key. */
    public static SSLContext clientContext() throws Exception {
        return contexts()[1];
    }

    private static synchronized SSLContext[] contexts() throws Exception {
        if (serverContext == null) {
            File dir = new File(System.getProperty("java.io.tmpdir"));
            File file = File.createTempFile("passport", ".p12", dir);
            file.delete();
            StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
            for (String name : NAMES) {
                san.append(",dns:").append(name);
            }
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "passport", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=" + HOST, "-ext", san.toString(), "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", new String(PASS), "-keypass", new String(PASS))
                    .redirectErrorStream(true).start();
            String out = read(p.getInputStream());
            if (p.waitFor() != 0) {
                throw new IllegalStateException("keytool: " + out);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                keys.load(in, PASS);
            }
            file.delete();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASS);
            serverContext = SSLContext.getInstance("TLS");
            serverContext.init(kmf.getKeyManagers(), null, null);

            KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
            trust.load(null, null);
            trust.setCertificateEntry("passport", keys.getCertificate("passport"));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            clientContext = SSLContext.getInstance("TLS");
            clientContext.init(null, tmf.getTrustManagers(), null);
        }
        return new SSLContext[]{serverContext, clientContext};
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
