/*
 * Holds a teacher id and a list of batches, each with a timestamp, a date-time string and a list
 * of records, as a model that both Gson and Java serialization can handle. Fields marked @Expose
 * are the ones Gson reads and writes when it is set to honour that annotation, so sName, group and
 * isSelected in RecordsBean stay out of that JSON but still travel through Java serialization.
 * deepCopt builds an independent copy by writing the whole object graph to an in-memory stream and
 * reading it back, so every nested class must stay Serializable.
 */
package cn.fentalia.toolsmodule.activity.stu_share;

import com.google.gson.annotations.Expose;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import fentalia.commonmodule.base.NotProguard;

@NotProguard
@SuppressWarnings("all")
public class ShareImageHistoryModel implements Serializable, Cloneable {
    @Expose
    private  int TeacherId ;
    @Expose
    private List<BatchsBean> Batchs ;

    public int getTeacherId() {
        return TeacherId;
    }

    public void setTeacherId(int teacherId) {
        TeacherId = teacherId;
    }

    public List<BatchsBean> getBatchs() {
        return Batchs;
    }

    public void setBatchs(List<BatchsBean> batchs) {
        Batchs = batchs;
    }

    /**
     * A fixed id keeps the write and the read in deepCopt, and any other stream of this class,
     * agreeing on the class version even if members are added later.
     */
    private static final long serialVersionUID = 8731798588544061791L;

    /**
     * The result is a fresh graph, so the copy's batch and record lists can be changed without
     * touching this instance. It is returned as Object, so callers cast it; if readObject throws
     * IOException or ClassNotFoundException, the exception is printed and null is returned.
     */
    public Object deepCopt() {
        Object copy = null;
        ObjectInputStream oi;
        try {
            //将对象写到流里
            ByteArrayOutputStream bo=new ByteArrayOutputStream();
            new ObjectOutputStream(bo).writeObject(this);
            //从流里读出来
            ByteArrayInputStream bi=new ByteArrayInputStream(bo.toByteArray());
            oi=new ObjectInputStream(bi);
        } catch (Exception e) {
            e.printStackTrace();
            // Marks that the stream could not be built, so the read below has no stream to read
            // from.
            oi = null;
        }
        try {
            copy = oi.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return copy;
    }

    /**
     * Must implement Serializable, because deepCopt's writeObject walks into the Batchs list and
     * would throw NotSerializableException on any element that does not.
     */
    public static class BatchsBean implements Serializable{
        @Expose
        private long Timestamp;
        @Expose
        private String SharedDateTime;
        @Expose
        private List<RecordsBean> Records;

        public long getTimestamp() {
            return Timestamp;
        }

        public void setTimestamp(long timestamp) {
            Timestamp = timestamp;
        }

        public String getSharedDateTime() {
            return SharedDateTime;
        }

        public void setSharedDateTime(String sharedDateTime) {
            SharedDateTime = sharedDateTime;
        }

        public List<RecordsBean> getRecords() {
            return Records;
        }

        public void setRecords(List<RecordsBean> records) {
            Records = records;
        }

        public static class RecordsBean implements Serializable {
            private String sName;
            private int group;
            @Expose
            private String FullName;
            @Expose
            private String Kid;
            private boolean isSelected;

            public boolean isSelected() {
                return isSelected;
            }

            /**
             * Named like a boolean property setter so that isSelected() and setSelected() form the
             * usual getter/setter pair for the flag.
             */
            public void setSelected(boolean isSelected) {
                this.isSelected = isSelected;
            }

            public String getsName() {
                return sName;
            }

            public void setsName(String sName) {
                this.sName = sName;
            }

            public int getGroup() {
                return group;
            }

            public void setGroup(int group) {
                this.group = group;
            }


            public String getFullName() {
                return FullName;
            }

            public void setFullName(String fullName) {
                FullName = fullName;
            }

            public String getKid() {
                return Kid;
            }

            public void setKid(String kid) {
                Kid = kid;
            }
        }
    }
}
