// Stands in for the school cloud's resource endpoints (part of the school service, which cannot be had): the lesson-prep
// books, chapter tree, resources and question packages, the question bank, online exercises, exams and guided study,
// lists and details.
// It answers from resources.json by the parameters sent, and the files themselves are served from files/ beside it.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * resources.json: books[] {id, course_id, name}, chapters[] {id, book_id, parent_id, description}, resources[] {uuid,
 * chapter_id, title, type, file, position}, question_packages[] {id, chapter_id, title, count, position}, grades[],
 * questions[] {id, course_id, grade_id, semester_id, source, library, title, key, is_score}, exercises[] and exams[]
 * {exercise_id, class_id, course_id, content, type}, specials[] {id, class_id, course_id, name, is_toa}, curricula[]
 * {id, special_id, title, number, status}, details[] {api, id, data}: a package's, exercise's, exam's or lesson's
 * questions and answers. Position 0 asks for every resource, 1 "mine", 2 the school's.
 */
class ResourceStandIn {

    private static final int PAGE = 20;
    private final JsonObject data;
    private final File files;

    ResourceStandIn(File home) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(home, "resources.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        files = new File(home, "files");
    }

    /** A served file, or null when there is none of that name. */
    File file(String name) {
        File file = new File(files, name);
        return name.contains("..") || !file.isFile() ? null : file;
    }

    /** The data of the answer to this resource endpoint, or null when api is not one of them. */
    JsonElement answer(String api, Map<String, String> params) {
        switch (api) {
            case "teaching/resource/book_list":
                return list("list", rows("books", "course_id", params.get("course_id")));
            case "teaching/resource/course_standard_tree":
                return list("list", tree(rows("chapters", "book_id", params.get("book_id")), "0"));
            case "teaching/resource/list_new": {
                JsonArray list = new JsonArray();
                for (JsonElement row : positioned(rows("resources", "chapter_id", params.get("course_standard_id")), params.get("position"))) {
                    JsonObject resource = row.getAsJsonObject().deepCopy();
                    String name = resource.remove("file").getAsString();
                    File file = file(name);
                    resource.addProperty("key", "{self}/file/" + name);
                    resource.addProperty("size", file == null ? 0 : file.length());
                    list.add(resource);
                }
                return list("list", list);
            }
            case "teaching/resource/question_period_list_new":
                return list("list", positioned(rows("question_packages", "chapter_id", params.get("course_standard_id")), params.get("position")));
            case "question/grade_section":
                return list("list", data.getAsJsonArray("grades"));
            case "question/list": {
                JsonArray page = new JsonArray();
                int last = params.get("last_id") == null ? 0 : Integer.parseInt(params.get("last_id"));
                for (JsonElement row : data.getAsJsonArray("questions")) {
                    JsonObject question = row.getAsJsonObject();
                    if (page.size() < PAGE && question.get("id").getAsInt() > last
                            && matches(question, params, "course_id", "grade_id", "semester_id", "source", "library")) {
                        page.add(question);
                    }
                }
                JsonObject answer = list("list", page);
                answer.addProperty("last_id", page.size() == 0 ? last : page.get(page.size() - 1).getAsJsonObject().get("id").getAsInt());
                return answer;
            }
            case "exercise/list_new":
                return list("list", classRows("exercises", params));
            case "exam/list":
                return list("list", classRows("exams", params));
            case "guiding/special_list":
                return list("special", classRows("specials", params));
            case "guiding/curricula_list":
                return list("curricula", rows("curricula", "special_id", params.get("special_id")));
            case "teaching/resource/question_period_details_new":
                return detail(api, params.get("question_period_id"));
            case "exercise/basic_data_new":
            case "exercise/voice_details":
                return detail(api, params.get("exercise_id"));
            case "exam/basic_data_optional":
                return detail(api, params.get("marking_paper_id"));
            case "guiding/basic_data":
                return detail(api, params.get("curricula_id"));
            default:
                return null;
        }
    }

    /** The details[] entry of this endpoint and id (empty when there is none); its keys name files under files/. */
    private JsonElement detail(String api, String id) {
        for (JsonElement row : data.getAsJsonArray("details")) {
            JsonObject detail = row.getAsJsonObject();
            if (detail.get("api").getAsString().equals(api) && detail.get("id").getAsString().equals(id)) {
                return detail.get("data");
            }
        }
        return new JsonObject();
    }

    private JsonArray rows(String table, String field, String value) {
        JsonArray rows = new JsonArray();
        for (JsonElement row : data.getAsJsonArray(table)) {
            if (row.getAsJsonObject().get(field).getAsString().equals(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private JsonArray classRows(String table, Map<String, String> params) {
        JsonArray rows = new JsonArray();
        for (JsonElement row : data.getAsJsonArray(table)) {
            if (matches(row.getAsJsonObject(), params, "class_id", "course_id")) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static boolean matches(JsonObject row, Map<String, String> params, String... fields) {
        for (String field : fields) {
            if (!row.get(field).getAsString().equals(params.get(field))) {
                return false;
            }
        }
        return true;
    }

    private static JsonArray positioned(JsonArray rows, String position) {
        JsonArray kept = new JsonArray();
        for (JsonElement row : rows) {
            if ("0".equals(position) || row.getAsJsonObject().get("position").getAsString().equals(position)) {
                kept.add(row);
            }
        }
        return kept;
    }

    /** The chapters under parent, each with its own as child. */
    private static JsonArray tree(JsonArray chapters, String parent) {
        JsonArray level = new JsonArray();
        for (JsonElement row : chapters) {
            JsonObject chapter = row.getAsJsonObject();
            if (chapter.get("parent_id").getAsString().equals(parent)) {
                JsonObject node = new JsonObject();
                node.add("id", chapter.get("id"));
                node.add("description", chapter.get("description"));
                node.add("child", tree(chapters, chapter.get("id").getAsString()));
                level.add(node);
            }
        }
        return level;
    }

    private static JsonObject list(String name, JsonArray rows) {
        JsonObject object = new JsonObject();
        object.add(name, rows);
        return object;
    }
}
