package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The in-memory store of the back end stand-in (see BackendServer): users, buddy links, messages,
 * the outbox of "mails", schedules and uploaded files. Lists are safe to read from tests while the
 * server runs; changes go through the synchronized methods (the server locks the store per request).
 */
public class Store {
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static class User {
        public int id, parentId;
        public String firstName = "", userName = "", password = "", email = "", type = "kid",
                dob = "", gender = "", image = "";
        public String allowRecording = "t", allowGallery = "t", allowLanguageFilter = "t", allowWordBlock = "t";
        public volatile long lastSeen; // millis of the last authentication / message fetch
        public String toString() { return "User#" + id + " " + userName + " (" + type + ", parent " + parentId + ")"; }
    }

    public static class Link {
        public int requesterId, requestedId;
        public volatile boolean approved, allowMsg = true, allowVideo = true, allowAudio = true;
        public boolean joins(int a, int b) { return requesterId == a && requestedId == b || requesterId == b && requestedId == a; }
        public String toString() { return "Link " + requesterId + "->" + requestedId + (approved ? " approved" : " pending"); }
    }

    public static class Message {
        public String sender = "", receiver = "", text = "", time = "";
        public volatile boolean delivered;
        public String toString() { return time + " " + sender + "->" + receiver + ": " + text; }
    }

    public static class Schedule {
        public String id = "", userName = "", parentUserName = "", name = "", start = "", end = "",
                status = "", days = "";
        public String toString() { return String.join("|", id, userName, parentUserName, name, start, end, status, days); }
    }

    public final List<User> users = new CopyOnWriteArrayList<>();
    public final List<Link> links = new CopyOnWriteArrayList<>();
    public final List<Message> messages = new CopyOnWriteArrayList<>();
    public final List<String> outbox = new CopyOnWriteArrayList<>();
    public final List<Schedule> schedules = new CopyOnWriteArrayList<>();
    /** Uploaded files by name: "a.jpg" (served at .../uploads/a.jpg) or "thumb/a.jpg". */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private int nextId = 1;

    public static String now() { return LocalDateTime.now().format(TIME); }

    public synchronized User user(String userName) {
        for (User u : users) if (u.userName.equalsIgnoreCase(userName == null ? "" : userName.trim())) return u;
        return null;
    }

    public synchronized User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    public synchronized User userById(String id) {
        try { return user(Integer.parseInt(id.trim())); } catch (RuntimeException e) { return null; }
    }

    public synchronized List<User> usersByEmail(String email) {
        List<User> r = new ArrayList<>();
        for (User u : users) if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email.trim())) r.add(u);
        return r;
    }

    /** Adds a user (new id); the type is "kid" or "parent". */
    public synchronized User addUser(String type, String firstName, String userName, String password, String email, int parentId) {
        User u = new User();
        u.id = nextId++;
        u.type = type; u.firstName = firstName; u.userName = userName; u.password = password;
        u.email = email; u.parentId = parentId;
        users.add(u);
        return u;
    }

    /** The link between two users, in either direction, or null. */
    public synchronized Link link(int a, int b) {
        for (Link l : links) if (l.joins(a, b)) return l;
        return null;
    }

    /** Adds the link requester -> requested unless one already joins them; returns the link. */
    public synchronized Link addLink(int requesterId, int requestedId, boolean approved) {
        Link l = link(requesterId, requestedId);
        if (l != null) return l;
        l = new Link();
        l.requesterId = requesterId; l.requestedId = requestedId; l.approved = approved;
        links.add(l);
        return l;
    }

    public synchronized boolean removeLink(int a, int b) { return links.removeIf(l -> l.joins(a, b)); }

    public synchronized Message addMessage(String sender, String receiver, String text) {
        Message m = new Message();
        m.sender = sender; m.receiver = receiver; m.text = text; m.time = now();
        messages.add(m);
        return m;
    }

    /** Messages between two user names, both directions, oldest first. */
    public synchronized List<Message> messagesBetween(String a, String b) {
        List<Message> r = new ArrayList<>();
        for (Message m : messages)
            if (m.sender.equalsIgnoreCase(a) && m.receiver.equalsIgnoreCase(b)
                    || m.sender.equalsIgnoreCase(b) && m.receiver.equalsIgnoreCase(a)) r.add(m);
        return r;
    }

    /**
     * Adds or replaces (same schedule_id) a schedule from one line of the schedules file:
     * id|username|parent_username|name|start|end|status|days. Blank and '#' lines are ignored.
     */
    public synchronized Schedule putSchedule(String line) {
        if (line == null || line.isBlank() || line.trim().startsWith("#")) return null;
        String[] f = line.trim().split("\\|", -1);
        if (f.length < 8) throw new IllegalArgumentException("schedule line needs 8 fields separated by '|': " + line);
        Schedule s = new Schedule();
        s.id = f[0].trim(); s.userName = f[1].trim(); s.parentUserName = f[2].trim(); s.name = f[3].trim();
        s.start = f[4].trim(); s.end = f[5].trim(); s.status = f[6].trim(); s.days = f[7].trim();
        schedules.removeIf(o -> o.id.equals(s.id));
        schedules.add(s);
        return s;
    }

    public synchronized List<Schedule> schedulesOf(String userName) {
        List<Schedule> r = new ArrayList<>();
        for (Schedule s : schedules) if (s.userName.equalsIgnoreCase(userName.trim())) r.add(s);
        return r;
    }

    public synchronized void removeSchedules(String userName) { schedules.removeIf(s -> s.userName.equalsIgnoreCase(userName)); }

    /** Stores a file served at .../uploads/NAME (NAME may be "thumb/x.jpg"). */
    public void putFile(String name, byte[] data) { files.put(name, data); }
}
