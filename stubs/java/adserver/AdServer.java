// Stand-in: a plain stand-in for the outside ad service (config, third-party config, bidding,
// tracking, event URLs and creative files), answering from the inventory in its data folder
// (-Dadserver.data, default stubs/adserver). It is not part of the product.
package adserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One HTTPS server on ${adserver.ip}:443 for all the ad host names, its key from
 * -Dadserver.keystore (PKCS12, password "adserver", default target/adserver.p12, made by the build).
 * Hits are printed as "[adserver] METHOD path?query" and kept for tests.
 */
public final class AdServer {
    /** Numbers read as Long or Double, as the inventory and the SDK's requests hold them. */
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping().create();
    private static final String[] EVENT_KINDS = {
            "winUrls", "win", "loseUrls", "lose", "impUrls", "imp", "clickUrls", "click",
            "dpStartUrls", "dp_start", "dpEndUrls", "dp_end", "videoStartUrls", "video_start",
            "videoFirstQuartileUrls", "video_first_quartile", "videoMidPointUrls", "video_mid_point",
            "videoThirdQuartileUrls", "video_third_quartile", "videoCompleteUrls", "video_complete",
            "videoCloseUrls", "video_close", "downloadedUrls", "downloaded", "installedUrls", "installed"};

    private static final List<String> HITS = Collections.synchronizedList(new ArrayList<>());
    private static AdServer running;

    private HttpsServer server;
    private ExecutorService executor;
    private Path dataDir;
    private final Map<String, Map<String, Object>> apps = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> slots = new LinkedHashMap<>();
    private Map<String, Object> slotDefaults;
    private List<Object> noSupplierKeys;

    /** Starts the server once; later calls return the running one. */
    public static synchronized AdServer start() {
        if (running == null) {
            try {
                running = new AdServer();
            } catch (Exception e) {
                throw new IllegalStateException("ad-server stand-in failed to start", e);
            }
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    public static List<String> hits() {
        synchronized (HITS) {
            return new ArrayList<>(HITS);
        }
    }

    public static void clearHits() {
        HITS.clear();
    }

    /** Runs the stand-in until the process ends. */
    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    @SuppressWarnings("unchecked")
    private AdServer() throws Exception {
        dataDir = Paths.get(System.getProperty("adserver.data", "stubs/adserver"));
        Map<String, Object> inventory = (Map<String, Object>) GSON.fromJson(
                new String(Files.readAllBytes(dataDir.resolve("inventory.json")), StandardCharsets.UTF_8), Object.class);
        for (Object o : (List<Object>) inventory.get("apps")) {
            Map<String, Object> app = (Map<String, Object>) o;
            apps.put(String.valueOf(app.get("appId")), app);
        }
        for (Object o : (List<Object>) inventory.get("slots")) {
            Map<String, Object> slot = (Map<String, Object>) o;
            slots.put((Long) slot.get("slotId"), slot);
        }
        slotDefaults = (Map<String, Object>) inventory.get("slotDefaults");
        noSupplierKeys = (List<Object>) inventory.get("noSupplierKeys");

        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = "adserver".toCharArray();
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("adserver.keystore", "target/adserver.p12")))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(System.getProperty("adserver.ip", "127.0.0.1"), 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "adserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            String hit = ex.getRequestMethod() + " " + path + (query != null ? "?" + query : "");
            HITS.add(hit);
            System.out.println("[adserver] " + hit);
            byte[] body = readAll(ex.getRequestBody());
            String method = ex.getRequestMethod();
            if ("POST".equals(method) && path.equals("/sdk_config/v3/config")) {
                sendJson(ex, config(ex, body, false));
            } else if ("POST".equals(method) && path.equals("/sdk_config/v3/third_config")) {
                sendJson(ex, config(ex, body, true));
            } else if ("POST".equals(method) && path.equals("/bid")) {
                Map<String, Object> answer = bid(body);
                if (answer != null) {
                    sendJson(ex, answer);
                } else {
                    send(ex, 200, "application/json; charset=utf-8", new byte[0]);
                }
            } else if (path.startsWith("/tracking/") || path.startsWith("/ev/")) {
                sendJson(ex, map("code", 0L));
            } else if (("GET".equals(method) || "HEAD".equals(method)) && path.startsWith("/creative/")) {
                creative(ex, path.substring("/creative/".length()));
            } else {
                send(ex, 404, "application/json", GSON.toJson(map("code", 404L, "message", "not found"))
                        .getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", GSON.toJson(map("code", 500L, "message", String.valueOf(e)))
                    .getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Config and third-party config: decrypt the body with the app's secret, answer encrypted. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> config(HttpExchange ex, byte[] body, boolean third) {
        Map<String, Object> app = apps.get(String.valueOf(ex.getRequestHeaders().getFirst("clientId")));
        if (app == null) {
            return map("code", 40001L, "message", "app not found");
        }
        String secret = (String) app.get("secret");
        try {
            if (!(GSON.fromJson(decrypt(new String(body, StandardCharsets.UTF_8).trim(), secret), Object.class) instanceof Map)) {
                throw new IllegalArgumentException("not a JSON object");
            }
        } catch (Exception e) {
            return map("code", 40002L, "message", "request could not be decrypted");
        }
        Map<String, Object> data;
        if (!third) {
            List<Object> slotConfig = new ArrayList<>();
            for (Map<String, Object> slot : slots.values()) {
                slotConfig.add(slotConfig(slot));
            }
            data = map("appConfig", map("mediaId", app.get("mediaId"), "appList", app.get("appList"),
                    "logConfig", app.get("logConfig")), "slotConfig", slotConfig);
        } else {
            Map<String, Object> log = (Map<String, Object>) app.get("logConfig");
            List<Object> thirdConfig = new ArrayList<>();
            // One supplier per slot key: the Stars network (platform 0, "a0"), same slot id.
            for (Map<String, Object> slot : slots.values()) {
                String key = String.valueOf(slot.get("slotId"));
                Map<String, Object> supplier = map("third_slot_id", key, "debug_log", slotConfig(slot).get("debugLog"),
                        "slot_id", slot.get("slotId"), "third_app_id", String.valueOf(app.get("appId")),
                        "third_app_key", secret, "media_slot_key", key, "platform", 0L,
                        "slot_type", slot.get("slotType"), "head_bidding", false, "is_bottom", false,
                        "sort_price", 0L, "imp_freq_by_day", 0L, "imp_freq_by_hour", 0L,
                        "min_imp_interval", 0L, "ext_data", "");
                thirdConfig.add(map(key, Collections.singletonList(supplier)));
            }
            for (Object key : noSupplierKeys) {
                thirdConfig.add(map(String.valueOf(key), new ArrayList<>()));
            }
            data = map("app_config", map("media_id", app.get("mediaId"), "id", app.get("appId"),
                    "log_config", map("debug_log", log.get("debugLog"), "upload_now", log.get("uploadNow"),
                            "cache_log_size", log.get("cacheLogSize"))), "third_config", thirdConfig);
        }
        return map("code", 0L, "encrypted", true, "data", encrypt(GSON.toJson(data), secret));
    }

    /** A slot's config entry: the defaults, then the slot's own settings. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> slotConfig(Map<String, Object> slot) {
        Map<String, Object> c = map("slotId", slot.get("slotId"));
        c.putAll(slotDefaults);
        c.putAll((Map<String, Object>) slot.get("config"));
        return c;
    }

    /** Bid: the ads of the requested slot, each with event URLs made from its id; null (an empty body) for a slot marked emptyBody. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> bid(byte[] body) {
        Object slotId;
        try {
            slotId = ((Map<String, Object>) GSON.fromJson(new String(body, StandardCharsets.UTF_8), Object.class)).get("slotId");
        } catch (Exception e) {
            return map("code", 1002L, "ads", new ArrayList<>());
        }
        Map<String, Object> slot = null;
        try {
            slot = slots.get(Long.parseLong(String.valueOf(slotId)));
        } catch (NumberFormatException ignored) {
            // not a slot id: unknown slot
        }
        if (slot == null) {
            return map("code", 1001L, "ads", new ArrayList<>());
        }
        if (Boolean.TRUE.equals(slot.get("emptyBody"))) {
            return null;
        }
        List<Object> ads = new ArrayList<>();
        for (Object o : (List<Object>) slot.get("ads")) {
            Map<String, Object> ad = new LinkedHashMap<>((Map<String, Object>) o);
            Map<String, Object> events = new LinkedHashMap<>();
            for (int k = 0; k < EVENT_KINDS.length; k += 2) {
                events.put(EVENT_KINDS[k], Collections.singletonList(
                        "https://tracker.example/ev/" + EVENT_KINDS[k + 1] + "/" + ad.get("id")));
            }
            ad.put("events", events);
            ads.add(ad);
        }
        return map("code", 0L, "ads", ads);
    }

    private void creative(HttpExchange ex, String name) throws IOException {
        Path file = dataDir.resolve(name).normalize();
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.equals("inventory.json")
                || !file.startsWith(dataDir.normalize()) || !Files.isRegularFile(file)) {
            send(ex, 404, "application/json", GSON.toJson(map("code", 404L, "message", "not found"))
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        byte[] bytes = Files.readAllBytes(file);
        // A resumed download asks "Range: bytes=<from>-[<to>]": answer that part with 206.
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)")
                .matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        // Only the "bytes=from-" and "bytes=from-to" forms match. A suffix range such as
        // "bytes=-500", which in HTTP asks for the last 500 bytes, or a list of ranges falls
        // through and gets the whole file with 200.
        if (range.matches()) {
            int from = Integer.parseInt(range.group(1));
            int to = range.group(2).isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(range.group(2)), bytes.length - 1);
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(ex, 416, type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            send(ex, 206, type, Arrays.copyOfRange(bytes, from, to + 1));
            return;
        }
        if ("chunked".equals(ex.getRequestURI().getRawQuery())) {
            // "?chunked": the file with no content length, as a server that streams it answers.
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        send(ex, 200, type, bytes);
    }

    private static void sendJson(HttpExchange ex, Map<String, Object> answer) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }

    // The config protocol's scheme: hex of IV || AES/CBC/PKCS5Padding(text), key = hex-decoded secret.
    static String encrypt(String text, String hexKey) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(unhex(hexKey), "AES"), new IvParameterSpec(iv));
            byte[] ct = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : iv) {
                b.append(String.format("%02x", x));
            }
            for (byte x : ct) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String hex, String hexKey) throws Exception {
        byte[] all = unhex(hex);
        if (all.length < 32) {
            throw new IllegalArgumentException("too short");
        }
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(unhex(hexKey), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(all, 0, 16)));
        return new String(c.doFinal(Arrays.copyOfRange(all, 16, all.length)), StandardCharsets.UTF_8);
    }

    private static byte[] unhex(String s) {
        if (s.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] b = new byte[s.length() / 2];
        for (int k = 0; k < b.length; k++) {
            b[k] = (byte) Integer.parseInt(s.substring(2 * k, 2 * k + 2), 16);
        }
        return b;
    }
}
