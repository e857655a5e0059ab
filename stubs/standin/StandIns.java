package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in harness for the servers that are not rebuilt: one in-process HTTP server on
 * 127.0.0.1:80, with a context for each stand-in, and an HTTPS server on 127.0.0.1:443 for the ad
 * server's https URLs. The JVM setting -Djdk.net.hosts.file=stubs/hosts points the code's own host
 * names at them; the HTTPS certificate is the keystore that the build makes (system property
 * standin.keystore), trusted through -Djavax.net.ssl.trustStore.
 */
public class StandIns {
    private static HttpServer http;
    private static GalnofenServer galnofen;
    private static AdbrixServer adbrix;
    private static AdpopcornServer adpopcorn;

    /**
     * Starts the stand-ins once per process; later calls return at once.
     */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        galnofen = new GalnofenServer("stubs/galnofen-apps.json");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        adbrix = new AdbrixServer("stubs/adbrix-apps.json");
        server.createContext("/galnofen/api", galnofen);
        server.createContext("/v1/", adbrix);
        adpopcorn = new AdpopcornServer("stubs/adpopcorn-campaigns.json", "stubs/adpopcorn");
        server.createContext("/", adpopcorn);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        http = server;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("standin.keystore", "target/standin-tls.p12")))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", adpopcorn);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    public static GalnofenServer galnofen() {
        return galnofen;
    }

    public static AdbrixServer adbrix() {
        return adbrix;
    }

    public static AdpopcornServer adpopcorn() {
        return adpopcorn;
    }

    static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }

    static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * A handler whose failures become a 500 reply.
     */
    abstract static class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                serve(exchange);
            } catch (Exception e) {
                reply(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
            }
        }

        abstract void serve(HttpExchange exchange) throws Exception;
    }
}
