/*
 * Stands in for the app's back end: an HTTP (port 80) and HTTPS (port 443) server with an in-memory
 * store (Store), used by the tests and by the start command. It answers ".../index2.php?action=..."
 * for any host name and path prefix (parameters from the query string and/or a form body), computing
 * every answer from what it was sent, and serves stored files at ".../uploads/NAME" and
 * ".../uploads/thumb/NAME". Schedules are loaded at start from <backend.dir>/schedules.txt.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    private static final long ONLINE_MILLIS = 10 * 60 * 1000;
    private static volatile BackendServer current;

    private final Store store = new Store();
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;
    /** "scheme action raw-address" of each back end request, for tests of how the app sends. */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Starts HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 with a fresh store and the schedules file. */
    public static BackendServer start() throws Exception {
        BackendServer s = new BackendServer();
        Path file = Paths.get(System.getProperty("backend.dir", "stubs/backend"), "schedules.txt");
        if (Files.exists(file)) for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) s.store.putSchedule(line);
        s.executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; });
        try {
            s.http = HttpServer.create();
            s.http.createContext("/", s::handle);
            s.http.setExecutor(s.executor);
            s.http.bind(new InetSocketAddress(System.getProperty("backend.host", "127.0.0.1"), 80), 50);
            s.http.start();
            String ks = System.getProperty("javax.net.ssl.trustStore");
            if (ks != null) {
                char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(ks)) { keyStore.load(in, pw); }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, pw);
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(kmf.getKeyManagers(), null, null);
                s.https = HttpsServer.create();
                s.https.setHttpsConfigurator(new HttpsConfigurator(ctx));
                s.https.createContext("/", s::handle);
                s.https.setExecutor(s.executor);
                s.https.bind(new InetSocketAddress(System.getProperty("backend.host", "127.0.0.1"), 443), 50);
                s.https.start();
            } else {
                System.err.println("backend stub: javax.net.ssl.trustStore not set, no HTTPS");
            }
        } catch (Exception e) {
            s.stop();
            throw e;
        }
        current = s;
        return s;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (executor != null) executor.shutdownNow();
        if (current == this) current = null;
    }

    public Store store() { return store; }

    /** Adds or replaces a schedule of the running server (same line format as schedules.txt). */
    public static void addSchedule(String line) {
        if (current == null) throw new IllegalStateException("backend stub not started");
        current.store.putSchedule(line);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stub listening on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- requests

    private void handle(HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            int up = path.indexOf("/uploads/");
            if (up >= 0) {
                String name = path.substring(up + "/uploads/".length());
                byte[] data = store.files.get(name);
                if (data == null && name.startsWith("thumb/")) data = store.files.get(name.substring(6));
                if (data == null) { ex.sendResponseHeaders(404, -1); return; }
                String type = URLConnection.guessContentTypeFromName(name);
                ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                send(ex, data);
                return;
            }
            if (!path.endsWith("index2.php")) { ex.sendResponseHeaders(404, -1); return; }
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(body, StandardCharsets.UTF_8), p);
            requests.add((ex instanceof HttpsExchange ? "https " : "http ") + p.get("action") + " " + ex.getRequestURI());
            String reply;
            String uploads = (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host")
                    + path.substring(0, path.length() - "index2.php".length()) + "uploads/";
            synchronized (store) { reply = answer(p, uploads); }
            ex.getResponseHeaders().set("Content-Type", (reply.startsWith("<") ? "text/xml" : "text/plain") + "; charset=UTF-8");
            send(ex, reply.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void send(HttpExchange ex, byte[] data) throws java.io.IOException {
        ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** Appends <tag>escaped value</tag> for each (tag, value) pair. */
    private static void el(StringBuilder sb, String item, String... tagsAndValues) {
        sb.append('<').append(item).append('>');
        for (int i = 0; i < tagsAndValues.length; i += 2)
            sb.append('<').append(tagsAndValues[i]).append('>').append(esc(tagsAndValues[i + 1]))
              .append("</").append(tagsAndValues[i]).append('>');
        sb.append("</").append(item).append(">\n");
    }

    private static String tf(String v) { return "true".equalsIgnoreCase(v) || "t".equalsIgnoreCase(v) || "1".equals(v) ? "t" : "f"; }

    private static String attr(String v) { return esc(v).replace(" ", ""); }

    private String status(Store.User u) { return System.currentTimeMillis() - u.lastSeen < ONLINE_MILLIS ? "online" : "offline"; }

    private void buddy(StringBuilder sb, Store.User u, String approved) {
        el(sb, "buddy", "ID", "" + u.id, "name", u.firstName, "username", u.userName, "approved", approved,
                "image", u.image, "status", status(u));
    }

    private static void chat(StringBuilder sb, Store.Message m) {
        el(sb, "chat", "sender", m.sender, "receiver", m.receiver, "message", m.text,
                "read", m.delivered ? "1" : "0", "senttime", m.time);
    }

    /** uploads: the address of the uploads folder on the host and path that were asked. */
    private String answer(Map<String, String> p, String uploads) {
        String action = p.getOrDefault("action", "");
        java.util.function.Function<String, String> g = k -> p.getOrDefault(k, "").trim();
        StringBuilder sb = new StringBuilder("<x>\n");
        switch (action) {
            case "signUpUser": {
                String name = g.apply("User_Name");
                if (name.isEmpty() || store.user(name) != null) return "-1";
                String type = g.apply("usertype").equalsIgnoreCase("parent") ? "parent" : "kid";
                int parentId = 0;
                if (type.equals("kid"))
                    for (Store.User u : store.usersByEmail(g.apply("parent_email")))
                        if (u.type.equals("parent")) { parentId = u.id; break; }
                Store.User u = store.addUser(type, g.apply("First_Name"), name, p.getOrDefault("Password", ""), g.apply("Email"), parentId);
                u.dob = g.apply("Dob"); u.gender = g.apply("Gender");
                return "" + u.id;
            }
            case "authenticateUser": {
                Store.User u = store.user(g.apply("username"));
                if (u == null || !u.password.equals(p.getOrDefault("password", ""))) return "0";
                u.lastSeen = System.currentTimeMillis();
                return "<data userKey='" + u.id + "' parentKey='" + (u.type.equals("parent") ? 0 : u.parentId)
                        + "' userEmail='" + attr(u.email) + "' usertype='" + u.type
                        + "' allow_recording='" + u.allowRecording + "' allow_gallery='" + u.allowGallery
                        + "' allow_language_filter='" + u.allowLanguageFilter + "' allow_word_block='" + u.allowWordBlock + "'/>";
            }
            case "ForgotPassoword": {
                String email = g.apply("email");
                List<Store.User> found = store.usersByEmail(email);
                for (Store.User u : found)
                    store.outbox.add("To: " + email + " | Subject: Your password | Hello " + u.firstName
                            + ", your password for user name " + u.userName + " is " + u.password);
                if (found.isEmpty()) store.outbox.add("To: " + email + " | Subject: Your password | No account uses this address");
                return "1";
            }
            case "loadFriendList": {
                Store.User u = store.user(g.apply("user"));
                if (u != null) {
                    List<Integer> seen = new ArrayList<>();
                    if (u.type.equals("parent"))
                        for (Store.User c : store.users) if (c.parentId == u.id && c.id != u.id) { seen.add(c.id); buddy(sb, c, "1"); }
                    for (Store.Link l : store.links) {
                        int other = l.requesterId == u.id ? l.requestedId : l.requestedId == u.id ? l.requesterId : -1;
                        Store.User o = store.user(other);
                        if (l.approved && o != null && !seen.contains(other)) { seen.add(other); buddy(sb, o, "1"); }
                    }
                    Store.User parent = u.type.equals("kid") ? store.user(u.parentId) : null;
                    if (parent != null && !seen.contains(parent.id)) buddy(sb, parent, "1");
                }
                return sb.append("</x>").toString();
            }
            case "loadRequestedFriendList": {
                Store.User u = store.user(g.apply("user"));
                if (u != null)
                    for (Store.Link l : store.links) {
                        Store.User o = store.user(l.requesterId);
                        if (l.requestedId == u.id && !l.approved && o != null) buddy(sb, o, "0");
                    }
                return sb.append("</x>").toString();
            }
            case "loadChatHistory":
                for (Store.Message m : store.messagesBetween(g.apply("user"), g.apply("buddy"))) chat(sb, m);
                return sb.append("</x>").toString();
            case "fetchMessages": {
                String name = g.apply("user");
                Store.User u = store.user(name);
                if (u != null) u.lastSeen = System.currentTimeMillis();
                for (Store.Message m : store.messages)
                    if (m.receiver.equalsIgnoreCase(name) && !m.delivered) { chat(sb, m); m.delivered = true; }
                return sb.append("</x>").toString();
            }
            case "sendMessage":
                store.addMessage(g.apply("from"), g.apply("to"), p.getOrDefault("message", ""));
                return "1";
            case "FetchSchedule": {
                List<Store.Schedule> list = store.schedulesOf(g.apply("User_Name"));
                if (list.isEmpty()) { Store.Schedule none = new Store.Schedule(); none.id = "none"; list.add(none); }
                for (Store.Schedule s : list)
                    el(sb, "schedule", "schedule_id", s.id, "schedule_username", s.userName, "schedule_parent_username",
                            s.parentUserName, "schedule_name", s.name, "schedule_start", s.start, "schedule_end", s.end,
                            "schedule_status", s.status, "schedule_days", s.days);
                return sb.append("</x>").toString();
            }
            case "buddyLookUp": {
                String text = g.apply("username").toLowerCase(), self = g.apply("userID");
                int n = 0;
                for (Store.User u : store.users)
                    if (u.userName.toLowerCase().contains(text) && !self.equals("" + u.id)) {
                        n++;
                        el(sb, "buddy", "Id", "" + u.id, "parent_id", "" + u.parentId, "name", u.firstName,
                                "username", u.userName, "image", u.image);
                    }
                return n == 0 ? "" : sb.append("</x>").toString();
            }
            case "InviteBuddyByEmail":
                store.outbox.add("To: " + g.apply("ToEmail") + " | From: " + g.apply("FromEmail")
                        + " | Subject: Invitation to chat | " + p.getOrDefault("Message", ""));
                return "1";
            case "addBuddy": {
                Store.User a = store.userById(g.apply("provider")), b = store.userById(g.apply("buddyid"));
                if (a == null || b == null || a == b) return "0";
                store.addLink(a.id, b.id, false);
                return "1";
            }
            case "BuddySetting": {
                Store.User a = store.userById(g.apply("provider")), b = store.userById(g.apply("buddyid"));
                Store.Link l = a == null || b == null ? null : store.link(a.id, b.id);
                if (l == null) return "0";
                if (p.containsKey("allow_msg")) l.allowMsg = tf(g.apply("allow_msg")).equals("t");
                if (p.containsKey("allow_video")) l.allowVideo = tf(g.apply("allow_video")).equals("t");
                if (p.containsKey("allow_audio")) l.allowAudio = tf(g.apply("allow_audio")).equals("t");
                return "1";
            }
            case "ParentSetting": {
                Store.User u = store.userById(g.apply("userId"));
                if (u == null) return "0";
                if (p.containsKey("allow_recording")) u.allowRecording = tf(g.apply("allow_recording"));
                if (p.containsKey("allow_gallery")) u.allowGallery = tf(g.apply("allow_gallery"));
                if (p.containsKey("allow_filter")) u.allowLanguageFilter = tf(g.apply("allow_filter"));
                if (p.containsKey("allow_word_block")) u.allowWordBlock = tf(g.apply("allow_word_block"));
                return "1";
            }
            case "AccountSetting": {
                Store.User u = store.userById(g.apply("userId"));
                if (u == null) return "0";
                if (g.apply("Field").equalsIgnoreCase("password")) u.password = p.getOrDefault("Password", "");
                else if (g.apply("Field").equalsIgnoreCase("email")) u.email = g.apply("Email");
                else return "0";
                return "1";
            }
            case "FetchChildSettingThroughParentMode": {
                Store.User u = store.userById(g.apply("user_id"));
                if (u == null) u = store.user(g.apply("User_Name"));
                if (u == null) u = new Store.User();
                el(sb, "data", "allow_recording", u.allowRecording, "allow_gallery", u.allowGallery,
                        "allow_language_filter", u.allowLanguageFilter, "allow_word_block", u.allowWordBlock);
                return sb.append("</x>").toString();
            }
            case "responseOfSingleFriendReqs": {
                Store.User a = store.userById(g.apply("requestId")), b = store.userById(g.apply("providerId"));
                Store.Link l = a == null || b == null ? null : store.link(a.id, b.id);
                if (l == null) return "0";
                if (g.apply("IsApproved").equalsIgnoreCase("yes")) l.approved = true;
                else store.removeLink(a.id, b.id);
                return "1";
            }
            case "deleteFromBuddyList": {
                Store.User a = store.userById(g.apply("requestId")), b = store.userById(g.apply("providerId"));
                return a != null && b != null && store.removeLink(a.id, b.id) ? "1" : "0";
            }
            case "responseOfFriendReqs": {
                Store.User u = store.user(g.apply("user"));
                if (u == null) return "0";
                for (String name : g.apply("approvedFriends").split(",")) {
                    Store.User o = store.user(name);
                    Store.Link l = o == null ? null : store.link(u.id, o.id);
                    if (l != null) l.approved = true;
                }
                for (String name : g.apply("discardedFriends").split(",")) {
                    Store.User o = store.user(name);
                    if (o != null) store.removeLink(u.id, o.id);
                }
                return "1";
            }
            case "FetchChatHistoryFriendImage": {
                Store.User s = store.user(g.apply("SenderName")), r = store.user(g.apply("RecieverName"));
                el(sb, "data", "sender_image", s == null || s.image.isEmpty() ? "" : uploads + s.image,
                        "reciever_image", r == null || r.image.isEmpty() ? "" : uploads + r.image);
                return sb.append("</x>").toString();
            }
            case "DeleMediaFromServer": {
                String name = g.apply("medianame");
                store.files.remove(name);
                store.files.remove("thumb/" + name);
                return "1";
            }
            default:
                return "0";
        }
    }
}
