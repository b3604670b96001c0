/*
 * Wraps a list of entries under data, each with a name, sequence number, voice key, evaluate flag,
 * int status and a file path. filePath is the one field with a setter, so it is the only value
 * callers can change after the object is built.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class AudioLianXiModel implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean implements Serializable {

            private String name;
            /**
             * Because this is held as a string, ordering by it is lexicographic: "10" sorts before
             * "9" unless it is parsed to a number first.
             */
            private String sequence_no;
            private String voice_key;
            private String if_evaluate;
            private int status;
            private String filePath;

            public String getName() {
                return name;
            }

            public String getSequence_no() {
                return sequence_no;
            }

            public String getVoice_key() {
                return voice_key;
            }

            public String getIf_evaluate() {
                return if_evaluate;
            }

            public int getStatus() {
                return status;
            }

            public String getFilePath() {
                return filePath;
            }

            public void setFilePath(String filePath) {
                this.filePath = filePath;
            }
        }
    }
}
