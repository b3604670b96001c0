/*
 * Holds three ints for one ranking entry, rank, total_time and total_num, read through Gson; any
 * key absent from the JSON leaves its field at 0, which cannot be told apart from a sent 0.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DownloadRankingModel implements Serializable {
    public int getTotal_time() {
        return total_time;
    }

    public void setTotal_time(int total_time) {
        this.total_time = total_time;
    }

    @Expose
   private int rank;
    @Expose
    private int total_time;

    public int getTotal_num() {
        return total_num;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    @Expose
    private int total_num;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
