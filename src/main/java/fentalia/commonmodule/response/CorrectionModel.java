/*
 * Holds one correction record: identifiers and a name, a text score, several progress flags, file
 * path lists, and a list of DetailBean items, each carrying one item's title, scores and marking
 * state. Every field carries @Expose for Gson, and both classes are Serializable so a record can
 * travel whole through Java serialization. Nothing is computed here; totals, flags and per-item
 * states are set by callers and kept as given.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CorrectionModel implements Serializable{
    @Expose
    private String prikey;

    public List<String> getPoints_filePath() {
        return points_filePath;
    }

    public void setPoints_filePath(List<String> points_filePath) {
        this.points_filePath = points_filePath;
    }

    @Expose
    private boolean isOnline;
    /**
     * Kept as text rather than a number, so arithmetic on it needs parsing first.
     */
    @Expose
    private String totalScore;//总分
    @Expose
    private boolean isDownload;
    @Expose
    private boolean isCommit;
    /**
     * points_filePath is a List while imagePaths is an ArrayList; Gson fills both with String
     * elements from the declared type.
     */
    @Expose
    private List<String> points_filePath;
    @Expose
    private String name;
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    @Expose
    private boolean isCheck;

    public boolean isTuya() {
        return isTuya;
    }

    public void setTuya(boolean tuya) {
        isTuya = tuya;
    }


    public boolean isClickCorrect() {
        return isClickCorrect;
    }

    public void setClickCorrect(boolean clickCorrect) {
        isClickCorrect = clickCorrect;
    }

    /**
     * The explicit false initializers on isClickCorrect and isTuya match the Java default, so they
     * change nothing whether the object is built by constructor or by Gson.
     */
    @Expose
    private boolean isClickCorrect=false;
    @Expose
    private boolean isTuya=false;
    @Expose
    private String kid;
    @Expose
    private ArrayList<String> imagePaths;
    @Expose
    private boolean isCorrection;

    @Expose
    private boolean isKaoShi;

    public String getPrikey() {
        return prikey;
    }

    public void setPrikey(String prikey) {
        this.prikey = prikey;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }

    public boolean isCommit() {
        return isCommit;
    }

    public void setCommit(boolean commit) {
        isCommit = commit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }



    public String getKid() {
        return kid;
    }
    public void setKid(String kid) {
        this.kid = kid;
    }
    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }

    public void setImagePaths(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;
    }


    public boolean isCorrection() {
        return isCorrection;
    }

    public void setCorrection(boolean correction) {
        isCorrection = correction;
    }

    public boolean isKaoShi() {
        return isKaoShi;
    }

    public void setKaoShi(boolean kaoShi) {
        isKaoShi = kaoShi;
    }

    /**
     * Declared as ArrayList, so the setter requires an ArrayList; Gson builds an ArrayList of
     * DetailBean from the declared type.
     */
    @Expose
    private ArrayList<DetailBean> detailBeans;

    /**
     * One item of the record; static nested, so instances exist without an outer CorrectionModel,
     * and it stays Serializable because detailBeans holds it.
     */
    public static class DetailBean implements Serializable{
        @Expose
        private String title;
        /**
         * number, itemScore and stuScore are Strings, so comparing or summing scores needs parsing
         * by the caller.
         */
        @Expose
        private String number;
        @Expose
        private String itemScore;

        public int getRight() {
            return right;
        }

        public void setRight(int right) {
            this.right = right;
        }

        /**
         * Starts at 2 rather than 0; because DetailBean has a usable no-argument constructor, Gson
         * runs this initializer, and an item whose JSON omits right keeps 2.
         */
        @Expose
         private int right = 2;
        @Expose
         private String stuScore;
        @Expose
         private int type;
        @Expose
        private boolean isItemCorrection;

        @Expose
        private String uuid;
        /**
         * score_index starts at -1 and half_score_index at false; like right, these defaults
         * survive Gson parsing when the keys are absent, so -1 is what a caller sees for an item
         * whose JSON carried no score_index.
         */
        @Expose
        private int score_index = -1;
        @Expose
        private boolean half_score_index = false;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Expose
         private int position;

        public boolean getHalf_score_index() {
            return half_score_index;
        }

        public void setHalf_score_index(boolean half_score_index) {
            this.half_score_index = half_score_index;
        }

        public int getScore_index() {
            return score_index;
        }

        public void setScore_index(int score_index) {
            this.score_index = score_index;
        }



        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public boolean isItemCorrection() {
            return isItemCorrection;
        }

        public void setItemCorrection(boolean itemCorrection) {
            isItemCorrection = itemCorrection;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getItemScore() {
            return itemScore;
        }

        public void setItemScore(String itemScore) {
            this.itemScore = itemScore;
        }



        public String getStuScore() {
            return stuScore;
        }

        public void setStuScore(String stuScore) {
            this.stuScore = stuScore;
        }
    }

    /**
     * Returns the stored list itself, null until set or parsed.
     */
    public ArrayList<DetailBean> getDetailBeans() {
        return detailBeans;
    }

    public void setDetailBeans(ArrayList<DetailBean> detailBeans) {
        this.detailBeans = detailBeans;
    }
}
