/*
 * JUnit rule that wraps EquipStandIn for the sanbu tests. before() starts it on a free port and
 * saves its address the way handOver does. after() destroys EquipSaveUtil's instance and stops the
 * server. The static helpers sign in through the login screen, and find and click views by text
 * across every window WindowManagerGlobal knows, which includes dialogs and popups that an
 * activity's own view tree does not hold. schedule uses port, so it works only after before() has
 * run.
 */
package cn.fentalia.sanbumodule;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.EquipSaveUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.response.HuDongListModel;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.equip.EquipStandIn;

import static cn.fentalia.mainmodule.activity.Screens.app;
import static cn.fentalia.mainmodule.activity.Screens.startedOf;
import static cn.fentalia.mainmodule.activity.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The interactive platform (stand-in, started for each test) as the sanbu screens meet it: its address handed over
 * like the classroom PC does, lessons scheduled on it from outside the app, and the windows (popups, dialogs) the
 * screens open.
 */
final class Platform extends ExternalResource {

    /**
     * Tests read the platform's lesson records through this field.
     */
    final EquipStandIn standIn;
    /**
     * Stays 0 until before() has started the server.
     */
    int port;

    /**
     * The checked IOException is wrapped, so the rule can be created in a field initializer of a
     * test class that declares no constructor.
     */
    Platform() {
        try {
            standIn = new EquipStandIn();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts the stand-in and hands its address over. */
    @Override
    protected void before() throws Throwable {
        port = standIn.start(0);
        handOver(port);
    }

    @Override
    protected void after() {
        // after() also runs when a test fails; a failure to stop is rethrown unchecked because
        // after() cannot throw checked exceptions.
        EquipSaveUtil.getInstance().destroy();
        try {
            standIn.stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Saves the platform's address and client as the PC's "80" message does (prefs HUDONG_LIST). */
    static void handOver(int port) {
        // The JSON carries the address as webUrl and webUrlPort together with client and admin
        // credentials. The same JSON fills both the official entry and the test entry.
        String server = "{\"webUrl\":\"127.0.0.1\",\"webUrlPort\":\"" + port + "\",\"clientId\":\"YOUR_CLIENT_ID\","
                + "\"clientSecret\":\"YOUR_CLIENT_SECRET\",\"adminUsername\":\"pcmanager\",\"adminPassword\":\"pm8234\"}";
        HuDongListModel.ListBean listBean = new HuDongListModel.ListBean();
        listBean.setOfficial_date(CommUtils.getGson().fromJson(server, HuDongListModel.ListBean.OfficialDateBean.class));
        listBean.setTest_date(CommUtils.getGson().fromJson(server, HuDongListModel.ListBean.TestDateBean.class));
        SharePrefUtil.putObject(app(), "HUDONG_LIST", listBean);
        // Removing the saved ZUHU_LIST means the login screen loads its tenants from the address
        // just handed over.
        SharePrefUtil.remove2(app(), "ZUHU_LIST");
    }

    /** Signs in on the login screen once its tenant is chosen; returns the timetable it opens, loaded. */
    static ActivityController<EquipSetLessonsActivity> signIn(Activity login, String name, String password) throws Exception {
        waitFor("the tenant", () -> ((TextView) login.findViewById(R.id.tv_zuhu)).length() > 0);
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // Robolectric records started activities but does not launch them. The intent is checked
        // by startedOf, and then a timetable instance is built directly.
        waitFor("the timetable", () -> shadowOf(login).peekNextStartedActivity() != null);
        startedOf(login, EquipSetLessonsActivity.class);
        ActivityController<EquipSetLessonsActivity> lessons = Robolectric.buildActivity(EquipSetLessonsActivity.class).setup();
        TextView title = lessons.get().findViewById(R.id.normal_topbar_title);
        // The title is filled once the classroom's lessons have loaded.
        waitFor("the classroom's lessons", () -> title.length() > 0);
        return lessons;
    }

    /** Schedules a lesson of classroom c-101 today, heard in c-201, as the platform's own web pages would. */
    void schedule(String lessonType, String name, String start, String end) throws Exception {
        String base = "http://127.0.0.1:" + port + "/";
        // Two-step OAuth: authorize yields a code, and access_token exchanges that code, together
        // with the client secret, for the token.
        String code = call(base + "middlecenter/oauth2/authorize", "username", "pcmanager", "password", "pm8234", "client_id", "YOUR_CLIENT_ID");
        String token = call(base + "middlecenter/oauth2/access_token", "code", code, "client_secret", "YOUR_CLIENT_SECRET");
        // Today's date joined with an "HH:mm" time is parsed in the default time zone into epoch
        // milliseconds, so "08:00" becomes today's 08:00.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String slot = "[{\"start\":\"" + time.parse(day + " " + start).getTime() + "\",\"end\":\"" + time.parse(day + " " + end).getTime() + "\",\"orderNo\":\"1\"}]";
        call(base + "middlecenter/service/oauth_api/v1/foreign/lesson/addTeachLesson", "access_token", token, "classroomId", "c-101",
                "lessonName", name, "lessonType", lessonType, "subjectId", "sub-math", "startDate", "0", "endDate", "0", "selectTimeValue", slot,
                "receptionRoomMap", "[{\"schoolId\":\"s-donghu-primary\",\"classroomId\":\"c-201\"}]");
    }

    /**
     * params alternate between names and values, so an odd count fails on params[i + 1]. The body
     * must be a JSON object; the method returns its access_token if the object has one, and
     * otherwise the body as it is.
     */
    private static String call(String url, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        String body = new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).execute().body().string();
        JsonElement token = JsonParser.parseString(body).getAsJsonObject().get("access_token");
        return token == null ? body : token.getAsString();
    }

    /** The texts shown in all windows: activities, dialogs, popups. */
    static List<String> windowTexts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) {
            collect(root, texts, null);
        }
        return texts;
    }

    /** Clicks the shown view with this text (or the list item holding it), in any window. */
    static void click(String text) {
        List<View> found = new ArrayList<>();
        for (View root : roots()) {
            collect(root, new ArrayList<>(), text).forEach(found::add);
        }
        if (found.isEmpty()) {
            throw new AssertionError("no \"" + text + "\" in " + windowTexts());
        }
        View view = found.get(0);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static List<View> roots() {
        List<View> roots = new ArrayList<>();
        // Each name is one attached window, whether it belongs to an activity, a dialog or a
        // popup.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            roots.add(WindowManagerGlobal.getInstance().getRootView(name));
        }
        return roots;
    }

    /**
     * A view that is GONE or INVISIBLE is skipped together with its whole subtree. A null wanted
     * text matches nothing, because equals(null) is false.
     */
    private static List<View> collect(View view, List<String> texts, String wanted) {
        List<View> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
            if (((TextView) view).getText().toString().equals(wanted)) {
                found.add(view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(collect(((ViewGroup) view).getChildAt(i), texts, wanted));
            }
        }
        return found;
    }
}
