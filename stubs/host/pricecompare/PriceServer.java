package pricecompare;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the price-comparison server: HTTPS on this machine's port 443, answering
 * /z1001/product_related. A request signed with the app's key and secret (SHA-256 over the
 * sorted parameters and the secret) for a non-empty query w gets code 1000 and a price-trend
 * link built from w; a bad sign gets 4001, an empty query 2001. The key and certificate come from
 * the key store named by the system property price.server.keystore.
 */
public final class PriceServer {
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String SECRET = "YOUR_APP_SECRET";
    public static final String TREND = "https://open.bijiagou.com/trend?w=";

    private final HttpsServer mServer;

    public PriceServer() throws Exception {
        char[] password = "price-server".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("price.server.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        // It listens on the loopback address only, so only clients on this machine reach it, where
        // the public server is reached over the network.
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        mServer.createContext("/z1001/product_related", this::answer);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = new TreeMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String sign = params.remove("sign");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            signed.append(param.getKey()).append('=').append(param.getValue()).append('&');
        }
        signed.append("secret=").append(SECRET);
        String w = URLDecoder.decode(params.getOrDefault("w", ""), StandardCharsets.UTF_8);
        String body;
        if (!APP_KEY.equals(params.get("appKey")) || !sha256(signed.toString()).equals(sign)) {
            body = "{\"code\":4001,\"msg\":\"bad sign\"}";
        } else if (w.isEmpty()) {
            body = "{\"code\":2001,\"msg\":\"no product\"}";
        } else {
            body = "{\"code\":1000,\"data\":{\"priceTrend\":{\"link\":\""
                    + TREND + URLEncoder.encode(w, StandardCharsets.UTF_8) + "\"}}}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
