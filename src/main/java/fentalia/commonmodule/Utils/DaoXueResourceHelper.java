/*
 * Reconciles the stored resource records for one class, course, node and exam type scope against
 * the curricula entries carried by a DaoXueIndexRightModel. The four scope ids are fixed at
 * construction, and every query filters on them plus the module id given to each call. In local
 * mode, loadResources keeps only records that have a local path. Otherwise it builds curricula
 * records, prunes stored records missing from them, merges both lists and saves the result. The
 * reserve_1 field works as a flag: "1" on stored records kept without a curricula match and "0" on
 * matched or newly built curricula records.
 */
package fentalia.commonmodule.Utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.response.DaoXueIndexRightModel;

public class DaoXueResourceHelper {

    private DaoXueIndexRightModel model;
    private int class_id;
    private int course_id;
    private int exam_type;
    private int node_id;
    /**
     * Curricula entries turned into ResourceModel objects by buildCurriculaResources;
     * isNotInCurricula and findCurricula search it by priKey.
     */
    private List<ResourceModel> curriculaResources = new ArrayList<>();
    /**
     * Result of the online merge; isInMerged checks it so that a curricula entry whose key is
     * already present is not appended a second time.
     */
    private List<ResourceModel> mergedResources = new ArrayList<>();

    public DaoXueResourceHelper(DaoXueIndexRightModel model, int class_id, int exam_type, int course_id, int node_id) {
        this.model = model;
        this.class_id = class_id;
        this.course_id = course_id;
        this.exam_type = exam_type;
        this.node_id = node_id;
    }

    /*
     * 设置当前classroom的所有资源为已标记，未下载到本地的资源直接删除
     * */
    public void markModuleResources(int module_id) {
        // Every id is passed as a string, to match the five bind placeholders in order.
        List<ResourceModel> resourceModels = DbUtil.getResourceService().query(" where class_id=? and course_id=? and node_id=? and exam_type=? and module_id=?", "" + class_id, "" + course_id, "" + node_id, "" + exam_type, module_id + "");
        if (resourceModels != null) {
            for (int i = 0; i < resourceModels.size(); i++) {
                resourceModels.get(i).setReserve_1("1");
                if (TextUtils.isEmpty(resourceModels.get(i).getLocal_path())) {
                    DbUtil.getResourceService().delete(resourceModels.get(i));
                    // Removing shifts later elements left, so i is decremented to look at the same
                    // index again; removing index 2 of 5 moves the old index 3 to 2.
                    resourceModels.remove(i);
                    i--;
                }
            }
            // By this point only records with a local path remain, each flagged "1".
            DbUtil.getResourceService().saveOrUpdate(resourceModels);
        }
    }

    /*
     * 加载资源
     * localOnly-是否只加载本地资源
     * */
    public List<ResourceModel> loadResources(boolean localOnly, int module_id) {
        List<ResourceModel> resourceModels = DbUtil.getResourceService().query(" where class_id=? and course_id=? and node_id=? and exam_type=? and module_id=?", "" + class_id, "" + course_id, "" + node_id, "" + exam_type, module_id + "");
        // Local mode never consults the curricula model or the instance lists.
        if (localOnly) {
            if (resourceModels != null && resourceModels.size() != 0) {
                for (int i = 0; i < resourceModels.size(); i++) {
                    if (!TextUtils.isEmpty(resourceModels.get(i).getLocal_path())) {
                        resourceModels.get(i).setReserve_1("1");
                        // Each kept record is written back on its own rather than as one batch.
                        DbUtil.getResourceService().update(resourceModels.get(i));
                    } else {
                        DbUtil.getResourceService().delete(resourceModels.get(i));
                        resourceModels.remove(i);
                        i--;
                    }
                }
                return resourceModels;
            }
            // A null or empty query result both end here with a new empty list.
            return new ArrayList<>();
        } else {
            /*
             * 构建课件资源
             * */
            buildCurriculaResources(module_id);
            /*
             * 移除其他资源文件
             * */
            removeUnmatched(resourceModels);
            /*
             * 融合资源数据
             * 创建最终要汇集的List
             * 析数据列表中是否有课件数据，加入到List中，如果没有，全部放入课件数据
             * 将数据列表与课件数据列表中相同的ID进行覆盖，将数据缓存
             * 将数据列表与课件数据列表中不同的ID（来自课件数据列表）进行数据追加，将数据缓存
             * */
            if (resourceModels == null || resourceModels.size() == 0) {
                // No stored records, so the merged list is exactly the curricula records, all
                // flagged "0".
                mergedResources.clear();
                mergedResources.addAll(curriculaResources);
            } else {
                // With no curricula entries, removeUnmatched treats every key as absent: it has
                // already deleted each record without a local path and flagged the rest "1", so
                // the survivors are taken as they are.
                if (curriculaResources == null || curriculaResources.size() == 0) {
                    mergedResources.clear();
                    mergedResources.addAll(resourceModels);
                } else {
                    /*
                     * 将课件资源覆盖到本地资源
                     * */
                    for (int i = 0; i < resourceModels.size(); i++) {
                        ResourceModel resourceModel = resourceModels.get(i);
                        // Matching is by priKey; a matched stored record keeps its own fields,
                        // such as local_path, but takes the curricula title and flag "0".
                        ResourceModel curriculaModel = findCurricula(resourceModel);
                        if (curriculaModel != null) {
                            resourceModel.setReserve_1("0");
                            resourceModel.setTitle(curriculaModel.getTitle());
                            mergedResources.add(resourceModel);
                        } else {
                            // After removeUnmatched, an unmatched record that is still here has a
                            // local path.
                            resourceModel.setReserve_1("1");
                            mergedResources.add(resourceModel);
                        }
                    }
                }
            }
            /*
             * 课件资源追加到末尾
             * */
            for (int i = 0; i < curriculaResources.size(); i++) {
                // Appends curricula records whose key is not yet merged; with curricula keys A, B,
                // C and stored A, the result is stored A followed by built B and C.
                if (!isInMerged(curriculaResources.get(i).getPriKey())) {
                    mergedResources.add(curriculaResources.get(i));
                }
            }
            // Saves the whole merged list, including freshly built curricula records that have no
            // local path yet.
            DbUtil.getResourceService().saveOrUpdate(mergedResources);
            return mergedResources;
        }
    }

    /*
     * 从本地数据中移除课件中不包含的元素，如果数据中这部分文件被下载了，那么将标记为已移除
     * */
    private void removeUnmatched(List<ResourceModel> resourceModels) {
        // Edits the caller's list in place, so loadResources merges only the records that survive
        // here; index handling on removal is the same as in markModuleResources.
        for (int i = 0; i < resourceModels.size(); i++) {
            resourceModels.get(i).getPriKey();
            if (isNotInCurricula(resourceModels.get(i).getPriKey())) {
                // A record outside the curricula with no local path is deleted from both the
                // database and the list; a downloaded one is kept, flagged "1" and updated.
                if (TextUtils.isEmpty(resourceModels.get(i).getLocal_path())) {
                    DbUtil.getResourceService().delete(resourceModels.get(i));
                    resourceModels.remove(i);
                    i--;
                } else {
                    resourceModels.get(i).setReserve_1("1");
                    DbUtil.getResourceService().update(resourceModels.get(i));
                }
            }
        }
    }

    /*
     * 是否不在课件数据列表中
     * */
    private boolean isNotInCurricula(String key) {
        // Linear scan by priKey that returns true when the curricula list is empty; key must be
        // non-null because equals is called on it.
        boolean is = true;
        for (int i = 0; i < curriculaResources.size(); i++) {
            if (key.equals(curriculaResources.get(i).getPriKey())) {
                is = false;
                break;
            }
        }
        return is;
    }

    /*
     * 某个ResourceModel是否在mergedResources包含
     * */
    private boolean isInMerged(String key) {
        // Linear scan of the merged list, so the final append loop costs curricula size times
        // merged size.
        boolean is = false;
        for (int i = 0; i < mergedResources.size(); i++) {
            if (mergedResources.get(i).getPriKey().equals(key)) {
                is = true;
                break;
            }
        }
        return is;
    }

    /*
     * 根据MODEL匹配课件中的ResourceModel，没有匹配时返回null
     * */
    private ResourceModel findCurricula(ResourceModel resourceModel) {
        ResourceModel model;
        for (int i = 0; i < curriculaResources.size(); i++) {
            model = curriculaResources.get(i);
            // The first record with an equal priKey is returned if keys repeat.
            if (model.getPriKey().equals(resourceModel.getPriKey())) {
                return model;
            }
        }
        return null;
    }

    /*
     * 构建课件资源
     * */
    private void buildCurriculaResources(int module_id) {
        /*
         * 根据课件数据，构建一个课件文件列表
         * */
        if (model != null && model.getCurricula() != null && model.getCurricula().size() > 0) {
            // One record per curricula entry; the priKey joins the scope ids and the entity id, so
            // matching works only against stored records keyed the same way.
            for (int i = 0; i < model.getCurricula().size(); i++) {
                DaoXueIndexRightModel.CurriculaEntity entity = model.getCurricula().get(i);
                ResourceModel resourceModel = new ResourceModel();
                resourceModel.setPriKey(IDGenerateUtils.joinKeyWithSuffix(class_id, course_id, node_id, exam_type, entity.getId() + ""));
                resourceModel.setTitle(entity.getTitle());
                resourceModel.setClass_id(class_id + "");
                resourceModel.setCourse_id(course_id + "");
                resourceModel.setModule_id(module_id + "");
                resourceModel.setFile_type(9 + "");
                resourceModel.setItem_id(entity.getId() + "");
                // The download time is the moment the list is built, not when any file arrives.
                resourceModel.setDownload_time(System.currentTimeMillis() + "");
                resourceModel.setExam_type(exam_type);
                resourceModel.setNode_id(node_id + "");
                // uuid and item_id both hold the entity id, book_id its number and reserve_2 its
                // status.
                resourceModel.setUuid(entity.getId() + "");
                resourceModel.setBook_id(entity.getNumber() + "");
                resourceModel.setReserve_2(entity.getStatus() + "");
                resourceModel.setReserve_1("0");
                curriculaResources.add(resourceModel);
            }
        }
    }

    /*
     * 查询当前条件下指定模块的资源
     * */
    public List<ResourceModel> getResources(int module_id) {
        // Plain read with the same filter, without the marking or deleting the two methods above
        // do.
        return DbUtil.getResourceService().query(" where class_id=? and course_id=? and node_id=? and exam_type=? and module_id=?", "" + class_id, "" + course_id, "" + node_id, "" + exam_type, "" + module_id);
    }
}
