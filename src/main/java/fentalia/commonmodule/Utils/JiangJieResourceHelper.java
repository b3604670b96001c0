/*
 * Keeps the local resource table for one class, course and module in step with a list of exercises
 * from the server, using DbUtil's resource service. getResources either prunes the local rows
 * only, or builds exercise entries from the index model, drops unmatched rows that have no local
 * path, merges the rest and writes the result back. The generated exercise entries and the merged
 * list are instance fields shared by getResources and its private lookup helpers. Because of that,
 * buildExerciseResources has to run before clearNewData, findMatch and containsPriKey can see any
 * exercise. refreshModule and queryResources read the same query scope and build nothing.
 */
package fentalia.commonmodule.Utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.response.LianxiIndexRightModel;

/**
 * 助课资源管理
 */
public class JiangJieResourceHelper {
    private LianxiIndexRightModel indexModel;
    private String classId;
    private String courseId;
    /**
     * Filled by buildExerciseResources; isNewKey and findMatch match DB rows against it by priKey.
     */
    private List<ResourceModel> exerciseResources = new ArrayList<>();
    /**
     * Result of the non-local branch of getResources, which returns this same list object, so the
     * caller shares it with the helper.
     */
    private List<ResourceModel> mergedResources = new ArrayList<>();

    /**
     * classId and courseId are bound as query parameters and are also parsed with Integer.parseInt
     * when exercise entries are built, so the non-local branch needs numeric strings.
     */
    public JiangJieResourceHelper(LianxiIndexRightModel indexModel, String classId, String courseId) {
        this.indexModel = indexModel;
        this.classId = classId;
        this.courseId = courseId;
    }

    /**
     * With onlyLocal, the result is the DB rows that have a local path; otherwise it is the merge
     * of DB rows with freshly built exercise entries, saved before it is returned.
     */
    public List<ResourceModel> getResources(boolean onlyLocal, int moduleId) {
        // The module id is turned into a string so it binds like the other two string ids.
        List<ResourceModel> resourceModels = DbUtil.getResourceService().query(" where class_id=? and course_id=? and module_id=?", classId, courseId, "" + moduleId);

        if (onlyLocal) {
            // 查询本地资源
            if (resourceModels == null || resourceModels.size() == 0) {
                // A null or empty query result becomes an empty list, so the caller never receives
                // null here.
                resourceModels = new ArrayList<>();
            } else {
                for (int i = 0; i < resourceModels.size(); i++) {
                    ResourceModel model = resourceModels.get(i);
                    // A row with a local file is kept and flagged "1"; a row without one is
                    // deleted from both the DB and the list.
                    if (!TextUtils.isEmpty(resourceModels.get(i).getLocal_path())) {
                        model.setReserve_1("1");
                        DbUtil.getResourceService().update(resourceModels.get(i));
                    } else {
                        DbUtil.getResourceService().delete(resourceModels.get(i));
                        resourceModels.remove(i);
                        // Steps back one index because remove shifted the next element into slot
                        // i; without this, that element would be skipped.
                        i--;
                    }
                }
            }

        } else {
            // 生成练习题资源
            buildExerciseResources(moduleId);

            // 接口资源与本地比较，处理多去少资源
            clearNewData(resourceModels);

            // 合并本地数据与接口数据
            if (resourceModels == null || resourceModels.size() == 0) {
                // No surviving DB rows, so the merge is just the generated exercise entries.
                mergedResources.clear();
                mergedResources.addAll(exerciseResources);
            } else if (exerciseResources == null || exerciseResources.size() == 0) {
                // 新数据为空
                mergedResources.clear();
                // No exercise entries, so every surviving DB row is kept as it is.
                mergedResources.addAll(resourceModels);
            } else {
                // 都不为空，把新鲜数据和旧数据合并到一起
                for (int i = 0; i < resourceModels.size(); i++) {
                    ResourceModel newModel = resourceModels.get(i);
                    // clearNewData already deleted or flagged rows whose key is not among the
                    // exercises, so a match copies the exercise's title and resets the flag to
                    // "0", and a miss is a kept row with a local path.
                    ResourceModel oldModel = findMatch(newModel);
                    if (oldModel != null) {
                        // 两边都有的数据,取新数据
                        newModel.setReserve_1("0");
                        newModel.setTitle(oldModel.getTitle());
                        mergedResources.add(newModel);
                    } else {
                        // 新数据里没有的旧数据
                        newModel.setReserve_1("1");
                        mergedResources.add(newModel);
                    }
                }
            }

            // 检查接口新数据是否存在于合并集合中
            for (int i = 0; i < exerciseResources.size(); i++) {
                // Example: DB keys A (with local path), B (no path) and C; exercise keys A, C and
                // D. clearNewData deletes B, the loop above gives [A, C] flagged "0", and here D
                // is saved and put in front, giving [D, A, C].
                if (!containsPriKey(exerciseResources.get(i).getPriKey())) {
                    // 不存在，添加进合并集合
                    DbUtil.getResourceService().saveOrUpdate(exerciseResources.get(i));
                    // Inserted at index 0, so exercises that are new to the DB come before the
                    // existing rows.
                    mergedResources.add(0, exerciseResources.get(i));
                }
            }
            // Saves the whole merged list, including the entries already saved one by one above.
            DbUtil.getResourceService().saveOrUpdate(mergedResources);
            resourceModels = mergedResources;
        }
        return resourceModels;
    }

    /**
     * 删除多余数据
     */
    private void clearNewData(List<ResourceModel> resourceModels) {
        // For each DB row whose priKey is not among the exercise entries, delete it if it has no
        // local path, otherwise keep it flagged "1". With no exercise entries every key is
        // unmatched, so every row without a path is deleted.
        for (int i = 0; i < resourceModels.size(); i++) {
            String priKey = resourceModels.get(i).getPriKey();

            if (isNewKey(resourceModels.get(i).getPriKey())) {
                // 本地数据多余新数据，删除
                if (TextUtils.isEmpty(resourceModels.get(i).getLocal_path())) {
                    DbUtil.getResourceService().delete(resourceModels.get(i));
                    resourceModels.remove(i);
                    // Same index step-back as in getResources after removing the current row.
                    i--;
                } else {
                    resourceModels.get(i).setReserve_1("1");
                    DbUtil.getResourceService().update(resourceModels.get(i));
                }
            }
        }
    }

    /**
     * 本地数据是新数据中没有的数据
     */
    private boolean isNewKey(String priKey) {
        // Linear scan of exerciseResources; true means priKey was not found.
        boolean isNew = true;
        for (int i = 0; i < exerciseResources.size(); i++) {
            if (priKey.equals(exerciseResources.get(i).getPriKey())) {
                isNew = false;
                break;
            }
        }
        return isNew;
    }

    /**
     * 合并数据中是否含有priKey
     */
    private boolean containsPriKey(String priKey) {
        // Linear scan by priKey; equals is called on each merged entry's key, so merged entries
        // need non-null keys.
        boolean has = false;
        for (int i = 0; i < mergedResources.size(); i++) {
            if (mergedResources.get(i).getPriKey().equals(priKey)) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * 从新数据里查找同样priKey的数据
     */
    private ResourceModel findMatch(ResourceModel model) {
        // match is reset to null after each miss, so a full scan with no hit returns null rather
        // than the last entry checked.
        ResourceModel match = null;
        for (int i = 0; i < exerciseResources.size(); i++) {
            match = exerciseResources.get(i);
            if (match.getPriKey().equals(model.getPriKey())) {
                break;
            }
            match = null;
        }
        return match;
    }

    /**
     * 刷新本地新数据
     */
    public void refreshModule(int moduleId) {
        // Flags every local row of the module "1", deletes rows with no local path from the DB and
        // the list, then saves the rest. A null query result leaves the table untouched.
        List<ResourceModel> localResources = DbUtil.getResourceService().query(" where class_id=? and course_id=? and module_id=?", classId, courseId, "" + moduleId);
        if (localResources != null) {
            for (int i = 0; i < localResources.size(); i++) {
                localResources.get(i).setReserve_1("1");
                if (TextUtils.isEmpty(localResources.get(i).getLocal_path())) {
                    DbUtil.getResourceService().delete(localResources.get(i));
                    localResources.remove(i);
                    i--;
                }
            }
            DbUtil.getResourceService().saveOrUpdate(localResources);
        }
    }

    /**
     * 生成练习题下载数据
     */
    private void buildExerciseResources(int moduleId) {

        // 生成exe集合
        if (indexModel != null && indexModel.getList() != null && indexModel.getList().size() > 0) {
            // Each list entry becomes one ResourceModel keyed by IDGenerateUtils from the parsed
            // class id, course id and exercise id; a non-numeric classId or courseId makes
            // Integer.parseInt throw NumberFormatException.
            for (int i = 0; i < indexModel.getList().size(); i++) {
                LianxiIndexRightModel.ListEntity listEntity = indexModel.getList().get(i);
                ResourceModel model = new ResourceModel();
                model.setPriKey(IDGenerateUtils.generatePriKey(Integer.parseInt(classId), Integer.parseInt(courseId), listEntity.getExercise_id()));
                model.setTitle(listEntity.getContent());
                model.setClass_id(classId);
                model.setCourse_id(courseId);
                model.setModule_id("" + moduleId);
                model.setFile_type("9");
                // The exercise id fills exam_type, item_id and uuid, and reserve_5 carries the
                // entry's type.
                model.setExam_type(listEntity.getExercise_id());
                model.setItem_id("" + listEntity.getExercise_id());
                // The download time is the current epoch milliseconds at the moment the entry is
                // built.
                model.setDownload_time("" + System.currentTimeMillis());
                model.setUuid("" + listEntity.getExercise_id());
                model.setReserve_5("" + indexModel.getList().get(i).getType());
                model.setReserve_1("0");// 是否已删除,1代表已经删除
                exerciseResources.add(model);
            }
        }
    }

    /**
     * Plain query of the module's rows, with no pruning, flag changes or writes.
     */
    public List<ResourceModel> queryResources(int moduleId) {
        return DbUtil.getResourceService().query(" where class_id=? and course_id=? and module_id=?", classId, courseId, "" + moduleId);
    }
}
