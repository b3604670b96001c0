// Stands in for the school cloud's lesson records and question sets (part of the school service, which cannot be had):
// it keeps the files posted to shard_upload, the lesson analyses uploaded (teaching/resource/upload_lesson, its
// _screencap, exercise/upload_lesson_exercise) and the answer cards synced (question/add, save, del), lists a class's
// lessons (lesson_record/list) and computes each lesson's statistics (lesson_record/*, lesson_new/record/*) from the
// answers uploaded.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A lesson is kept as uploaded, with questions[] {uuid, number, type, full_score, answer (the right option, for an
 * exercise)} and students[] {id, attend, answers {uuid: {answer, judge, score}}} read from it; judge 1 is right, 2 not
 * answered, 3 half right, 4/5 a subjective answer marked right/wrong. Record types: 1 lesson, 2 exercise, 4 scored
 * exercise, 3 screen recording. Students' names come from data.json's students of the class (by id).
 */
public class LessonStandIn {

    private final JsonObject data;
    private final List<JsonObject> lessons = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<Integer, JsonObject> questionSets = new ConcurrentHashMap<>();
    private final Map<String, String> titles = new ConcurrentHashMap<>();
    private int lastSet;

    LessonStandIn(JsonObject data) {
        this.data = data;
    }

    /** Keeps an uploaded file; its key is what the upload answers. */
    String keep(String name, byte[] content) {
        String key = "upload/" + (files.size() + 1) + "-" + name;
        files.put(key, content);
        return key;
    }

    /** The question sets synced, by id. */
    public Map<Integer, JsonObject> questionSets() {
        return questionSets;
    }

    /** The texts of the questions the service knows, by uuid: a question's statistics give its text as its title (else ""). */
    public Map<String, String> titles() {
        return titles;
    }

    /** The data of the answer to this endpoint, or null when api is not one of them. */
    synchronized JsonElement answer(String api, Map<String, String> params) {
        switch (api) {
            case "teaching/resource/upload_lesson":
            case "exercise/upload_lesson_exercise":
            case "teaching/resource/upload_lesson_screencap":
                return upload(api, params);
            case "lesson_record/list":
                return list(params);
            case "lesson_record/exercise_abstract":
                return summary(lesson(params.get("content_id")));
            case "lesson_record/question_statistics":
                return questions(lesson(params.get("id")));
            case "lesson_new/record/question_statistics_v3_1":
                return exercise(lesson(params.get("exercise_id")));
            case "lesson_record/exercise_student_statistics":
            case "lesson_record/exercise_student_detail":
                return students(lesson(params.get("content_id")), api.endsWith("detail"));
            case "question/add": {
                JsonObject set = new JsonObject();
                set.addProperty("id", ++lastSet);
                for (String name : new String[]{"grade_ids", "course_id", "title"}) {
                    set.addProperty(name, params.get(name));
                }
                questionSets.put(lastSet, set);
                return set;
            }
            case "question/save":
            case "question/del": {
                JsonObject set = questionSets.get(Integer.parseInt(params.get("id")));
                if (set == null) {
                    return new JsonObject();
                }
                if (api.endsWith("del")) {
                    questionSets.remove(set.get("id").getAsInt());
                } else {
                    set.add("data_json", JsonParser.parseString(params.get("data_json")));
                    set.addProperty("is_score", params.get("is_score"));
                }
                return set;
            }
            default:
                return null;
        }
    }

    private JsonObject upload(String api, Map<String, String> params) {
        JsonObject lesson = new JsonObject();
        lesson.addProperty("id", lessons.size() + 1);
        lesson.addProperty("content_id", lessons.size() + 1);
        for (Map.Entry<String, String> param : params.entrySet()) {
            lesson.addProperty(param.getKey(), param.getValue());
        }
        lesson.addProperty("title", params.containsKey("title") ? params.get("title") : params.get("name"));
        JsonArray questions = new JsonArray();
        JsonArray students = new JsonArray();
        if (api.endsWith("upload_lesson")) {
            lesson.addProperty("type", 1);
            for (String id : params.get("student_ids").split(",")) {
                students.add(student(id, 0));
            }
            for (JsonElement picture : JsonParser.parseString(params.get("pic_json")).getAsJsonArray()) {
                student(students, text(picture.getAsJsonObject(), "student_id")).addProperty("attend", picture.getAsJsonObject().get("attend").getAsInt());
            }
            for (JsonElement element : JsonParser.parseString(params.get("question")).getAsJsonArray()) {
                JsonObject question = element.getAsJsonObject();
                questions.add(question(text(question, "question_uuid"), text(question, "sort"), question.get("question_type").getAsInt(), 0, ""));
                for (JsonElement detail : question.getAsJsonArray("details")) {
                    answer(students, text(detail.getAsJsonObject(), "student_id"), text(question, "question_uuid"), detail.getAsJsonObject());
                }
            }
        } else if (api.startsWith("exercise/")) {
            lesson.addProperty("type", "1".equals(params.get("score_mode")) ? 4 : 2);
            for (JsonElement section : JsonParser.parseString(params.get("json_ques")).getAsJsonArray()) {
                int type = section.getAsJsonObject().get("type_id").getAsInt();
                for (JsonElement item : section.getAsJsonObject().getAsJsonArray("item_list")) {
                    JsonObject q = item.getAsJsonObject();
                    questions.add(question(text(q, "question_uuid"), text(q, "number"), type, q.get("full_score").getAsDouble(), text(q, "answer")));
                }
            }
            for (JsonElement row : JsonParser.parseString(params.get("json_data")).getAsJsonArray()) {
                JsonObject student = student(text(row.getAsJsonObject(), "student_uid"), row.getAsJsonObject().get("attend").getAsInt());
                students.add(student);
                for (JsonElement detail : row.getAsJsonObject().getAsJsonArray("details")) {
                    answer(students, text(student, "id"), text(detail.getAsJsonObject(), "question_uuid"), detail.getAsJsonObject());
                }
            }
        } else {
            lesson.addProperty("type", 3);
        }
        lesson.addProperty("create_time", Long.parseLong(params.get("create_time")));
        lesson.add("questions", questions);
        lesson.add("students", students);
        lessons.add(lesson);
        return lesson.deepCopy();
    }

    private static JsonObject question(String uuid, String number, int type, double fullScore, String answer) {
        JsonObject question = new JsonObject();
        question.addProperty("uuid", uuid);
        question.addProperty("number", number);
        question.addProperty("type", type);
        question.addProperty("full_score", fullScore);
        question.addProperty("answer", answer);
        return question;
    }

    private static JsonObject student(String id, int attend) {
        JsonObject student = new JsonObject();
        student.addProperty("id", id);
        student.addProperty("attend", attend);
        student.add("answers", new JsonObject());
        return student;
    }

    private static JsonObject student(JsonArray students, String id) {
        for (JsonElement student : students) {
            if (text(student.getAsJsonObject(), "id").equals(id)) {
                return student.getAsJsonObject();
            }
        }
        JsonObject student = student(id, 0);
        students.add(student);
        return student;
    }

    private static void answer(JsonArray students, String studentId, String uuid, JsonObject detail) {
        JsonObject answer = new JsonObject();
        answer.addProperty("answer", text(detail, "answer"));
        answer.addProperty("judge", detail.get("judge").getAsInt());
        answer.addProperty("score", detail.has("score") ? detail.get("score").getAsDouble() : 0);
        student(students, studentId).getAsJsonObject("answers").add(uuid, answer);
    }

    /** A page of the class's lessons of the course, newest first; an empty page has no data. */
    private JsonObject list(Map<String, String> params) {
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject lesson : lessons) {
            if (text(lesson, "class_id").equals(params.get("class_id")) && text(lesson, "course_id").equals(params.get("course_id"))) {
                kept.add(0, lesson);
            }
        }
        int size = Integer.parseInt(params.get("per_page"));
        int from = (Integer.parseInt(params.get("page")) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(kept.size(), from + size); i++) {
            JsonObject lesson = kept.get(i);
            JsonObject row = new JsonObject();
            for (String name : new String[]{"id", "content_id", "title", "hash", "type", "record_key", "duration", "filesize"}) {
                row.add(name, lesson.get(name));
            }
            row.addProperty("create_time", lesson.get("create_time").getAsLong());
            row.addProperty("question_count", lesson.getAsJsonArray("questions").size());
            row.addProperty("question_accuracy", percent(rightShare(lesson)));
            row.addProperty("is_myself", 1);
            page.add(row);
        }
        if (page.size() == 0) {
            return new JsonObject();
        }
        JsonObject pagenation = new JsonObject();
        pagenation.add("last_id", page.get(page.size() - 1).getAsJsonObject().get("id"));
        pagenation.addProperty("total", kept.size());
        JsonObject answer = new JsonObject();
        answer.add("pagenation", pagenation);
        answer.addProperty("total_num", kept.size());
        answer.add("list", page);
        return answer;
    }

    private JsonObject lesson(String id) {
        for (JsonObject lesson : lessons) {
            if (text(lesson, "id").equals(id)) {
                return lesson;
            }
        }
        throw new IllegalArgumentException("no lesson " + id);
    }

    /** The class's students who took part: right answers / questions, in percent, per student id. */
    private static Map<String, Double> rightShare(JsonObject lesson) {
        Map<String, Double> shares = new java.util.LinkedHashMap<>();
        int count = lesson.getAsJsonArray("questions").size();
        for (JsonElement element : lesson.getAsJsonArray("students")) {
            JsonObject student = element.getAsJsonObject();
            if (student.get("attend").getAsInt() == 1 && count > 0) {
                shares.put(text(student, "id"), 100.0 * right(student) / count);
            }
        }
        return shares;
    }

    private static int right(JsonObject student) {
        int right = 0;
        for (Map.Entry<String, JsonElement> answer : student.getAsJsonObject("answers").entrySet()) {
            int judge = answer.getValue().getAsJsonObject().get("judge").getAsInt();
            right += judge == 1 || judge == 4 ? 1 : 0;
        }
        return right;
    }

    private static double score(JsonObject student) {
        double score = 0;
        for (Map.Entry<String, JsonElement> answer : student.getAsJsonObject("answers").entrySet()) {
            score += answer.getValue().getAsJsonObject().get("score").getAsDouble();
        }
        return score;
    }

    private static String percent(Map<String, Double> shares) {
        double sum = 0;
        for (double share : shares.values()) {
            sum += share;
        }
        return shares.isEmpty() ? "0" : String.format(Locale.ROOT, "%.1f", sum / shares.size());
    }

    /** lesson_record/exercise_abstract: who took part, the average, how many students in each band of right answers. */
    private JsonObject summary(JsonObject lesson) {
        Map<String, Double> shares = rightShare(lesson);
        JsonObject summary = new JsonObject();
        summary.addProperty("title", text(lesson, "title"));
        summary.addProperty("score_mode", lesson.get("type").getAsInt() == 4 ? 1 : 0);
        summary.addProperty("question_num", lesson.getAsJsonArray("questions").size());
        summary.addProperty("total_num", lesson.getAsJsonArray("students").size());
        summary.addProperty("attend_num", shares.size());
        summary.addProperty("avg_question_accuracy", percent(shares));
        double full = 0;
        for (JsonElement question : lesson.getAsJsonArray("questions")) {
            full += question.getAsJsonObject().get("full_score").getAsDouble();
        }
        double scores = 0;
        JsonArray attend = new JsonArray();
        JsonArray absent = new JsonArray();
        for (JsonElement student : lesson.getAsJsonArray("students")) {
            boolean took = shares.containsKey(text(student.getAsJsonObject(), "id"));
            (took ? attend : absent).add(name(lesson, text(student.getAsJsonObject(), "id")));
            scores += took ? score(student.getAsJsonObject()) : 0;
        }
        summary.addProperty("total_score", full);
        summary.addProperty("avg_score", shares.isEmpty() ? "0" : String.format(Locale.ROOT, "%.1f", scores / shares.size()));
        summary.add("attend_student", attend);
        summary.add("not_attend_student", absent);
        int[] bands = new int[4];
        for (double share : shares.values()) {
            bands[share >= 90 ? 0 : share >= 80 ? 1 : share >= 60 ? 2 : 3]++;
        }
        JsonArray list = new JsonArray();
        String[] sections = {"90%-100%", "80%-90%", "60%-80%", "0-60%"};
        for (int i = 0; i < 4; i++) {
            JsonObject band = new JsonObject();
            band.addProperty("section", sections[i]);
            band.addProperty("num", bands[i]);
            list.add(band);
        }
        summary.add("list", list);
        return summary;
    }

    /** lesson_record/question_statistics: each question's right share and who gave which answer. */
    private JsonObject questions(JsonObject lesson) {
        JsonObject statistics = new JsonObject();
        statistics.addProperty("student_num", lesson.getAsJsonArray("students").size());
        statistics.add("question", questionRows(lesson));
        return statistics;
    }

    private JsonArray questionRows(JsonObject lesson) {
        JsonArray rows = new JsonArray();
        int item = 0;
        for (JsonElement element : lesson.getAsJsonArray("questions")) {
            JsonObject question = element.getAsJsonObject();
            String uuid = text(question, "uuid");
            Map<String, JsonArray> byAnswer = new java.util.TreeMap<>();
            Map<String, Boolean> right = new java.util.HashMap<>();
            int answered = 0;
            int correct = 0;
            double scores = 0;
            for (JsonElement student : lesson.getAsJsonArray("students")) {
                JsonObject answer = student.getAsJsonObject().getAsJsonObject("answers").getAsJsonObject(uuid);
                if (answer == null || answer.get("judge").getAsInt() == 2) {
                    continue;
                }
                answered++;
                scores += answer.get("score").getAsDouble();
                boolean isRight = answer.get("judge").getAsInt() == 1 || answer.get("judge").getAsInt() == 4;
                correct += isRight ? 1 : 0;
                String text = text(answer, "answer").isEmpty() ? "未作答" : text(answer, "answer");
                byAnswer.computeIfAbsent(text, t -> new JsonArray()).add(name(lesson, text(student.getAsJsonObject(), "id")));
                right.put(text, isRight || text.equals(text(question, "answer")));
            }
            JsonObject row = new JsonObject();
            row.addProperty("question_item_id", ++item);
            row.addProperty("uuid", uuid);
            row.addProperty("number", text(question, "number"));
            row.addProperty("type_id", question.get("type").getAsInt());
            row.addProperty("multiple", text(question, "answer").length() > 1 ? 1 : 0);
            row.addProperty("full_score", String.valueOf(question.get("full_score").getAsDouble()));
            row.addProperty("avg_score", answered == 0 ? "0" : String.format(Locale.ROOT, "%.1f", scores / answered));
            String accuracy = answered == 0 ? "0.0%" : String.format(Locale.ROOT, "%.1f%%", 100.0 * correct / answered);
            row.addProperty("question_accuracy", accuracy);
            row.addProperty("accuracy", accuracy);
            row.addProperty("error_count", answered - correct);
            for (String name : new String[]{"title_key", "parse", "parse_key", "pid_title", "pid_title_key", "error"}) {
                row.addProperty(name, "");
            }
            row.addProperty("title", titles.getOrDefault(uuid, ""));
            JsonArray answers = new JsonArray();
            for (Map.Entry<String, JsonArray> group : byAnswer.entrySet()) {
                JsonObject answer = new JsonObject();
                answer.addProperty("text", group.getKey());
                answer.addProperty("is_answer", right.get(group.getKey()) ? 1 : 0);
                answer.add("student", group.getValue());
                answer.addProperty("count", group.getValue().size());
                answers.add(answer);
            }
            row.add("answer", answers);
            rows.add(row);
        }
        return rows;
    }

    /** lesson_new/record/question_statistics_v3_1: the same per question, in one section per question type. */
    private JsonObject exercise(JsonObject lesson) {
        JsonObject statistics = questions(lesson);
        statistics.addProperty("score_mode", lesson.get("type").getAsInt() == 4 ? 1 : 0);
        statistics.add("question_pic", new JsonArray());
        Map<Integer, JsonObject> sections = new java.util.TreeMap<>();
        for (JsonElement row : statistics.remove("question").getAsJsonArray()) {
            int type = row.getAsJsonObject().get("type_id").getAsInt();
            JsonObject section = sections.computeIfAbsent(type, t -> new JsonObject());
            if (!section.has("list")) {
                section.addProperty("number", sections.size());
                section.addProperty("type_id", type);
                section.addProperty("type_name", type == 1 ? "选择题" : type == 2 ? "判断题" : "主观题");
                section.add("list", new JsonArray());
            }
            for (JsonElement answer : row.getAsJsonObject().getAsJsonArray("answer")) {
                JsonObject a = answer.getAsJsonObject();
                a.addProperty("student", String.join(",", names(a.remove("student").getAsJsonArray())));
            }
            row.getAsJsonObject().add("child", new JsonArray());
            section.getAsJsonArray("list").add(row);
            section.addProperty("count", section.getAsJsonArray("list").size());
        }
        JsonArray question = new JsonArray();
        sections.values().forEach(question::add);
        statistics.add("question", question);
        return statistics;
    }

    private static List<String> names(JsonArray array) {
        List<String> names = new ArrayList<>();
        array.forEach(name -> names.add(name.getAsString()));
        return names;
    }

    /** exercise_student_statistics (or _detail, with each answer): per student, taking part, right answers, score. */
    private JsonObject students(JsonObject lesson, boolean detail) {
        JsonArray list = new JsonArray();
        double full = 0;
        for (JsonElement question : lesson.getAsJsonArray("questions")) {
            full += question.getAsJsonObject().get("full_score").getAsDouble();
        }
        for (JsonElement element : lesson.getAsJsonArray("students")) {
            JsonObject student = element.getAsJsonObject();
            JsonObject known = known(lesson, text(student, "id"));
            JsonObject row = new JsonObject();
            row.addProperty("student_id", Integer.parseInt(text(student, "id")));
            row.addProperty("name", text(known, "name"));
            row.addProperty("student_name", text(known, "name"));
            row.addProperty("sequence_no", text(known, "sequence_no"));
            row.add("attend", student.get("attend"));
            row.addProperty("total_num", lesson.getAsJsonArray("questions").size());
            row.addProperty("right_num", right(student));
            row.addProperty("score", score(student));
            row.addProperty("full_score", full);
            if (detail) {
                JsonArray questions = new JsonArray();
                int item = 0;
                for (JsonElement q : lesson.getAsJsonArray("questions")) {
                    JsonObject question = q.getAsJsonObject();
                    JsonObject answer = student.getAsJsonObject("answers").getAsJsonObject(text(question, "uuid"));
                    JsonObject done = new JsonObject();
                    done.addProperty("question_item_id", ++item);
                    done.addProperty("number", text(question, "number"));
                    done.addProperty("question_num", text(question, "number"));
                    done.addProperty("type", question.get("type").getAsInt());
                    done.add("full_score", question.get("full_score"));
                    done.addProperty("answer", answer == null ? "" : text(answer, "answer"));
                    done.addProperty("judge", answer == null ? 2 : answer.get("judge").getAsInt());
                    done.addProperty("score", answer == null ? 0 : answer.get("score").getAsDouble());
                    done.addProperty("pictures", "");
                    questions.add(done);
                }
                row.add("questions", questions);
                row.add("pictures", new JsonArray());
            }
            list.add(row);
        }
        JsonObject statistics = new JsonObject();
        statistics.addProperty("score_mode", lesson.get("type").getAsInt() == 4 ? 1 : 0);
        statistics.add("list", list);
        return statistics;
    }

    /** The class's student of this id in data.json (an empty one when the class has no such student). */
    private JsonObject known(JsonObject lesson, String id) {
        JsonElement students = data.getAsJsonObject("students").get(text(lesson, "class_id"));
        for (JsonElement student : students == null ? new JsonArray() : students.getAsJsonArray()) {
            if (text(student.getAsJsonObject(), "id").equals(id)) {
                return student.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private String name(JsonObject lesson, String id) {
        String name = text(known(lesson, id), "name");
        return name.isEmpty() ? id : name;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
