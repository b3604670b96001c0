/*
 * Keeps one shared roster of the current class's students with their online, submitted and
 * corrected flags, and builds the classroom lists shown next to it. The roster comes from the
 * local student table, filtered by the current class id and a non-empty kid, with every student
 * set offline and names cut at the first "·". A second list is built from online notices in
 * single-login mode, and getCurrentStudents picks one of the two lists by
 * BaseApplication.isSingleLogin on every call. Per-device events change flags on the chosen list
 * and then call the registered listeners: a list of status listeners, plus one slot each for
 * commit, correct and single-login status callbacks. reset clears the state and drops the shared
 * instance, so the next getInstance builds an empty one that refreshStudents or loadStudents must
 * fill.
 */
package fentalia.commonmodule.Utils;

import android.content.Context;
import android.text.TextUtils;

import de.greenrobot.dao.query.WhereCondition;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.db.student.StudentDbModelDao;
import fentalia.commonmodule.response.CloudStudentModel;
import fentalia.commonmodule.response.FromClassRoomModel;
import fentalia.commonmodule.response.FromStudentListModel;
import fentalia.commonmodule.response.StudentGroupIndexModel;

public class StudentOnLineUtils {
    /**
     * The class roster; queries replace it with a new list rather than editing it, so callers
     * holding the old list do not see later reloads.
     */
    private List<StudentDbModel> students = new ArrayList<>();
    //单点登录需要使用的学生名单
    private List<StudentDbModel> singleLoginStudents = new ArrayList<>();
    /**
     * Set to null by reset, so getInstance then builds a new object; callers still holding the old
     * object see its lists as null.
     */
    private static StudentOnLineUtils instance = null;
    public boolean active;
    public StudentGroupIndexModel groupIndex;
    /**
     * Each listener here is called in the order it was added, once for every roster change that
     * notifies.
     */
    private List<StudentStatusChangeInterface> statusChangeListeners = new ArrayList<>();
    /**
     * Each of these three slots holds at most one listener; setting a slot replaces the previous
     * one.
     */
    private StudentCorrectAnswerInterface correctAnswerListener;
    private StudentCommitAnswerInterface commitAnswerListener;
    private StudentStatusSingleChangeInterface statusSingleChangeListener;
    /**
     * Only stored and read through the accessors at the end of the class; reset sets it back to
     * true.
     */
    private boolean autoRefresh = true;

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public StudentGroupIndexModel getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(StudentGroupIndexModel groupIndex) {
        this.groupIndex = groupIndex;
    }

    //单例
    public static StudentOnLineUtils getInstance() {
        // The first check skips the lock once the instance exists; the second check inside the
        // lock stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (StudentOnLineUtils.class) {
                if (instance == null) {
                    instance = new StudentOnLineUtils();
                }
            }
        }
        return instance;
    }

    public Single<List<StudentDbModel>> loadStudents() {
        // Nothing runs until subscription; then the query and name cleanup run on the io scheduler
        // and the result arrives on the Android main thread.
        return Single.create(new SingleOnSubscribe<List<StudentDbModel>>() {
            @Override
            public void subscribe(SingleEmitter<List<StudentDbModel>> emitter)
            {
                try {
                    // The field is assigned before normalizeStudents runs because that method
                    // reads the field, so the emitted list is the cleaned one.
                    students = queryClassStudents();
                    normalizeStudents();
                    emitter.onSuccess(students);
                } catch (Exception ex) {
                    // Any failure in the query or cleanup reaches the subscriber as an error
                    // carrying this fixed message rather than the caught exception.
                    emitter.onError(new Exception("查询学生名单时发生异常"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //名单为空时（如 reset 之后）从数据库重新读取本班学生
    public void refreshStudents() {
        // A roster that is already loaded keeps its flags; an empty class makes every call query
        // again.
        if (students == null || students.isEmpty()) {
            students = queryClassStudents();
            normalizeStudents();
        }
        // Only singleLoginStudents is recreated here, so a reset object can be used again in
        // single-login mode.
        if (singleLoginStudents == null) {
            singleLoginStudents = new ArrayList<>();
        }
    }

    private List<StudentDbModel> queryClassStudents() {
        // Integer.valueOf throws NumberFormatException if the class id string is not numeric; the
        // empty WhereCondition arrays fill the varargs parameter of greenDAO's where.
        return DbUtil.getStudentDbService().queryBuilder()
                .where(StudentDbModelDao.Properties.Class_id.eq(Integer.valueOf(SocketJsonUtils.getClassId())), new WhereCondition[0])
                .where(StudentDbModelDao.Properties.Kid.notEq(""), new WhereCondition[0])
                .build()
                .list();
    }

    //获取展示的学生集合
    public List<StudentDbModel> getCurrentStudents() {
        // The flag is read on every call, so a caller that keeps the returned list keeps whichever
        // list was chosen at that moment.
        return BaseApplication.isSingleLogin ? singleLoginStudents : students;
    }

    //处理重名学生
    public void normalizeStudents() {
        // Works on the class roster field, not on getCurrentStudents, and that field must not be
        // null. Example: "Wang Fang·2" becomes "Wang Fang", a name without "·" is left as it is,
        // and null or empty names are skipped.
        String name = "";
        for (StudentDbModel dbModel : students)
        {
            //将默认离线状态设置为离线
            dbModel.setOnline(false);
            name = dbModel.getName();
            //处理重名学生
            if (!TextUtils.isEmpty(name))
            {
                int charIndex = name.indexOf("·");
                if (charIndex != -1)
                {
                    name = name.substring(0, charIndex);
                    dbModel.setName(name);
                }
            }
        }
    }

    //根据设备id，设置学生答题完成状态
    public synchronized void setCheckedByKid(String kid, boolean state,String answerId) {
        // There is no break, so every entry whose kid matches is updated and the commit listener
        // runs once per match; if nothing matches, the listener is not called. kid must not be
        // null, since equals is called on it.
        for (int i = 0; i < getCurrentStudents().size(); i++) {
            if (kid.equals(getCurrentStudents().get(i).getKid())) {
                getCurrentStudents().get(i).setChecked(state);
                if(commitAnswerListener!=null){
                    commitAnswerListener.onCommitAnswer(answerId);
                }
            }
        }
    }
    //根据设备id，设置学生答题批改状态
    public synchronized void setCorrectedByKid(String kid, boolean state,String answerId) {
        // Same scan as setCheckedByKid, but it sets the corrected flag and calls the correct
        // listener once per matching entry.
        for (int i = 0; i < getCurrentStudents().size(); i++) {
            if (kid.equals(getCurrentStudents().get(i).getKid())) {
                getCurrentStudents().get(i).setCorrected(state);
                if(correctAnswerListener!=null){
                    correctAnswerListener.onCorrectAnswer(answerId);
                }
            }
        }
    }

    /**
     * 根据设备id，设置学生答题完成状态,单点登陆
     * 此方法与setCheckedByKid方法的不同之处为此方法中使用序号作比较标识符，而setCheckedByKid中使用设备id作比较标识符，
     * 此处这样处理是源于单点登陆模式中数据来源不一样，在返回提交成功消息时无法拿到所需要的设备id
     */
    public synchronized void setCheckedForSingleLogin(String kid, boolean state,String answerId,Context context) {
        // Three matching rules, with only the first match updated. In single-login mode with the
        // "isSwitched" preference set, kid is compared to the student's kid. In single-login mode
        // without it, both values are parsed as integers, so "07" matches "7" and a non-numeric
        // value throws NumberFormatException. Outside single-login mode, kid must equal
        // sequence_no exactly.
        for (int i = 0; i < getCurrentStudents().size(); i++) {
            if(BaseApplication.isSingleLogin)
            {
                if(SharePrefUtil.getBoolean(context, "isSwitched", false))
                {
                    //判断当前kid是否与学生kid一致
                    if(kid.equals(getCurrentStudents().get(i).getKid()))
                    {
                        getCurrentStudents().get(i).setChecked(state);
                        break;
                    }
                }else
                {
                    if(Integer.parseInt(kid)==Integer.parseInt(getCurrentStudents().get(i).getSequence_no())){
                        getCurrentStudents().get(i).setChecked(state);
                        break;
                    }
                }
            }else
            {
                if(kid.equals(getCurrentStudents().get(i).getSequence_no())){
                    getCurrentStudents().get(i).setChecked(state);
                    break;
                }
            }
        }
        // Unlike setCheckedByKid, the commit listener runs exactly once, after the loop, whether
        // or not any student matched.
        if(commitAnswerListener!=null){
            commitAnswerListener.onCommitAnswer(answerId);
        }
    }

    //重置提交和批改状态
    public void resetCheckedAndCorrected() {
        // The null check covers an object after reset, whose lists are null.
        if (getCurrentStudents() != null) {
            for (int i = 0; i < getCurrentStudents().size(); i++) {
                getCurrentStudents().get(i).setChecked(false);
                getCurrentStudents().get(i).setCorrected(false);
            }
        }
    }

    //清除学生的提交状态
    public void clearCommitState() {
        // Only the submitted flag is cleared here; corrected flags stay as they are, unlike
        // resetCheckedAndCorrected.
        if (getCurrentStudents() != null) {
            for (StudentDbModel student : getCurrentStudents()) {
                student.setChecked(false);
            }
        }
    }

    //答题结束后不再回报学生提交
    public void finishAnswer() {
        // Only the commit slot is cleared; the correct and status listeners stay registered.
        commitAnswerListener = null;
    }

    //下课：学生全部离线并通知名单
    public void setFinished(boolean finished) {
        // Always works on the class roster, even in single-login mode. Listeners are called only
        // when finished is true and the roster exists.
        if (finished && students != null) {
            for (StudentDbModel student : students) {
                student.setOnline(false);
            }
            for (int j = 0; j < statusChangeListeners.size(); j++) {
                statusChangeListeners.get(j).onStatusUpdated();
            }
        }
    }

    //根据kid修改学生的上下线状态
    public void updateOnlineStatus(String kid, boolean isOnline) {
        // Each matching entry triggers one round of listener calls; an unknown kid changes nothing
        // and calls no one.
        for (int i = 0; i < students.size(); i++) {
            if (kid.equals(students.get(i).getKid())) {
                students.get(i).setOnline(isOnline);
                for (int j = 0; j < statusChangeListeners.size(); j++) {
                    statusChangeListeners.get(j).onStatusUpdated();
                }
            }
        }

    }

    //单点登录根据kid修改学生的上下线状态
    public void updateStudentStatus(String kid, boolean isOnline) {
        //当前状态下线,者标识当前接收到的为下线通知
        if(!isOnline){
            // Only the first entry with this kid is marked offline. It is removed only when it has
            // not submitted, so students who answered stay visible while offline. The break right
            // after remove keeps the loop from reading a shifted index. Every entry must have a
            // non-null kid.
            for (int i = 0; i < singleLoginStudents.size(); i++) {
                if (singleLoginStudents.get(i).getKid().equals(kid)) {
                    singleLoginStudents.get(i).setOnline(isOnline);
                    //如果该学生没有选中提交答案，即未点亮，则从列表中移除
                    if(!singleLoginStudents.get(i).isChecked()){
                        singleLoginStudents.remove(i);
                    }
                    break;
                }
            }
        }else{
            //当其为上线通知
            boolean isExisted = false;
            if(!singleLoginStudents.isEmpty()){
                //判断当前列表是否存在需要更新的学生
                for (StudentDbModel dbStudent:singleLoginStudents)
                {
                    if(dbStudent.getKid().equals(kid))
                    {
                        isExisted = true;
                        break;
                    }
                }
                //如果列表中存在该学生，则直接返回
                if(isExisted)
                {
                    // An online notice for a student already in the list returns here, so no
                    // listener is called.
                    return;
                }
            }
            //如果数据列表不存在或者该学生在列表中不存在，则根据基本数据库和线上保存的kid，对比添加到数据列表
            StudentDbModel dbModel = new StudentDbModel();
            // The placeholder uses kid as name, device serial and sequence number; unlock marks a
            // device that is not found in the class roster.
            dbModel.setKid(kid);
            dbModel.setName(kid);
            dbModel.setDevice_sn(kid);
            dbModel.setSequence_no(kid);
            dbModel.setOnline(isOnline);
            dbModel.setLock(false);

            // Reassigns the shared class roster to this new query result, which has not been
            // through normalizeStudents.
            students = DbUtil.getStudentDbService().queryBuilder()
                    .where(StudentDbModelDao.Properties.Class_id.eq(Integer.valueOf(SocketJsonUtils.getClassId())), new WhereCondition[0])
                    .where(StudentDbModelDao.Properties.Kid.notEq(""), new WhereCondition[0])
                    .build()
                    .list();
            if (!students.isEmpty())
            {
                for (StudentDbModel student:students) {
                    if(student.getKid().equals(kid))
                    {
                        // A device in this class's roster takes the roster's name and sequence
                        // number and is marked locked.
                        dbModel.setName(student.getName());
                        dbModel.setSequence_no(student.getSequence_no());
                        dbModel.setLock(true);
                        break;
                    }
                }
            }
            // New entries go at the end, so this list is in order of arrival until
            // buildCloudStudentList sorts it.
            singleLoginStudents.add(dbModel);
        }
        // Listeners are called for every offline notice, even one whose kid matched nothing.
        for (int j = 0; j < statusChangeListeners.size(); j++) {
            statusChangeListeners.get(j).onStatusUpdated();
        }
        if (statusSingleChangeListener!=null){
            statusSingleChangeListener.onStatusChanged(kid,isOnline);
        }
    }


    /**
     * Runs the same steps as updateStudentStatus, statement for statement, so a change to one
     * usually needs the same change in the other.
     */
    public void syncStudentStatus(String kid, boolean isOnline) {
        //当前状态下线,者标识当前接收到的为下线通知
        if(!isOnline){
            for (int i = 0; i < singleLoginStudents.size(); i++) {
                if (singleLoginStudents.get(i).getKid().equals(kid)) {
                    singleLoginStudents.get(i).setOnline(isOnline);
                    //如果该学生没有选中提交答案，即未点亮，则从列表中移除
                    if(!singleLoginStudents.get(i).isChecked()){
                        singleLoginStudents.remove(i);
                    }
                    break;
                }
            }
        }else{
            //当其为上线通知
            boolean isExisted = false;
            if(!singleLoginStudents.isEmpty()){
                //判断当前列表是否存在需要更新的学生
                for (StudentDbModel dbStudent:singleLoginStudents)
                {
                    if(dbStudent.getKid().equals(kid))
                    {
                        isExisted = true;
                        break;
                    }
                }
                //如果列表中存在该学生，则直接返回
                if(isExisted)
                {
                    return;
                }
            }
            //如果数据列表不存在或者该学生在列表中不存在，则根据基本数据库和线上保存的kid，对比添加到数据列表
            StudentDbModel dbModel = new StudentDbModel();
            dbModel.setKid(kid);
            dbModel.setName(kid);
            dbModel.setDevice_sn(kid);
            dbModel.setSequence_no(kid);
            dbModel.setOnline(isOnline);
            dbModel.setLock(false);

            students = DbUtil.getStudentDbService().queryBuilder()
                    .where(StudentDbModelDao.Properties.Class_id.eq(Integer.valueOf(SocketJsonUtils.getClassId())), new WhereCondition[0])
                    .where(StudentDbModelDao.Properties.Kid.notEq(""), new WhereCondition[0])
                    .build()
                    .list();
            if (!students.isEmpty())
            {
                for (StudentDbModel student:students) {
                    if(student.getKid().equals(kid))
                    {
                        dbModel.setName(student.getName());
                        dbModel.setSequence_no(student.getSequence_no());
                        dbModel.setLock(true);
                        break;
                    }
                }
            }
            singleLoginStudents.add(dbModel);
        }
        for (int j = 0; j < statusChangeListeners.size(); j++) {
            statusChangeListeners.get(j).onStatusUpdated();
        }
        if (statusSingleChangeListener!=null){
            statusSingleChangeListener.onStatusChanged(kid,isOnline);
        }
    }

    //构建相应的教室教师展示集合
    public List<CloudStudentModel> buildCloudStudentList(String currentClass, String currentClassId, Context context){
        // The result always has the current class at index 0, followed by one entry per room in
        // ClassHelperUtils.getOnlineRooms.
        List<CloudStudentModel> cloudStudentlist = new ArrayList<>();
        //构建本班级列表
        CloudStudentModel main = new CloudStudentModel();
        main.setClassname(currentClass);
        main.setSchoolname( UserInfoUtils.getInstance().getLoginedAccount(context).getRelationListEntity().getSchool_name());
        main.setCommitCount(0);
        main.setMain(true);
        //为本班班级设置编码
        main.setClassid(String.valueOf(RegionInfo.getInstance().getCurrentRegion(context).getRegion_id()) +UserInfoUtils.getInstance().getLoginedAccount(context).getRelationListEntity().getSchool_code()+currentClassId);
        // Sorts the shared current list in place, so every holder of that list sees the new order.
        Collections.sort(StudentOnLineUtils.getInstance().getCurrentStudents(), new IndexComparator());
        main.setStudednts(StudentOnLineUtils.getInstance().getCurrentStudents());
        int total=0;
        // Counts online students in the current list; submitted counts always start at 0 here.
        for (StudentDbModel student:main.getStudednts()) {
            if (student.isOnline()){
                total++;
            }
        }
        main.setOnlineCount(total);
        cloudStudentlist.add(main);
        //构造其他班级
        for (Map.Entry<String, FromClassRoomModel> item:ClassHelperUtils.getInstance().getOnlineRooms().entrySet()) {
            CloudStudentModel cloudStudentModel = new CloudStudentModel();
            cloudStudentModel.setClassname(item.getValue().getClassName());
            cloudStudentModel.setSchoolname(item.getValue().getSchoolName());
            cloudStudentModel.setClassid(item.getKey());
            cloudStudentModel.setCommitCount(0);
            cloudStudentModel.setOnlineCount(0);
            cloudStudentModel.setMain(false);
            List<StudentDbModel> student=new ArrayList<>();
            int studentOnlineCount=0;
            if (item.getValue().getStudentList()!=null&&! item.getValue().getStudentList().isEmpty()){
                for (FromStudentListModel.ListBean listModel:item.getValue().getStudentList()) {
                    StudentDbModel dbModel = new StudentDbModel();
                    dbModel.setName(listModel.getName());
                    dbModel.setKid(listModel.getKid());
                    dbModel.setClass_id(listModel.getClassId());
                    dbModel.setSequence_no(listModel.getName());
                    dbModel.setDevice_sn(listModel.getSN());
                    dbModel.setSequence_no(listModel.getSNumber());
                    dbModel.setOnline(listModel.isLogin());
                    if (listModel.isLogin()){
                        studentOnlineCount++;
                    }
                    student.add(dbModel);
                }
                cloudStudentModel.setOnlineCount(studentOnlineCount);
                Collections.sort(student, new IndexComparator());
            }
            cloudStudentModel.setStudednts(student);
            cloudStudentlist.add(cloudStudentModel);
        }
        //重新排序除本班级外的列表
        Collections.sort(cloudStudentlist.subList(1,cloudStudentlist.size()), new CloudRoomComparator());
        return cloudStudentlist;

    }
    //根据教室状态通知更新教室信息
    public List<CloudStudentModel> updateClassRoom(FromClassRoomModel data, List<CloudStudentModel> cloudStudentModels){

        // A known room key that disconnects is removed, and an unknown key that connects is added
        // with no students; in the other two cases the list is unchanged. The list passed in is
        // changed in place and returned.
        boolean isExist=false;
        for (CloudStudentModel item:cloudStudentModels) {
            if (data.getRoomKey().equals(item.getClassid())){
                isExist=true;
                break;
            }
        }
        if (isExist){
            //本集合中存在，status为false==》移除学生集合，否则无操作
            if (!data.isConnect())
            {
                for (CloudStudentModel item:cloudStudentModels) {
                    if (data.getRoomKey().equals(item.getClassid())){
                        // The break right after remove is needed; continuing the for-each after a
                        // removal would throw ConcurrentModificationException.
                        cloudStudentModels.remove(item);
                        break;
                    }
                }
                //根据相应的KEY排序
                Collections.sort(cloudStudentModels.subList(1,cloudStudentModels.size()), new CloudRoomComparator());
            }
        }else
        {
            //本集合中无,status为true==>添加至集合
            if (data.isConnect())
            {
                CloudStudentModel model = new CloudStudentModel();
                model.setClassname(data.getClassName());
                model.setSchoolname(data.getSchoolName());
                model.setCommitCount(0);
                model.setAllCommit(false);
                model.setMain(false);
                model.setClassid(data.getRoomKey());
                model.setStudednts(new ArrayList<StudentDbModel>());
                cloudStudentModels.add(model);
                //根据相应的KEY排序
                Collections.sort(cloudStudentModels.subList(1,cloudStudentModels.size()), new CloudRoomComparator());
            }
        }
        return cloudStudentModels;
    }

    public List<CloudStudentModel> updateClassStudents(FromStudentListModel data,List<CloudStudentModel> cloudStudentModels){
        // Only data.getKey is used. The students come from ClassHelperUtils' stored room, whose
        // student list must not be null, and a key not among the online rooms gives the matching
        // entry an empty list.
        List<StudentDbModel> newStudent = new ArrayList<>();
        if (ClassHelperUtils.getInstance().getOnlineRooms().containsKey(data.getKey()))
        {
            //计算当前Room中的学生列表
            FromClassRoomModel ca=ClassHelperUtils.getInstance().getOnlineRooms().get(data.getKey());
            for (FromStudentListModel.ListBean item : ca.getStudentList())
            {
                StudentDbModel dbModel = new StudentDbModel();
                dbModel.setName(item.getName());
                dbModel.setKid(item.getKid());
                dbModel.setClass_id(item.getClassId());
                dbModel.setSequence_no(item.getName());
                dbModel.setDevice_sn(item.getSN());
                dbModel.setSequence_no(item.getSNumber());
                dbModel.setOnline(item.isLogin());
                dbModel.setChecked(false);
                newStudent.add(dbModel);
            }
        }
        //排序
        Collections.sort(newStudent, new IndexComparator());
        for (CloudStudentModel item:cloudStudentModels) {
            // Only the first entry with this class id gets the new list; if no entry matches, the
            // rebuilt list is discarded.
            if (item.getClassid().equals(data.getKey())){
                item.setStudednts(newStudent);
                break;
            }
        }
        return cloudStudentModels;
    }

    //单点登陆时将下线学生从列表中去除
    public void removeOfflineStudents(){
        if(BaseApplication.isSingleLogin){
            // After a removal, i-- makes the next pass check the element that moved into slot i.
            // Example: [A offline, B offline] removes A at 0, sets i back to 0 and then removes B.
            for (int i = 0; i < getCurrentStudents().size(); i++) {
                if(!getCurrentStudents().get(i).isOnline()){
                    getCurrentStudents().remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Called after online flags change in updateOnlineStatus, setFinished, updateStudentStatus and
     * syncStudentStatus.
     */
    public interface StudentStatusChangeInterface {
        void onStatusUpdated();
    }

    /**
     * Receives the answerId passed to setCorrectedByKid.
     */
    public interface StudentCorrectAnswerInterface{
        void onCorrectAnswer(String answerId);
    }
    /**
     * Receives the answerId passed to setCheckedByKid or setCheckedForSingleLogin.
     */
    public interface StudentCommitAnswerInterface{
        void onCommitAnswer(String answerUd);
    }
    /**
     * Called only by updateStudentStatus and syncStudentStatus, with the same kid and status they
     * received.
     */
    public interface StudentStatusSingleChangeInterface{
        void onStatusChanged(String kid,boolean isOnline);
    }

    public void removeStatusChangeListener(StudentStatusChangeInterface listener) {
        // addStatusChangeListener refuses duplicates, so a single remove clears the listener
        // completely.
        if (statusChangeListeners.contains(listener)) {
            statusChangeListeners.remove(listener);
        }
    }

    public void clearStatusSingleChangeListener() {
        statusSingleChangeListener = null;
    }

    //页面退出时去掉所有监听
    public void release() {
        // Unlike reset, this keeps the rosters, their flags and the shared instance.
        statusChangeListeners.clear();
        statusSingleChangeListener = null;
        commitAnswerListener = null;
        correctAnswerListener = null;
    }


    public void addStatusChangeListener(StudentStatusChangeInterface listener) {
        // Null and already registered listeners are ignored.
        if (listener != null && !statusChangeListeners.contains(listener)) {
            statusChangeListeners.add(listener);
        }
    }

    //设置批改答案监听
    public void setCorrectAnswerListener(StudentCorrectAnswerInterface listener){
        // Passing null turns off correct callbacks.
        correctAnswerListener=listener;
    }
    //设置提交答案监听
    public void setCommitAnswerListener(StudentCommitAnswerInterface Listener){
        // Passing null turns off commit callbacks, as finishAnswer does.
        commitAnswerListener=Listener;
    }
    //设置单点登陆状态监听
    public void setStatusSingleChangeListener(StudentStatusSingleChangeInterface Listener){
        // Passing null has the same effect as clearStatusSingleChangeListener.
        statusSingleChangeListener=Listener;
    }

    public void reset() {
        // Flags are cleared first, while the lists are still set; after the next lines,
        // getCurrentStudents on this object returns null.
        resetCheckedAndCorrected();
        active = false;
        autoRefresh = true;
        groupIndex = null;
        students = null;
        singleLoginStudents=null;
        instance = null;
        // The three single-slot listeners are not cleared here, unlike in release.
        statusChangeListeners.clear();
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public boolean getAutoRefresh() {
        return autoRefresh;
    }
}
