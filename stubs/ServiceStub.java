/*
 * STAND-IN: a small working replacement for the school's web service (the six *.svc services
 * under http://services.example/PR-018-LAF/Services/), which cannot be reached here. It answers
 * every call the app sends, in the XML the app reads, from its own store: users, groups and
 * subscriptions, rights, children, posts with attachments, chats, alerts, events and each user's
 * read marks. Adds, edits, deletes, subscriptions and "viewed" calls change the store; nothing is
 * canned. The store starts from a seed file (stubs/seed.txt) and lives in memory.
 *
 * Run on its own: java stubs/ServiceStub.java [port] [seed file]    (defaults 8089, stubs/seed.txt)
 * then point the app's "ServicesPath" preference at http://127.0.0.1:<port>/PR-018-LAF/Services/
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ServiceStub {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter GMT = DateTimeFormatter.ofPattern("d MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);

    /** One stored row: its kind's fields by name, as text. */
    public static class Row extends HashMap<String, String> {
        int num(String field) {
            return Integer.parseInt(get(field));
        }
    }

    private final HttpServer server;
    /** Rows by kind: user, group, right, subright, child, post, att, chat, alert, event. */
    private final Map<String, List<Row>> store = new HashMap<String, List<Row>>();
    private final Set<String> subscriptions = new HashSet<String>();
    private final Set<String> readMarks = new HashSet<String>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, String> deviceTokens = new HashMap<String, String>();

    public ServiceStub(int port, String seedFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                seed(line.split("\\|", -1));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ServiceStub stub = new ServiceStub(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                args.length > 1 ? args[1] : "stubs/seed.txt");
        System.out.println("Service stand-in on " + stub.rootPath());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** What the app's ServicesPath preference takes to reach this server. */
    public String rootPath() {
        return "http://127.0.0.1:" + port() + "/PR-018-LAF/Services/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---------------------------------------------------------------- store

    private static final Map<String, String[]> SEED_FIELDS = new HashMap<String, String[]>();
    static {
        SEED_FIELDS.put("user", new String[]{"uid", "userName", "password", "name", "surname", "type", "title", "email", "idNumber", "birth"});
        SEED_FIELDS.put("group", new String[]{"uid", "name", "desc", "priority", "type", "typeName", "own", "multi", "child", "right", "subRight", "owner"});
        SEED_FIELDS.put("right", new String[]{"uid", "short", "long"});
        SEED_FIELDS.put("subright", new String[]{"uid", "short", "long"});
        SEED_FIELDS.put("child", new String[]{"parent", "uid", "name", "surname"});
        SEED_FIELDS.put("post", new String[]{"uid", "group", "user", "title", "text", "date"});
        SEED_FIELDS.put("att", new String[]{"uid", "post", "file", "url"});
        SEED_FIELDS.put("chat", new String[]{"uid", "group", "user", "text", "date"});
        SEED_FIELDS.put("alert", new String[]{"uid", "group", "text", "date"});
        SEED_FIELDS.put("event", new String[]{"uid", "group", "name", "location", "desc", "start", "end"});
    }

    /** How many parts each call's address holds after ".svc/", its name included. */
    private static final Map<String, Integer> PARTS = new HashMap<String, Integer>();
    static {
        for (String count : new String[]{
                "1 ListUsersString SaveDeviceForUser ListGroupsString ListPostsPerGroupString AddPostString EditPostString"
                        + " ListChatString SendChatString ListEventPerGroupString AddEventString EditEventString ListAlertString AddAlertString",
                "2 GetServerTime ListOfUsers ListGroupSubscriptionRights ListGroupUserRights",
                "3 ViewUser Logout GetUserLoginDetails GetChildren ListGroupsForUser ListAllGroupsWithSub DeleteGroup ListPostsPerGroup"
                        + " DeletePost GetAttachments ListChatsForGroup DeleteEvent ListAlertsForGroup ListOfUnreadPosts ListOfUnreadChats ListOfUnreadAlerts",
                "4 Login ViewGroupSubscribed PostViewed ChatViewed AlertViewed",
                "5 UpdateGroupSubscription", "6 ListEventsPerGroup", "10 AddGroup EditGroup"}) {
            String[] names = count.split(" ");
            for (int i = 1; i < names.length; i++) {
                PARTS.put(names[i], Integer.parseInt(names[0]));
            }
        }
    }

    private void seed(String[] parts) {
        if (parts[0].equals("sub")) {
            subscriptions.add(parts[1] + ":" + parts[2]);
            return;
        }
        String[] fields = SEED_FIELDS.get(parts[0]);
        Row row = new Row();
        for (int i = 0; i < fields.length; i++) {
            row.put(fields[i], parts[i + 1]);
        }
        row.put("deleted", "false");
        row.put("updated", "2026-01-01T00:00:00");
        rows(parts[0]).add(row);
    }

    public synchronized List<Row> rows(String kind) {
        List<Row> rows = store.get(kind);
        if (rows == null) {
            rows = new ArrayList<Row>();
            store.put(kind, rows);
        }
        return rows;
    }

    public synchronized Row find(String kind, String field, String value) {
        for (Row row : rows(kind)) {
            if (value.equalsIgnoreCase(row.get(field))) {
                return row;
            }
        }
        return null;
    }

    public synchronized boolean isRead(String kind, int uid, int user) {
        return readMarks.contains(kind + ":" + uid + ":" + user);
    }

    public synchronized boolean hasSession(String userName) {
        return sessions.containsKey(userName);
    }

    private Row add(String kind, Row row) {
        int max = 0;
        for (Row other : rows(kind)) {
            max = Math.max(max, other.num("uid"));
        }
        row.put("uid", "" + (max + 1));
        row.put("deleted", "false");
        rows(kind).add(row);
        return touch(row);
    }

    private static Row touch(Row row) {
        row.put("updated", now());
        return row;
    }

    private static String now() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(ISO);
    }

    /** The rows of a kind in one group, changed on or after the day of since ("null" or absent: all). */
    private List<Row> inGroup(String kind, String group, String since) {
        List<Row> found = new ArrayList<Row>();
        for (Row row : rows(kind)) {
            if (row.get("group").equals(group) && isSince(row, since)) {
                found.add(row);
            }
        }
        return found;
    }

    private static boolean isSince(Row row, String since) {
        return since == null || since.equals("null")
                || !LocalDateTime.parse(row.get("updated"), ISO).toLocalDate().isBefore(LocalDate.parse(since));
    }

    /** A date the app sends: Date.toGMTString() text, yyyy-MM-ddTHH:mm:ss or yyyy-MM-dd. */
    private static String clientDate(String text) {
        try {
            return ZonedDateTime.parse(text, GMT.withZone(ZoneId.of("GMT")))
                    .withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime().format(ISO);
        } catch (RuntimeException notGmt) {
            return text.contains("T") ? LocalDateTime.parse(text, ISO).format(ISO) : LocalDate.parse(text).atStartOfDay().format(ISO);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        synchronized (this) {
            try {
                answer = answer(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = null;
            }
        }
        byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The segments after ".../X.svc/", percent-decoded with + kept, and the POST body's fields. */
    private String answer(HttpExchange exchange) throws IOException {
        List<String> segments = new ArrayList<String>();
        String service = null;
        for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
            if (service != null && !segment.isEmpty()) {
                segments.add(URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8"));
            } else if (segment.endsWith(".svc")) {
                service = segment;
            }
        }
        Map<String, String> body = new HashMap<String, String>();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] raw = in.readAllBytes();
            if (raw.length > 0) {
                // The body is read as XML, so its values come unescaped; a malformed body is refused.
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(raw)).getDocumentElement();
                for (Node field = root.getFirstChild(); field != null; field = field.getNextSibling()) {
                    if (field instanceof Element) {
                        body.put(field.getNodeName(), field.getTextContent());
                    }
                }
            }
        } catch (ParserConfigurationException | SAXException malformed) {
            return null;
        }
        // As a real service does, an address with more or fewer parts than its call takes is not found.
        if (service == null || segments.isEmpty() || !Integer.valueOf(segments.size()).equals(PARTS.get(segments.get(0)))) {
            return null;
        }
        return call(segments.get(0), segments, body);
    }

    private String call(String method, List<String> s, Map<String, String> b) {
        switch (method) {
            // ServiceUserManagement.svc
            case "GetServerTime":
                return "<TimeResponse>" + leaf("dtDateTime", now()) + "</TimeResponse>";
            case "Login": {
                Row user = find("user", "userName", s.get(1));
                boolean ok = user != null && user.get("password").equals(s.get(2));
                String guid = UUID.randomUUID().toString();
                if (ok) {
                    sessions.put(user.get("userName"), guid);
                }
                return "<ResponseLogin>" + leaf("isLoggedIn", "" + ok) + (ok ? leaf("sGUID", guid) + leaf("iUserID", user.get("uid")) : "") + "</ResponseLogin>";
            }
            case "Logout": {
                Row user = find("user", "userName", s.get(1));
                if (user != null) {
                    sessions.remove(user.get("userName"));
                }
                return bool(user != null);
            }
            case "ViewUser":
                return user(find("user", "uid", s.get(1)), "Users");
            case "GetUserLoginDetails": {
                Row user = find("user", "userName", s.get(1));
                if (user == null) {
                    return "<UserLoginDetails>" + leaf("iUID", "0") + leaf("iUserUID", "0") + "</UserLoginDetails>";
                }
                return "<UserLoginDetails>" + leaf("iUID", "" + (1000 + user.num("uid"))) + leaf("iUserUID", user.get("uid"))
                        + leaf("sUserName", user.get("userName")) + leaf("sUserPassword", user.get("password"))
                        + leaf("sName", user.get("name")) + leaf("sSurname", user.get("surname")) + leaf("sTypeName", user.get("type"))
                        + "</UserLoginDetails>";
            }
            case "ListOfUsers":
            case "ListUsersString": {
                StringBuilder list = new StringBuilder();
                for (Row user : rows("user")) {
                    if (isSince(user, b.get("dtSince"))) {
                        list.append(user(user, "Users"));
                    }
                }
                return list(list);
            }
            case "GetChildren": {
                StringBuilder list = new StringBuilder();
                for (Row child : rows("child")) {
                    if (child.get("parent").equals(s.get(1))) {
                        list.append("<Child>").append(leaf("iUID", child.get("uid"))).append(leaf("sName", child.get("name")))
                                .append(leaf("sSurname", child.get("surname"))).append("</Child>");
                    }
                }
                return list(list);
            }
            case "SaveDeviceForUser":
                deviceTokens.put(b.get("iUserUID"), b.get("sToken"));
                return bool(true);

            // ServiceGroupManagement.svc
            case "ListGroupSubscriptionRights":
                return rights("subright", "sSubscriptionRightsShortName", "sSubscriptionRightsLongName");
            case "ListGroupUserRights":
                return rights("right", "sUserRightShortName", "sUserRightsLongName");
            case "ListGroupsForUser":
            case "ListGroupsString": {
                String user = s.size() > 2 ? s.get(1) : b.get("iUserUID");
                StringBuilder list = new StringBuilder();
                for (Row group : rows("group")) {
                    if (subscriptions.contains(user + ":" + group.get("uid")) && isSince(group, b.get("dtSince"))) {
                        list.append("<Groups>").append(groupFields(group)).append("</Groups>");
                    }
                }
                return list(list);
            }
            case "ListAllGroupsWithSub": {
                StringBuilder list = new StringBuilder();
                for (Row group : rows("group")) {
                    list.append("<Groups>").append(leaf("iUID", group.get("uid"))).append(leaf("iGroupDetailsPriority", group.get("priority")))
                            .append(leaf("sGroupDetailsName", group.get("name"))).append(leaf("sGroupDetailsDescription", group.get("desc")))
                            .append(leaf("isDeleted", group.get("deleted")))
                            .append(leaf("isSubscribed", "" + subscriptions.contains(s.get(1) + ":" + group.get("uid"))))
                            .append(leaf("dtDateLastUpdate", group.get("updated")))
                            .append("<gurGroupDetailsUserRights>").append(leaf("iUID", group.get("right")))
                            .append(leaf("sUserRightShortName", find("right", "uid", group.get("right")).get("short"))).append("</gurGroupDetailsUserRights>")
                            .append("<gsrGroupDetailsSubscriptionRights>").append(leaf("iUID", group.get("subRight")))
                            .append(leaf("sSubscriptionRightsShortName", find("subright", "uid", group.get("subRight")).get("short")))
                            .append("</gsrGroupDetailsSubscriptionRights>")
                            .append("<gtGroupType>").append(leaf("iUID", group.get("type"))).append(leaf("sTypeShortName", group.get("typeName")))
                            .append("</gtGroupType></Groups>");
                }
                return list(list);
            }
            case "ViewGroupSubscribed":
                return "<List>" + groupFields(find("group", "uid", s.get(1))) + leaf("isSubscribed", "" + s.get(2).equals("1")) + "</List>";
            case "UpdateGroupSubscription": {
                String key = s.get(2) + ":" + s.get(1);
                boolean subscribe = s.get(3).equals("1");
                if (subscribe) {
                    subscriptions.add(key);
                } else {
                    subscriptions.remove(key);
                }
                touch(find("group", "uid", s.get(1)));
                return "<List>" + leaf("isSuccess", "true") + leaf("iUID", s.get(1)) + leaf("isBOOL", "" + subscribe) + "</List>";
            }
            case "AddGroup": {
                Row group = new Row();
                group.put("owner", s.get(8));
                editGroup(group, s.subList(1, 7));
                group.put("own", "false");
                group.put("multi", "false");
                group.put("child", "0");
                add("group", group);
                subscriptions.add(s.get(8) + ":" + group.get("uid"));
                return bool(true);
            }
            case "EditGroup": {
                Row group = find("group", "uid", s.get(1));
                if (group != null) {
                    touch(editGroup(group, s.subList(2, 8)));
                }
                return bool(group != null);
            }
            case "DeleteGroup":
                return delete("group", s.get(1));

            // ServicePostManagement.svc
            case "ListPostsPerGroup":
            case "ListPostsPerGroupString": {
                StringBuilder list = new StringBuilder();
                for (Row post : inGroup("post", s.size() > 2 ? s.get(1) : b.get("iGroupUID"), b.get("dtSince"))) {
                    boolean hasAtt = find("att", "post", post.get("uid")) != null;
                    list.append("<Posts>").append(leaf("iUID", post.get("uid"))).append(leaf("iPostDetailsPriority", "1"))
                            .append(leaf("sPostDetailsName", post.get("title"))).append(leaf("sPostDetailsContentText", post.get("text")))
                            .append(leaf("isDeleted", post.get("deleted"))).append(leaf("dtPostDetailsDate", post.get("date")))
                            .append(leaf("hasAtt", "" + hasAtt))
                            .append("<gOwningGroup>").append(leaf("iUID", post.get("group"))).append("</gOwningGroup>")
                            .append("<uOwningUser>").append(leaf("iUID", post.get("user"))).append("</uOwningUser>")
                            .append("<pType>").append(leaf("iUID", "1")).append(leaf("sPostTypeShortName", "Nuus")).append("</pType>")
                            .append("<purUserRights>").append(leaf("iUID", "1")).append("</purUserRights></Posts>");
                }
                return list(list);
            }
            case "AddPostString":
            case "EditPostString": {
                Row post = method.equals("AddPostString") ? new Row() : find("post", "uid", b.get("iPostUID"));
                if (post == null) {
                    return bool(false);
                }
                post.put("group", b.get("iOwningGroup"));
                post.put("user", b.get("iOwningUser"));
                post.put("title", b.get("sPostDetailsName"));
                post.put("text", b.get("sPostDetailsContentText"));
                if (method.equals("AddPostString")) {
                    post.put("date", now());
                    add("post", post);
                    readMarks.add("post:" + post.get("uid") + ":" + post.get("user"));
                }
                touch(post);
                return bool(true);
            }
            case "DeletePost":
                return delete("post", s.get(1));
            case "PostViewed":
            case "ChatViewed":
            case "AlertViewed":
                readMarks.add(method.substring(0, method.length() - 6).toLowerCase() + ":" + s.get(1) + ":" + s.get(2));
                return bool(true);
            case "GetAttachments": {
                StringBuilder list = new StringBuilder();
                for (Row att : rows("att")) {
                    if (att.get("post").equals(s.get(1))) {
                        list.append("<Att>").append(leaf("iUID", att.get("uid"))).append(leaf("iPUID", att.get("post")))
                                .append(leaf("sFN", att.get("file"))).append(leaf("sP", att.get("url")))
                                .append(leaf("dtLU", att.get("updated"))).append("</Att>");
                    }
                }
                return list(list);
            }

            // ServiceChatsManagement.svc
            case "ListChatsForGroup":
            case "ListChatString": {
                StringBuilder list = new StringBuilder();
                for (Row chat : inGroup("chat", s.size() > 2 ? s.get(1) : b.get("iGroupUID"), b.get("dtSince"))) {
                    Row user = find("user", "uid", chat.get("user"));
                    list.append("<Chats>").append(leaf("iUID", chat.get("uid"))).append(leaf("sText", chat.get("text")))
                            .append(leaf("sTitle", chat.get("title"))).append(leaf("isDeleted", chat.get("deleted")))
                            .append(leaf("dtDate", chat.get("date")))
                            .append("<gGroup>").append(leaf("iUID", chat.get("group")))
                            .append(leaf("sGroupDetailsName", find("group", "uid", chat.get("group")).get("name"))).append("</gGroup>")
                            .append("<uFromUser>").append(leaf("iUID", chat.get("user"))).append(leaf("sUserDetailsName", user.get("name")))
                            .append(leaf("sUserDetailsSurname", user.get("surname"))).append("</uFromUser></Chats>");
                }
                return list(list);
            }
            case "SendChatString": {
                Row chat = new Row();
                chat.put("group", b.get("iGroupUID"));
                chat.put("user", b.get("iUserUID"));
                chat.put("title", b.get("sTitle"));
                chat.put("text", b.get("sText"));
                chat.put("date", now());
                add("chat", chat);
                readMarks.add("chat:" + chat.get("uid") + ":" + chat.get("user"));
                return bool(true);
            }

            // ServiceEventManagement.svc
            case "ListEventsPerGroup":
            case "ListEventPerGroupString": {
                boolean get = method.equals("ListEventsPerGroup");
                StringBuilder list = new StringBuilder();
                for (Row event : inGroup("event", get ? s.get(1) : b.get("iGroup"), b.get("dtSince"))) {
                    list.append("<Events>").append(leaf("iUID", event.get("uid"))).append(leaf("sName", event.get("name")))
                            .append(leaf("sLocation", event.get("location"))).append(leaf("sDescription", event.get("desc")))
                            .append(leaf("isDeleted", event.get("deleted"))).append(leaf("dtStartDateTime", event.get("start")))
                            .append(leaf("dtEndDateTime", event.get("end"))).append(leaf("dtDateLastUpdate", event.get("updated")))
                            .append("<gOwningGroup>").append(leaf("iUID", event.get("group"))).append("</gOwningGroup></Events>");
                }
                return "<List>" + leaf("iChildUID", get ? s.get(4) : b.get("iChildUID"))
                        + leaf("isMultipleGroup", "" + "1".equals(get ? s.get(3) : b.get("isMultipleGroup")))
                        + leaf("isOwnGroup", "" + "1".equals(get ? s.get(2) : b.get("isOwnGroup")))
                        + list(list).substring("<List>".length());
            }
            case "AddEventString":
            case "EditEventString": {
                Row event = method.equals("AddEventString") ? new Row() : find("event", "uid", b.get("iUID"));
                if (event == null) {
                    return bool(false);
                }
                event.put("group", b.get("iOwningGroup"));
                event.put("name", b.get("sName"));
                event.put("location", b.get("sLocation"));
                event.put("desc", b.get("sDescription"));
                event.put("start", clientDate(b.get("dtStartDate")));
                event.put("end", clientDate(b.get("dtEndDate")));
                touch(method.equals("AddEventString") ? add("event", event) : event);
                return bool(true);
            }
            case "DeleteEvent":
                return delete("event", s.get(1));

            // ServiceAlertManagement.svc
            case "ListAlertsForGroup":
            case "ListAlertString": {
                StringBuilder list = new StringBuilder();
                for (Row alert : inGroup("alert", s.size() > 2 ? s.get(1) : b.get("iGroupUID"), b.get("dtSince"))) {
                    list.append("<Alert>").append(leaf("iUID", alert.get("uid"))).append(leaf("sText", alert.get("text")))
                            .append(leaf("isDeleted", alert.get("deleted"))).append(leaf("dtAlertDate", alert.get("date")))
                            .append(leaf("iGroupUID", alert.get("group"))).append("</Alert>");
                }
                return list(list);
            }
            case "AddAlertString": {
                Row alert = new Row();
                alert.put("group", b.get("iGroupUID"));
                alert.put("text", b.get("sText"));
                alert.put("date", b.containsKey("dtDate") ? clientDate(b.get("dtDate")) : now());
                add("alert", alert);
                return bool(true);
            }
            case "ListOfUnreadPosts":
                return unread("post", s.get(1));
            case "ListOfUnreadChats":
                return unread("chat", s.get(1));
            case "ListOfUnreadAlerts":
                return unread("alert", s.get(1));
            default:
                return null;
        }
    }

    /** Type, name, description, user right, priority and subscription right, in AddGroup's order. */
    private static Row editGroup(Row group, List<String> values) {
        String[] fields = {"type", "name", "desc", "right", "priority", "subRight"};
        for (int i = 0; i < fields.length; i++) {
            group.put(fields[i], values.get(i));
        }
        if (!group.containsKey("typeName")) {
            group.put("typeName", "Groep");
        }
        return group;
    }

    private String delete(String kind, String uid) {
        Row row = find(kind, "uid", uid);
        if (row != null) {
            touch(row).put("deleted", "true");
        }
        return bool(row != null);
    }

    /** Rows of a kind in the user's groups that the user has not viewed, deleted ones left out. */
    private String unread(String kind, String user) {
        StringBuilder list = new StringBuilder();
        for (Row row : rows(kind)) {
            if (subscriptions.contains(user + ":" + row.get("group")) && row.get("deleted").equals("false")
                    && !readMarks.contains(kind + ":" + row.get("uid") + ":" + user)) {
                list.append("<UID>").append(leaf("iUID", row.get("uid"))).append("</UID>");
            }
        }
        return list(list);
    }

    private String groupFields(Row group) {
        String type = leaf("sTypeShortName", group.get("typeName")) + leaf("dtDateLastUpdate", group.get("updated"));
        return leaf("iUID", group.get("uid")) + leaf("iGroupDetailsPriority", group.get("priority")) + leaf("iChildsGroup", group.get("child"))
                + leaf("sGroupDetailsName", group.get("name")) + leaf("sGroupDetailsDescription", group.get("desc"))
                + leaf("isDeleted", group.get("deleted")) + leaf("isMultipleGroup", group.get("multi")) + leaf("isOwnGroup", group.get("own"))
                + type + "<gtGroupType>" + leaf("iUID", group.get("type")) + type + "</gtGroupType>";
    }

    private String rights(String kind, String shortName, String longName) {
        StringBuilder list = new StringBuilder();
        for (Row right : rows(kind)) {
            list.append("<GroupUserRights>").append(leaf("iUID", right.get("uid"))).append(leaf(shortName, right.get("short")))
                    .append(leaf(longName, right.get("long"))).append(leaf("isDeleted", right.get("deleted"))).append("</GroupUserRights>");
        }
        return list(list);
    }

    private static String user(Row user, String element) {
        return "<" + element + ">" + leaf("iUID", user.get("uid")) + leaf("isActive", "true") + leaf("isDeleted", user.get("deleted"))
                + leaf("sUserDetailsIDNumber", user.get("idNumber")) + leaf("sUserDetailsName", user.get("name"))
                + leaf("sUserDetailsSurname", user.get("surname")) + leaf("sUserDetailsTitle", user.get("title"))
                + leaf("sUserDetailsEmailAddress", user.get("email")) + leaf("dtUserDetailsDateOfBirth", user.get("birth"))
                + "<utType>" + leaf("sUserTypeShortName", user.get("type")) + leaf("sUserTypeLongName", user.get("type")) + "</utType>"
                + "</" + element + ">";
    }

    private static String list(CharSequence rows) {
        return rows.length() == 0 ? "<List><lList/></List>" : "<List><lList>" + rows + "</lList></List>";
    }

    private static String bool(boolean success) {
        return "<DataBool>" + leaf("isSuccess", "" + success) + "</DataBool>";
    }

    /** An element with escaped text; an empty or missing value is left out. */
    private static String leaf(String name, String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }
}
