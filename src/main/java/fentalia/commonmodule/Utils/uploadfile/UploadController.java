/*
 * Keeps one shared upload queue of UploadTaskModel entries. A task's state goes to 2 when
 * enqueued, to 3 when taken and then to the value passed to finishCurrent. pendingKeys holds the
 * prikey of each queued task, so the same key cannot be queued again until its task is removed.
 * The methods lock the instance, so enqueue, takeNext, finishCurrent and the queries never
 * interleave.
 */
package fentalia.commonmodule.Utils.uploadfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import fentalia.commonmodule.response.UploadTaskModel;

public class UploadController {
    private static UploadController instance;

    /**
     * Double-checked creation; the list and the map are made once, together with the instance.
     */
    public static UploadController getInstance() {
        if (instance == null) {
            synchronized (UploadController.class) {
                if (instance == null) {
                    instance = new UploadController();
                    if (instance.tasks == null) {
                        instance.tasks = new ArrayList<>();
                    }
                    if (instance.pendingKeys == null) {
                        instance.pendingKeys = new HashMap<>();
                    }
                }
            }
        }
        return instance;
    }

    public ArrayList<UploadTaskModel> tasks;
    public Map<String, Integer> pendingKeys;

    /**
     * 添加上传任务
     */
    public void enqueue(UploadTaskModel task) {
        if (null != task) {
            synchronized (this) {
                // A prikey that is already present is ignored, and that task's state is left
                // unchanged.
                if (!pendingKeys.containsKey(task.getPrikey())) {
                    task.setUploadState(2);
                    tasks.add(task);
                    // Only the key is checked; the -1 value is not read in this class.
                    pendingKeys.put(task.getPrikey(), -1);
                }
            }

        }

    }

    /**
     * 取出上传任务
     */
    public synchronized UploadTaskModel takeNext() {
        // Marks the first task in state 2 as 3 and returns it, or returns null when nothing waits;
        // tasks are served in insertion order.
        UploadTaskModel result = null;
        for (UploadTaskModel task : tasks) {
            if (task.getUploadState() == 2) {
                task.setUploadState(3);
                result = task;
                break;
            }
        }
        return result;
    }

    /**
     * 结束上传
     *
     * @param newState 新状态（上传成功，上传失败）
     */
    public synchronized void finishCurrent(int newState) {
        // Only the first task in state 3 gets the new state.
        for (UploadTaskModel task : tasks) {
            if (task.getUploadState() == 3) {
                task.setUploadState(newState);
                break;
            }
        }

        //移除列表任务
        for (UploadTaskModel task : tasks) {
            // Removes at most one task in state 4 or 5, the first one found, which need not be the
            // task just finished. The break right after remove ends the loop before the iterator
            // meets the changed list.
            if (task.getUploadState() != 5 && task.getUploadState() != 4)
                continue;
            if (pendingKeys.containsKey(task.getPrikey())) {
                pendingKeys.remove(task.getPrikey());
            }
            tasks.remove(task);
            break;
        }


    }

    /**
     * True when any task is in state 3.
     */
    public synchronized boolean hasUploading() {
        boolean result = false;
        for (UploadTaskModel task : tasks) {
            if (task.getUploadState() == 3) {
                result = true;
                break;
            }
        }
        return result;
    }

    public synchronized boolean isEmpty() {
        return tasks == null || tasks.isEmpty();
    }

    /**
     * 清理
     */
    public synchronized void clear() {
        // Empties both collections and forgets every key, so any task can be queued again.
        if (pendingKeys != null)
            pendingKeys.clear();
        if (tasks != null)
            tasks.clear();
    }


}
