// Stand-in for the app's web API backend, which cannot be had here. A small HTTP server on
// 127.0.0.1 (JDK's com.sun.net.httpserver, port chosen at start) that answers every path the app
// calls from the data in stubs/data/api.json: paging tokens, searches by keyword, likes and
// comments that change what later calls return, access keys checked, images drawn as PNG.
// The app reaches it through settings only: http.proxyHost/http.proxyPort for plain http (so
// request lines arrive in absolute form) and taltalia.server for NetworkUtils' queue, which puts
// the original host in front of the path (/api.app.example/v2/...). Both are routed by path.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class ApiServer {
    public static final String ALICE = "Alice", BOB = "Bob", CAROL = "Carol", DAN = "Dan";
    public static final long ALICE_ID = 1, BOB_ID = 2, CAROL_ID = 3, DAN_ID = 4;
    // The same keys are in stubs/data/api.json.
    public static final String ALICE_KEY = "ak-alice-3f9c2e71", BOB_KEY = "ak-bob-8d41b6a0",
            CAROL_KEY = "ak-carol-c27e5f19", DAN_KEY = "ak-dan-61a0d8b4";
    /** Sticker grids (featured, hot, following, genie search) give this many a page; remixes REMIX_PAGE. */
    public static final int PAGE = 12, REMIX_PAGE = 6, NEW_STICKERS = 15;
    /** Host of every image URL in the answers (any host is served: images are routed by path). */
    public static final String IMG = "http://img.stickers.example/img/";

    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
    private static ApiServer running;

    private final HttpServer server;
    private final String dataFile;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    // State, guarded by this. Records are the data file's objects (Map), changed in place.
    private Map<String, Object> data;
    private long nextCommentId;
    private final List<String> requests = new ArrayList<>();
    private final List<String> submitted = new ArrayList<>();
    private final List<Long> used = new ArrayList<>();

    private ApiServer() throws Exception {
        dataFile = System.getProperty("taltalia.api.data", "stubs/data/api.json");
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 16);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        // The dispatcher thread inherits daemon-ness from the thread that starts the server, so
        // a running stand-in never keeps the JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    /** Starts the stand-in (once per class loader) and points the JVM's http settings at it. */
    public static synchronized ApiServer start() {
        System.setProperty("java.awt.headless", "true");
        if (running == null) {
            try {
                running = new ApiServer();
            } catch (Exception e) {
                throw new IllegalStateException("API stand-in did not start", e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(running.port()));
        System.setProperty("taltalia.server", running.url());
        return running;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Restores the data file's state and forgets the recorded requests. */
    public synchronized void reset() {
        try {
            data = cast(Json.parse(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in data not found: " + dataFile
                    + " (run from the project folder or set -Dtaltalia.api.data)", e);
        }
        nextCommentId = 1;
        for (Map<String, Object> c : list("comments")) nextCommentId = Math.max(nextCommentId, num(c.get("id")) + 1);
        requests.clear();
        submitted.clear();
        used.clear();
    }

    /** The access key of the user with this name (e.g. "Alice"), or null when there is none. */
    public synchronized String accessKey(String userName) {
        for (Map<String, Object> u : list("users")) if (u.get("name").equals(userName)) return (String) u.get("access_key");
        return null;
    }

    public synchronized int likeCount(long stickerId) {
        return (int) num(sticker(stickerId).get("like_count"));
    }

    public synchronized boolean liked(long stickerId, String accessKey) {
        Map<String, Object> u = userByKey(accessKey);
        return u != null && likers(sticker(stickerId)).contains(num(u.get("id")));
    }

    public synchronized List<String> commentMessages(long stickerId) {
        List<String> r = new ArrayList<>();
        for (Map<String, Object> c : comments(stickerId)) r.add((String) c.get("message"));
        return r;
    }

    /** Bodies POSTed to /v2/genie/submit-search-result, as received. */
    public synchronized List<String> submittedResults() {
        return new ArrayList<>(submitted);
    }

    /** Sticker ids POSTed to /v2/genie/sticker/{id}/used. */
    public synchronized List<Long> usedStickers() {
        return new ArrayList<>(used);
    }

    /** Every request's path (without a leading host segment) and raw query, in arrival order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---- HTTP --------------------------------------------------------------------------------

    private record Reply(int status, String type, byte[] body) {}

    private static Reply json(int status, Object o) {
        return new Reply(status, "application/json; charset=UTF-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(Object data) {
        return json(200, Json.obj("data", data));
    }

    private static Reply error(int status, String message) {
        return json(status, Json.obj("error", message));
    }

    private static Reply text(String type, String s) {
        return new Reply(200, type + "; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            // NetworkUtils' rewrite puts the original host first: /api.app.example/v2/...
            String[] seg = path.split("/");
            if (seg.length > 2 && seg[1].contains(".")) path = path.substring(seg[1].length() + 1);
            Map<String, String> params = new HashMap<>();
            parseForm(query, params);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) parseForm(body, params);
            synchronized (this) {
                requests.add(query == null ? path : path + "?" + query);
            }
            reply = IMAGE.matcher(path).matches() ? image(path) : route(ex.getRequestMethod(), path, params, body);
            // The new API answers its errors as {error} in a 200 answer: NewApiRequest reads them there.
            if (path.startsWith("/v2/hksi/")) reply = new Reply(200, reply.type, reply.body);
        } catch (IllegalArgumentException e) {
            reply = error(400, e.toString());
        } catch (RuntimeException e) {
            reply = error(500, e.toString());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!pair.isEmpty()) into.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static final Pattern STICKER = Pattern.compile("/v2/hksi/sticker/(\\d+)(/likes|/comments|/remixes)?");
    private static final Pattern SHORTLIST = Pattern.compile("/v2/genie/channels/(\\d+)/shortlist");
    private static final Pattern GENIE_SEARCH = Pattern.compile("/v2/genie/search/([^/]+)");
    private static final Pattern USED = Pattern.compile("/v2/genie/sticker/(\\d+)/used");
    private static final Pattern IMAGE = Pattern.compile(".*\\.(png|jpe?g)", Pattern.CASE_INSENSITIVE);

    private synchronized Reply route(String method, String path, Map<String, String> q, String body) {
        boolean get = method.equals("GET");
        Matcher m;
        switch (path) {
            case "/v2/YOUR_APP_ID/stats/featured-stickers":
                return page(sorted(s -> Boolean.TRUE.equals(s.get("featured")), "create_time"), q, PAGE, "stickers");
            case "/v2/YOUR_APP_ID/stats/hot-stickers":
                return page(sorted(s -> true, "used_count"), q, PAGE, "stickers");
            case "/v2/YOUR_APP_ID/user/me/follows/stickers": {
                Map<String, Object> u = userByKey(q.get("access-key"));
                if (u == null) return error(401, "invalid access key");
                List<Object> follows = cast(u.get("follows"));
                return page(sorted(s -> follows.contains(s.get("user")), "create_time"), q, PAGE, "stickers");
            }
            case "/v2/hksi/search": {
                List<Object> results = new ArrayList<>();
                for (Map<String, Object> s : sorted(matching(q.get("q")), "used_count"))
                    results.add(Json.obj("id", s.get("id"), "picture", picture(s), "icon", icon(s)));
                return ok(Json.obj("results", results));
            }
            case "/v2/hksi/user/me": {
                Map<String, Object> u = userByKey(q.get("access-key"));
                return u == null ? error(401, "invalid access key") : ok(from(u));
            }
            case "/v2/hksi/stats/pre-define-keywords":
                return ok(data.get("keywords"));
            case "/Web/WebAPI.php":
                return oldApi(q);
            case "/v2/genie/channels": {
                List<Object> categories = new ArrayList<>();
                for (Map<String, Object> c : list("channels"))
                    categories.add(Json.obj("category_id", c.get("category_id"),
                            "category_name_eng", c.get("category_name_eng"), "order_id", c.get("order_id")));
                return ok(Json.obj("categories", categories));
            }
            case "/v2/genie/stats/new-stickers": {
                List<Map<String, Object>> all = sorted(s -> true, "create_time");
                return ok(Json.obj("stickers", brief(all.subList(0, Math.min(NEW_STICKERS, all.size())))));
            }
            case "/v2/genie/submit-search-result": {
                if (!method.equals("POST")) return error(405, "POST only");
                Object parsed = body.startsWith("[") ? Json.parse(body) : null;
                if (!(parsed instanceof List)) return error(400, "body is not a JSON array");
                submitted.add(body);
                // An object, not an array: the app's MyJsonArrayRequest has no listener, and an
                // array it could parse would be delivered to that null listener.
                return ok(Json.obj("received", ((List<?>) parsed).size()));
            }
            case "/complete/search":
                return suggestions(q);
            case "/about/TermsOfUse/TermsOfUse.htm":
                return text("text/html", "<html><head><title>Terms of Use</title></head><body>"
                        + "<h1>Terms of Use</h1><p>Be kind. Share only stickers you made or may share.</p></body></html>");
        }
        if ((m = STICKER.matcher(path)).matches()) {
            Map<String, Object> s = sticker(Long.parseLong(m.group(1)));
            if (s == null) return error(404, "no such sticker");
            String sub = m.group(2) == null ? "" : m.group(2);
            if (sub.equals("/likes")) return like(method, s, q);
            if (sub.equals("/comments") && get) {
                List<Object> comments = new ArrayList<>();
                for (Map<String, Object> c : comments(num(s.get("id")))) comments.add(commentView(c));
                return ok(comments);
            }
            if (sub.equals("/comments")) return postComment(method, s, q);
            if (!get) return error(405, "GET only");
            if (sub.equals("/remixes")) {
                Object id = s.get("id");
                return page(sorted(r -> id.equals(r.get("parent")), "create_time"), q, REMIX_PAGE, "remixes");
            }
            return ok(info(s, userByKey(q.get("access-key"))));
        }
        if ((m = SHORTLIST.matcher(path)).matches()) {
            for (Map<String, Object> c : list("channels")) {
                if (num(c.get("category_id")) != Long.parseLong(m.group(1))) continue;
                List<Object> shortlists = new ArrayList<>();
                for (Object tag : (List<?>) c.get("shortlist")) {
                    List<Map<String, Object>> hits = sorted(matching((String) tag), "used_count");
                    shortlists.add(Json.obj("tag_name", tag,
                            "icon", hits.isEmpty() ? IMG + "tag/" + tag + ".png" : icon(hits.get(0))));
                }
                return ok(Json.obj("shortlists", shortlists));
            }
            return error(404, "no such channel");
        }
        if ((m = GENIE_SEARCH.matcher(path)).matches()) {
            String keyword = decode(m.group(1));
            return page(sorted(matching(keyword), "used_count"), q, PAGE, "stickers");
        }
        if ((m = USED.matcher(path)).matches()) {
            if (!method.equals("POST")) return error(405, "POST only");
            Map<String, Object> s = sticker(Long.parseLong(m.group(1)));
            if (s == null) return error(404, "no such sticker");
            s.put("used_count", num(s.get("used_count")) + 1);
            used.add(num(s.get("id")));
            return json(200, Json.obj());
        }
        return error(404, "no such path: " + path);
    }

    // ---- the new API -------------------------------------------------------------------------

    /** One page of a list; "paging" is always there and holds "next" unless this is the last page. */
    private Reply page(List<Map<String, Object>> all, Map<String, String> q, int size, String key) {
        int from = 0;
        String token = q.get("paging");
        if (token != null && !token.isEmpty()) {
            if (!token.matches("p\\d{1,6}")) return error(400, "bad paging token");
            from = Math.min(Integer.parseInt(token.substring(1)), all.size());
        }
        int to = Math.min(from + size, all.size());
        Map<String, Object> paging = Json.obj();
        if (to < all.size()) paging.put("next", "p" + to);
        List<Object> items = new ArrayList<>();
        if (!key.equals("remixes")) items = brief(all.subList(from, to));
        else for (Map<String, Object> s : all.subList(from, to)) items.add(Json.obj("id", s.get("id"), "icon", icon(s)));
        return ok(Json.obj("paging", paging, key, items));
    }

    private List<Object> brief(List<Map<String, Object>> stickers) {
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> s : stickers)
            r.add(Json.obj("id", s.get("id"), "action", s.get("action"), "icon", icon(s),
                    "picture", picture(s), "tags", s.get("tags")));
        return r;
    }

    private Map<String, Object> info(Map<String, Object> s, Map<String, Object> viewer) {
        boolean vote = !"LIKE".equals(s.get("action"));
        Map<String, Object> r = Json.obj("id", s.get("id"), "source", picture(s), "picture", picture(s),
                "icon", icon(s), "from", from(find("users", num(s.get("user")))), "message", s.get("message"),
                "tags", s.get("tags"), "create_time", time(s), "comment_count", comments(num(s.get("id"))).size(),
                "used_count", s.get("used_count"), "action", s.get("action"));
        r.put(vote ? "vote_count" : "like_count", s.get("like_count"));
        if (viewer != null) {
            // "liked" tells the app that the viewer is logged in, so vote stickers carry it too.
            boolean mine = likers(s).contains(num(viewer.get("id")));
            r.put("liked", mine);
            if (vote) r.put("voted", mine);
        }
        if (s.containsKey("parent")) r.put("parent_id", s.get("parent"));
        return r;
    }

    private Reply like(String method, Map<String, Object> s, Map<String, String> q) {
        Map<String, Object> u = userByKey(q.get("access-key"));
        if (u == null) return error(401, "invalid access key");
        if (!"LIKE".equals(s.get("action"))) return error(400, "this sticker takes votes, not likes");
        List<Object> likers = cast(s.get("likers"));
        Long uid = num(u.get("id"));
        boolean has = likers.contains(uid);
        if (method.equals("POST")) {
            if (has) return error(409, "already liked");
            likers.add(uid);
            s.put("like_count", num(s.get("like_count")) + 1);
        } else if (method.equals("DELETE")) {
            if (!has) return error(409, "not liked");
            likers.remove(uid);
            s.put("like_count", num(s.get("like_count")) - 1);
        } else {
            return error(405, "POST or DELETE only");
        }
        return ok(Json.obj("like_count", s.get("like_count"), "liked", !has));
    }

    private Reply postComment(String method, Map<String, Object> s, Map<String, String> q) {
        if (!method.equals("POST")) return error(405, "GET or POST only");
        Map<String, Object> u = userByKey(q.get("access-key"));
        if (u == null) return error(401, "invalid access key");
        String message = q.get("message");
        if (message == null || message.trim().isEmpty()) return error(400, "empty message");
        Map<String, Object> c = Json.obj("id", nextCommentId++, "sticker", s.get("id"), "user", u.get("id"),
                "message", message, "create_time", Instant.now().getEpochSecond());
        list("comments").add(c);
        return ok(commentView(c));
    }

    private Map<String, Object> commentView(Map<String, Object> c) {
        return Json.obj("id", c.get("id"), "from", from(find("users", num(c.get("user")))),
                "create_time", time(c), "message", c.get("message"));
    }

    // ---- the old API and the search helpers ---------------------------------------------------

    private Reply oldApi(Map<String, String> q) {
        String action = q.getOrDefault("PerformAction", "");
        Map<String, Object> u = null;
        if (q.containsKey("AccessKey") && (u = userByKey(q.get("AccessKey"))) == null)
            return oldError("101", "Invalid access key");
        if (action.equals("PhotoGetInfo")) {
            String id = q.getOrDefault("PhotoID", "");
            if (!id.matches("\\d{1,9}") || sticker(Long.parseLong(id)) == null) return oldError("103", "No such photo");
            return json(200, Json.obj("ErrorCode", "", "ErrorDescription", "", "PhotoID", Long.parseLong(id),
                    "Level1PhotoURL", IMG + "photo/" + id + "_level1.png"));
        }
        if (action.equals("UserGetInfo")) {
            if (u == null) return oldError("102", "AccessKey required");
            return json(200, Json.obj("ErrorCode", "", "ErrorDescription", "", "UserID", u.get("id"),
                    "UserName", u.get("name"), "ProfilePictureURL", IMG + "user/" + u.get("id") + ".png"));
        }
        return oldError("100", "Unknown action: " + action);
    }

    private static Reply oldError(String code, String description) {
        return json(200, Json.obj("ErrorCode", code, "ErrorDescription", description));
    }

    /** Google-style completions of known words: XML for output=toolbar, a JSON array for client=firefox. */
    private Reply suggestions(Map<String, String> q) {
        String prefix = q.getOrDefault("q", "").replace('+', ' ').trim().toLowerCase();
        TreeSet<String> words = new TreeSet<>();
        for (Map<String, Object> s : list("stickers")) for (Object t : (List<?>) s.get("tags")) words.add(t.toString());
        for (Map<String, Object> c : list("channels")) for (Object t : (List<?>) c.get("shortlist")) words.add(t.toString());
        for (Map<String, Object> c : list("channels")) words.add(c.get("category_name_eng").toString().toLowerCase());
        for (Object k : (List<?>) data.get("keywords")) words.add(k.toString());
        List<String> hits = new ArrayList<>();
        for (String w : words) if (!prefix.isEmpty() && w.startsWith(prefix) && hits.size() < 10) hits.add(w);
        if ("firefox".equals(q.get("client"))) return json(200, List.of(q.getOrDefault("q", ""), hits));
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\"?><toplevel>");
        for (String h : hits)
            x.append("<CompleteSuggestion><suggestion data=\"").append(h.replace("&", "&amp;").replace("\"", "&quot;")
                    .replace("<", "&lt;")).append("\"/></CompleteSuggestion>");
        return text("text/xml", x.append("</toplevel>").toString());
    }

    /** Stickers with a tag or message containing the keyword (a leading '#' is ignored; no keyword, none). */
    private Predicate<Map<String, Object>> matching(String keyword) {
        String k = keyword == null ? "" : keyword.trim().replaceFirst("^#", "").toLowerCase();
        return s -> {
            if (k.isEmpty()) return false;
            if (s.get("message").toString().toLowerCase().contains(k)) return true;
            for (Object t : (List<?>) s.get("tags")) if (t.toString().toLowerCase().contains(k)) return true;
            return false;
        };
    }

    /** The stickers passing the filter, the largest value of the field first, then by id. */
    private List<Map<String, Object>> sorted(Predicate<Map<String, Object>> filter, String field) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> s : list("stickers")) if (filter.test(s)) r.add(s);
        r.sort(Comparator.comparingLong((Map<String, Object> s) -> -num(s.get(field))).thenComparingLong(s -> num(s.get("id"))));
        return r;
    }

    // ---- images --------------------------------------------------------------------------------

    private static final Pattern STICKER_IMG = Pattern.compile(".*/img/(sticker|photo|user)/(\\d+)(_full|_level1)?\\.png");

    /**
     * Draws the image a path names. Stickers and photos: a disc of the id's colour on a white
     * ground (the editor flood-fills the corners away), 128 px icons and 256 px pictures, the full
     * sticker pictures on a transparent ground. Users:
     * a solid square of the id's colour. Any other .png/.jpg: 256 px, coloured from the path.
     */
    private Reply image(String path) {
        byte[] bytes = images.computeIfAbsent(path, p -> {
            Matcher m = STICKER_IMG.matcher(p);
            boolean user = m.matches() && m.group(1).equals("user");
            int size = m.matches() && m.group(3) == null ? 128 : 256;
            int hue = m.matches() ? (int) (Long.parseLong(m.group(2)) * 47 + (user ? 200 : 0)) : p.hashCode();
            Color colour = Color.getHSBColor(Math.floorMod(hue, 360) / 360f, 0.65f, 0.85f);
            boolean cut = m.matches() && "_full".equals(m.group(3));
            BufferedImage img = new BufferedImage(size, size, cut ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(user ? colour : Color.WHITE);
            if (!cut) g.fillRect(0, 0, size, size);
            if (!user) {
                g.setColor(colour);
                g.fillOval(size / 8, size / 8, size * 3 / 4, size * 3 / 4);
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, p.toLowerCase().endsWith(".png") ? "png" : "jpg", out);
                return out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        return new Reply(200, path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg", bytes);
    }

    // ---- data access ---------------------------------------------------------------------------

    private static String icon(Map<String, Object> s) {
        return IMG + "sticker/" + s.get("id") + ".png";
    }

    private static String picture(Map<String, Object> s) {
        return IMG + "sticker/" + s.get("id") + "_full.png";
    }

    private static Map<String, Object> from(Map<String, Object> u) {
        return Json.obj("id", u.get("id"), "name", u.get("name"), "picture", IMG + "user/" + u.get("id") + ".png");
    }

    private static String time(Map<String, Object> record) {
        return TIME.format(Instant.ofEpochSecond(num(record.get("create_time"))));
    }

    private List<Map<String, Object>> list(String key) {
        return cast(data.get(key));
    }

    private Map<String, Object> sticker(long id) {
        return find("stickers", id);
    }

    private Map<String, Object> find(String key, long id) {
        for (Map<String, Object> r : list(key)) if (num(r.get("id")) == id) return r;
        return null;
    }

    private Map<String, Object> userByKey(String key) {
        if (key != null) for (Map<String, Object> u : list("users")) if (key.equals(u.get("access_key"))) return u;
        return null;
    }

    private List<Map<String, Object>> comments(long stickerId) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> c : list("comments")) if (num(c.get("sticker")) == stickerId) r.add(c);
        return r;
    }

    private static List<Object> likers(Map<String, Object> s) {
        return s == null ? Collections.emptyList() : cast(s.get("likers"));
    }

    private static long num(Object o) {
        return ((Number) o).longValue();
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }
}
