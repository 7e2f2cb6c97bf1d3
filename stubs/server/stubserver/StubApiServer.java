/*
 * Stand-in for the app's JSON API server, which cannot be reached from these machines. It is
 * written from what the app sends and reads: form POSTs to the endpoint paths in strings.xml, each
 * answered with HTTP 200 and {"status":"success", ...} or {"status":"fail","error":{"message":..}}.
 * It loads stubs/server/seed.txt, keeps every change in memory and serves the files in
 * stubs/server/media over GET. Plain JDK only, so it also runs by hand:
 *
 *     java stubs/server/stubserver/StubApiServer.java [port]     (port 18463, as in baseurl)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class StubApiServer {

    public static final int DEFAULT_PORT = 18463;
    static final int FEED_PAGE = 4;
    static final int PROFILE_PAGE = 3;

    static class User {
        String name, password, description;
        int pageViews;
        Set<String> watching = new HashSet<>();
        Set<String> favourites = new HashSet<>();
        Set<String> removed = new HashSet<>();
    }

    static class Item {
        String id, owner, folder, type, rating, date, file, thumbnail, title, content, pageOwner;
        List<Map<String, Object>> comments = new ArrayList<>();
    }

    private static StubApiServer running;

    private final Path dir;
    private final int port;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Item> submissions = new LinkedHashMap<>();
    private final Map<String, Item> journals = new LinkedHashMap<>();
    private final List<Item> shouts = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> keys = new HashMap<>();

    StubApiServer(Path dir, int port) throws IOException {
        this.dir = dir;
        this.port = port;
        reset();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Stand-in API server on http://localhost:" + running.port + "/");
    }

    /** Starts the server once per class loader; later calls return the running one. */
    public static synchronized StubApiServer start(int port) throws IOException {
        if (running == null) {
            StubApiServer server = new StubApiServer(Paths.get(System.getProperty("stubserver.dir", "stubs/server")), port);
            HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            http.createContext("/", server::handle);
            http.start();
            running = server;
        }
        return running;
    }

    /** Drops all sessions and changes and loads the seed data again. */
    public synchronized void reset() throws IOException {
        users.clear();
        submissions.clear();
        journals.clear();
        shouts.clear();
        sessions.clear();
        keys.clear();
        for (String line : Files.readAllLines(dir.resolve("seed.txt"), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split(" \\| ");
            Item item = new Item();
            switch (f[0]) {
                case "user":
                    User u = new User();
                    u.name = f[1];
                    u.password = f[2];
                    u.description = f[3];
                    users.put(norm(u.name), u);
                    break;
                case "watch":
                    users.get(norm(f[1])).watching.add(norm(f[2]));
                    break;
                case "favourite":
                    users.get(norm(f[1])).favourites.add(f[2]);
                    break;
                case "submission":
                    item.id = f[1]; item.owner = f[2]; item.folder = f[3]; item.type = f[4]; item.rating = f[5];
                    item.date = f[6]; item.file = f[7]; item.thumbnail = f[8]; item.title = f[9]; item.content = f[10];
                    submissions.put(item.id, item);
                    break;
                case "journal":
                    item.id = f[1]; item.owner = f[2]; item.date = f[3]; item.title = f[4]; item.content = f[5];
                    item.type = "journal";
                    journals.put(item.id, item);
                    break;
                case "shout":
                    item.id = f[1]; item.pageOwner = f[2]; item.owner = f[3]; item.date = f[4]; item.content = f[5];
                    item.type = "shout";
                    shouts.add(item);
                    break;
                case "comment":
                    (f[1].equals("journal") ? journals : submissions).get(f[2]).comments.add(comment(f[3], f[4], f[5], f[6]));
                    break;
                default:
                    throw new IOException("Unknown seed record: " + line);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json";
        if (exchange.getRequestMethod().equals("GET") && path.startsWith("/media/")) {
            Path file = dir.resolve("media").resolve(Paths.get(path.substring(7)).getFileName().toString());
            if (!Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file);
            type = Files.probeContentType(file);
        } else {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Map<String, Object> answer;
            synchronized (this) {
                answer = answer(path.substring(1), form);
            }
            body = json(answer).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    Map<String, Object> answer(String endpoint, Map<String, String> form) {
        if (endpoint.equals("signin")) {
            User u = users.get(norm(form.get("USER")));
            if (u == null || !u.password.equals(form.get("PASSWORD")))
                return fail("The username or password is incorrect.");
            String token = newKey();
            sessions.put(token, norm(u.name));
            Map<String, Object> answer = success(map("user", u.name));
            answer.put("token", token);
            return answer;
        }
        User me = users.get(sessions.get(String.valueOf(form.get("SESSION_TOKEN"))));
        if (me == null)
            return fail("Your session has expired. Please log in again.");

        switch (endpoint) {
            case "signout":
                sessions.remove(form.get("SESSION_TOKEN"));
                return success(map());
            case "feed/submissions":
                return feedSubmissions(me, form.get("OFFSET"));
            case "feed/journals": {
                List<Object> list = new ArrayList<>();
                for (Item j : newestFirst(journals))
                    if (me.watching.contains(norm(j.owner)) && !me.removed.contains("j" + j.id))
                        list.add(listItem(j));
                return success(list);
            }
            case "feed/submissions/remove":
            case "feed/journals/remove": {
                boolean journal = endpoint.startsWith("feed/journals");
                String id = form.get(journal ? "JOURNAL" : "SUBMISSION");
                if (!(journal ? journals : submissions).containsKey(id))
                    return fail(journal ? "That journal does not exist." : "That submission does not exist.");
                me.removed.add((journal ? "j" : "s") + id);
                return success(map());
            }
            case "submission":
                return submission(me, form.get("SUBMISSION"));
            case "submission/favourite": {
                Item s = submissions.get(form.get("SUBMISSION"));
                if (s == null) return fail("That submission does not exist.");
                if (!checkKey("fav", me, s.id, form.get("KEY"))) return fail("The favourite key is not valid.");
                if (!me.favourites.remove(s.id)) me.favourites.add(s.id);
                return success(map("is_favourite", yesNo(me.favourites.contains(s.id)), "favourite_key", key("fav", me, s.id)));
            }
            case "submission/comment":
            case "journal/comment": {
                boolean journal = endpoint.startsWith("journal");
                Item item = (journal ? journals : submissions).get(form.get(journal ? "JOURNAL" : "SUBMISSION"));
                String text = form.get("COMMENT");
                if (item == null) return fail(journal ? "That journal does not exist." : "That submission does not exist.");
                if (text == null || text.trim().isEmpty()) return fail("A comment cannot be empty.");
                item.comments.add(comment(me.name, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date()), "", text));
                return success(map());
            }
            case "journal": {
                Item j = journals.get(form.get("JOURNAL"));
                if (j == null) return fail("That journal does not exist.");
                return success(map("title", j.title, "username", j.owner, "date", j.date, "content", j.content, "comments", j.comments));
            }
        }

        User u = users.get(norm(form.get("USERNAME")));
        if (u == null)
            return fail("That user does not exist.");
        switch (endpoint) {
            case "profile":
                return profile(me, u);
            case "profile/shouts": {
                List<Object> list = new ArrayList<>();
                for (int i = shouts.size() - 1; i >= 0; i--)
                    if (norm(shouts.get(i).pageOwner).equals(norm(u.name)))
                        list.add(listItem(shouts.get(i)));
                return success(list);
            }
            case "profile/journals": {
                List<Object> list = new ArrayList<>();
                for (Item j : newestFirst(journals))
                    if (norm(j.owner).equals(norm(u.name)))
                        list.add(listItem(j));
                return success(list);
            }
            case "profile/gallery":
            case "profile/scraps":
            case "profile/favourites": {
                String folder = endpoint.substring(8);
                List<Item> all = new ArrayList<>();
                for (Item s : newestFirst(submissions))
                    if (folder.equals("favourites") ? u.favourites.contains(s.id) : norm(s.owner).equals(norm(u.name)) && s.folder.equals(folder))
                        all.add(s);
                int page;
                try {
                    page = Integer.parseInt(String.valueOf(form.get("PAGE")));
                } catch (NumberFormatException e) {
                    page = 1;
                }
                List<Object> list = new ArrayList<>();
                for (int i = Math.max(0, (page - 1) * PROFILE_PAGE); i < Math.min(all.size(), page * PROFILE_PAGE); i++)
                    list.add(listItem(all.get(i)));
                return success(list);
            }
            case "user/watch":
            case "user/unwatch": {
                if (u == me) return fail("You cannot watch yourself.");
                if (!checkKey("watch", me, norm(u.name), form.get("KEY"))) return fail("The watch key is not valid.");
                if (endpoint.equals("user/watch")) me.watching.add(norm(u.name));
                else me.watching.remove(norm(u.name));
                return success(map("is_watching", yesNo(me.watching.contains(norm(u.name))), "watch_key", key("watch", me, norm(u.name))));
            }
        }
        return fail("Unknown request: " + endpoint);
    }

    private Map<String, Object> feedSubmissions(User me, String offset) {
        List<Item> all = new ArrayList<>();
        for (Item s : newestFirst(submissions))
            if (me.watching.contains(norm(s.owner)))
                all.add(s);
        int start = 0;
        if (offset != null) {
            start = all.indexOf(submissions.get(offset));
            if (start < 0) return fail("That submission is not in your feed.");
        }
        // A page asked for by OFFSET starts at that submission itself, even one removed since.
        List<Object> list = new ArrayList<>();
        for (int i = start; i < all.size() && list.size() < FEED_PAGE; i++)
            if ((offset != null && i == start) || !me.removed.contains("s" + all.get(i).id))
                list.add(listItem(all.get(i)));
        return success(list);
    }

    private Map<String, Object> submission(User me, String id) {
        Item s = submissions.get(id);
        if (s == null) return fail("That submission does not exist.");
        String file = media(s.file);
        return success(map("title", s.title, "username", s.owner, "date", s.date, "content", s.content,
                "image_url", s.type.equals("image") ? file : media(s.thumbnail), "download_url", file,
                "is_favourite", yesNo(me.favourites.contains(s.id)), "favourite_key", key("fav", me, s.id),
                "comments", s.comments));
    }

    private Map<String, Object> profile(User me, User u) {
        u.pageViews++;
        int count = 0;
        List<Object> watching = new ArrayList<>(), watchedBy = new ArrayList<>();
        for (Item s : submissions.values())
            if (norm(s.owner).equals(norm(u.name))) count++;
        for (User other : users.values()) {
            if (u.watching.contains(norm(other.name))) watching.add(other.name);
            if (other.watching.contains(norm(u.name))) watchedBy.add(other.name);
        }
        return success(map("username", u.name, "content", u.description,
                "statistics", map("pageviews", "" + u.pageViews, "submissions", "" + count, "favourites", "" + u.favourites.size(),
                        "watching", "" + watching.size(), "watchedby", "" + watchedBy.size()),
                "is_watching", yesNo(me.watching.contains(norm(u.name))), "watch_key", key("watch", me, norm(u.name)),
                "watching", watching, "watchedby", watchedBy));
    }

    private Map<String, Object> listItem(Item item) {
        Map<String, Object> m = map("id", item.id, "username", item.owner, "date", item.date, "type", item.type);
        if (item.title != null) m.put("title", item.title);
        if (item.type.equals("shout")) m.put("content", item.content);
        if (item.rating != null) m.put("rating", item.rating);
        if (item.thumbnail != null) {
            String t = media(item.thumbnail);
            m.put("thumbnail", map("small", t, "medium", t, "large", t));
        }
        return m;
    }

    private static List<Item> newestFirst(Map<String, Item> items) {
        List<Item> list = new ArrayList<>(items.values());
        list.sort((a, b) -> b.date.compareTo(a.date));
        return list;
    }

    private String media(String file) {
        return "http://localhost:" + port + "/media/" + file;
    }

    // The key that a watch or favourite request of this user on this target must carry.
    private String key(String kind, User me, String target) {
        return keys.computeIfAbsent(kind + ":" + norm(me.name) + ":" + target, k -> newKey());
    }

    private boolean checkKey(String kind, User me, String target, String given) {
        return given != null && given.equals(key(kind, me, target));
    }

    private String newKey() {
        return String.format("%016x", random.nextLong());
    }

    static String norm(String name) {
        return name == null ? "" : name.replace("_", "").toLowerCase(Locale.ENGLISH);
    }

    private static String yesNo(boolean b) {
        return b ? "yes" : "no";
    }

    private static Map<String, Object> comment(String username, String date, String title, String content) {
        return map("username", username, "date", date, "title", title, "content", content);
    }

    private static Map<String, Object> success(Object response) {
        return map("status", "success", "response", response);
    }

    private static Map<String, Object> fail(String message) {
        return map("status", "fail", "error", map("message", message));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        if (value instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            for (Object o : (List<?>) value)
                sb.append(sb.length() > 1 ? "," : "").append(json(o));
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : String.valueOf(value).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
        return sb.toString();
    }
}
