/*
 * Stand-in for the app's REST backend (the real server cannot be had here): a small working
 * replacement on the JDK's HttpServer and Gson, keeping everything in memory and starting from
 * stubs/backend/seed.json. It serves every path the 15 Retrofit services in com.dordaren.rest.services
 * call, with the JSON names the rest models read.
 *
 * Run: java -cp <classes>:<gson> backend.BackendServer [--port N] [--seed path/to/seed.json]
 * Tests: BackendServer server = BackendServer.start(0); ... server.getPort() ... server.stop();
 *
 * Errors are answered as {"error": "CODE: text"}; the part before the colon is the key
 * util/ErrorHelper looks up. Codes used here:
 *   AUTH001 email or password missing      AUTH002 wrong email or password
 *   AUTH003 email already registered        AUTH004 invalid email address
 *   AUTH005 password shorter than 4         AUTH006 unknown sponsor code
 *   AUTH007 Facebook id or token missing    AUTH008 not signed in or session ended (401)
 *   AUTH009 current password is wrong       AUTH010 new password and confirmation differ
 *   AUTH011 sponsor code refused (own code or already sponsored)
 *   AUTH012 no account for this email
 *   DEAL001 deal not found                  DEAL002 deal not available now (not started/ended)
 *   DEAL003 not enough quantity left        DEAL004 invalid deal data
 *   DEAL005 reference EAN not found
 *   ORDE001 order not found                 ORDE002 invalid quantity
 *   ORDE003 wrong validation code           ORDE004 cart cannot be picked up in its state
 *   STOR000 store not found                 STOR001 not an employee of this store (403)
 *   STOR002 invalid store data
 *   CART000 cart not found                  CART001 action not allowed in the cart's state
 *   CART002 payment mode not accepted by the store  CART003 invalid cancel reason
 *   CARD000 card registration not found     CARD002 card not found
 *   CARD003 card registration data does not match
 *   CARD004 no card registered              CARD005 every registered card has expired
 *   CODE001 unknown promo code              CODE002 promo code expired
 *   CODE003 promo code already used         CODE004 cart total below the code's minimum
 *   DELI001 the store does not deliver      DELI002 delivery information incomplete
 *   DELI003 delivery address too far from the store
 * The card registration form (payment SDK stand-in) answers "data=<token>" or "errorCode=<code>":
 *   105101 card number invalid (length or Luhn), 101105 expiry date invalid or passed,
 *   101104 CVX invalid, 001999 registration data or access key do not match.
 */
package backend;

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
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    public static final int DEFAULT_PORT = 8089;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final List<Route> mRoutes = new ArrayList<>();
    private final Db mDb;

    private BackendServer(int port, Reader seed) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        try {
            mDb = new Db(JsonParser.parseReader(seed).getAsJsonObject(), "http://localhost:" + getPort());
        } catch (RuntimeException e) {
            mServer.stop(0); // frees the port when the seed cannot be read
            throw new IOException("unreadable seed: " + e, e);
        }
        new ConsumerApi(mDb).register(this);
        new PaymentApi(mDb).register(this);
        new TraderApi(mDb).register(this);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::serve);
        mServer.start();
    }

    /** Starts on the given port (0 = any free port) with the seed from the class path. */
    public static BackendServer start(int port) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json");
        if (in == null) {
            throw new IOException("/backend/seed.json is not on the class path");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new BackendServer(port, reader);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = DEFAULT_PORT;
        String seed = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--seed")) seed = args[i + 1];
        }
        BackendServer server;
        if (seed == null) {
            server = start(port);
        } else {
            try (Reader reader = Files.newBufferedReader(Paths.get(seed), StandardCharsets.UTF_8)) {
                server = new BackendServer(port, reader);
            }
        }
        System.out.println("backend listening on http://localhost:" + server.getPort() + "/");
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /* Routing */

    interface Handler {
        Object handle(Req req) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
            StringBuffer regex = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(regex, "([^/]+)");
            }
            m.appendTail(regex);
            pattern = Pattern.compile(regex.toString());
        }
    }

    /** Routes are tried in the order they were added, so fixed paths go before {id} ones. */
    void route(String method, String path, Handler handler) {
        mRoutes.add(new Route(method, path, handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getPath();
        // "/api/mango/cards/" and "/deals/?filter=planned" are the same resources without the slash
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        try {
            reply = dispatch(ex, path);
        } catch (ApiError e) {
            JsonObject body = new JsonObject();
            body.addProperty("error", e.getMessage());
            reply = Reply.json(e.status, body);
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject body = new JsonObject();
            body.addProperty("error", "internal error: " + e);
            reply = Reply.json(500, body);
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(HttpExchange ex, String path) throws Exception {
        boolean pathKnown = false;
        for (Route route : mRoutes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(ex.getRequestMethod())) continue;
            Req req = new Req(ex, readAll(ex.getRequestBody()));
            for (int i = 0; i < route.names.size(); i++) {
                req.params.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8));
            }
            Object result;
            synchronized (mDb) {
                mDb.rollRecurrences();
                req.user = mDb.userForToken(req.token());
                if (path.startsWith("/api/") && req.user == null) {
                    throw new ApiError(401, "AUTH008: sign in first");
                }
                result = route.handler.handle(req);
            }
            if (result instanceof Reply) return (Reply) result;
            if (result == null) return Reply.json(200, new JsonObject());
            return Reply.json(200, result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
        }
        throw new ApiError(pathKnown ? 405 : 404, (pathKnown ? "method not allowed: " : "no such path: ") + path);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /* Request, reply, error */

    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String codeAndText) {
            super(codeAndText);
            this.status = status;
        }
    }

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static final class Req {
        final HttpExchange ex;
        final byte[] body;
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> query;
        Db.User user;

        Req(HttpExchange ex, byte[] body) {
            this.ex = ex;
            this.body = body;
            this.query = decodeForm(ex.getRequestURI().getRawQuery());
        }

        String param(String name) {
            return params.get(name);
        }

        String query(String name) {
            return query.get(name);
        }

        /** "http://host:port" as the client reached this server, for the URLs handed back. */
        String baseUrl() {
            String host = ex.getRequestHeaders().getFirst("Host");
            return "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort());
        }

        /** The session token from "Authorization" (with or without "Bearer ") or "x-access-token". */
        String token() {
            String token = ex.getRequestHeaders().getFirst("Authorization");
            if (token == null || token.isEmpty()) token = ex.getRequestHeaders().getFirst("x-access-token");
            if (token != null && token.regionMatches(true, 0, "Bearer ", 0, 7)) token = token.substring(7);
            return token == null ? null : token.trim();
        }

        Map<String, String> form() {
            return decodeForm(new String(body, StandardCharsets.UTF_8));
        }

        JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return new JsonObject();
            JsonElement element = JsonParser.parseString(text);
            if (!element.isJsonObject()) throw new ApiError(400, "a JSON object is expected");
            return element.getAsJsonObject();
        }

        /** multipart/form-data parts by name: the file's bytes and content type. */
        Map<String, Db.Upload> multipart() {
            Map<String, Db.Upload> parts = new LinkedHashMap<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            int b = type == null ? -1 : type.indexOf("boundary=");
            if (b < 0) throw new ApiError(400, "multipart/form-data expected");
            byte[] delimiter = ("--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim())
                    .getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delimiter, headersEnd);
                if (headersEnd < 0 || next < 0) break;
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
                byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2); // "\r\n" before the delimiter
                if (name.find()) {
                    parts.put(name.group(1), new Db.Upload(ct.find() ? ct.group(1).trim() : "application/octet-stream", content));
                }
                pos = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }

        static Map<String, String> decodeForm(String text) {
            Map<String, String> values = new LinkedHashMap<>();
            if (text == null || text.isEmpty()) return values;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            return values;
        }
    }
}
