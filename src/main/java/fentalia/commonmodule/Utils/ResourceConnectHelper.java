/*
 * Reconciles a server resource list for one class, subject and edition with the local resource
 * table, and returns the resulting rows. mergeResources first deletes or flags local rows missing
 * from the server list. It then builds one ResourceModel per server entry, copying download state
 * from an existing row with the same uuid. Next it flags cached rows absent from the server list,
 * saves the batch and re-queries the table. The three constructor ids scope every query, and a
 * nonzero waterId selects the four-argument query.
 */
package fentalia.commonmodule.Utils;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.response.ResourceListModel;
import fentalia.commonmodule.response.ResourceManager;

/**
 * 数据源连接操作类[数据库+场景]
 */
public class ResourceConnectHelper {

    /**
     * The three ids are fixed at construction and passed to every query and to the key builder.
     */
    private int classId;
    private int editionId;
    private int subjectId;

    /**
     * Arguments arrive as class, subject, edition, while the queries take them as edition,
     * subject, class.
     */
    public ResourceConnectHelper(int classId, int subjectId, int editionId) {
        this.classId = classId;
        this.editionId = editionId;
        this.subjectId = subjectId;
    }

    public List<ResourceModel> mergeResources(ResourceListModel model, int waterId) {

        List<ResourceModel> cacheJer = new ArrayList<>();
        List<ResourceModel> cacheList;

        // Runs before the cache query, so physically deleted rows are already absent from
        // cacheList.
        removeStaleResources(model.getList());

        // Zero selects the three-id query; any other value adds waterId as a fourth filter.
        if (waterId == 0) {
            cacheList = ResourceManager.getInstance().queryFinal(editionId, subjectId, classId);
        } else {
            cacheList = ResourceManager.getInstance().queryFinal(editionId, subjectId, classId, waterId);
        }

        if (model != null && model.getList() != null && model.getList().size() > 0) {

            for (int i = 0; i < model.getList().size(); i++) {
                ResourceListModel.ListEntity listEntity = model.getList().get(i);
                String uuid = listEntity.getUuid();
                String reserve_1 = "", reserve_2 = "", reserve_3 = "";
                String local_path = "", download_time = "", pdf_path = "", folder_path = "";
                String testpage_json = "";
                int downloading = 0;

                // A uuid not among the local rows keeps the empty download fields initialised
                // above.
                if (!containsResourceUuid(uuid, cacheList)) {
                    try {
                        ResourceModel resourceModel = new ResourceModel(IDGenerateUtils.buildSubjectKeyWithSuffix(1, classId + "", subjectId, editionId, uuid), uuid, 1 + "", classId + "", listEntity.getTitle(),
                                subjectId + "", editionId + "", "", "", "", "", "", 0, listEntity.getType() + "", listEntity.getSize() + "", -1, listEntity.getKey(), "", "", "", "", "", "", "", "", listEntity.getPosition() + "");
                        cacheJer.add(resourceModel);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } else {
                    // For a known uuid, download state comes from the rows with that uuid; when
                    // there are several rows, the last one wins.
                    List<ResourceModel> list = ResourceManager.getInstance().queryFinal(listEntity.getUuid());
                    if (cacheList != null) {
                        for (ResourceModel m : list) {
                            reserve_1 = m.getReserve_1();
                            reserve_2 = m.getReserve_2();
                            reserve_3 = m.getReserve_3();
                            local_path = m.getLocal_path();
                            downloading = m.getDownloading();
                            download_time = m.getDownload_time();
                            pdf_path = m.getPdf_path();
                            folder_path = m.getFolder_path();
                        }
                    }
                }
                // Title, type, size, key and position come from the server entry. Local path,
                // download time, pdf and folder paths and the reserve fields come from the
                // existing row when there is one.
                ResourceModel resourceModel = new ResourceModel(IDGenerateUtils.buildSubjectKeyWithSuffix(1, classId + "", subjectId, editionId, uuid), uuid, 1 + "", classId + "", listEntity.getTitle(),
                        subjectId + "", editionId + "", "", "", "", "", download_time, downloading, listEntity.getType() + "", listEntity.getSize() + "", -1, listEntity.getKey(), local_path, pdf_path, folder_path, testpage_json, reserve_1, reserve_2, reserve_3, "", listEntity.getPosition() + "");
                cacheJer.add(resourceModel);
            }

            // 仅对删除的标记；
            for (int n = 0; n < cacheList.size(); n++) {
                int k = 0;
                for (int j = 0; j < model.getList().size(); j++) {
                    if (!cacheList.get(n).getUuid().equals(model.getList().get(j).getUuid())) {
                        k++;
                    }
                }
                if (k == model.getList().size()) {
                    for (int i = 0; i < cacheJer.size(); i++) {
                        if (cacheList.get(n).getUuid().equals(cacheJer.get(i).getUuid())) {
                            cacheJer.get(i).setExam_type(1);
                        }
                    }
                }
            }

            // Saving happens only when the server list is non-empty. An empty list leaves the
            // table as removeStaleResources left it.
            ResourceManager.getInstance().SaveOrUpdate(cacheJer);
        }
        //[2]返回db最新数据
        if (waterId == 0) {
            // Re-queried so the caller sees the stored state, including rows flagged by
            // removeStaleResources.
            cacheList = ResourceManager.getInstance().queryFinal(editionId, subjectId, classId);
        } else {
            cacheList = ResourceManager.getInstance().queryFinal(editionId, subjectId, classId, waterId);
        }
        // cacheJer is reused to hold a copy of the query result.
        cacheJer.clear();
        for (int i = 0; i < cacheList.size(); i++) {
            cacheJer.add(cacheList.get(i));
        }
        return cacheJer;
    }

    /**
     * 该资源无远程key值,表示资源已删除。直接删除该资源或标记为删除【服务端逻辑删除】
     */
    private void removeStaleResources(List<ResourceListModel.ListEntity> listEntities) {
        // Always uses the three-id query, whatever waterId the merge was given.
        List<ResourceModel> oldResources = ResourceManager.getInstance().queryFinal(editionId, subjectId, classId);
        for (int i = 0; i < oldResources.size(); i++) {
            ResourceModel oldRes = oldResources.get(i);
            // An empty or null server list matches nothing, so every local row is treated as
            // stale.
            if (!containsUuid(oldRes.getUuid(), listEntities)) {
                // reserve_1 为空则直接物理删除；否则标记为删除
                if (TextUtils.isEmpty(oldResources.get(i).getReserve_1())) {
                    // Rows with empty reserve_1 are deleted. Removing the row from the local list
                    // and stepping i back keeps the following row from being skipped.
                    DbUtil.getResourceService().delete(oldResources.get(i));
                    oldResources.remove(i);
                    i = i - 1;
                } else {
                    // Other rows are kept and get exam_type 1, the same flag the merge loop sets.
                    oldResources.get(i).setExam_type(1);
                    DbUtil.getResourceService().saveOrUpdate(oldResources.get(i));
                }
            }
        }
    }

    private boolean containsUuid(String otherKey, List<ResourceListModel.ListEntity> listEntities) {

        if (listEntities == null || listEntities.size() == 0) {
            return false;
        }

        boolean isContainsImg = false;
        for (ResourceListModel.ListEntity listEntity : listEntities) {
            if (otherKey.equals(listEntity.getUuid())) {
                isContainsImg = true;
                break;
            }
        }

        return isContainsImg;
    }

    private boolean containsResourceUuid(String otherKey, List<ResourceModel> listEntities) {

        // An empty uuid never matches, so its entry goes through the new-resource branch.
        if (listEntities == null || listEntities.size() == 0 || TextUtils.isEmpty(otherKey)) {
            return false;
        }

        boolean contains = false;
        for (ResourceModel listEntity : listEntities) {
            if (otherKey.equals(listEntity.getUuid())) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * 从本地资源中拿到所需要的数据
     */
    public List<ResourceModel> getLocalResources() {
        // Rows are copied into a new list; a null or empty query gives an empty list.
        List<ResourceModel> newList = new ArrayList<>();
        List<ResourceModel> list = ResourceManager.getInstance().queryFinal(editionId, subjectId, classId);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                newList.add(list.get(i));
            }
        }
        return newList;
    }

}
