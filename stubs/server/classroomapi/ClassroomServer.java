/*
 * Answers each HTTP call from one JSON tree that is loaded at construction and changed only in
 * memory. serve parses a POST body and strips the /api/v1/ prefix and a /v1.0 suffix. It then
 * rejects a bad code and lets login through. Any other call needs a token from login that maps to
 * the given userID before serve dispatches on method plus path. Replies are JSON with code 0 for
 * success, 1 for an error and 2 for a lost login, and data is always an array. Uploads are copied
 * to a temp folder under new numeric ids, and check-ins queue pushes that takePush hands out
 * oldest first.
 */
package classroomapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the classroom API server, which cannot be had here. It answers every call the app
 * makes (see shared API.md) from one JSON data file and the request, keeping all changes in memory:
 * tokens, joined courses, questions, posts, uploads, preview minutes, answers, check-ins. Files are
 * served from paths given in the data file, relative to it; uploads go to a temporary folder.
 * A check-in's result is queued as a push for the student, which a run delivers to the app
 * through the JPush stand-in (takePush).
 *
 * Start: ClassroomServer DATA_FILE PORT
 */
public class ClassroomServer extends NanoHTTPD {
    private static final int PAGE_SIZE = 10;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, String> tokens = new HashMap<>();
    private final File dataDir;
    private final File uploadDir;
    private final JsonObject data;

    public ClassroomServer(File dataFile, int port) throws IOException {
        super("127.0.0.1", port);
        dataDir = dataFile.getAbsoluteFile().getParentFile();
        uploadDir = Files.createTempDirectory("classroom-uploads").toFile();
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (String list : new String[]{"posts", "questions", "feedback", "previewSituations", "submissions",
                "interactionAnswers", "checkinRecords", "pushes"}) {
            if (!data.has(list)) data.add(list, new JsonArray());
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        ClassroomServer server = new ClassroomServer(new File(args[0]), Integer.parseInt(args[1]));
        server.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("Classroom API stand-in on http://127.0.0.1:" + server.getListeningPort());
        Thread.currentThread().join();
    }

    /** The whole stored data, as the calls have changed it. */
    public synchronized JsonObject data() {
        return data;
    }

    /** Takes the oldest push queued for the student: its extras JSON, or null when none. */
    public synchronized String takePush(String studentID) {
        JsonArray pushes = data.getAsJsonArray("pushes");
        for (int i = 0; i < pushes.size(); i++) {
            JsonObject push = pushes.get(i).getAsJsonObject();
            if (push.get("alias").getAsString().equals(studentID)) {
                pushes.remove(i);
                return push.get("extras").getAsString();
            }
        }
        return null;
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        Map<String, String> files = new HashMap<>();
        try {
            if (session.getMethod() == Method.POST) session.parseBody(files);
        } catch (IOException | ResponseException e) {
            return reply(1, "请求格式错误：" + e.getMessage(), null);
        }
        Map<String, String> p = session.getParms();
        String path = session.getUri().replaceFirst("^/api/v1/", "").replaceFirst("/v1\\.0$", "");
        String call = session.getMethod() + " " + path;
        if (!validCode(p.get("code"))) return reply(1, "验证码错误！", null);
        if (call.equals("POST user/login")) return login(p);
        String studentID = tokens.get(p.get("token"));
        if (studentID == null || !studentID.equals(p.get("userID"))) {
            if (call.equals("GET file/d")) return newFixedLengthResponse(Response.Status.UNAUTHORIZED, MIME_PLAINTEXT, "token not valid");
            return reply(2, "登录已失效，请重新登录！", null);
        }
        JsonObject student = find("students", "studentID", studentID);
        switch (call) {
            case "POST user/logout":
                tokens.remove(p.get("token"));
                return ok();
            case "POST user/mpw":
                if (!student.get("password").getAsString().equals(p.get("oldPassword"))) return reply(1, "原密码错误！", null);
                student.addProperty("password", p.get("newPassword"));
                return ok();
            case "POST user/mbt":
                student.addProperty("bluetoothMAC", p.get("bluetoothMAC"));
                return ok();
            case "GET version":
                return ok(obj("version", data.get("version")));
            case "POST feedback":
                data.getAsJsonArray("feedback").add(obj("studentID", studentID, "feedback", p.get("feedback"), "contact", p.get("contact")));
                return ok();
            case "POST checkin/son":
                return checkIn(student, p.get("mac"), p.get("checkinID"));
            case "GET course/sc":
                return courseList(studentID);
            case "POST course/sc":
                return addCourse(studentID, p.get("courseID"));
            case "GET course/cr":
                return ok(course(p).getAsJsonArray("chapters"));
            case "GET file/d":
                return download(p.get("resourceID"));
            case "GET course/pstask":
                return preview(studentID, course(p));
            case "POST course/pstask":
                return updatePreview(studentID, p);
            case "GET course/hs":
                return homework(studentID, course(p));
            case "POST file/uhw":
                return uploadHomework(studentID, p, files);
            case "GET course/is":
                return interaction(p.get("interactionID"));
            case "POST course/is":
                data.getAsJsonArray("interactionAnswers").add(obj("interactionID", Integer.parseInt(p.get("interactionID")),
                        "studentID", studentID, "isRight", p.get("isRight"), "howLong", Integer.parseInt(p.get("howLong"))));
                return ok();
            case "GET course/qs":
                return questions(studentID, p.get("timetableID"));
            case "POST course/qs":
                data.getAsJsonArray("questions").add(obj("questionID", nextID("questions", "questionID"),
                        "timetableID", Integer.parseInt(p.get("timetableID")), "studentID", studentID, "question", p.get("question"),
                        "questionTime", now(), "answer", null, "answerTime", null));
                return ok();
            case "POST file/ua":
                student.addProperty("avatar", store(files.get("file")));
                return ok(obj("avatar", student.get("avatar")));
            case "POST file/usp":
                return ok(obj("picture", store(files.get("file"))));
            case "GET square/list":
                return squareList(Integer.parseInt(p.get("page")));
            case "POST square/publish":
                String picture = p.get("pictureID");
                data.getAsJsonArray("posts").add(obj("squareID", nextID("posts", "squareID"), "studentID", studentID,
                        "message", p.get("message"), "pictureID", picture == null || picture.isEmpty() ? "0" : picture,
                        "thumbsUpNum", 0, "publishTime", now()));
                return ok();
            case "POST square/mtn":
                JsonObject liked = find("posts", "squareID", p.get("squareID"));
                if (liked == null) return reply(1, "分享不存在！", null);
                liked.addProperty("thumbsUpNum", liked.get("thumbsUpNum").getAsInt() + 1);
                return ok();
            case "POST square/remove":
                JsonObject post = find("posts", "squareID", p.get("squareID"));
                if (post == null || !post.get("studentID").getAsString().equals(studentID)) return reply(1, "只能删除自己的分享！", null);
                data.getAsJsonArray("posts").remove(post);
                return ok();
            case "GET statistic/checkin":
            case "GET statistic/preview":
            case "GET statistic/hw":
            case "GET statistic/ia":
                return statistic(studentID, path.substring("statistic/".length()));
            default:
                return reply(1, "接口不存在：" + call, null);
        }
    }

    // code = milliseconds + upper-case MD5(milliseconds + key)
    private boolean validCode(String code) {
        if (code == null || code.length() <= 32) return false;
        String millis = code.substring(0, code.length() - 32);
        return code.substring(millis.length()).equals(md5(millis + data.get("apiKey").getAsString()).toUpperCase());
    }

    private Response login(Map<String, String> p) {
        for (JsonElement e : data.getAsJsonArray("students")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("phone").getAsString().equals(p.get("phone")) && s.get("password").getAsString().equals(p.get("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, s.get("studentID").getAsString());
                JsonObject profile = new JsonObject();
                for (String key : new String[]{"studentID", "avatar", "name", "grade", "major", "classNum", "phone", "bluetoothMAC"}) {
                    profile.add(key, s.get(key));
                }
                profile.addProperty("token", token);
                return ok(profile);
            }
        }
        return reply(1, "手机号或密码错误！", null);
    }

    private Response checkIn(JsonObject student, String mac, String checkinID) {
        for (JsonElement c : myCourses(student.get("studentID").getAsString())) {
            for (JsonElement session : c.getAsJsonObject().getAsJsonArray("checkins")) {
                if (session.getAsJsonObject().get("checkinID").getAsString().equals(checkinID)) {
                    boolean present = !mac.isEmpty() && mac.equals(student.get("bluetoothMAC").getAsString());
                    data.getAsJsonArray("checkinRecords").add(obj("checkinID", Integer.parseInt(checkinID),
                            "studentID", student.get("studentID"), "mac", mac, "present", present));
                    data.getAsJsonArray("pushes").add(obj("alias", student.get("studentID"),
                            "extras", gson.toJson(obj("result", present ? "ok" : "fail"))));
                    return ok();
                }
            }
        }
        return reply(1, "签到不存在！", null);
    }

    private Response courseList(String studentID) {
        JsonArray list = new JsonArray();
        for (JsonObject c : myCourses(studentID)) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"timetableID", "courseID", "courseName", "courseHours", "courseCredit",
                    "teacherName", "teacherTitle", "time", "place"}) {
                item.add(key, c.get(key));
            }
            list.add(item);
        }
        return ok(list);
    }

    private Response addCourse(String studentID, String courseID) {
        JsonObject c = find("courses", "courseID", courseID);
        if (c == null) return reply(1, "课程不存在！", null);
        if (!c.getAsJsonArray("students").contains(new JsonPrimitive(studentID))) {
            c.getAsJsonArray("students").add(studentID);
        }
        return ok();
    }

    private Response download(String resourceID) {
        JsonElement path = data.getAsJsonObject("files").get(resourceID);
        File file = path == null ? null : new File(path.getAsString().startsWith("/") ? null : dataDir, path.getAsString());
        if (file == null || !file.isFile()) return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        try {
            return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new FileInputStream(file), file.length());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }

    private Response preview(String studentID, JsonObject course) {
        if (course == null || !course.has("preview")) return ok();
        JsonObject preview = course.getAsJsonObject("preview").deepCopy();
        JsonObject situation = previewSituation(studentID, preview.get("previewID").getAsInt());
        preview.add("previewSituationID", situation.get("previewSituationID"));
        preview.add("howLong", situation.get("howLong"));
        return ok(preview);
    }

    private JsonObject previewSituation(String studentID, int previewID) {
        for (JsonElement e : data.getAsJsonArray("previewSituations")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("studentID").getAsString().equals(studentID) && s.get("previewID").getAsInt() == previewID) return s;
        }
        JsonObject s = obj("previewSituationID", nextID("previewSituations", "previewSituationID"),
                "previewID", previewID, "studentID", studentID, "howLong", 0);
        data.getAsJsonArray("previewSituations").add(s);
        return s;
    }

    private Response updatePreview(String studentID, Map<String, String> p) {
        JsonObject s = find("previewSituations", "previewSituationID", p.get("previewSituationID"));
        if (s == null || !s.get("studentID").getAsString().equals(studentID)) return reply(1, "预习记录不存在！", null);
        s.addProperty("howLong", s.get("howLong").getAsInt() + Integer.parseInt(p.get("howLong")));
        return ok();
    }

    private Response homework(String studentID, JsonObject course) {
        if (course == null || !course.has("homework")) return ok();
        JsonObject homework = course.getAsJsonObject("homework").deepCopy();
        JsonObject submission = submission(studentID, homework.get("homeworkID").getAsInt());
        homework.add("submitTime", submission == null ? JsonNull.INSTANCE : submission.get("submitTime"));
        for (JsonElement e : homework.getAsJsonArray("homeworkBankList")) {
            JsonObject item = e.getAsJsonObject();
            JsonElement answer = submission == null ? null : submission.getAsJsonObject("answers").get(item.get("homeworkBankID").getAsString());
            item.add("answerResource", answer == null ? JsonNull.INSTANCE : answer);
        }
        return ok(homework);
    }

    private JsonObject submission(String studentID, int homeworkID) {
        for (JsonElement e : data.getAsJsonArray("submissions")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("studentID").getAsString().equals(studentID) && s.get("homeworkID").getAsInt() == homeworkID) return s;
        }
        return null;
    }

    // The files arrive as "file", "file1", "file2" ... (NanoHTTPD's names) in the order of homeworkBankIDs.
    private Response uploadHomework(String studentID, Map<String, String> p, Map<String, String> files) {
        int homeworkID = Integer.parseInt(p.get("homeworkID"));
        JsonObject submission = submission(studentID, homeworkID);
        if (submission == null) {
            submission = obj("homeworkID", homeworkID, "studentID", studentID, "answers", new JsonObject());
            data.getAsJsonArray("submissions").add(submission);
        }
        String[] bankIDs = p.get("homeworkBankIDs").split(",");
        for (int i = 0; i < bankIDs.length; i++) {
            String upload = files.get(i == 0 ? "file" : "file" + i);
            if (!bankIDs[i].isEmpty() && upload != null) {
                submission.getAsJsonObject("answers").addProperty(bankIDs[i], store(upload));
            }
        }
        submission.addProperty("submitTime", now());
        return ok();
    }

    private Response interaction(String interactionID) {
        for (JsonElement c : data.getAsJsonArray("courses")) {
            for (JsonElement e : c.getAsJsonObject().getAsJsonArray("interactions")) {
                if (e.getAsJsonObject().get("interactionID").getAsString().equals(interactionID)) {
                    JsonObject item = e.getAsJsonObject().deepCopy();
                    item.remove("interactionID");
                    return ok(item);
                }
            }
        }
        return ok();
    }

    private Response questions(String studentID, String timetableID) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            if (q.get("studentID").getAsString().equals(studentID) && q.get("timetableID").getAsString().equals(timetableID)) list.add(q);
        }
        return ok(list);
    }

    private Response squareList(int page) {
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("posts")) posts.add(e.getAsJsonObject());
        posts.sort((a, b) -> b.get("squareID").getAsInt() - a.get("squareID").getAsInt());
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(posts.size(), page * PAGE_SIZE); i++) {
            JsonObject item = posts.get(i).deepCopy();
            JsonObject author = find("students", "studentID", item.get("studentID").getAsString());
            item.add("studentName", author.get("name"));
            item.addProperty("studentAvatarID", author.get("avatar").getAsInt());
            list.add(item);
        }
        return ok(list);
    }

    // Per course of the student: how many of the category's items are not done and done.
    private Response statistic(String studentID, String category) {
        int noTotal = 0, yesTotal = 0;
        JsonArray courseList = new JsonArray();
        for (JsonObject c : myCourses(studentID)) {
            int yes = 0, all = 0;
            if (category.equals("checkin")) {
                for (JsonElement s : c.getAsJsonArray("checkins")) {
                    all++;
                    if (has("checkinRecords", "checkinID", s.getAsJsonObject().get("checkinID"), studentID, "present")) yes++;
                }
            } else if (category.equals("preview") && c.has("preview")) {
                all = 1;
                if (previewSituation(studentID, c.getAsJsonObject("preview").get("previewID").getAsInt()).get("howLong").getAsInt() > 0) yes = 1;
            } else if (category.equals("hw") && c.has("homework")) {
                all = 1;
                if (submission(studentID, c.getAsJsonObject("homework").get("homeworkID").getAsInt()) != null) yes = 1;
            } else if (category.equals("ia")) {
                for (JsonElement i : c.getAsJsonArray("interactions")) {
                    all++;
                    if (has("interactionAnswers", "interactionID", i.getAsJsonObject().get("interactionID"), studentID, null)) yes++;
                }
            }
            noTotal += all - yes;
            yesTotal += yes;
            courseList.add(obj("courseName", c.get("courseName"), "noNum", all - yes, "yesNum", yes));
        }
        return ok(obj("noNum", noTotal, "yesNum", yesTotal, "courseList", courseList));
    }

    // Whether the student has a record in the list for that id (and, with flag, one where flag is true).
    private boolean has(String list, String key, JsonElement id, String studentID, String flag) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject r = e.getAsJsonObject();
            if (r.get(key).equals(id) && r.get("studentID").getAsString().equals(studentID)
                    && (flag == null || r.get(flag).getAsBoolean())) return true;
        }
        return false;
    }

    private List<JsonObject> myCourses(String studentID) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            if (c.getAsJsonArray("students").contains(new JsonPrimitive(studentID))) list.add(c);
        }
        return list;
    }

    private JsonObject course(Map<String, String> p) {
        return find("courses", "timetableID", p.get("timetableID"));
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    private int nextID(String list, String key) {
        int max = 0;
        for (JsonElement e : data.getAsJsonArray(list)) max = Math.max(max, e.getAsJsonObject().get(key).getAsInt());
        return max + 1;
    }

    // Keeps an uploaded temporary file as a new resource; returns its id.
    private String store(String uploadPath) {
        JsonObject fileMap = data.getAsJsonObject("files");
        int id = 1;
        for (String key : fileMap.keySet()) id = Math.max(id, Integer.parseInt(key) + 1);
        File target = new File(uploadDir, String.valueOf(id));
        try {
            Files.copy(new File(uploadPath).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        fileMap.addProperty(String.valueOf(id), target.getAbsolutePath());
        return String.valueOf(id);
    }

    private static JsonArray array(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement item : items) a.add(item);
        return a;
    }

    private JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.add((String) keyValues[i], gson.toJsonTree(keyValues[i + 1]));
        return o;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Response ok(JsonElement... items) {
        return reply(0, "success", items.length == 1 && items[0].isJsonArray() ? items[0].getAsJsonArray() : array(items));
    }

    private Response reply(int code, String msg, JsonArray dataArray) {
        JsonObject body = obj("code", code, "msg", msg);
        body.add("data", dataArray == null ? new JsonArray() : dataArray);
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", gson.toJson(body));
    }
}
