/*
 * Stand-in for the app's web service (the real service can't be had here): its HTTP side, on the
 * JDK's own com.sun.net.httpserver, bound to 127.0.0.1 only. Every call is
 * POST <base><Method> with a JSON object body and gets a JSON object back (see TourData).
 * Data file: system property stubserver.seed, default stubs/server/seed.json.
 * Alone: mvn -o -q test-compile exec:java -Dexec.mainClass=stubserver.TourServer -Dexec.classpathScope=test [-Dexec.args=8085]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class TourServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final String seed = System.getProperty("stubserver.seed", "stubs/server/seed.json");
    private final TourData data = new TourData();
    private final HttpServer http;
    private final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();

    private TourServer(int port) throws IOException {
        data.load(seed);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/Services/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool()); // calls are answered side by side, as by a real service
        http.start();
    }

    /** Starts the service on 127.0.0.1:port (0: any free port). */
    public static TourServer start(int port) {
        try {
            return new TourServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/Services/";
    }

    public TourData data() {
        return data;
    }

    /**
     * Holds the replies to method, its work done, until release(method): for the tests, so that replies reach the
     * app in another order than the calls were sent.
     */
    public void hold(String method) {
        held.putIfAbsent(method, new CountDownLatch(1));
    }

    public void release(String method) {
        CountDownLatch gate = held.remove(method);
        if (gate != null) gate.countDown();
    }

    public boolean holds(String method) {
        return held.containsKey(method);
    }

    /** Reloads the seed: the data as at the start, no one logged in, no reply held. */
    public void reset() {
        held.keySet().forEach(this::release);
        try {
            data.load(seed);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestURI().getPath().substring("/Services/".length());
        JsonObject reply;
        int status = 200;
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            String text = new String(body.toByteArray(), StandardCharsets.UTF_8).trim();
            Map<String, String> params = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text.isEmpty() ? "{}" : text)
                    .getAsJsonObject().entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
            reply = data.call(method, params);
            if (reply == null) {
                status = 404;
                reply = error("no such method: " + method);
            }
        } catch (RuntimeException e) {
            status = 422;
            reply = error("bad request: " + e.getMessage());
        }
        CountDownLatch gate = held.get(method);
        try {
            if (gate != null) gate.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonObject error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("error", msg);
        return o;
    }

    public static void main(String[] args) {
        TourServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("Stand-in web service at " + s.base() + " (data " + s.seed + "); Ctrl-C stops it");
    }
}
