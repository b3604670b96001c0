/*
 * Keeps one process-wide object that holds the session state of the equipment client: base URL,
 * access token, tenant, lesson list and selection, classroom data, configuration values and a
 * WebSocket client. Each remote call is wrapped in an RxJava Observable, and the request starts
 * only when that Observable is subscribed. Most control calls first chain through authorize, which
 * stores a fresh token on the instance before the dependent request reads it. Lesson-scoped calls
 * use the lesson at lessonIndex. Equipment-scoped calls use the first equipment of classRoomInfo,
 * so fetchLesson must complete before fetchClassroom, and fetchClassroom before any equipment
 * call.
 */
package fentalia.commonmodule.Utils;

import android.content.Context;
import android.jiang.com.library.listener.NetTaskListener;
import android.jiang.com.library.ws_ret;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.net.URI;
import java.util.List;

import fentalia.commonmodule.AppManager;
import fentalia.commonmodule.common.ApiUrl;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.response.AloneLessonModel;
import fentalia.commonmodule.response.BaseConfigModel;
import fentalia.commonmodule.response.BaseGradeModel;
import fentalia.commonmodule.response.BaseModel;
import fentalia.commonmodule.response.BasePageModel;
import fentalia.commonmodule.response.BaseSchoolModel;
import fentalia.commonmodule.response.BaseSubjectModel;
import fentalia.commonmodule.response.BaseTypeModel;
import fentalia.commonmodule.response.ClassRoomInfoModel;
import fentalia.commonmodule.response.EquipClassRoomModel;
import fentalia.commonmodule.response.HasClassResultModel;
import fentalia.commonmodule.response.HuDongListModel;
import fentalia.commonmodule.response.LessonModel;
import fentalia.commonmodule.response.LessonTimeModel;
import fentalia.commonmodule.response.MessageModel;
import fentalia.commonmodule.response.NormalCallBack;
import fentalia.commonmodule.response.OtherClassroomModel;
import fentalia.commonmodule.response.PartyCreateModel;
import fentalia.commonmodule.response.ProfileModel;
import fentalia.commonmodule.response.SeedClassRoomModel;
import fentalia.commonmodule.response.SplitPolicyModel;
import fentalia.commonmodule.response.TenantModel;
import fentalia.commonmodule.response.YongHuModel;

import org.json.JSONObject;

/**
 * Fields start as null, false or the -1 index markers, and only setters and the response handlers
 * below fill them. Handlers write through getInstance() rather than this. While one instance
 * exists both reach the same object, so a value stored by one Observable is what the next
 * Observable reads.
 */
public class EquipSaveUtil {
    /**
     * Created lazily by getInstance() and cleared by destroy(), so the next getInstance() after
     * destroy() builds an object whose fields are back at their defaults.
     */
    private static EquipSaveUtil instance;
    /**
     * Its rows are indexed by tenantIndex to get the platMark parameter that queryClassrooms and
     * loginUser send, so the tenant must be set before either call is subscribed.
     */
    private TenantModel tenant;
    private LessonModel lessonModel;

    /**
     * Receives the raw text of each WebSocket message, but only while the foreground activity is
     * neither of the two screens that connectWebSocket checks by simple class name.
     */
    public interface FloutButtonCallBack {
        void onFloatButtonMessage(String message);
    }

    /**
     * Holds a single listener, and each set replaces the previous one. It may be null, because the
     * WebSocket handler checks for null before calling it.
     */
    private FloutButtonCallBack floatButtonCallBack;

    public EquipSaveUtil.FloutButtonCallBack getFloatButtonCallBack() {
        return floatButtonCallBack;
    }

    public void setFloatButtonCallBack(EquipSaveUtil.FloutButtonCallBack pushCallBack) {
        this.floatButtonCallBack = pushCallBack;
    }

    private ProfileModel profile;

    public ProfileModel getProfile() {
        return profile;
    }

    public void setProfile(ProfileModel profile) {
        this.profile = profile;
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops a second thread that waited on the lock from replacing an instance the
     * first thread already built.
     */
    public static EquipSaveUtil getInstance() {
        if (instance == null) {
            synchronized (EquipSaveUtil.class) {
                if (instance == null) {
                    // The constructor is the default one, so every field starts at its declared
                    // initial value, including tenantIndex and lessonIndex at -1.
                    instance = new EquipSaveUtil();
                }
            }
        }
        return instance;
    }

    public LessonModel getLessonModel() {
        return lessonModel;
    }

    public void setLessonModel(LessonModel lessonModel) {
        this.lessonModel = lessonModel;
    }


    private LessonTimeModel lessonTime;

    public LessonTimeModel getLessonTime() {
        return lessonTime;
    }

    public void setLessonTime(LessonTimeModel lessonTime) {
        this.lessonTime = lessonTime;
    }


    private int pageNumber;

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    private EquipClassRoomModel equipClassRoom;

    public EquipClassRoomModel getEquipClassRoom() {
        return equipClassRoom;
    }

    public void setEquipClassRoom(EquipClassRoomModel equipClassRoom) {
        this.equipClassRoom = equipClassRoom;
    }

    private YongHuModel user;

    public YongHuModel getUser() {
        return user;
    }

    public void setUser(YongHuModel user) {
        this.user = user;
    }

    /**
     * Every request URL is this value followed directly by a path such as "middlecenter/..." with
     * no leading slash, so the base URL has to end with "/" for the joined address to be valid.
     * connectWebSocket also derives the socket scheme from it.
     */
    private String baseUrl;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Stays -1 until a caller selects a tenant. List.get(-1) throws, and in queryClassrooms and
     * loginUser that throw is caught and delivered to the subscriber as onError.
     */
    private int tenantIndex = -1;

    public int getTenantIndex() {
        return tenantIndex;
    }

    public void setTenantIndex(int tenantIndex) {
        this.tenantIndex = tenantIndex;
    }

    /**
     * Written by the second step of authorize and read as the access_token parameter by every
     * request that sends one. Methods that do not chain through authorize reuse whatever value the
     * last authorization left here, which is null before the first one.
     */
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public TenantModel getTenant() {
        return tenant;
    }

    public void setTenant(TenantModel tenant) {
        this.tenant = tenant;
    }

    /**
     * 销毁
     */
    public void destroy() {
        // Closing the socket first matters because once instance is null, a later getInstance()
        // creates a new object with no reference to the old client, and the old client could no
        // longer be closed through this class.
        disconnectWebSocket();
        instance = null;
    }

    /**
     * 授权 获取AccessToken（先取授权码，再用授权码换取AccessToken）
     */
    public Observable<String> authorize(Context context) {
        // The whole chain is cold: nothing is sent until subscription, and each new subscription
        // repeats both requests. A method that calls authorize therefore performs a full
        // authorization every time its Observable is subscribed.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                try {
                    // The cast of context to NetTaskListener is inside the try, so a Context that
                    // does not implement that interface ends the stream with a ClassCastException
                    // through onError instead of throwing to the subscriber. The request sends the
                    // platform credentials and client id from CommonString, with response_type set
                    // to "code".
                    K12OkHttpUtils.newUrlRequest(baseUrl + "middlecenter/oauth2/authorize").notConvert(true)
                            .with((NetTaskListener) context)
                            .addParams("username", CommonString.platformAdminUsername)
                            .addParams("password", CommonString.platformAdminPassword)
                            .addParams("response_type", "code")
                            .addParams("client_id", CommonString.platformClientId)
                            .build().execute(new NormalCallBack() {

                        @Override
                        public void onSuccess(Object obj) {
                            // The callback is declared without a type argument, so the body
                            // arrives as Object and is cast to String. notConvert(true) is set on
                            // this request, and the cast assumes the body reaches this method as a
                            // String.
                            parseAuthCode((String) obj);
                        }

                        @Override
                        public void onFail(ws_ret result) {
                            // A transport or server failure reported by the HTTP helper becomes a
                            // plain Throwable that carries only the helper's message text. The
                            // second step is then never started, because flatMap does not map an
                            // error.
                            e.onError(new Throwable(result.getMsg()));
                        }

                        // org.json's optString does not throw when the field is absent, so only a
                        // body that is not a JSON object reaches the catch. Whatever string is
                        // read from the field is emitted and becomes the code parameter of the
                        // next request.
                        public void parseAuthCode(String body) {
                            try {
                                String code = new JSONObject(body).optString("access_token");
                                Logger.log("code received");
                                // onNext followed by onComplete is what triggers the flatMap
                                // below. Emitting without completing would still start the second
                                // step, but the outer stream would stay open.
                                e.onNext(code);
                                e.onComplete();
                            } catch (Exception exception) {
                                e.onError(exception);
                            }
                        }

                        @Override
                        public void onAfter() {
                            // Only delegates to the parent class, so this override adds no
                            // behavior to the request lifecycle.
                            super.onAfter();
                        }
                    });
                } catch (Exception exception) {
                    e.onError(exception);
                }
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String code) {
                // Runs once for each code emitted by the first step. The inner Observable has its
                // own emitter e, which shadows the outer one, so errors here go to the subscriber
                // of the combined stream.
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> e) throws Exception {
                        try {
                            // Exchanges the code for a token with grant_type "authorization_code".
                            // It sends a redirect_uri built from the same baseUrl, plus the client
                            // id and secret from CommonString. The exchange and the first request
                            // must use the same client id.
                            K12OkHttpUtils.newUrlRequest(baseUrl + "middlecenter/oauth2/access_token").notConvert(true)
                                    .with((NetTaskListener) context)
                                    .addParams("code", code)
                                    .addParams("grant_type", "authorization_code")
                                    .addParams("redirect_uri", baseUrl + "middleresource/homepage_front/homepage_r4.do")
                                    .addParams("client_id", CommonString.platformClientId)
                                    .addParams("client_secret", CommonString.platformClientSecret)
                                    .build().execute(new NormalCallBack() {

                                @Override
                                public void onSuccess(Object obj) {
                                    handleToken((String) obj);
                                }

                                @Override
                                public void onFail(ws_ret result) {
                                    e.onError(new Throwable(result.getMsg()));
                                }

                                public void handleToken(String body) {
                                    try {
                                        JSONObject object = new JSONObject(body);
                                        // The token is stored on the singleton before onNext.
                                        // Downstream flatMaps in the control methods read
                                        // getAccessToken() rather than their token argument, and
                                        // they see the new value only because this write happens
                                        // first.
                                        getInstance().setAccessToken(object.optString("access_token"));
                                        // Emits the value just stored, so the token passed
                                        // downstream and the field always hold the same string at
                                        // this point.
                                        e.onNext(getInstance().getAccessToken());
                                        e.onComplete();
                                    } catch (Exception exception) {
                                        e.onError(exception);
                                    }
                                }
                            });
                        } catch (Exception exception) {
                            e.onError(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * 基础档案--課室信息
     */
    public Observable<String> queryClassrooms(String typeCode, String classroomName, Context context) {
        // Does not chain through authorize, so the caller must have subscribed to authorize (or
        // set a token) beforehand. The result is stored rather than emitted: subscribers get an
        // empty string and read getOtherClassroom() afterwards.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                try {
                    // Reads baseUrl and tenantIndex as fields of this object, while the token and
                    // tenant come through getInstance(). It asks for page 1 with a page size of
                    // 1000000 so the whole matching list comes back as one page, filtered by
                    // typeCode and classroomName.
                    K12OkHttpUtils.newUrlRequest(baseUrl + "middlecenter/service/oauth_api/v1/foreign/lesson/query/Classroom").notConvert(true)
                            .with((NetTaskListener) context)
                            .addParams("access_token", getInstance().getAccessToken())
                            .addParams("typeCode",typeCode)
                            .addParams("platMark", getInstance().getTenant().getRows().get(tenantIndex).getPlatMark())
                            .addParams("classroomName",classroomName)
                            .addParams("pageIndex", "1")
                            .addParams("pageSize", "1000000")
                            .build().execute(new NormalCallBack() {

                        @Override
                        public void onSuccess(Object obj) {
                            handleResponse((String)obj);
                        }

                        @Override
                        public void onFail(ws_ret result) {
                            e.onError(new Throwable(result.getMsg()));
                        }

                        public void handleResponse(String body) {
                            // Unlike the control handlers, the Gson parse here is not inside a
                            // try, so a body that Gson cannot map is not passed to this emitter's
                            // onError by this method. Only a successful parse reaches onNext.
                            getInstance().setOtherClassroom(new Gson().fromJson(body, OtherClassroomModel.class));
                            e.onNext("");
                            e.onComplete();
                        }
                    });
                } catch (Exception exception) {
                    e.onError(exception);
                }
            }
        });
    }

    /**
     * 开始上课
     */
    public Observable<String> startInteract(Context context) {
        // Starts the selected lesson using the stored token, without re-authorizing. The lesson id
        // is the uuid at lessonIndex in lessonList. A null list or an index of -1 throws inside
        // the try and reaches the subscriber as onError.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                try {
                    // The URL prefix comes from getInstance().getBaseUrl(), which is the same
                    // value as the baseUrl field while only one instance exists.
                    K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl() + "interactbusiness/api/v2/foreign/interact-control/start").notConvert(true)
                            .with((NetTaskListener) context)
                            .addParams("access_token", getInstance().getAccessToken())
                            .addParams("id", getInstance().getLessonList().get(getInstance().getLessonIndex()).getUuid())
                            .build().execute(new NormalCallBack() {
                        @Override
                        public void onSuccess(Object obj) {
                            handleResponse((String)obj);
                        }

                        @Override
                        public void onFail(ws_ret result) {
                            e.onError(new Throwable(result.getMsg()));
                        }

                        public void handleResponse(String body) {
                            try {
                                // optString turns both a JSON boolean true and the string "true"
                                // into "true", so either form counts as success. Any other value,
                                // or a missing field, takes the failure branch.
                                if(new JSONObject(body).optString("success").equals("true")){
                                    e.onNext("");
                                    e.onComplete();
                                }else{//失败了
                                    // The body is parsed a second time to read "message". That
                                    // message text is the only detail the subscriber receives
                                    // about why the server refused.
                                    String msg = new JSONObject(body).optString("message");
                                    e.onError(new Throwable(msg));
                                }
                            } catch (Exception exception) {
                                e.onError(exception);
                            }
                        }
                    });
                } catch (Exception exception) {
                    e.onError(exception);
                }
            }
        });
    }

    /**
     * 结束上课
     */
    public Observable<String> endInteract(Context context) {
        // Same request shape as startInteract, aimed at the end endpoint: stored token, lesson
        // uuid at lessonIndex, and the same success test. It depends on lessonList and lessonIndex
        // still pointing at the lesson that was started.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                try {
                    K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl() + "interactbusiness/api/v2/foreign/interact-control/end").notConvert(true)
                            .with((NetTaskListener) context)
                            .addParams("access_token", getInstance().getAccessToken())
                            .addParams("id", getInstance().getLessonList().get(getInstance().getLessonIndex()).getUuid())
                            .build().execute(new NormalCallBack() {
                        @Override
                        public void onSuccess(Object obj) {
                            handleResponse((String)obj);
                        }

                        @Override
                        public void onFail(ws_ret result) {
                            e.onError(new Throwable(result.getMsg()));
                        }

                        public void handleResponse(String body) {
                            try {
                                // Success again means the "success" field reads as "true". An
                                // empty string is emitted only as a completion signal, because the
                                // endpoint's payload is not kept.
                                if(new JSONObject(body).optString("success").equals("true")){
                                    e.onNext("");
                                    e.onComplete();
                                }else{//失败了
                                    String msg = new JSONObject(body).optString("message");
                                    e.onError(new Throwable(msg));
                                }
                            } catch (Exception exception) {
                                e.onError(exception);
                            }
                        }
                    });
                } catch (Exception exception) {
                    e.onError(exception);
                }
            }
        });
    }

    /**
     * 点名音频
     *
     * @param equipmentid   设备uuid
     */
    public Observable<String> setAttendAudio(String onOff, Context context,String equipmentid) {
        // Authorizes first, then sends the audio switch for one device. The token argument of
        // apply is not read, because the request takes the token from the singleton, which
        // authorize has just updated.
        return EquipSaveUtil.getInstance().authorize(context).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String token) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> e) throws Exception {
                        try {
                            // The device is chosen by the equipmentid argument (sent as
                            // "uniqueid"), not by classRoomInfo. onOff is passed through unchanged
                            // as "onoff", so its accepted values are whatever the server expects.
                            K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl() + "interactbusiness/api/v2/foreign/interact-control/attend-audio").notConvert(true)
                                    .with((NetTaskListener) context)
                                    .addParams("access_token", getInstance().getAccessToken())
                                    .addParams("uniqueid", equipmentid)
                                    .addParams("onoff", onOff)
                                    .build().execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object obj) {
                                    handleResponse((String)obj);
                                }

                                @Override
                                public void onFail(ws_ret result) {
                                    e.onError(new Throwable(result.getMsg()));
                                }

                                public void handleResponse(String body) {
                                    try {
                                        // A response that is not JSON throws in the JSONObject
                                        // constructor and reaches onError through the catch. It is
                                        // not mistaken for a failure message.
                                        if(new JSONObject(body).optString("success").equals("true")){
                                            e.onNext("");
                                            e.onComplete();
                                        }else{//失败了
                                            String msg = new JSONObject(body).optString("message");
                                            e.onError(new Throwable(msg));
                                        }
                                    } catch (Exception exception) {
                                        e.onError(exception);
                                    }
                                }
                            });
                        } catch (Exception exception) {
                            e.onError(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * 开始/结束 点名
     *
     * @param equipmentid   設備uuid
     */
    public Observable<String> rollCall(String onOff, Context context,String equipmentid) {
        // Authorizes, then starts or stops a roll call. Both the selected lesson and an explicit
        // device are sent, so the lesson selection must be valid even though the device comes from
        // the argument.
        return EquipSaveUtil.getInstance().authorize(context).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String token) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> e) throws Exception {
                        try {
                            // onOff is sent as "action" here, and the lesson uuid goes under the
                            // key "lessonid" rather than "id" as in the lesson-only endpoints.
                            K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl() + "interactbusiness/api/v2/foreign/interact-control/roll-call").notConvert(true)
                                    .with((NetTaskListener) context)
                                    .addParams("access_token", getInstance().getAccessToken())
                                    .addParams("lessonid", getInstance().getLessonList().get(getInstance().getLessonIndex()).getUuid())
                                    .addParams("uniqueid", equipmentid)
                                    .addParams("action", onOff)
                                    .build().execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object obj) {
                                    handleResponse((String)obj);
                                }

                                @Override
                                public void onFail(ws_ret result) {
                                    e.onError(new Throwable(result.getMsg()));
                                }

                                public void handleResponse(String body) {
                                    try {
                                        // Same success rule as the other control calls: only a
                                        // "success" value that reads "true" completes the stream.
                                        // Any other value becomes an error carrying the server's
                                        // message.
                                        if(new JSONObject(body).optString("success").equals("true")){
                                            e.onNext("");
                                            e.onComplete();
                                        }else{//失败了
                                            String msg = new JSONObject(body).optString("message");
                                            e.onError(new Throwable(msg));
                                        }
                                    } catch (Exception exception) {
                                        e.onError(exception);
                                    }
                                }
                            });
                        } catch (Exception exception) {
                            e.onError(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * 开启/结束 教学录制
     */
    public Observable<String> platformLiveRecord(String onOff, Context context) {
        // Authorizes, then switches platform recording for the selected lesson. onOff goes out as
        // "action" and the lesson uuid as "id".
        return EquipSaveUtil.getInstance().authorize(context).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String token) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> e) throws Exception {
                        try {
                            // There is no space around + before the path, but the joined string is
                            // the same. The base URL still needs its trailing slash.
                            K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl()+"interactbusiness/api/v2/foreign/interact-control/platform-live-record").notConvert(true)
                                    .with((NetTaskListener) context)
                                    .addParams("access_token", getInstance().getAccessToken())
                                    .addParams("id", getInstance().getLessonList().get(getInstance().getLessonIndex()).getUuid())
                                    .addParams("action", onOff)
                                    .build().execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object obj) {
                                    handleResponse((String)obj);
                                }

                                @Override
                                public void onFail(ws_ret result) {
                                    e.onError(new Throwable(result.getMsg()));
                                }

                                public void handleResponse(String body) {
                                    try {
                                        // A non-JSON or empty body makes the JSONObject
                                        // constructor throw. The catch reports that as onError
                                        // rather than as a "false" result.
                                        if(new JSONObject(body).optString("success").equals("true")){
                                            e.onNext("");
                                            e.onComplete();
                                        }else{//失败了
                                            String msg = new JSONObject(body).optString("message");
                                            e.onError(new Throwable(msg));
                                        }
                                    } catch (Exception exception) {
                                        e.onError(exception);
                                    }
                                }
                            });
                        } catch (Exception exception) {
                            e.onError(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * 开启/结束 平台直播
     *
     * @param onOff 开关
     */
    public Observable<String> platformLive(String onOff, Context context) {
        // Same chain as platformLiveRecord with the platform-live endpoint: authorize, then send
        // the selected lesson's uuid and the action. It fails through onError when no lesson is
        // selected.
        return EquipSaveUtil.getInstance().authorize(context).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String token) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> e) throws Exception {
                        try {
                            K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl()+"interactbusiness/api/v2/foreign/interact-control/platform-live").notConvert(true)
                                    .with((NetTaskListener) context)
                                    .addParams("access_token", getInstance().getAccessToken())
                                    .addParams("id", getInstance().getLessonList().get(getInstance().getLessonIndex()).getUuid())
                                    .addParams("action", onOff)
                                    .build().execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object obj) {
                                    handleResponse((String)obj);
                                }

                                @Override
                                public void onFail(ws_ret result) {
                                    e.onError(new Throwable(result.getMsg()));
                                }

                                public void handleResponse(String body) {
                                    try {
                                        // A success emits an empty string and completes.
                                        // Subscribers only learn that the switch was accepted and
                                        // get no state back.
                                        if(new JSONObject(body).optString("success").equals("true")){
                                            e.onNext("");
                                            e.onComplete();
                                        }else{//失败了
                                            String msg = new JSONObject(body).optString("message");
                                            e.onError(new Throwable(msg));
                                        }
                                    } catch (Exception exception) {
                                        e.onError(exception);
                                    }
                                }
                            });
                        } catch (Exception exception) {
                            e.onError(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * 根据分屏策略id获取一条详情数据
     */
    public Observable<String> getSplitPolicyById(String id, Context context) {
        // Authorizes, then loads one split-screen policy whose id is placed in the URL path rather
        // than sent as a parameter. The parsed policy is stored and is read afterwards through
        // getSplitPolicy().
        return EquipSaveUtil.getInstance().authorize(context).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String token) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> e) throws Exception {
                        try {
                            // Built with newUrlRawRequest and without notConvert or a
                            // NetTaskListener, so this request is not tied to the caller's Context
                            // the way the others are. The handler still casts the body to String.
                            K12OkHttpUtils.newUrlRawRequest(EquipSaveUtil.getInstance().getBaseUrl() + "interactbusiness/api/v2/foreign/interact-control/split-policy/" + id)
                                    .addParams("access_token", getInstance().getAccessToken())
                                    .build().execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object obj) {
                                    handleResponse((String)obj);
                                }

                                @Override
                                public void onFail(ws_ret result) {
                                    e.onError(new Throwable(result.getMsg()));
                                }

                                public void handleResponse(String body) {
                                    // Parsed with the Gson from CommUtils rather than a new
                                    // Gson(). The parse is not inside a try, and the stored value
                                    // is replaced on every successful call.
                                    getInstance().setSplitPolicy(CommUtils.getGson().fromJson(body, SplitPolicyModel.class));
                                    e.onNext("");
                                    e.onComplete();
                                }
                            });
                        } catch (Exception exception) {
                            e.onError(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * 开启/关闭 录播跟踪
     *
     * @param mode 开关
     */
    public Observable<String> trackEquipment(String mode, Context context) {
        // Authorizes, then switches recording-equipment tracking. The target device is the first
        // entry of the classroom's school equipment list, so fetchClassroom must have filled
        // classRoomInfo before this is subscribed.
        return EquipSaveUtil.getInstance().authorize(context).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String token) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> e) throws Exception {
                        try {
                            // get(0) always picks the first device. A null classRoomInfo, a null
                            // data or equipment list, or an empty list throws inside the try, and
                            // the subscriber receives that exception through onError.
                            K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl()+"interactbusiness/api/v2/foreign/interact-control/track").notConvert(true)
                                    .with((NetTaskListener) context)
                                    .addParams("access_token", getInstance().getAccessToken())
                                    .addParams("equipmentid",getInstance().getClassRoomInfo().getData().getSchoolEquipmentlist().get(0).getSchoolEquipmentId())
                                    .addParams("mode", mode)
                                    .build().execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object obj) {
                                    handleResponse((String)obj);
                                }

                                @Override
                                public void onFail(ws_ret result) {
                                    e.onError(new Throwable(result.getMsg()));
                                }

                                public void handleResponse(String body) {
                                    try {
                                        // The request reports only success or failure, so nothing
                                        // is stored on the singleton. The caller keeps any local
                                        // view of the tracking mode.
                                        if(new JSONObject(body).optString("success").equals("true")){
                                            e.onNext("");
                                            e.onComplete();
                                        }else{//失败了
                                            String msg = new JSONObject(body).optString("message");
                                            e.onError(new Throwable(msg));
                                        }
                                    } catch (Exception exception) {
                                        e.onError(exception);
                                    }
                                }
                            });
                        } catch (Exception exception) {
                            e.onError(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * 设置分屏策略
     */
    public Observable<String> setSplitPolicyMode(Context context,String id) {
        // Authorizes, then applies the split-screen policy whose id is given to the first
        // classroom device. The id is sent as "policyid", and the device comes from classRoomInfo
        // as in the other equipment calls.
        return EquipSaveUtil.getInstance().authorize(context).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String token) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> e) throws Exception {
                        try {
                            // Same device lookup as trackEquipment. The policy id is not checked
                            // against the one stored by getSplitPolicyById, so any id string is
                            // passed through.
                            K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl()+"interactbusiness/api/v2/foreign/interact-control/split-policy").notConvert(true)
                                    .with((NetTaskListener) context)
                                    .addParams("access_token", getInstance().getAccessToken())
                                    .addParams("equipmentid",getInstance().getClassRoomInfo().getData().getSchoolEquipmentlist().get(0).getSchoolEquipmentId())
                                    .addParams("policyid", id)
                                    .build().execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object obj) {
                                    handleResponse((String)obj);
                                }

                                @Override
                                public void onFail(ws_ret result) {
                                    e.onError(new Throwable(result.getMsg()));
                                }

                                public void handleResponse(String body) {
                                    try {
                                        if(new JSONObject(body).optString("success").equals("true")){
                                            e.onNext("");
                                            e.onComplete();
                                        }else{//失败了
                                            String msg = new JSONObject(body).optString("message");
                                            e.onError(new Throwable(msg));
                                        }
                                    } catch (Exception exception) {
                                        e.onError(exception);
                                    }
                                }
                            });
                        } catch (Exception exception) {
                            e.onError(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * 设置录播模式
     */
    public Observable<String> setRecordMode(Context context, String id) {
        // Authorizes, then sets the recording mode of the first classroom device. The argument is
        // named id but is sent as the "mode" parameter.
        return EquipSaveUtil.getInstance().authorize(context).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String token) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> e) throws Exception {
                        try {
                            // Depends on classRoomInfo in the same way as the other equipment
                            // calls. An empty equipment list ends the stream with onError before
                            // any request is sent.
                            K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl() + "interactbusiness/api/v2/foreign/interact-control/record-mode").notConvert(true)
                                    .with((NetTaskListener) context)
                                    .addParams("access_token", getInstance().getAccessToken())
                                    .addParams("equipmentid",getInstance().getClassRoomInfo().getData().getSchoolEquipmentlist().get(0).getSchoolEquipmentId())
                                    .addParams("mode", id)
                                    .build().execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object obj) {
                                    handleResponse((String)obj);
                                }

                                @Override
                                public void onFail(ws_ret result) {
                                    e.onError(new Throwable(result.getMsg()));
                                }

                                public void handleResponse(String body) {
                                    try {
                                        if(new JSONObject(body).optString("success").equals("true")){
                                            e.onNext("");
                                            e.onComplete();
                                        }else{//失败了
                                            String msg = new JSONObject(body).optString("message");
                                            e.onError(new Throwable(msg));
                                        }
                                    } catch (Exception exception) {
                                        e.onError(exception);
                                    }
                                }
                            });
                        } catch (Exception exception) {
                            e.onError(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * 设置字幕
     */
    public Observable<String> setSubtitle(Context context, String info) {
        // Authorizes, then sends subtitle text to the first classroom device under the key
        // "titleinfo". The text is passed through as given.
        return EquipSaveUtil.getInstance().authorize(context).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String token) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> e) throws Exception {
                        try {
                            // As with every request built this way, the cast of context to
                            // NetTaskListener happens while the request is being built, inside the
                            // try.
                            K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl() + "interactbusiness/api/v2/foreign/interact-control/subtitle").notConvert(true)
                                    .with((NetTaskListener) context)
                                    .addParams("access_token", getInstance().getAccessToken())
                                    .addParams("equipmentid",getInstance().getClassRoomInfo().getData().getSchoolEquipmentlist().get(0).getSchoolEquipmentId())
                                    .addParams("titleinfo",info)
                                    .build().execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object obj) {
                                    handleResponse((String)obj);
                                }

                                @Override
                                public void onFail(ws_ret result) {
                                    e.onError(new Throwable(result.getMsg()));
                                }

                                public void handleResponse(String body) {
                                    try {
                                        if(new JSONObject(body).optString("success").equals("true")){
                                            e.onNext("");
                                            e.onComplete();
                                        }else{//失败了
                                            String msg = new JSONObject(body).optString("message");
                                            e.onError(new Throwable(msg));
                                        }
                                    } catch (Exception exception) {
                                        e.onError(exception);
                                    }
                                }
                            });
                        } catch (Exception exception) {
                            e.onError(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * 延长时间
     *
     * @param time 延长的分钟数
     */
    public Observable<String> setOvertime(Context context, String time) {
        // Authorizes, then extends the selected lesson. time is a string of minutes sent as
        // "minutes" without parsing, so a value that is not a number reaches the server as is.
        return EquipSaveUtil.getInstance().authorize(context).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String token) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> e) throws Exception {
                        try {
                            // The lesson id comes from lessonList at lessonIndex, the same lookup
                            // as startInteract, so an overtime request goes to the lesson that was
                            // started only while the selection is unchanged.
                            K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl() + "interactbusiness/api/v2/foreign/interact-control/overtime").notConvert(true)
                                    .with((NetTaskListener) context)
                                    .addParams("access_token", getInstance().getAccessToken())
                                    .addParams("id", getInstance().getLessonList().get(getInstance().getLessonIndex()).getUuid())
                                    .addParams("minutes", time)
                                    .build().execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object obj) {
                                    handleResponse((String)obj);
                                }

                                @Override
                                public void onFail(ws_ret result) {
                                    e.onError(new Throwable(result.getMsg()));
                                }

                                public void handleResponse(String body) {
                                    try {
                                        if(new JSONObject(body).optString("success").equals("true")){
                                            e.onNext("");
                                            e.onComplete();
                                        }else{//失败了
                                            String msg = new JSONObject(body).optString("message");
                                            e.onError(new Throwable(msg));
                                        }
                                    } catch (Exception exception) {
                                        e.onError(exception);
                                    }
                                }
                            });
                        } catch (Exception exception) {
                            e.onError(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * 开启/关闭 本地直播
     *
     * @param onOff 开关
     */
    public Observable<String> setLocalLive(String onOff, Context context) {
        // Authorizes, then switches local live streaming on the first classroom device. onOff is
        // sent as "onoff" unchanged.
        return EquipSaveUtil.getInstance().authorize(context).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String token) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> e) throws Exception {
                        try {
                            K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl()+"interactbusiness/api/v2/foreign/interact-control/local-live").notConvert(true)
                                    .with((NetTaskListener) context)
                                    .addParams("access_token", getInstance().getAccessToken())
                                    .addParams("equipmentid",getInstance().getClassRoomInfo().getData().getSchoolEquipmentlist().get(0).getSchoolEquipmentId())
                                    .addParams("onoff", onOff)
                                    .build().execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object obj) {
                                    handleResponse((String)obj);
                                }

                                @Override
                                public void onFail(ws_ret result) {
                                    e.onError(new Throwable(result.getMsg()));
                                }

                                public void handleResponse(String body) {
                                    try {
                                        if(new JSONObject(body).optString("success").equals("true")){
                                            e.onNext("");
                                            e.onComplete();
                                        }else{//失败了
                                            String msg = new JSONObject(body).optString("message");
                                            e.onError(new Throwable(msg));
                                        }
                                    } catch (Exception exception) {
                                        e.onError(exception);
                                    }
                                }
                            });
                        } catch (Exception exception) {
                            e.onError(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * 开启/关闭 双内容
     *
     * @param onOff 开关
     */
    public Observable<String> setDoubleContent(String onOff, Context context) {
        // Authorizes, then switches dual-content output on the first classroom device, with the
        // same device lookup and success rule as setLocalLive.
        return EquipSaveUtil.getInstance().authorize(context).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String token) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> e) throws Exception {
                        try {
                            K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl()+"interactbusiness/api/v2/foreign/interact-control/double-content").notConvert(true)
                                    .with((NetTaskListener) context)
                                    .addParams("access_token", getInstance().getAccessToken())
                                    .addParams("equipmentid",getInstance().getClassRoomInfo().getData().getSchoolEquipmentlist().get(0).getSchoolEquipmentId())
                                    .addParams("onoff", onOff)
                                    .build().execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object obj) {
                                    handleResponse((String)obj);
                                }

                                @Override
                                public void onFail(ws_ret result) {
                                    e.onError(new Throwable(result.getMsg()));
                                }

                                public void handleResponse(String body) {
                                    try {
                                        if(new JSONObject(body).optString("success").equals("true")){
                                            e.onNext("");
                                            e.onComplete();
                                        }else{//失败了
                                            String msg = new JSONObject(body).optString("message");
                                            e.onError(new Throwable(msg));
                                        }
                                    } catch (Exception exception) {
                                        e.onError(exception);
                                    }
                                }
                            });
                        } catch (Exception exception) {
                            e.onError(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * 根据lessonId获取单课程
     */
    public Observable<String> fetchLesson(Context context) {
        // Does not authorize; it relies on the stored token. It loads the full record of the
        // selected lesson into aloneLesson, which fetchClassroom then reads for its classroom id,
        // so this call has to complete first.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                try {
                    // The lesson uuid is looked up while the request is being built, so an invalid
                    // lessonIndex is reported through onError before anything is sent.
                    K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl() + "middlecenter/service/oauth_api/v1/foreign/lesson/getLesson").notConvert(true)
                            .with((NetTaskListener) context)
                            .addParams("access_token", EquipSaveUtil.getInstance().getAccessToken())
                            .addParams("lessonId", EquipSaveUtil.getInstance().getLessonList().get(EquipSaveUtil.getInstance().getLessonIndex()).getUuid())
                            .build().execute(new NormalCallBack() {

                        @Override
                        public void onSuccess(Object obj) {
                            handleResponse((String)obj);
                        }

                        @Override
                        public void onFail(ws_ret result) {
                            e.onError(new Throwable(result.getMsg()));
                        }

                        public void handleResponse(String body) {
                            // The parsed lesson replaces any earlier aloneLesson. The parse is not
                            // inside a try, so only a successful parse reaches onNext.
                            EquipSaveUtil.getInstance().setAloneLesson(CommUtils.getGson().fromJson(body, AloneLessonModel.class));
                            e.onNext("");
                            e.onComplete();
                        }
                    });
                } catch (Exception exception) {
                    e.onError(exception);
                }
            }
        });
    }

    /**
     * 开启/关闭 发言
     */
    public Observable<String> setSpeak(String onOff, Context context) {
        // Authorizes, then switches speaking for the selected lesson. Unlike the equipment calls
        // it sends the lesson uuid as "id" and no device.
        return EquipSaveUtil.getInstance().authorize(context).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String token) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> e) throws Exception {
                        try {
                            K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl() + "interactbusiness/api/v2/foreign/interact-control/speak").notConvert(true)
                                    .with((NetTaskListener) context)
                                    .addParams("access_token", getInstance().getAccessToken())
                                    .addParams("id", getInstance().getLessonList().get(getInstance().getLessonIndex()).getUuid())
                                    .addParams("onoff", onOff)
                                    .build().execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object obj) {
                                    handleResponse((String)obj);
                                }

                                @Override
                                public void onFail(ws_ret result) {
                                    e.onError(new Throwable(result.getMsg()));
                                }

                                public void handleResponse(String body) {
                                    try {
                                        // Same success rule: a "success" field reading "true"
                                        // completes the stream, and anything else becomes an error
                                        // carrying the server's "message".
                                        if(new JSONObject(body).optString("success").equals("true")){
                                            e.onNext("");
                                            e.onComplete();
                                        }else{//失败了
                                            String msg = new JSONObject(body).optString("message");
                                            e.onError(new Throwable(msg));
                                        }
                                    } catch (Exception exception) {
                                        e.onError(exception);
                                    }
                                }
                            });
                        } catch (Exception exception) {
                            e.onError(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取子课列表
     */
    public Observable<String> fetchSeedClassroom(Context context) {
        // Uses the stored token without re-authorizing. It stores the seed-classroom list of the
        // selected lesson and emits only an empty string.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                try {
                    K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl() + "middlecenter/service/oauth_api/v1/foreign/lesson/getSeedClassroom").notConvert(true)
                            .with((NetTaskListener) context)
                            .addParams("access_token", EquipSaveUtil.getInstance().getAccessToken())
                            .addParams("lessonId", EquipSaveUtil.getInstance().getLessonList().get(EquipSaveUtil.getInstance().getLessonIndex()).getUuid())
                            .build().execute(new NormalCallBack() {

                        @Override
                        public void onSuccess(Object obj) {
                            handleResponse((String)obj);
                        }

                        @Override
                        public void onFail(ws_ret result) {
                            e.onError(new Throwable(result.getMsg()));
                        }

                        public void handleResponse(String body) {
                            // Stored through setSeedClassroom. Each successful call replaces the
                            // previous list.
                            EquipSaveUtil.getInstance().setSeedClassroom(CommUtils.getGson().fromJson(body, SeedClassRoomModel.class));
                            e.onNext("");
                            e.onComplete();
                        }
                    });
                } catch (Exception exception) {
                    e.onError(exception);
                }
            }
        });
    }

    /**
     * 根据单课程的课室id获取課室信息
     */
    public Observable<String> fetchClassroom(Context context) {
        // Must run after fetchLesson: the classroomId comes from aloneLesson.getData(). The result
        // becomes classRoomInfo, the source of the device that every equipment-scoped control call
        // targets.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                try {
                    // A null aloneLesson or null data throws while the request is being built and
                    // reaches the subscriber through onError.
                    K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl() + "middlecenter/service/oauth_api/v1/foreign/lesson/getClassroom").notConvert(true)
                            .with((NetTaskListener) context)
                            .addParams("access_token", EquipSaveUtil.getInstance().getAccessToken())
                            .addParams("classroomId", EquipSaveUtil.getInstance().getAloneLesson().getData().getClassroomId())
                            .build().execute(new NormalCallBack() {

                        @Override
                        public void onSuccess(Object obj) {
                            handleResponse((String)obj);
                        }

                        @Override
                        public void onFail(ws_ret result) {
                            e.onError(new Throwable(result.getMsg()));
                        }

                        public void handleResponse(String body) {
                            // Replacing classRoomInfo changes which device get(0) resolves to in
                            // later equipment calls. Calls already in flight keep the value they
                            // read while building their request.
                            EquipSaveUtil.getInstance().setClassRoomInfo(CommUtils.getGson().fromJson(body, ClassRoomInfoModel.class));
                            e.onNext("");
                            e.onComplete();
                        }
                    });
                } catch (Exception exception) {
                    e.onError(exception);
                }
            }
        });
    }

    /**
     * 开始/停止 录制
     *
     * @param onOff 开关
     */
    public Observable<String> setRecord(String onOff, boolean record, Context context) {
        // Authorizes, then starts or stops recording on the first classroom device. Only onOff is
        // sent; the boolean record argument does not take part in building the request.
        return EquipSaveUtil.getInstance().authorize(context).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String token) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> e) throws Exception {
                        try {
                            K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl()+"interactbusiness/api/v2/foreign/interact-control/record").notConvert(true)
                                    .with((NetTaskListener) context)
                                    .addParams("access_token", getInstance().getAccessToken())
                                    .addParams("equipmentid",getInstance().getClassRoomInfo().getData().getSchoolEquipmentlist().get(0).getSchoolEquipmentId())
                                    .addParams("onoff", onOff)
                                    .build().execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object obj) {
                                    handleResponse((String)obj);
                                }

                                @Override
                                public void onFail(ws_ret result) {
                                    e.onError(new Throwable(result.getMsg()));
                                }

                                public void handleResponse(String body) {
                                    try {
                                        // Same success rule as the other control calls. Nothing is
                                        // stored, so callers track the recording state themselves.
                                        if(new JSONObject(body).optString("success").equals("true")){
                                            e.onNext("");
                                            e.onComplete();
                                        }else{//失败了
                                            String msg = new JSONObject(body).optString("message");
                                            e.onError(new Throwable(msg));
                                        }
                                    } catch (Exception exception) {
                                        e.onError(exception);
                                    }
                                }
                            });
                        } catch (Exception exception) {
                            e.onError(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * 根据課室id查询該課室是否有課
     */
    public Observable<String> queryHasClass(Context context) {
        // Authorizes, then asks whether the selected lesson's classroom has a class. Both values
        // sent come from the lesson at lessonIndex: its uuid and its classroomId.
        return EquipSaveUtil.getInstance().authorize(context).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String token) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> e) throws Exception {
                        try {
                            K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl() + "middlecenter/service/oauth_api/v1/foreign/lesson/query/queryThisCLassroomHasAClass").notConvert(true)
                                    .with((NetTaskListener) context)
                                    .addParams("access_token", getInstance().getAccessToken())
                                    .addParams("uuid", getInstance().getLessonList().get(getInstance().getLessonIndex()).getUuid())
                                    .addParams("classroomId", getInstance().getLessonList().get(getInstance().getLessonIndex()).getClassroomId())
                                    .build().execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object obj) {
                                    handleResponse((String)obj);
                                }

                                @Override
                                public void onFail(ws_ret result) {
                                    e.onError(new Throwable(result.getMsg()));
                                }

                                public void handleResponse(String body) {
                                    // The answer is stored in hasClassResult and the stream emits
                                    // only an empty string, so callers read the result through
                                    // getHasClassResult() after onComplete.
                                    getInstance().setHasClassResult(CommUtils.getGson().fromJson(body, HasClassResultModel.class));
                                    e.onNext("");
                                    e.onComplete();
                                }
                            });
                        } catch (Exception exception) {
                            e.onError(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * 查询用户信息（登录）
     */
    public Observable<String> loginUser(Context context, String userName, String password) {
        // Authorizes, then looks up the user by login name and password within the tenant at
        // tenantIndex. The tenant must be chosen first, or List.get throws inside the try and the
        // subscriber gets onError.
        return EquipSaveUtil.getInstance().authorize(context).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String token) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> e) throws Exception {
                        try {
                            K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl() + "middlecenter/service/oauth_api/v1/foreign/lesson/query/userinfo").notConvert(true)
                                    .with((NetTaskListener) context)
                                    .addParams("access_token", getInstance().getAccessToken())
                                    .addParams("loginName", userName)
                                    .addParams("password", password)
                                    .addParams("platMark", getInstance().getTenant().getRows().get(getInstance().getTenantIndex()).getPlatMark())
                                    .build().execute(new NormalCallBack() {

                                @Override
                                public void onSuccess(Object obj) {
                                    handleResponse((String)obj);
                                }

                                @Override
                                public void onFail(ws_ret result) {
                                    e.onError(new Throwable(result.getMsg()));
                                }

                                public void handleResponse(String body) {
                                    // The parsed user replaces any earlier one and becomes the
                                    // value returned by getUser().
                                    getInstance().setUser(CommUtils.getGson().fromJson(body, YongHuModel.class));
                                    e.onNext("");
                                    e.onComplete();
                                }

                                // An answer the HTTP helper classifies as having no data is turned
                                // into an error carrying the helper's message, so the subscriber
                                // sees a lookup that found no user as a failure.
                                @Override
                                public void onNoData(ws_ret result) {
                                    e.onError(new Throwable(result.getMsg()));
                                }
                            });
                        } catch (Exception exception) {
                            e.onError(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * 根据configKey获取对应配置
     */
    public Observable<String> fetchBaseConfig(Context context, String configKey) {
        // Uses the stored token without re-authorizing. The configuration value is stored on the
        // singleton, and the key decides which dedicated field also receives it.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                try {
                    K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl() + "middlecenter/service/oauth_api/v1/foreign/lesson/query/baseConfigKey").notConvert(true)
                            .with((NetTaskListener) context)
                            .addParams("access_token", EquipSaveUtil.getInstance().getAccessToken())
                            .addParams("configKey", configKey)
                            .build().execute(new NormalCallBack() {
                        @Override
                        public void onSuccess(Object obj) {
                            handleResponse((String)obj);
                        }

                        @Override
                        public void onFail(ws_ret result) {
                            e.onError(new Throwable(result.getMsg()));
                        }

                        public void handleResponse(String body) {
                            try {
                                // The whole parsed config is stored before the key is checked, so
                                // getBaseConfig() holds the last response for any key, including
                                // keys the switch ignores.
                                EquipSaveUtil.getInstance().setBaseConfig(CommUtils.getGson().fromJson(body, BaseConfigModel.class));
                                // A response without a baseSysConfig makes this line throw. The
                                // catch reports it through onError, and the dedicated fields are
                                // left unchanged.
                                String configValue = EquipSaveUtil.getInstance().getBaseConfig().getBaseSysConfig().getConfigValue();
                                // A Java switch on a null String throws NullPointerException, so a
                                // null configKey also ends in onError through the catch.
                                switch (configKey) {
                                    // For the WebSocket key, the value is stored and also copied
                                    // into the static ApiUrl.socketBaseUrl, which connectWebSocket
                                    // reads. This fetch must therefore complete before a
                                    // connection is opened.
                                    case "mcu_websocket_business8234":
                                        EquipSaveUtil.getInstance().setWebsocketUrl(configValue);
                                        ApiUrl.socketBaseUrl = EquipSaveUtil.getInstance().getWebsocketUrl();
                                        break;
                                    case "pcManager_time_delay_switch":
                                        // Stored as the raw string; nothing here interprets it as
                                        // a switch.
                                        EquipSaveUtil.getInstance().setTimeDelaySwitch(configValue);
                                        break;
                                    case "pcManager_time_delay_time":
                                        // Stored as the raw string, so any conversion to a number
                                        // happens where it is read.
                                        EquipSaveUtil.getInstance().setTimeDelayTime(configValue);
                                        break;
                                    default:
                                        break;
                                }
                                e.onNext("");
                                e.onComplete();
                            } catch (Exception exception) {
                                e.onError(exception);
                            }
                        }
                    });
                } catch (Exception exception) {
                    e.onError(exception);
                }
            }
        });
    }

    /**
     * 获取互动列表
     */
    public Observable<Boolean> fetchHuDongList(Context context) {
        // Needs no token: it calls ApiUrl.apiBaseUrl with an "k12av" header. The callback is
        // typed, so the helper delivers a parsed BaseModel instead of a string. The stream emits
        // true once the local copy has been updated or cleared.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> e) throws Exception {
                try {
                    K12OkHttpUtils.newUrlRequest(ApiUrl.apiBaseUrl + "v1/ccr/config/list")
                            .addHeader("k12av", "1.1")
                            .build()
                            .execute(new NormalCallBack<BaseModel<HuDongListModel>>() {

                                @Override
                                public void onSuccess(BaseModel<HuDongListModel> obj) {
                                    handleConfigList(obj);
                                }

                                @Override
                                public void onFail(ws_ret result) {
                                    e.onError(new Throwable(result.getMsg()));
                                }

                                public void handleConfigList(BaseModel<HuDongListModel> body) {
                                    // Only a list that exists and is non-empty is stored. A null
                                    // data, a null list or an empty list all take the else branch.
                                    if (body.getData() != null && body.getData().getList() != null && !body.getData().getList().isEmpty()) {
                                        // The same object is saved under the key "HUDONG_LIST"
                                        // through SharePrefUtil and also kept in memory, so a
                                        // later start can read the saved copy.
                                        SharePrefUtil.putObject(context, "HUDONG_LIST", body.getData());
                                        EquipSaveUtil.getInstance().setHuDongList(body.getData());
                                    } else {
                                        // Only the saved copy is removed. An earlier in-memory
                                        // huDongList stays on the singleton.
                                        SharePrefUtil.remove2(context, "HUDONG_LIST");
                                    }
                                    // Emits true in both branches, so the value does not tell the
                                    // subscriber whether a list was found.
                                    e.onNext(true);
                                    e.onComplete();
                                }

                                @Override
                                public void onNoData(ws_ret result) {
                                    e.onError(new Throwable(result.getMsg()));
                                }
                            });
                } catch (Exception exception) {
                    e.onError(exception);
                }
            }
        });
    }

    /**
     * 课程表
     **/
    private List<LessonModel.DataBean.ListBean> lessonList;

    public List<LessonModel.DataBean.ListBean> getLessonList() {
        return lessonList;
    }

    /**
     * Replaces the list but not lessonIndex, so an index chosen for an earlier list keeps pointing
     * into the new one.
     */
    public void setLessonList(List<LessonModel.DataBean.ListBean> lessonList) {
        this.lessonList = lessonList;
    }

    public void setLessonIndex(int lessonIndex) {
        this.lessonIndex = lessonIndex;
    }

    public int getLessonIndex() {
        return lessonIndex;
    }

    /**
     * -1 until a lesson is selected. Every lesson-scoped request and sendMcuMessage read the uuid
     * at this index, and with -1 List.get throws.
     */
    private int lessonIndex = -1;


    public void setOtherClassroom(OtherClassroomModel otherClassroom) {
        this.otherClassroom = otherClassroom;
    }

    public OtherClassroomModel getOtherClassroom() {
        return otherClassroom;
    }

    /**
     * Filled by queryClassrooms. It holds the whole page that query returns.
     */
    private OtherClassroomModel otherClassroom;

    private List<LessonModel.DataBean.ListBean> activeLessons;

    public void setActiveLessons(List<LessonModel.DataBean.ListBean> activeLessons) {
        this.activeLessons = activeLessons;
    }

    public List<LessonModel.DataBean.ListBean> getActiveLessons() {
        return activeLessons;
    }

    /**
     * clear() empties the list object itself before the reference is dropped, so any other code
     * holding the same list instance also sees it empty.
     */
    public void clearActiveLessons() {
        if (activeLessons != null) {
            activeLessons.clear();
            activeLessons = null;
        }
    }

    private List<LessonModel.DataBean.ListBean> availableLessons;

    public void setAvailableLessons(List<LessonModel.DataBean.ListBean> availableLessons) {
        this.availableLessons = availableLessons;
    }

    public List<LessonModel.DataBean.ListBean> getAvailableLessons() {
        return availableLessons;
    }

    /**
     * 课程类型
     **/
    private BaseTypeModel baseType;

    public BaseTypeModel getBaseType() {
        return baseType;
    }

    public void setBaseType(BaseTypeModel baseType) {
        this.baseType = baseType;
    }

    private BasePageModel basePage;

    public BasePageModel getBasePage() {
        return basePage;
    }

    public void setBasePage(BasePageModel basePage) {
        this.basePage = basePage;
    }

    /**
     * 学科
     **/
    private List<BaseSubjectModel> subjects;

    public List<BaseSubjectModel> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<BaseSubjectModel> subjects) {
        this.subjects = subjects;
    }

    /**
     * 年级
     **/
    private BaseGradeModel baseGrade;

    public BaseGradeModel getBaseGrade() {
        return baseGrade;
    }

    public void setBaseGrade(BaseGradeModel baseGrade) {
        this.baseGrade = baseGrade;
    }


    /**
     * 学校
     **/
    private BaseSchoolModel baseSchool;

    public BaseSchoolModel getBaseSchool() {
        return baseSchool;
    }

    public void setBaseSchool(BaseSchoolModel baseSchool) {
        this.baseSchool = baseSchool;
    }

    /**
     * 单课程
     **/
    private AloneLessonModel aloneLesson;

    /**
     * Written by fetchLesson and read by fetchClassroom for its classroomId.
     */
    public AloneLessonModel getAloneLesson() {
        return aloneLesson;
    }

    public void setAloneLesson(AloneLessonModel aloneLesson) {
        this.aloneLesson = aloneLesson;
    }

    /**
     * Written by fetchClassroom. Its first school equipment entry is the device that every
     * equipment-scoped control call targets.
     */
    public ClassRoomInfoModel getClassRoomInfo() {
        return classRoomInfo;
    }

    public void setClassRoomInfo(ClassRoomInfoModel classRoomInfo) {
        this.classRoomInfo = classRoomInfo;
    }

    /**
     * 课室信息
     **/
    private ClassRoomInfoModel classRoomInfo;

    /**
     * Written by fetchSeedClassroom on each successful response.
     */
    public void setSeedClassroom(SeedClassRoomModel seedClassroom) {
        this.seedClassroom = seedClassroom;
    }

    /**
     * 子课列表
     **/
    private SeedClassRoomModel seedClassroom;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean enabled = false;

    /**
     * 分屏策略详情
     **/
    private SplitPolicyModel splitPolicy;

    public SplitPolicyModel getSplitPolicy() {
        return splitPolicy;
    }

    public void setSplitPolicy(SplitPolicyModel splitPolicy) {
        this.splitPolicy = splitPolicy;
    }

    private List<PartyCreateModel> partyCreateList;

    public List<PartyCreateModel> getPartyCreateList() {
        return partyCreateList;
    }

    public void setPartyCreateList(List<PartyCreateModel> partyCreateList) {
        this.partyCreateList = partyCreateList;
    }

    private boolean ready = false;

    private int pendingIndex = -1;

    public HasClassResultModel getHasClassResult() {
        return hasClassResult;
    }

    public void setHasClassResult(HasClassResultModel hasClassResult) {
        this.hasClassResult = hasClassResult;
    }

    /**
     * Written by queryHasClass on each successful response.
     */
    private HasClassResultModel hasClassResult;

    public int getPendingIndex() {
        return pendingIndex;
    }

    public void setPendingIndex(int pendingIndex) {
        this.pendingIndex = pendingIndex;
    }

    /**
     * 消息推送
     **/
    public interface WebSocketCallBack {
        /**
         * Receives every WebSocket message, whichever activity is in front, after the
         * floating-button listener has been given its chance.
         */
        void onMessage(String msg);
    }

    public HuDongListModel getHuDongList() {
        return huDongList;
    }

    public void setHuDongList(HuDongListModel huDongList) {
        this.huDongList = huDongList;
    }

    /**
     * Set by fetchHuDongList only when the server returns a non-empty list.
     */
    private HuDongListModel huDongList;

    /**
     * Like the floating-button listener, it holds one listener, and a null value simply skips
     * delivery.
     */
    private WebSocketCallBack webSocketCallBack;

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public EquipSaveUtil.WebSocketCallBack getWebSocketCallBack() {
        return webSocketCallBack;
    }

    public void setWebSocketCallBack(EquipSaveUtil.WebSocketCallBack webSocketCallBack) {
        this.webSocketCallBack = webSocketCallBack;
    }

    /**
     * 基本配置信息
     **/
    private BaseConfigModel baseConfig;

    /**
     * websocket地址
     **/
    private String websocketUrl;

    /**
     * 上课延时是否开启
     **/
    private String timeDelaySwitch;

    /**
     * 上课延时
     **/
    private String timeDelayTime;

    public BaseConfigModel getBaseConfig() {
        return baseConfig;
    }

    public void setBaseConfig(BaseConfigModel baseConfig) {
        this.baseConfig = baseConfig;
    }

    public String getTimeDelaySwitch() {
        return timeDelaySwitch;
    }

    public void setTimeDelaySwitch(String timeDelaySwitch) {
        this.timeDelaySwitch = timeDelaySwitch;
    }

    public String getTimeDelayTime() {
        return timeDelayTime;
    }

    public void setTimeDelayTime(String timeDelayTime) {
        this.timeDelayTime = timeDelayTime;
    }

    public String getWebsocketUrl() {
        return websocketUrl;
    }

    /**
     * Set by fetchBaseConfig for the WebSocket key. That same call also copies the value into
     * ApiUrl.socketBaseUrl, which is what connectWebSocket reads.
     */
    public void setWebsocketUrl(String websocketUrl) {
        this.websocketUrl = websocketUrl;
    }

    /**
     * Websocket
     **/
    private EquipWebSocketClient webSocketClient;

    /**
     * Opens a new socket to the address derived from baseUrl and the socket path loaded by
     * fetchBaseConfig. This object keeps at most one client, because any earlier one is closed
     * first.
     */
    public void connectWebSocket() {
        // Closing the old client first prevents two live sockets from both delivering each message
        // to the callbacks.
        disconnectWebSocket();
        // 把baseUrl的http(s)换成ws(s)，再拼上websocket地址和路径
        URI uri = URI.create(
                "ws" +
                        getInstance().getBaseUrl()
                                .replace("http", "") +
                        ApiUrl.socketBaseUrl
                                .replace("/", "") +
                        ApiUrl.websocketUrl);
        webSocketClient = new EquipWebSocketClient(uri) {

            @Override
            public void onMessage(String msg) {
                // Each message is logged in full before routing, including messages that no
                // listener receives.
                Logger.log("message:" + msg);
                // The foreground activity is compared by simple class name, so renaming either of
                // the two screens changes which screens suppress the floating-button message.
                if (!AppManager.getAppManager().currentActivity().getClass().getSimpleName().equals("EquipHuDongActivity") &&
                        !AppManager.getAppManager().currentActivity().getClass().getSimpleName().equals("EquipZhiBoActivity")) {
                    if(EquipSaveUtil.getInstance().getFloatButtonCallBack()!=null){
                        EquipSaveUtil.getInstance().getFloatButtonCallBack().onFloatButtonMessage(msg);
                    }
                }
                // Delivered after the floating-button check and regardless of the foreground
                // activity, so a message can reach both listeners.
                if(EquipSaveUtil.getInstance().getWebSocketCallBack()!=null){
                    EquipSaveUtil.getInstance().getWebSocketCallBack().onMessage(msg);
                }
            }

            @Override
            public void onError(Exception e) {
                // Socket errors are only printed. No listener is told, and the client field stays
                // set.
                ThrowableExtension.printStackTrace(e);
            }
        };
        try {
            // Runs on the calling thread. If the thread is interrupted, the exception is only
            // printed and the method returns with webSocketClient still assigned.
            webSocketClient.connectBlocking();
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Safe to call when no client exists. The finally block clears the field even when close()
     * throws, so the next connect starts from no client.
     */
    public void disconnectWebSocket() {
        try {
            if (webSocketClient != null) {
                webSocketClient.close();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            webSocketClient = null;
        }
    }

    /**
     * Sends one message only when a client exists and reports isOpen(). It returns false otherwise
     * and does not queue the message, so the caller decides whether to retry.
     */
    public boolean sendMcuMessage() {
        if (webSocketClient != null && webSocketClient.isOpen()) {
            MessageModel messageModel = new MessageModel();
            // The id is the current time in milliseconds as a string, so two messages built within
            // the same millisecond get the same id.
            messageModel.setMessageId("" + System.currentTimeMillis());
            // The channel group is the uuid of the selected lesson, so lessonList and lessonIndex
            // must be valid. Unlike the Observable methods, a bad index here throws straight to
            // the caller.
            messageModel.setChannelGroupId(getInstance().getLessonList().get(getInstance().getLessonIndex()).getUuid());
            messageModel.setMessageType("msg_id_mcu");
            // The model is serialized with the shared Gson from CommUtils and sent as text.
            webSocketClient.send(CommUtils.getGson().toJson(messageModel));
            return true;
        } else {
            return false;
        }
    }
}
