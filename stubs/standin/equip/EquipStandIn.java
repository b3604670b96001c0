// Stands in for the interactive recording and broadcast platform (互动录播平台) that the sanbumodule screens and
// EquipSaveUtil talk to at EquipSaveUtil's base URL: its OAuth2 sign-in (middlecenter/oauth2), the lesson and base-data
// services (middlecenter/service/...), the interact-control commands (interactbusiness/api/v2/foreign/interact-control/*)
// and its websocket. The real platform commands the classroom equipment (recorders, MCU, cameras) and is not rebuilt:
// this one keeps the state the app sets (lessons created, started, stopped; recording, live, speaking, connected
// classrooms) and reports it back over the websocket. Reference data (tenants, users, classrooms, periods, grades, ...)
// comes from data.json.
package standin.equip;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import standin.cloud.CloudStandIn;

/**
 * Command line: java standin.equip.EquipStandIn [--port N] [--data FILE] (port 8091, the data.json next to this class).
 * In-process: {@code int port = new EquipStandIn().start(0); ... stop();}
 * <p>
 * The app reaches it through its own setting: the platform address the classroom PC hands over (prefs HUDONG_LIST,
 * webUrl 127.0.0.1 and webUrlPort PORT, with the client of data.json) or the one typed into EquipSettingIpActivity;
 * either becomes EquipSaveUtil's base URL http://127.0.0.1:PORT/. One port serves both HTTP and the websocket at
 * /{mcu_websocket_business8234}/interactbusiness/websocket, the path EquipSaveUtil.connectWebSocket builds.
 * <p>
 * Sign-in: authorize checks the admin account and client id and hands out a code (in "access_token", as the app reads
 * it), access_token trades the code and client secret for a token, which every other call must carry (else HTTP 401).
 * query/userinfo checks the teacher's account in the tenant (HTTP 401 "用户名或密码错误" when wrong).
 * Lessons added with addTeachLesson are kept, one per chosen period, and refused with code 3 and hasSelectTimeList
 * when the classroom already has a lesson then. interact-control start/end set the lesson's status 1/2; the other
 * commands set the running lesson's equipment state. Each change is pushed to the websocket clients as the platform's
 * messageBody, and a client's msg_id_mcu for a lesson gets that lesson's whole state.
 */
public class EquipStandIn {

    /**
     * Accepts each connection on one loopback port, reads its request head up to the blank line,
     * and pipes the bytes both ways to an inner HTTP or websocket server on free loopback ports;
     * it picks the websocket server when the request line names the configured websocket path.
     * HTTP requests go through serve and answer, which handle the two sign-in steps (a code works
     * once), check the token, then dispatch by path to lesson, control or base data; a Refused
     * becomes a JSON error with its status. Lessons, codes and tokens stay in memory. addLesson
     * and control updates lock the instance, and control broadcasts after unlocking.
     */
    public static final String WEBSOCKET_PATH = "/interactbusiness/websocket";
    private static final String LESSON = "middlecenter/service/oauth_api/v1/foreign/lesson/";
    private static final String CONTROL = "interactbusiness/api/v2/foreign/interact-control/";
    private static final String BASE = "middlecenter/service/";

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final Set<String> codes = ConcurrentHashMap.newKeySet();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<JsonObject> lessons = new CopyOnWriteArrayList<>();
    private HttpServer http;
    private WebSocketServer sockets;
    private ServerSocket front;

    public EquipStandIn() throws IOException {
        this(new File(home(), "data.json"));
    }

    public EquipStandIn(File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The folder of data.json: next to the class file if it is there, else stubs/standin/equip. */
    private static File home() {
        URL url = EquipStandIn.class.getResource("data.json");
        if (url != null && "file".equals(url.getProtocol())) {
            return new File(URI.create(url.toString())).getParentFile();
        }
        return new File("stubs/standin/equip");
    }

    /** Binds the port on 127.0.0.1 (0 = any free port) and serves; returns the bound port. */
    public int start(int port) throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::serve);
        http.start();
        CountDownLatch listening = new CountDownLatch(1);
        sockets = new WebSocketServer(new InetSocketAddress(loopback, 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                JsonObject request = JsonParser.parseString(message).getAsJsonObject();
                JsonObject lesson = find(lessons, "uuid", text(request, "channelGroupId"));
                if ("msg_id_mcu".equals(text(request, "messageType")) && lesson != null && status(lesson) == 1) {
                    state(lesson).forEach(conn::send);
                }
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                ex.printStackTrace();
            }

            @Override
            public void onStart() {
                listening.countDown();
            }
        };
        sockets.setReuseAddr(true);
        sockets.start();
        listening.await();
        front = new ServerSocket(port, 50, loopback);
        Thread accept = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    new Thread(() -> route(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "equip-stand-in");
        accept.start();
        return front.getLocalPort();
    }

    public void stop() throws Exception {
        front.close();
        sockets.stop(1000);
        http.stop(0);
    }

    /** The lessons added so far, with their state (a copy). */
    public List<JsonObject> lessons() {
        List<JsonObject> copy = new ArrayList<>();
        lessons.forEach(lesson -> copy.add(lesson.deepCopy()));
        return copy;
    }

    /** Hands a connection on to the websocket server or the HTTP server, by the path of its first request. */
    private void route(Socket client) {
        try (Socket socket = client) {
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n") && (b = in.read()) != -1) {
                head.write(b);
            }
            String line = head.toString("UTF-8").split("\r\n")[0];
            String websocket = "/" + text(data.getAsJsonObject("config"), "mcu_websocket_business8234") + WEBSOCKET_PATH;
            int port = line.contains(" " + websocket + " ") ? sockets.getPort() : http.getAddress().getPort();
            try (Socket backend = new Socket(InetAddress.getLoopbackAddress(), port)) {
                backend.getOutputStream().write(head.toByteArray());
                Thread back = new Thread(() -> pipe(backend, socket));
                back.start();
                pipe(socket, backend);
                back.join();
            }
        } catch (Exception ignored) {
            // the app closed the connection
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
            // closed
        }
    }

    private static class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = CloudStandIn.params(exchange);
        int status = 200;
        JsonElement reply;
        try {
            reply = answer(path, params);
        } catch (Refused e) {
            status = e.status;
            reply = object("success", "false", "message", e.getMessage());
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        System.out.println(exchange.getRequestMethod() + " " + path + " " + status);
    }

    private JsonElement answer(String path, Map<String, String> p) {
        JsonObject client = data.getAsJsonObject("client");
        if ("middlecenter/oauth2/authorize".equals(path)) {
            if (!text(client, "adminUsername").equals(p.get("username")) || !text(client, "adminPassword").equals(p.get("password"))
                    || !text(client, "clientId").equals(p.get("client_id"))) {
                throw new Refused(401, "invalid_client");
            }
            String code = UUID.randomUUID().toString();
            codes.add(code);
            return object("access_token", code);
        }
        if ("middlecenter/oauth2/access_token".equals(path)) {
            if (!codes.remove(String.valueOf(p.get("code"))) || !text(client, "clientSecret").equals(p.get("client_secret"))) {
                throw new Refused(401, "invalid_grant");
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return object("access_token", token, "expires_in", "7200");
        }
        if (!tokens.contains(String.valueOf(p.get("access_token")))) {
            throw new Refused(401, "access_token 无效");
        }
        if (path.startsWith(LESSON)) {
            return lesson(path.substring(LESSON.length()), p);
        }
        if (path.startsWith(CONTROL)) {
            return control(path.substring(CONTROL.length()), p);
        }
        switch (path.startsWith(BASE + "oauth_api/v1/base/grade/selectGradeSubject/") ? "selectGradeSubject" : path.substring(BASE.length())) {
            case "guest/api/v1/base/baseType/queryBaseTypeList":
                return with(new JsonObject(), "rows", data.get("schoolTypes"));
            case "guest/api/v1/base/grade/selectGrade":
                return with(new JsonObject(), "rows", all("grades", "gradeType", p.get("gradeType")));
            case "selectGradeSubject":
                return find(data.getAsJsonArray("grades"), "uuid", path.substring(path.lastIndexOf('/') + 1)).get("subjects");
            case "oauth_api/v3/base/baseSubType/queryForPage":
                return with(new JsonObject(), "data", data.getAsJsonObject("subTypes").get(p.get("typeCode")));
            default:
                throw new Refused(404, "no service " + path);
        }
    }

    private JsonElement lesson(String name, Map<String, String> p) {
        switch (name) {
            case "query/tenant":
                if (!text(data.getAsJsonObject("client"), "clientId").equals(p.get("client_id"))) {
                    throw new Refused(401, "invalid_client");
                }
                return with(new JsonObject(), "rows", data.get("tenants"));
            case "query/userinfo":
                for (JsonElement user : data.getAsJsonArray("users")) {
                    JsonObject u = user.getAsJsonObject();
                    if (text(u, "platMark").equals(p.get("platMark")) && text(u, "loginName").equals(p.get("loginName"))
                            && text(u, "password").equals(p.get("password"))) {
                        return u.get("user");
                    }
                }
                throw new Refused(401, "用户名或密码错误");
            case "query/Classroom": {
                JsonArray list = new JsonArray();
                for (JsonElement c : data.getAsJsonArray("classrooms")) {
                    JsonObject school = find(data.getAsJsonArray("schools"), "schoolId", text(c.getAsJsonObject(), "schoolId"));
                    boolean own = text(school, "schoolId").equals(p.get("schoolId"));
                    boolean other = p.get("schoolId") == null && text(school, "platMark").equals(p.get("platMark"))
                            && text(c.getAsJsonObject(), "classroomName").contains(String.valueOf(p.get("classroomName")));
                    if (own || other) {
                        list.add(with(c.deepCopy().getAsJsonObject(), "school", school));
                    }
                }
                return with(new JsonObject(), "classroomList", list);
            }
            case "query/queryOrder": {
                JsonArray orders = new JsonArray();
                for (JsonElement order : data.getAsJsonArray("orders")) {
                    JsonObject o = order.getAsJsonObject();
                    orders.add(object("orderNo", text(o, "orderNo"), "startTime", String.valueOf(time("HH:mm", text(o, "start"))),
                            "endTime", String.valueOf(time("HH:mm", text(o, "end")))));
                }
                return with(new JsonObject(), "orderAllresult", orders);
            }
            case "getLessons": {
                long from = time("yyyy-MM-dd HH:mm:ss", p.get("startTime"));
                long to = time("yyyy-MM-dd HH:mm:ss", p.get("endTime"));
                JsonArray list = new JsonArray();
                for (JsonObject lesson : lessons) {
                    long start = lesson.get("scheduledStartTime").getAsLong();
                    if (text(lesson, "classroomId").equals(p.get("classroomId")) && start >= from && start <= to
                            && p.get("lessonstatuses").contains(String.valueOf(status(lesson)))) {
                        list.add(lesson);
                    }
                }
                return with(new JsonObject(), "data", with(new JsonObject(), "list", list));
            }
            case "query/baseConfigKey":
                return with(new JsonObject(), "baseSysConfig", object("configKey", p.get("configKey"),
                        "configValue", text(data.getAsJsonObject("config"), p.get("configKey"))));
            case "getLesson":
                return with(object("success", "true"), "data", lessonOf(p.get("lessonId")));
            case "getSeedClassroom":
                return with(object("success", "true"), "data", lessonOf(p.get("lessonId")).get("receptions"));
            case "getClassroom": {
                JsonObject classroom = find(data.getAsJsonArray("classrooms"), "classroomId", p.get("classroomId"));
                JsonArray equipment = new JsonArray();
                equipment.add(object("schoolEquipmentId", text(classroom, "equipmentId"), "classroomId", text(classroom, "classroomId"),
                        "name", text(classroom, "classroomName")));
                return with(object("success", "true"), "data", with(classroom.deepCopy(), "schoolEquipmentlist", equipment));
            }
            case "query/queryThisCLassroomHasAClass": {
                for (JsonObject lesson : lessons) {
                    if (status(lesson) == 1 && text(lesson, "classroomId").equals(p.get("classroomId")) && !text(lesson, "uuid").equals(p.get("uuid"))) {
                        return with(new JsonObject(), "classResult", lesson);
                    }
                }
                return with(new JsonObject(), "classResult", null);
            }
            case "query/queryBaseType":
                return with(new JsonObject(), "classTypeAllresult", data.get("classTypes"));
            case "query/queryProfileByProfileTypeId":
                return with(object("code", "1"), "list", data.getAsJsonObject("profiles").get(p.get("typeCode")));
            case "addTeachLesson":
                return addLesson(p);
            default:
                throw new Refused(404, "no service " + name);
        }
    }

    /** One lesson for each period chosen (selectTimeValue), unless the classroom is already taken then. */
    private synchronized JsonElement addLesson(Map<String, String> p) {
        JsonArray times = JsonParser.parseString(p.get("selectTimeValue")).getAsJsonArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (JsonElement time : times) {
            long start = Long.parseLong(text(time.getAsJsonObject(), "start"));
            long end = Long.parseLong(text(time.getAsJsonObject(), "end"));
            for (JsonObject lesson : lessons) {
                if (text(lesson, "classroomId").equals(p.get("classroomId")) && status(lesson) != 2
                        && start < lesson.get("scheduledEndTime").getAsLong() && lesson.get("scheduledStartTime").getAsLong() < end) {
                    JsonArray taken = new JsonArray();
                    taken.add(object("classroomName", text(find(data.getAsJsonArray("classrooms"), "classroomId", p.get("classroomId")), "classroomName"),
                            "lessonName", text(lesson, "lessonName"), "startTime", format.format(lesson.get("scheduledStartTime").getAsLong()),
                            "endTime", format.format(lesson.get("scheduledEndTime").getAsLong())));
                    return with(object("code", "3", "message", "时间冲突"), "hasSelectTimeList", taken);
                }
            }
        }
        JsonObject type = find(data.getAsJsonArray("classTypes"), "uuid", p.get("lessonType"));
        String subject = "";
        for (JsonElement grade : data.getAsJsonArray("grades")) {
            JsonObject found = find(grade.getAsJsonObject().getAsJsonArray("subjects"), "subjectId", p.get("subjectId"));
            subject = found == null ? subject : text(found.getAsJsonObject("subject"), "subjectName");
        }
        for (JsonElement time : times) {
            JsonObject t = time.getAsJsonObject();
            String uuid = UUID.randomUUID().toString();
            JsonArray receptions = new JsonArray();
            for (JsonElement room : JsonParser.parseString(p.get("receptionRoomMap")).getAsJsonArray()) {
                receptions.add(object("uuid", UUID.randomUUID().toString(), "lessonId", uuid, "status", "1", "platMark", p.get("platMark"),
                        "classroomId", text(room.getAsJsonObject(), "classroomId"), "schoolId", text(room.getAsJsonObject(), "schoolId")));
            }
            JsonObject lesson = object("uuid", uuid, "lessonName", p.get("lessonName"), "f_typeCode", text(type, "typeCode"),
                    "f_typeName", text(type, "typeName"), "f_subjectName", subject, "classroomId", p.get("classroomId"),
                    "orderNo", text(t, "orderNo"), "f_orderName", text(find(data.getAsJsonArray("orders"), "orderNo", text(t, "orderNo")), "orderName"),
                    "teacherId", p.get("teacherId"), "lessonSubCode", p.get("lessonSubCode"),
                    "recStatus", "0", "innerLive", "0", "recordMode", "2", "trackMode", "0", "splitPolicy", "jp_ppP", "doubleContent", "0",
                    "layoutOnOff", "0", "liveStatus", "nostart", "platRecStatus", "nostart", "subtitle", "");
            lesson.addProperty("lessonStatus", 0);
            lesson.addProperty("lesson", true);
            lesson.addProperty("scheduledStartDate", Long.parseLong(p.get("startDate")));
            lesson.addProperty("scheduledEndDate", Long.parseLong(p.get("endDate")));
            lesson.addProperty("scheduledStartTime", Long.parseLong(text(t, "start")));
            lesson.addProperty("scheduledEndTime", Long.parseLong(text(t, "end")));
            lesson.add("receptions", receptions);
            lessons.add(lesson);
        }
        return object("code", "1", "message", "添加成功");
    }

    private JsonElement control(String name, Map<String, String> p) {
        if (name.startsWith("split-policy/")) {
            return with(new JsonObject(), "data", data.get("splitPolicies"));
        }
        JsonObject lesson = p.containsKey("id") || p.containsKey("lessonid") ? lessonOf(p.containsKey("lessonid") ? p.get("lessonid") : p.get("id"))
                : running(p.get("equipmentid"), p.get("uniqueid"));
        if (lesson == null || name.equals("start") == (status(lesson) == 1) || status(lesson) == 2) {
            throw new Refused(200, lesson == null || status(lesson) == 0 ? "课程未开始" : status(lesson) == 1 ? "课程已开始" : "课程已结束");
        }
        String on = p.containsKey("onoff") ? p.get("onoff") : p.get("action");
        List<String> pushed = new ArrayList<>();
        synchronized (this) {
            switch (name) {
                case "start":
                    lesson.addProperty("lessonStatus", 1);
                    lesson.addProperty("startedAt", System.currentTimeMillis());
                    lesson.add("parties", parties(lesson));
                    pushed.addAll(state(lesson));
                    break;
                case "end":
                    lesson.addProperty("lessonStatus", 2);
                    pushed.add("1401".equals(text(lesson, "f_typeCode")) ? message(object("type", "conference_delete"))
                            : message(object("ind", "lesson_status", "lessonId", text(lesson, "uuid"), "fineClassOver", "0")));
                    break;
                case "attend-connect":
                case "attend-audio":
                case "roll-call": {
                    JsonObject party = find(lesson.getAsJsonArray("parties"), "uniqueId", p.get("uniqueid"));
                    if (name.equals("attend-connect")) {
                        party.addProperty("state", "1".equals(on) ? "connected" : "disconnected");
                    } else if (name.equals("attend-audio")) {
                        party.addProperty("audioMute", "1".equals(on));
                    } else {
                        party.addProperty("isLayout", Integer.parseInt(on));
                    }
                    pushed.add(party("party_update", party));
                    break;
                }
                case "speak":
                    lesson.addProperty("layoutOnOff", on);
                    pushed.add(message(with(object("type", "conference_update"), "layoutOnOff", JsonParser.parseString(on))));
                    break;
                case "double-content":
                    lesson.addProperty("doubleContent", on);
                    pushed.add(doubleContent(lesson));
                    break;
                case "record":
                case "local-live":
                case "record-mode":
                    lesson.addProperty(name.equals("record") ? "recStatus" : name.equals("local-live") ? "innerLive" : "recordMode",
                            name.equals("record-mode") ? p.get("mode") : on);
                    lesson.addProperty("recordSince", System.currentTimeMillis());
                    pushed.add(task(lesson));
                    break;
                case "track":
                    lesson.addProperty("trackMode", p.get("mode"));
                    pushed.add(track(lesson));
                    break;
                case "split-policy":
                    lesson.addProperty("splitPolicy", text(find(data.getAsJsonArray("splitPolicies"), "id", p.get("policyid")), "code"));
                    pushed.add(picture(lesson));
                    break;
                case "subtitle":
                    lesson.addProperty("subtitle", p.get("titleinfo"));
                    break;
                case "overtime":
                    lesson.addProperty("scheduledEndTime", lesson.get("scheduledEndTime").getAsLong() + Long.parseLong(p.get("minutes")) * 60000);
                    break;
                case "platform-live":
                    lesson.addProperty("liveStatus", "start".equals(on) ? "living" : "stopped");
                    pushed.add(live(lesson));
                    break;
                case "platform-live-record":
                    if (!"living".equals(text(lesson, "liveStatus"))) {
                        throw new Refused(200, "平台直播未开启");
                    }
                    lesson.addProperty("platRecStatus", "start".equals(on) ? "recording" : "stopped");
                    pushed.add(platformRecord(lesson));
                    break;
                default:
                    throw new Refused(404, "no command " + name);
            }
        }
        pushed.forEach(sockets::broadcast);
        return object("success", "true", "message", "");
    }

    /** The lesson's whole state, as the platform's messages. */
    private List<String> state(JsonObject lesson) {
        List<String> messages = new ArrayList<>();
        long duration = System.currentTimeMillis() - lesson.get("startedAt").getAsLong();
        if ("1401".equals(text(lesson, "f_typeCode"))) {
            messages.add(message(with(object("type", "conference_create"), "duration", JsonParser.parseString(String.valueOf(duration)))));
            lesson.getAsJsonArray("parties").forEach(party -> messages.add(party("party_create", party.getAsJsonObject())));
            messages.add(message(with(object("type", "conference_update"), "layoutOnOff", lesson.get("layoutOnOff"))));
            messages.add(doubleContent(lesson));
        } else {
            messages.add(message(with(object("ind", "lesson_status", "lessonId", text(lesson, "uuid"), "fineClassOver", "1"),
                    "duration", JsonParser.parseString(String.valueOf(duration)))));
            messages.add(track(lesson));
            messages.add(picture(lesson));
        }
        messages.add(task(lesson));
        messages.add(live(lesson));
        messages.add(platformRecord(lesson));
        return messages;
    }

    /** The lesson's classroom (the lecturer) and the listening classrooms, as MCU parties. */
    private JsonArray parties(JsonObject lesson) {
        JsonArray parties = new JsonArray();
        List<String> rooms = new ArrayList<>();
        rooms.add(text(lesson, "classroomId"));
        lesson.getAsJsonArray("receptions").forEach(room -> rooms.add(text(room.getAsJsonObject(), "classroomId")));
        for (String room : rooms) {
            String name = text(find(data.getAsJsonArray("classrooms"), "classroomId", room), "classroomName");
            JsonObject party = object("uniqueId", "party-" + room, "name", name, "dispName", name, "classroomId", room,
                    "state", parties.size() == 0 ? "connected" : "disconnected");
            party.addProperty("lecturer", parties.size() == 0);
            party.addProperty("audioMute", false);
            party.addProperty("isLayout", 0);
            parties.add(party);
        }
        return parties;
    }

    private String party(String type, JsonObject party) {
        JsonObject obj = party.deepCopy();
        JsonElement layout = obj.remove("isLayout");
        return message(with(with(object("type", type), "isLayout", layout), "obj", obj));
    }

    private String equipment(JsonObject lesson) {
        return text(find(data.getAsJsonArray("classrooms"), "classroomId", text(lesson, "classroomId")), "equipmentId");
    }

    private String task(JsonObject lesson) {
        long since = lesson.has("recordSince") ? lesson.get("recordSince").getAsLong() : System.currentTimeMillis();
        return message(object("ind", "task_status", "equipmentid", equipment(lesson), "recStatus", text(lesson, "recStatus"),
                "recordTime", String.valueOf((System.currentTimeMillis() - since) / 1000), "innerLive", text(lesson, "innerLive"),
                "outerLive", "0", "recordMode", text(lesson, "recordMode")));
    }

    private String doubleContent(JsonObject lesson) {
        return message(object("ind", "double_cont_stus", "equipmentid", equipment(lesson), "result", text(lesson, "doubleContent")));
    }

    private String track(JsonObject lesson) {
        return message(object("ind", "track_status", "equipmentid", equipment(lesson), "trackMode", text(lesson, "trackMode"),
                "stTrackMode", text(lesson, "trackMode"), "ttTrackMode", text(lesson, "trackMode")));
    }

    private String picture(JsonObject lesson) {
        return message(object("ind", "pic_status", "equipmentid", equipment(lesson), "splitPolicy", text(lesson, "splitPolicy")));
    }

    private String live(JsonObject lesson) {
        return message(with(object("type", "platlive_update"), "obj", object("status", text(lesson, "liveStatus"))));
    }

    private String platformRecord(JsonObject lesson) {
        return message(with(object("type", "platrecord_update"), "obj", object("recStatus", text(lesson, "platRecStatus"), "recTime", "0")));
    }

    private String message(JsonObject body) {
        return gson.toJson(with(new JsonObject(), "messageBody", body));
    }

    private JsonObject lessonOf(String uuid) {
        JsonObject lesson = find(lessons, "uuid", uuid);
        if (lesson == null) {
            throw new Refused(404, "课程不存在");
        }
        return lesson;
    }

    /** The started lesson in the classroom of this equipment, or with this party. */
    private JsonObject running(String equipmentId, String partyId) {
        for (JsonObject lesson : lessons) {
            if (status(lesson) == 1 && (equipment(lesson).equals(equipmentId) || find(lesson.getAsJsonArray("parties"), "uniqueId", partyId) != null)) {
                return lesson;
            }
        }
        return null;
    }

    private static int status(JsonObject lesson) {
        return lesson.get("lessonStatus").getAsInt();
    }

    private JsonArray all(String list, String name, String value) {
        JsonArray found = new JsonArray();
        data.getAsJsonArray(list).forEach(item -> {
            if (text(item.getAsJsonObject(), name).equals(value)) {
                found.add(item);
            }
        });
        return found;
    }

    private static JsonObject find(Iterable<? extends JsonElement> items, String name, String value) {
        for (JsonElement item : items) {
            if (text(item.getAsJsonObject(), name).equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static long time(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern).parse(text).getTime();
        } catch (ParseException e) {
            throw new Refused(400, "时间格式错误 " + text);
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject object(String... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            object.addProperty(pairs[i], pairs[i + 1]);
        }
        return object;
    }

    private static JsonObject with(JsonObject object, String name, JsonElement value) {
        object.add(name, value);
        return object;
    }

    public static void main(String[] args) throws Exception {
        int port = 8091;
        File data = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            } else if ("--data".equals(args[i])) {
                data = new File(args[i + 1]);
            } else {
                throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        EquipStandIn standIn = data == null ? new EquipStandIn() : new EquipStandIn(data);
        int bound = standIn.start(port);
        System.out.println("equip stand-in on port " + bound + ": base URL http://127.0.0.1:" + bound + "/, client, admin and accounts in data.json");
    }
}
