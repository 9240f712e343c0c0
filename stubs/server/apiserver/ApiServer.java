// Stand-in replacement of the app's REST server (constant/Url.java paths), for tests and the start command only.
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-memory REST server answering every path of the app's Url.java under {@code /rest}, in the
 * {@code HttpResult} shape {result, type, message, value}. Posts carry JSON bodies, gets query
 * strings (some posts also put their arguments in the query string: both are merged). Paths under
 * {@code /private} need a known {@code token} header, or the answer has type 1 (bad token).
 */
public final class ApiServer {

    /** Error with the HttpResult type: 0 normal, 1 bad token, 2 deleted/gone. */
    public static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int type;

        public ApiError(int type, String message) {
            super(message);
            this.type = type;
        }
    }

    /** One request, its merged parameters and the user its token names (null if none). */
    public static final class Req {
        public final String path;
        public final String method;
        public final JSONObject p;
        public final JSONObject user;
        public final String area;
        public final String token;
        public final byte[] body;

        Req(String path, String method, JSONObject p, JSONObject user, String area, String token, byte[] body) {
            this.path = path;
            this.method = method;
            this.p = p;
            this.user = user;
            this.area = area;
            this.token = token;
            this.body = body;
        }

        public String uid() {
            return user == null ? null : user.getString("id");
        }

        public String str(String key) {
            Object v = p.get(key);
            return v == null ? "" : String.valueOf(v).trim();
        }

        public int num(String key, int def) {
            try {
                String s = str(key);
                return s.isEmpty() ? def : (int) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public long lng(String key, long def) {
            try {
                String s = str(key);
                return s.isEmpty() ? def : (long) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public double dbl(String key) {
            try {
                String s = str(key);
                return s.isEmpty() ? 0 : Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** Fails with a normal error when the parameter is empty. */
        public String need(String key) {
            String s = str(key);
            if (s.isEmpty() || "null".equals(s)) {
                throw new ApiError(0, "缺少参数 " + key);
            }
            return s;
        }
    }

    public interface Handler {
        Object handle(Req r);
    }

    private final HttpServer server;
    private final ExecutorService executor;
    final Store store;
    final Map<String, Handler> routes = new HashMap<>();
    private final String base;

    private ApiServer(int port, boolean demoUser) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/rest";
        store = new Store(base);
        Seed.fill(store, demoUser);
        AccountApi.register(this);
        HealthApi.register(this);
        SocialApi.register(this);
        ContentApi.register(this);
        server.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port) with no users at all. */
    public static ApiServer start(int port) {
        return start(port, false);
    }

    /**
     * Starts the server; with demoUser, one user is created for manual log-in:
     * phone 13800000000, password 123456 (area 1, mainland).
     */
    public static ApiServer start(int port, boolean demoUser) {
        try {
            return new ApiServer(port, demoUser);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Base of every REST path, e.g. http://127.0.0.1:PORT/rest (the areas carry it as url). */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Makes the version check offer this version (forced or not) from now on. */
    public void setNewestVersion(String version, boolean force) {
        synchronized (store) {
            store.newestVersion = version;
            store.forceUpdate = force;
        }
    }

    /** The last verify code sendCode issued for this phone (or email), null if none. */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.codes.get(phone);
        }
    }

    void route(String path, Handler h) {
        routes.put(path, h);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String full = ex.getRequestURI().getPath();
            String path = full.startsWith("/rest") ? full.substring(5) : full;
            byte[] body = readAll(ex.getRequestBody());
            String method = ex.getRequestMethod();
            if (path.startsWith("/wj/") || path.startsWith("/h5/") || path.startsWith("/blob")) {
                ContentApi.servePage(this, ex, path, method, body);
                return;
            }
            JSONObject p = new JSONObject();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                parseForm(query, p);
            }
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                try {
                    p.putAll(JSON.parseObject(text));
                } catch (RuntimeException ignored) {
                    // not JSON: the query string alone is used
                }
            } else if (text.contains("=") && !text.contains("\n")) {
                parseForm(text, p);
            }
            String token = ex.getRequestHeaders().getFirst("token");
            String area = ex.getRequestHeaders().getFirst("area");
            JSONObject out = new JSONObject(true);
            try {
                Handler h = routes.get(path);
                if (h == null) {
                    throw new ApiError(0, "未知的接口: " + path);
                }
                Object value;
                synchronized (store) {
                    JSONObject user = store.userByToken(token);
                    if (path.startsWith("/private/") && user == null) {
                        throw new ApiError(1, "登录已失效，请重新登录");
                    }
                    value = h.handle(new Req(path, method, p, user, area, token, body));
                }
                out.put("result", true);
                out.put("type", 0);
                out.put("message", "");
                out.put("value", value == null ? "" : value);
            } catch (ApiError e) {
                out.put("result", false);
                out.put("type", e.type);
                out.put("message", e.getMessage());
                out.put("value", null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                out.put("result", false);
                out.put("type", 0);
                out.put("message", "服务器错误: " + e);
                out.put("value", null);
            }
            send(ex, 200, "application/json; charset=utf-8",
                    JSON.toJSONString(out, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect)
                            .getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
    }

    /** Adds the pairs of a query string or url-encoded form. */
    private static void parseForm(String text, JSONObject p) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i));
            String v = i < 0 ? "" : decode(pair.substring(i + 1));
            p.put(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /** Starts the server with the demo user (phone 13800000000, password 123456) and prints the base URL. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ApiServer s = start(port, true);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }
}
