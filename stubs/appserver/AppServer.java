package appserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own server (accounts, tokens, SMS codes, points, VIP products, orders),
 * which can't be had. A JDK HttpServer that keeps its state in memory and answers every call in
 * the server's envelope {"data":{"code":..,"msg":..,"data":..}} with HTTP 200.
 * <p>
 * Endpoints come from modules: each registers its routes in {@link Module#register}. To serve more
 * endpoints, write a module class and add it to {@link #modules()}.
 * <p>
 * Start it in-process with {@code AppServer.start(port)} (tests), or beside the app with
 * {@code java -cp <classes and gson> appserver.AppServer [port]} from the project root (its data
 * files are read from stubs/appserver/data, or the folder the system property appserver.data names).
 */
public class AppServer {
    public static final int DEFAULT_PORT = 8650;

    /** Codes the client reacts to: no app token, an unknown or expired one, an expired user token. */
    public static final int APP_TOKEN_MISSING = 2222;
    public static final int APP_TOKEN_INVALID = 3333;
    public static final int USER_TOKEN_INVALID = 55555;
    /** Codes of failed requests: a failed login, register or token refresh; a wrong request. */
    public static final int FAILED = 1111;
    public static final int BAD_REQUEST = 4444;

    /** App tokens live two hours. */
    public static final long APP_TOKEN_LIFETIME = 2 * 60 * 60 * 1000L;

    /** The modules that serve the endpoints, new ones for each server. */
    static List<Module> modules() {
        return List.of(new Accounts(), new Points(), new VipShop(), new PrivacyPolicy(), new AiCounter(),
                new Offers(), new Support());
    }

    public interface Module {
        void register(AppServer server);
    }

    /** Answers one call: the returned object is the payload of a code-0 answer. */
    public interface Handler {
        Object handle(Call call) throws Reply;
    }

    /** A non-zero answer, thrown by a handler. */
    public static class Reply extends Exception {
        public final int code;
        public final Object data;

        public Reply(int code, String msg) {
            this(code, msg, null);
        }

        public Reply(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    /** A payload served as an HTML page instead of the envelope (pages the app's web views open). */
    public static class Page {
        final String html;

        public Page(String title, String text) {
            this.html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                    + "</h3><p>" + text + "</p></body></html>";
        }
    }

    /** A payload served as it is, with its content type, instead of the envelope (files, other services' formats). */
    public static class Raw {
        final String type;
        final byte[] bytes;

        public Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final boolean needsAppToken;
        final Handler handler;

        Route(String method, String path, boolean needsAppToken, Handler handler) {
            this.method = method;
            this.needsAppToken = needsAppToken;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(path);
            StringBuffer regex = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(regex, "([^/]+)");
            }
            m.appendTail(regex);
            this.pattern = Pattern.compile(regex.toString());
        }
    }

    /** One request: its parameters (query and form), headers, path variables and the server. */
    public static class Call {
        public final AppServer server;
        public final String method;
        public final String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();

        Call(AppServer server, String method, String path) {
            this.server = server;
            this.method = method;
            this.path = path;
        }

        /** A parameter, or null. */
        public String param(String name) {
            return params.get(name);
        }

        /** A non-empty parameter, else a BAD_REQUEST answer. */
        public String required(String name) throws Reply {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new Reply(BAD_REQUEST, "Missing " + name);
            }
            return value;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        /** The user of the User-token header, else the code that makes the client refresh it. */
        public Accounts.User user() throws Reply {
            return server.accounts().userOfToken(header("User-token"));
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final List<Module> modules = modules();
    private final Map<String, Long> appTokens = new HashMap<>();
    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final File dataDir;
    private HttpServer http;

    public AppServer(File dataDir) {
        this.dataDir = dataDir;
        post("/api/v1/gettoken", false, this::issueAppToken);
        for (Module module : modules) {
            module.register(this);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    }

    /** Starts a server on this machine's port; it serves until stop(). */
    public static AppServer start(int port) throws IOException {
        AppServer server = new AppServer(new File(System.getProperty("appserver.data", "stubs/appserver/data")));
        server.listen(port);
        return server;
    }

    public void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::serve);
        http.start();
        log("serving on http://localhost:" + port + "/");
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** Lets every app token issued so far expire now (the client is then answered 3333). */
    public synchronized void expireAppTokens() {
        appTokens.replaceAll((token, expiry) -> 0L);
    }

    public Accounts accounts() {
        return module(Accounts.class);
    }

    /** This server's module of the given type, or null. */
    public <T extends Module> T module(Class<T> type) {
        for (Module module : modules) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }

    public void get(String path, Handler handler) {
        get(path, true, handler);
    }

    public void get(String path, boolean needsAppToken, Handler handler) {
        routes.add(new Route("GET", path, needsAppToken, handler));
    }

    public void post(String path, Handler handler) {
        post(path, true, handler);
    }

    /** needsAppToken false: the route answers without a valid Authorization header. */
    public void post(String path, boolean needsAppToken, Handler handler) {
        routes.add(new Route("POST", path, needsAppToken, handler));
    }

    /** Reads a JSON object data file of the data folder. */
    public Map<String, Object> readDataMap(String name) {
        try (Reader reader = Files.newBufferedReader(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, new TypeToken<LinkedHashMap<String, Object>>() {
            }.getType());
        } catch (IOException e) {
            throw new IllegalStateException("appserver data file " + name + " not readable", e);
        }
    }

    public static void log(String line) {
        System.out.println("[appserver] " + line);
    }

    private Object issueAppToken(Call call) throws Reply {
        call.required("app_key");
        String token = "app-" + UUID.randomUUID();
        appTokens.put(token, System.currentTimeMillis() + APP_TOKEN_LIFETIME);
        return token;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
        Call call = new Call(this, exchange.getRequestMethod(), path);
        exchange.getRequestHeaders().forEach((name, values) -> call.headers.put(name.toLowerCase(Locale.ROOT), values.get(0)));
        parseForm(exchange.getRequestURI().getRawQuery(), call.params);
        try (InputStream in = exchange.getRequestBody()) {
            parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), call.params);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        Object payload = null;
        synchronized (this) {
            try {
                payload = dispatch(call);
                answer.put("data", payload);
                answer.put("code", 0);
                answer.put("msg", "success");
            } catch (Reply reply) {
                answer.put("data", reply.data);
                answer.put("code", reply.code);
                answer.put("msg", reply.getMessage());
            } catch (RuntimeException e) {
                log(call.method + " " + path + " failed: " + e);
                answer.put("code", 5000);
                answer.put("msg", "Server error");
            }
        }
        log(call.method + " " + path + " -> " + answer.get("code"));
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("data", answer);
        boolean page = payload instanceof Page;
        byte[] body = payload instanceof Raw ? ((Raw) payload).bytes
                : (page ? ((Page) payload).html : gson.toJson(envelope)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", payload instanceof Raw ? ((Raw) payload).type
                : (page ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object dispatch(Call call) throws Reply {
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(call.path);
            if (!route.method.equals(call.method) || !m.matches()) {
                continue;
            }
            for (int i = 0; i < route.names.size(); i++) {
                call.params.put(route.names.get(i), m.group(i + 1));
            }
            if (route.needsAppToken) {
                String appToken = call.header("Authorization");
                if (appToken == null || appToken.isEmpty()) {
                    throw new Reply(APP_TOKEN_MISSING, "App token missing");
                }
                Long expiry = appTokens.get(appToken);
                if (expiry == null || expiry < System.currentTimeMillis()) {
                    throw new Reply(APP_TOKEN_INVALID, "App token invalid");
                }
            }
            return route.handler.handle(call);
        }
        throw new Reply(404, "No such endpoint: " + call.method + " " + call.path);
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
