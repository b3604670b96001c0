/*
 * Describes one upload job in mutable form. It carries prikey, name, cmd and module_id, an
 * uploadState int, two int options sendtoclass and copytodesktop, the local File, a list of kids,
 * a string map and a ResourceModel. Every field has a plain getter and setter with no checks, so
 * any value, including null, is stored as given.
 */
package fentalia.commonmodule.response;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.db.resource.ResourceModel;

public class UploadTaskModel implements Serializable {

    private String prikey;
    private String name;
    private int cmd;
    private int module_id;
    private int uploadState;
    private int sendtoclass;
    private int copytodesktop;
    /**
     * java.io.File is Serializable, but only its path is written, not the file's contents.
     */
    private File file;
    /**
     * kids and map are interface types. Java serialization of this object succeeds only if the
     * concrete List, Map and ResourceModel are Serializable; otherwise writeObject throws
     * NotSerializableException.
     */
    private List<String> kids;
    private Map<String,String> map;
    /**
     * Setters store the passed reference, so later changes to a list, map or model made by the
     * caller show through the getters.
     */
    private ResourceModel model;

    public String getPrikey() {
        return prikey;
    }

    public void setPrikey(String prikey) {
        this.prikey = prikey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getModule_id() {
        return module_id;
    }

    public void setModule_id(int module_id) {
        this.module_id = module_id;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public int getSendtoclass() {
        return sendtoclass;
    }

    public void setSendtoclass(int sendtoclass) {
        this.sendtoclass = sendtoclass;
    }

    public int getCopytodesktop() {
        return copytodesktop;
    }

    public void setCopytodesktop(int copytodesktop) {
        this.copytodesktop = copytodesktop;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public List<String> getKids() {
        return kids;
    }

    public void setKids(List<String> kids) {
        this.kids = kids;
    }

    public Map<String,String> getMap() {
        return map;
    }

    public void setMap(Map<String,String> map) {
        this.map = map;
    }

    public ResourceModel getModel() {
        return model;
    }

    public void setModel(ResourceModel model) {
        this.model = model;
    }
}
