/*
 * Process-wide registry of MoreTaskModel tasks, plus a separately held current task. The methods
 * that change the list also return the same live list, so callers share one mutable list.
 */
package fentalia.commonmodule.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fentalia.commonmodule.response.MoreTaskModel;

public class MoreTaskUtils {
    private List<MoreTaskModel> taskList = new ArrayList<MoreTaskModel>();
    private static  MoreTaskUtils instance;
    private MoreTaskModel currentTask;
    /**
     * Lazily creates the single instance, with a second null check inside the lock so two racing
     * callers cannot both create one.
     */
    public static MoreTaskUtils getInstance(){
        if(instance == null){
            synchronized (MoreTaskUtils.class){
                if(instance == null){
                    instance = new MoreTaskUtils();
                }
            }
        }
        return instance;
    }

    public List<MoreTaskModel> addTask(MoreTaskModel task){
        taskList.add(task);
        return taskList;
    }

    /**
     * Removing also stops the task's time counter when it has one, even if the task was not in the
     * list.
     */
    public List<MoreTaskModel> removeTask(MoreTaskModel task){
        taskList.remove(task);
        if(task.getTimeCounter()!=null){
            task.getTimeCounter().stop();
        }
        return taskList;
    }

    /**
     * Uses the natural order of MoreTaskModel, so it must be Comparable; the list is sorted in
     * place.
     */
    public List<MoreTaskModel> sortTasks(){
        Collections.sort(taskList);
       return taskList;
    }

    /**
     * Leaves currentTask and the tasks' time counters untouched.
     */
    public void clearTasks(){
        taskList.clear();
    }

    public List<MoreTaskModel> getTasks(){
        return taskList;
    }

    public void setCurrentTask(MoreTaskModel currentTask) {
        this.currentTask = currentTask;
    }
    public MoreTaskModel getCurrentTask() {
        return currentTask;
    }
}
