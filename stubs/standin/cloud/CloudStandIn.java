// Stands in for the school cloud service, which cannot be had: the region route list (approute.example),
// the region router gateway (sign-in, user/info, public/class_student, public/upload_statistics, upload/attend) and the vendor API host
// (api.smartclass.example: whitelist, version check) and the vendor server's cloud classroom (v1/ccr/classroom).
// It answers from a data file, not from code. The resource
// endpoints and files are ResourceStandIn's (resources.json, files/); lesson uploads, records and question sets LessonStandIn's.
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * Command line: java standin.cloud.CloudStandIn [--port N] [--data FILE]
 * (port 8090 and the data.json next to this class / in stubs/standin/cloud by default).
 * In-process: {@code int port = new CloudStandIn().start(0); ... stop();} (or new CloudStandIn(dataFile)).
 * <p>
 * How runs reach it (it answers on any host name, dispatching on the path):
 * <ul>
 * <li>Router: the app sends region requests to RegionModel.router with the API path in header k12url; the saved
 * region list (RegionInfo, prefs region_info_const_key) must name http://127.0.0.1:PORT/api/route as router.</li>
 * <li>Fixed URLs the code names (http://approute.example/route.json, http://api.smartclass.example/v1/secret/whitelist
 * and /v1/version/last): give the app's JVM -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT; such proxy-style
 * requests carry the absolute URL, and only its path is looked at.</li>
 * </ul>
 * Replies are {"status":..,"msg":..,"data":..}. Tokens are checked: cloud-level calls need k12code=cloud and the
 * account's user token, school-level calls the school_code and school_token of a school identity; a wrong token
 * gets HTTP and status 403 (the app's "login invalid"). A wrong account or password gets status 400 and a message.
 * <p>
 * Data file: regions[] (route.json entries), accounts[] {username, password, user{kid, token, ...: the login_rsa
 * answer}, schools[] {the index_relation_list entry with school_token, plus info: the user/info answer}},
 * students {class id: [student]}, whitelist (the PcActivationModel), versions[] {id, beta, VersionModel fields},
 * cloud_rooms[] (CloudRoomModel: RoomId, RoomName, SchoolName, lastTime).
 * "{self}" in any string stands for this server's http://address:port. The password the app sends is RSA-encrypted
 * with assets/public.pem; private.pem next to this class decrypts it.
 */
public class CloudStandIn {

    public static final String ROUTER_PATH = "/api/route";
    private static final int LOGIN_INVALID = 403;
    private static final int FAILED = 400;
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final JsonObject data;
    private final PrivateKey key;
    /** Lessons posted to public/upload_statistics, by teacher_id. */
    private final Map<String, List<JsonElement>> lessons = new ConcurrentHashMap<>();
    /** Sign-ins posted to upload/attend, by class_id. */
    private final Map<String, List<JsonObject>> attendance = new ConcurrentHashMap<>();
    private final ResourceStandIn resources;
    private final LessonStandIn records;
    private HttpServer server;

    public CloudStandIn() throws IOException, GeneralSecurityException {
        this(new File(home(), "data.json"));
    }

    public CloudStandIn(File dataFile) throws IOException, GeneralSecurityException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        String pem = new String(Files.readAllBytes(new File(home(), "private.pem").toPath()), StandardCharsets.US_ASCII);
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        resources = new ResourceStandIn(home());
        records = new LessonStandIn(data);
    }

    /** The folder of this stand-in's files: next to the class file if they are there, else stubs/standin/cloud. */
    private static File home() {
        URL url = CloudStandIn.class.getResource("private.pem");
        if (url != null && "file".equals(url.getProtocol())) {
            return new File(URI.create(url.toString())).getParentFile();
        }
        return new File("stubs/standin/cloud");
    }

    /** Binds the port (0 = any free port) and serves; returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A reply in the app's envelope. */
    private static class Reply {
        final int status;
        final String msg;
        final JsonElement data;

        Reply(int status, String msg, JsonElement data) {
            this.status = status;
            this.msg = msg;
            this.data = data;
        }
    }

    private static Reply ok(JsonElement data) {
        return new Reply(200, "success", data);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/file/")) {
            serveFile(exchange, resources.file(path.substring("/file/".length())));
            return;
        }
        String api = exchange.getRequestHeaders().getFirst("k12url");
        Reply reply;
        try {
            Map<String, String> params = params(exchange);
            if (ROUTER_PATH.equals(path) && api != null) {
                reply = router(api, exchange.getRequestHeaders(), params);
            } else if ("/route.json".equals(path)) {
                reply = ok(object("list", data.get("regions")));
            } else if ("/v1/secret/whitelist".equals(path)) {
                reply = ok(data.get("whitelist"));
            } else if ("/v1/version/last".equals(path)) {
                reply = version(params);
            } else if (path.endsWith("/shard_upload")) {
                reply = schoolOf(exchange.getRequestHeaders().getFirst("token")) == null ? new Reply(LOGIN_INVALID, "登录已失效", null)
                        : ok(object("url", new com.google.gson.JsonPrimitive(records.keep(params.keySet().iterator().next(),
                        params.values().iterator().next().getBytes(StandardCharsets.ISO_8859_1)))));
            } else if ("/v1/ccr/classroom".equals(path)) {
                reply = cloudRoom(params.get("room_id"));
            } else {
                reply = new Reply(404, "not found", null);
            }
        } catch (RuntimeException e) {
            reply = new Reply(500, String.valueOf(e), null);
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", reply.status);
        envelope.addProperty("msg", reply.msg);
        envelope.add("data", reply.data);
        byte[] body = gson.toJson(envelope).replace("{self}", self(exchange)).getBytes(StandardCharsets.UTF_8);
        int http = reply.status == LOGIN_INVALID || reply.status >= 404 ? reply.status : 200;
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(http, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
        System.out.println(exchange.getRequestMethod() + " " + (ROUTER_PATH.equals(path) && api != null ? api : path) + " " + reply.status);
    }

    private Reply router(String api, Headers headers, Map<String, String> params) {
        String code = headers.getFirst("k12code");
        String token = headers.getFirst("k12token");
        switch (api) {
            case "cloud/member/login_rsa":
                return login(params.get("username"), decrypt(params.get("password")));
            case "cloud/index_relation_list": {
                JsonObject account = cloudAccount(code, token);
                if (account == null || !text(account.getAsJsonObject("user"), "kid").equals(params.get("kid"))) {
                    return new Reply(LOGIN_INVALID, "登录已失效", null);
                }
                JsonArray list = new JsonArray();
                for (JsonElement school : account.getAsJsonArray("schools")) {
                    if (params.get("user_type") == null || params.get("user_type").equals(text(school.getAsJsonObject(), "user_type"))) {
                        JsonObject entry = school.getAsJsonObject().deepCopy();
                        entry.remove("info");
                        list.add(entry);
                    }
                }
                return ok(object("list", list));
            }
            case "school/identity/login": {
                JsonObject account = cloudAccount(code, token);
                if (account == null) {
                    return new Reply(LOGIN_INVALID, "登录已失效", null);
                }
                for (JsonElement school : account.getAsJsonArray("schools")) {
                    if (text(school.getAsJsonObject(), "user_id").equals(params.get("user_id"))
                            && text(school.getAsJsonObject(), "school_code").equals(params.get("school_code"))) {
                        return ok(object("school_token", school.getAsJsonObject().get("school_token")));
                    }
                }
                return new Reply(FAILED, "没有该学校的身份", null);
            }
            case "user/info": {
                JsonObject school = school(code, token);
                return school == null ? new Reply(LOGIN_INVALID, "登录已失效", null) : ok(school.get("info"));
            }
            case "public/class_student": {
                JsonObject school = school(code, token);
                if (school == null) {
                    return new Reply(LOGIN_INVALID, "登录已失效", null);
                }
                JsonArray classes = new JsonArray();
                for (JsonElement asked : JsonParser.parseString(params.get("class_data")).getAsJsonArray()) {
                    String id = asked.getAsJsonObject().get("id").getAsString();
                    for (JsonElement taught : school.getAsJsonObject("info").getAsJsonArray("class")) {
                        if (text(taught.getAsJsonObject(), "id").equals(id)) {
                            JsonObject entry = object("id", taught.getAsJsonObject().get("id"));
                            JsonElement students = data.getAsJsonObject("students").get(id);
                            entry.add("student", students == null ? new JsonArray() : students);
                            classes.add(entry);
                        }
                    }
                }
                return ok(object("class", classes));
            }
            case "upload/attend":
                return school(code, token) == null ? new Reply(LOGIN_INVALID, "登录已失效", null) : attend(params);
            case "public/upload_statistics": {
                if (school(code, token) == null) {
                    return new Reply(LOGIN_INVALID, "登录已失效", null);
                }
                return ok(lectureRanking(params.get("teacher_id"), params.get("lesson_data")));
            }
            default: {
                JsonElement answer = resources.answer(api, params);
                answer = answer == null ? records.answer(api, params) : answer;
                if (answer == null) {
                    return new Reply(404, "not found: " + api, null);
                }
                return school(code, token) == null ? new Reply(LOGIN_INVALID, "登录已失效", null) : ok(answer);
            }
        }
    }

    /** A resource file for download, or 404. */
    private static void serveFile(HttpExchange exchange, File file) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + (file == null ? 404 : 200));
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    /** Stores a class's sign-in (attend_stu / not_attend_stu: student ids, comma separated); answers it with the class's sign-in count. */
    private Reply attend(Map<String, String> params) {
        JsonObject record = new JsonObject();
        for (String name : new String[]{"class_id", "course_id", "time", "attend_stu", "not_attend_stu"}) {
            record.addProperty(name, params.get(name));
        }
        List<JsonObject> classAttendance = attendance.computeIfAbsent(params.get("class_id"), id -> new ArrayList<>());
        classAttendance.add(record);
        record.addProperty("times", classAttendance.size());
        return ok(record);
    }

    /** The sign-ins posted to upload/attend for a class, oldest first. */
    public List<JsonObject> attendance(String classId) {
        return attendance.getOrDefault(classId, new ArrayList<JsonObject>());
    }

    /** Stores the posted lessons (start_time, end_time) of the teacher; answers its lesson count, seconds and rank. */
    private JsonObject lectureRanking(String teacherId, String lessonData) {
        List<JsonElement> taught = lessons.computeIfAbsent(teacherId, id -> new ArrayList<>());
        if (lessonData != null && !lessonData.isEmpty()) {
            JsonParser.parseString(lessonData).getAsJsonArray().forEach(taught::add);
        }
        int mine = seconds(taught);
        int rank = 1;
        for (List<JsonElement> other : lessons.values()) {
            if (seconds(other) > mine) {
                rank++;
            }
        }
        JsonObject ranking = new JsonObject();
        ranking.addProperty("rank", rank);
        ranking.addProperty("total_time", mine);
        ranking.addProperty("total_num", taught.size());
        return ranking;
    }

    private static int seconds(List<JsonElement> lessons) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long total = 0;
        for (JsonElement lesson : lessons) {
            try {
                total += format.parse(text(lesson.getAsJsonObject(), "end_time")).getTime()
                        - format.parse(text(lesson.getAsJsonObject(), "start_time")).getTime();
            } catch (ParseException e) {
                // a lesson without both times counts no time
            }
        }
        return (int) (total / 1000);
    }

    private Reply login(String username, String password) {
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            JsonObject user = account.getAsJsonObject("user");
            if (username != null && (username.equals(text(account, "username")) || username.equals(text(user, "kid"))
                    || username.equals(text(user, "mobile")))) {
                return text(account, "password").equals(password) ? ok(user) : new Reply(FAILED, "密码错误", null);
            }
        }
        return new Reply(FAILED, "账号不存在", null);
    }

    /** RSA/ECB/PKCS1Padding of Base64 text (the app's RSACodeHelper); null when it does not decrypt. */
    private String decrypt(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The account whose user token this is (cloud-level calls carry k12code=cloud). */
    private JsonObject cloudAccount(String code, String token) {
        if ("cloud".equals(code)) {
            for (JsonElement account : data.getAsJsonArray("accounts")) {
                if (text(account.getAsJsonObject().getAsJsonObject("user"), "token").equals(token)) {
                    return account.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The lesson stand-in: the lessons uploaded and the question sets synced. */
    public LessonStandIn records() {
        return records;
    }

    /** The school identity whose school_token this is. */
    private JsonObject schoolOf(String token) {
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            for (JsonElement school : account.getAsJsonObject().getAsJsonArray("schools")) {
                if (text(school.getAsJsonObject(), "school_token").equals(token)) {
                    return school.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The school identity of this school_code and school_token. */
    private JsonObject school(String code, String token) {
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            for (JsonElement school : account.getAsJsonObject().getAsJsonArray("schools")) {
                if (text(school.getAsJsonObject(), "school_code").equals(code) && text(school.getAsJsonObject(), "school_token").equals(token)) {
                    return school.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private Reply version(Map<String, String> params) {
        int beta = "1".equals(params.get("beta")) ? 1 : 0;
        JsonObject last = null;
        for (JsonElement element : data.getAsJsonArray("versions")) {
            JsonObject version = element.getAsJsonObject();
            if (text(version, "id").equals(params.get("id")) && version.get("beta").getAsInt() <= beta
                    && (last == null || version.get("number").getAsInt() > last.get("number").getAsInt())) {
                last = version;
            }
        }
        return ok(last);
    }

    /** A cloud classroom to join (cloud_rooms of the data file, by RoomId); an unknown number fails. */
    private Reply cloudRoom(String roomId) {
        for (JsonElement room : data.getAsJsonArray("cloud_rooms")) {
            if (text(room.getAsJsonObject(), "RoomId").equals(roomId)) {
                return ok(room);
            }
        }
        return new Reply(FAILED, "云教室不存在", null);
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject object(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    /** http://address:port this request reached. */
    private static String self(HttpExchange exchange) {
        InetAddress address = exchange.getLocalAddress().getAddress();
        String host = address instanceof Inet6Address ? "[" + address.getHostAddress() + "]" : address.getHostAddress();
        return "http://" + host + ":" + exchange.getLocalAddress().getPort();
    }

    /** Query parameters plus the form fields of a multipart (the app's POST) or url-encoded body. */
    /** Query and form parameters of a request (urlencoded or multipart). */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        urlEncoded(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            body.write(buffer, 0, n);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : new String(body.toByteArray(), StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = PART_NAME.matcher(part);
                if (head >= 0 && name.find() && name.start() < head) {
                    String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                    boolean file = part.substring(0, head).contains("filename=");
                    params.put(name.group(1), file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            urlEncoded(new String(body.toByteArray(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void urlEncoded(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 8090;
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
        CloudStandIn standIn = data == null ? new CloudStandIn() : new CloudStandIn(data);
        int bound = standIn.start(port);
        System.out.println("cloud stand-in on port " + bound + ", router http://127.0.0.1:" + bound + ROUTER_PATH);
    }
}
