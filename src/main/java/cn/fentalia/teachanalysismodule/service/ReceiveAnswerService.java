/*
 * Runs as an unbound Android service that collects student answers during a class session and
 * passes them to DTQAnswerUtil for storage. onCreate builds a school key and registers the service
 * with the socket helper, EventBus and StudentOnLineUtils. The first onStartCommand reads the
 * session settings from the intent extras and loads either cloud-room classes or local students.
 * Format "61" socket messages mark students as answered, and commit callbacks recount checked
 * students and save their answers. Format "80" messages carry cloud-room commands: they count
 * commits per class or import an answer list sent from the PC.
 */
package cn.fentalia.teachanalysismodule.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.utils.DTQAnswerUtil;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.IndexComparator;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.RegionInfo;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.oksocket_helper.SocketMsgReceiveInterface;
import fentalia.commonmodule.response.CloudStudentModel;
import fentalia.commonmodule.response.CollectAnswerModel;
import fentalia.commonmodule.response.FromClassRoomModel;
import fentalia.commonmodule.response.FromStudentListModel;
import fentalia.commonmodule.response.PcToPadAnswerListModel;
import fentalia.commonmodule.response.YiChangNameModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ReceiveAnswerService extends Service implements ClassHelperUtils.ICloudRommChangeListCallBack,
    ClassHelperUtils.ICloudRoomOnlineCallBack, ClassHelperUtils.ICloudStudentOnlineCallBack,
    StudentOnLineUtils.StudentCommitAnswerInterface,
    StudentOnLineUtils.StudentStatusChangeInterface, StudentOnLineUtils.StudentStatusSingleChangeInterface,SocketMsgReceiveInterface{

  /**
   * Returning null means clients cannot bind, so the service is driven only through start
   * commands.
   */
  @Nullable @Override public IBinder onBind(Intent intent) {
    return null;
  }

  private String priKey;
  private String title;
  private String titleEnd;
  private int moduleId;
  private List<StudentDbModel> students;
  private List<CloudStudentModel> cloudStudents;
  private Map<String, YiChangNameModel> nameModelMap = new HashMap<>();
  public List<AnswerDbModel> answerModels;
  /**
   * A shallow copy of the current students taken when the session starts; its elements are still
   * shared with StudentOnLineUtils.
   */
  private List<StudentDbModel> selectedStudents = new ArrayList<>();
  private String pendingText = "";
  /**
   * Incremented once per "61" message on every branch, so a student who answers twice is counted
   * twice.
   */
  private int answerCount = 0;
  private String cmd = "";
  private String analysisTitle = "";
  /**
   * Stays 0 until the first onStartCommand reads the extras, then becomes 1. That gate keeps later
   * start commands from reloading the session and makes onCommitAnswer ignore commits that arrive
   * before setup.
   */
  private int mode = 0;
  private int checkedCount = 0;
  private String schoolKey;
  /**
   * answerIds and collectAnswers are handed to each importCollectAnswers call, so they carry state
   * from one save to the next.
   */
  private List<String> answerIds = new ArrayList<>();
  private List<CollectAnswerModel> collectAnswers = new ArrayList<>();
  private String lastMessage = "";
  @Override public void onCreate() {
    super.onCreate();
    // The three parts are joined with no separator, so region "11", school "22" and period "3"
    // give "11223". Cloud-room imports and commit marking use this key.
    schoolKey = RegionInfo.getInstance().getCurrentRegion(this).getRegion_id()
        + UserInfoUtils.getInstance().getLoginedAccount(this).getRelationListEntity().getSchool_code()
        + SelectModuleActivity.getCurrentPeriod();
    // The socket receiver and the EventBus registration are both undone in onDestroy.
    OkSocketHelper.getInstance().addReceiver(this);
    EventBus.getDefault().register(this);
    StudentOnLineUtils.getInstance().setCommitAnswerListener((StudentOnLineUtils.StudentCommitAnswerInterface) this);
    StudentOnLineUtils.getInstance().addStatusChangeListener((StudentOnLineUtils.StudentStatusChangeInterface) this);
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {

    // Runs on every start command, even though the extras are read only on the first one.
    StudentOnLineUtils.getInstance().reset();
    if (mode != 1) {
      // The intent must carry extras, because readIntentExtras calls getExtras() with no null
      // check.
      readIntentExtras(intent);
      mode = 1;
    }

    // If the process is killed, the system does not recreate the service until it is started
    // again.
    return START_NOT_STICKY;
  }

  private void readIntentExtras(Intent intent) {
    priKey = intent.getExtras().getString("pri_key");
    title = intent.getExtras().getString("title");
    titleEnd = intent.getExtras().getString("title_end");
    // Falls back to -1 when the caller sends no module id.
    moduleId = intent.getExtras().getInt("module_id", -1);
    cmd = intent.getExtras().getString("cmd");
    if (BaseApplication.isSingleLogin) {
      StudentOnLineUtils.getInstance().setStatusSingleChangeListener((StudentOnLineUtils.StudentStatusSingleChangeInterface) this);
    }

    if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
      analysisTitle = intent.getExtras().getString("analysis_title");
    }

    // This takes a copy, so later changes to the StudentOnLineUtils list do not change the
    // selection saved with the answers.
    selectedStudents = new ArrayList<>(StudentOnLineUtils.getInstance().getCurrentStudents());
    // Both lists start empty, so the list the branch below does not load stays empty rather than
    // null. The sort here and the class loop in onMessage rely on that.
    students = new ArrayList<>();
    cloudStudents = new ArrayList<>();
    if (!BaseApplication.isSingleLogin) {
      if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
        ClassHelperUtils.getInstance().setStudentOnlineCallBack(this);
        ClassHelperUtils.getInstance().setRoomOnlineCallBack(this);
        ClassHelperUtils.getInstance().setRoomChangeListCallBack(this);
        // loadStudentGroups returns a different element type depending on the room mode, which is
        // why each result is cast.
        cloudStudents = (List<CloudStudentModel>) DTQAnswerUtil.getInstance().loadStudentGroups(this);
      } else {
        students = (List<StudentDbModel>) DTQAnswerUtil.getInstance().loadStudentGroups(this);
      }
    } else {
      students = (List<StudentDbModel>) DTQAnswerUtil.getInstance().loadStudentGroups(this);
    }

    // In a cloud room the students list is empty, so this sort does nothing.
    Collections.sort(students, new IndexComparator());
  }

  @Override public void onDestroy() {
    super.onDestroy();
    OkSocketHelper.getInstance().removeReceiver(this);
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void receiverEventBus(EventBusBundle eventBusBundle) {

  }

  @Override public void onDisconnected() {
  }

  @Override public void onConnectFailed(String exception) {
  }

  private void onAnswerSaveDone() {
  }

  @Override public void onMessage(String format, String json) {
    // The format code picks the handler. Format "99" and any unknown format are ignored.
    switch (format) {
      case "61":

        CollectAnswerModel collectAnswerModel = CommUtils.getGson().fromJson(json, CollectAnswerModel.class);
        // For cmd "3", a message that carries an ONumber takes the single-login path, and any
        // other message is matched by kid.
        if (cmd.equals("3")) {
          if (!TextUtils.isEmpty(collectAnswerModel.getONumber())) {
            String oId = collectAnswerModel.getONumber();
            answerCount++;
            StudentOnLineUtils.getInstance().setCheckedForSingleLogin(oId, true, json, this);
          } else {
            String kId = collectAnswerModel.getKid();
            answerCount++;
            StudentOnLineUtils.getInstance().setCheckedByKid(kId, true, json);
          }
        } else {
          String kId = collectAnswerModel.getKid();
          answerCount++;
          StudentOnLineUtils.getInstance().setCheckedByKid(kId, true, json);
        }

        break;
      case "80":
        // 云教室指令
        try {
          JSONObject jsonObject = new JSONObject(json);
          int cmdCode = jsonObject.optInt("cmd");
          // optInt yields 0 when "cmd" is absent, so a message without it matches neither branch.
          if (cmdCode == 6) {
            // 客户端提交答案
            for (CloudStudentModel cloudStudent : cloudStudents) {
              // Only the first class whose classid equals data.key is credited, because the loop
              // breaks after it.
              if (cloudStudent.getClassid().equals(jsonObject.optJSONObject("data").optString("key"))) {
                cloudStudent.setCommitCount(cloudStudent.getCommitCount() + 1);
                break;
              }
            }
          } else if (cmdCode == 10) {
            PcToPadAnswerListModel answerListModel =
                CommUtils.getGson().fromJson(json, PcToPadAnswerListModel.class);
            // A non-empty list is imported first and then marked committed. An empty list marks
            // the class committed at once.
            if (!answerListModel.getData().getList().isEmpty()) {
              saveAnswerList(json, answerListModel);
            } else {
              // Checking first keeps an already committed class from being marked again.
              if (!DTQAnswerUtil.getInstance().isClassCommitted(cloudStudents, answerListModel)) {
                if (DTQAnswerUtil.getInstance()
                    .markClassCommitted(cloudStudents, schoolKey, answerListModel)) {
                  onAnswerSaveDone();
                }
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        break;
      case "99":

        break;
    }
  }

  @Override public void onConnected() {
  }

  @Override public void onCommitAnswer(String result) {
    if (mode == 1) {
      countCheckedStudents(result);
    }
  }

  @Override public void onStatusUpdated() {
  }

  @Override public void onStatusChanged(String account, boolean isOnline) {
  }

  @Override
  public void onStudentOnlineChanged(String account, boolean isOnline, String message) {
  }

  @Override public void onCloudRoomOnline(FromClassRoomModel entity) {
  }

  @Override public void onStudentListChanged(FromStudentListModel entity) {
  }

  /**
   * Works only outside a cloud room. Each current student is matched by kid against the local
   * students, its checked flag is copied over, and the checked matches are counted. For example,
   * current students A (checked), B (unchecked) and C (checked) against local students A and B
   * give a count of 1.
   */
  private void countCheckedStudents(String message) {
    if (!ClassHelperUtils.getInstance().isCloudRoomJoined()) {
      checkedCount = 0;
      for (int i = 0; i < StudentOnLineUtils.getInstance().getCurrentStudents().size(); i++) {
        for (int j = 0; j < students.size(); j++) {
          if (StudentOnLineUtils.getInstance().getCurrentStudents().get(i).getKid().equals(students.get(j).getKid())) {
            students.get(j).setChecked(StudentOnLineUtils.getInstance().getCurrentStudents().get(i).isChecked());
            if (students.get(j).isChecked()) {
              checkedCount++;
            }
            // Stops at the first kid match, so if two local students share a kid, only the first
            // is updated.
            break;
          }
        }
      }
      Logger.log("onCheckCount:" + checkedCount);
      saveAnswers(checkedCount, message);
    }
  }

  // saves the answers the students have committed
  private void saveAnswers(int count, String lastMessage) {
    // The Single's Disposable is not kept, and a failure is only printed; the students' checked
    // flags stay as they are.
    DTQAnswerUtil.getInstance()
        .importCollectAnswers(count, lastMessage, this, cmd, students, moduleId, answerModels,
            priKey, answerIds, collectAnswers, selectedStudents,nameModelMap)
        .subscribe(new SingleObserver<String>() {
          @Override public void onSubscribe(Disposable d) {

          }

          @Override public void onSuccess(String s) {
            Logger.log("学生答案存储成功");
          }

          @Override public void onError(Throwable e) {
            e.printStackTrace();
          }
        });
  }

  // saves the answer list sent from the PC
  private void saveAnswerList(String answerList,
      final PcToPadAnswerListModel pcToPadAnswerListModel) {
    DTQAnswerUtil.getInstance()
        .importPcAnswers(answerList, this, schoolKey, cloudStudents, answerModels, moduleId,
            priKey)
        .subscribe(new SingleObserver<String>() {
          @Override public void onSubscribe(Disposable d) {

          }

          @Override public void onSuccess(String s) {
            Logger.log("学生答案存储成功");
            // A class is marked committed after both a successful and a failed import, so a failed
            // import does not leave the class waiting.
            if (DTQAnswerUtil.getInstance()
                .markClassCommitted(cloudStudents, schoolKey, pcToPadAnswerListModel)) {
              onAnswerSaveDone();
            }
          }

          @Override public void onError(Throwable e) {
            e.printStackTrace();
            if (DTQAnswerUtil.getInstance()
                .markClassCommitted(cloudStudents, schoolKey, pcToPadAnswerListModel)) {
              onAnswerSaveDone();
            }
          }
        });
  }
}
