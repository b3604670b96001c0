/*
 * Lazily created process-wide holder for one ZxingModel, set by callers and read through getters.
 * Each getter returns "" or 0 while no model has been set.
 */
package fentalia.commonmodule.Utils;

import fentalia.commonmodule.response.ZxingModel;

public class ZxingModelUtils {

    private static ZxingModelUtils instance;
    private ZxingModel zxingModel;

    /**
     * The class lock is taken only on first creation. The second null check stops two threads that
     * race past the first check from building two instances.
     */
    public static ZxingModelUtils getInstance(){
        if (instance == null){
            synchronized (ZxingModelUtils.class){
                if (instance == null){
                    instance = new ZxingModelUtils();
                }
            }
        }
        return instance;
    }

    public void setZxingModel(ZxingModel zxingModel){
        this.zxingModel = zxingModel;
    }

    public ZxingModel getZxingModel(){
        return this.zxingModel;
    }

    public String getIp(){
        return zxingModel != null ? zxingModel.getIp()  : "";
    }

    public String getHttpPort(){
        return zxingModel != null ? zxingModel.getHttpPort()  : "";
    }

    public String getUdpPort(){
        return zxingModel != null ? zxingModel.getUDPPort()  : "";
    }

    public int getScreenWidth(){
        return zxingModel != null ? zxingModel.getSW()  : 0;
    }

    public int getScreenHeight(){
        return zxingModel != null ? zxingModel.getSH()  : 0;
    }

}
