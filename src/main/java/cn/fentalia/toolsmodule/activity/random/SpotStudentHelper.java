/*
 * Builds the class list that the rush-answer screens use. The first entry is the teacher's own
 * class with the students currently online. After it comes one entry per joined online room, whose
 * student beans are converted into StudentDbModel records. Every entry starts with zero commits
 * and not all committed, and a lazily created singleton gives access to the builder.
 */
package cn.fentalia.toolsmodule.activity.random;

import android.content.Context;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.IndexComparator;
import fentalia.commonmodule.Utils.RegionInfo;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.response.CloudStudentModel;
import fentalia.commonmodule.response.FromClassRoomModel;
import fentalia.commonmodule.response.FromStudentListModel;

public class SpotStudentHelper {
    private static SpotStudentHelper instance;

    /**
     * Double-checked lock: the second null test stops two threads that both passed the first test
     * from each creating an instance.
     */
    public static SpotStudentHelper getInstance() {
        if (instance == null) {
            synchronized (SpotStudentHelper.class) {
                if (instance == null) {
                    instance = new SpotStudentHelper();
                }
            }
        }
        return instance;
    }

    public List<CloudStudentModel> buildClassStudentList(Context context) {
        List<CloudStudentModel> cloudStudentModels =   new ArrayList<>();
        CloudStudentModel centerClassModel = new CloudStudentModel();
        centerClassModel.setClassname(SelectModuleActivity.getCurrentTitle());
        centerClassModel.setSchoolname(UserInfoUtils.getInstance().getLoginedAccount(context).getRelationListEntity().getSchool_name());
        centerClassModel.setCommitCount(0);
        centerClassModel.setAllCommit(false);
        // The local class id joins the region id, school code and current period as text, e.g.
        // region 12, code "A01" and period 3 give "12A013".
        centerClassModel.setClassid(String.valueOf(RegionInfo.getInstance().getCurrentRegion(context).getRegion_id()) + UserInfoUtils.getInstance().getLoginedAccount(context).getRelationListEntity().getSchool_code() + (SelectModuleActivity.getCurrentPeriod()));
        // Sorts the shared online-student list in place, so the same sorted list is stored in this
        // entry and seen by other users of that list.
        Collections.sort(StudentOnLineUtils.getInstance().getCurrentStudents(), new IndexComparator());
        centerClassModel.setStudednts(StudentOnLineUtils.getInstance().getCurrentStudents());
        cloudStudentModels.add(centerClassModel);
        // Remote rooms follow the map's iteration order after the local class, so index 0 is
        // always the local class.
        for (Map.Entry<String, FromClassRoomModel> entry : ClassHelperUtils.getInstance().getOnlineRooms().entrySet()) {
            CloudStudentModel model = new CloudStudentModel();
            model.setClassname(entry.getValue().getClassName());
            model.setSchoolname(entry.getValue().getSchoolName());
            model.setClassid(entry.getKey());
            model.setCommitCount(0);
            model.setAllCommit(false);
            List<StudentDbModel> models = new ArrayList<>();
            for (FromStudentListModel.ListBean bean : entry.getValue().getStudentList()) {
               StudentDbModel studentDbModel = new StudentDbModel();
                studentDbModel.setName(bean.getName());
                studentDbModel.setKid(bean.getKid());
                studentDbModel.setClass_id(bean.getClassId());
                studentDbModel.setSequence_no(bean.getName());
                studentDbModel.setDevice_sn(bean.getSN());
                // This call runs last, so the sequence number kept is the student's number field.
                studentDbModel.setSequence_no(bean.getSNumber());
                // Online state comes from each bean's login flag, and every converted student
                // starts unchecked.
                studentDbModel.setOnline(bean.isLogin());
                studentDbModel.setChecked(false);
                models.add(studentDbModel);
            }
            model.setStudednts(models);
            cloudStudentModels.add(model);
        }
        return  cloudStudentModels;
    }

}
