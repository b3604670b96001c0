/*
 * Serializable bean holding a class key, a numeric command, result text and a list of key/value
 * argument pairs. Values are set and read only through its accessors.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

import fentalia.commonmodule.base.NotProguard;

@NotProguard
public class RushAnswerModel implements Serializable {

    private String ClassKey;
    private int Cmd;
    private String Result;
    private List<ArgsBean> Args;

    public String getClassKey() {
        return ClassKey;
    }

    public void setClassKey(String ClassKey) {
        this.ClassKey = ClassKey;
    }

    public int getCmd() {
        return Cmd;
    }

    public void setCmd(int Cmd) {
        this.Cmd = Cmd;
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String Result) {
        this.Result = Result;
    }

    public List<ArgsBean> getArgs() {
        return Args;
    }

    public void setArgs(List<ArgsBean> Args) {
        this.Args = Args;
    }

    /**
     * One key/value argument, with both parts kept as strings. It is Serializable so the elements
     * of Args do not block Java serialization of the enclosing model.
     */
    public static class ArgsBean  implements Serializable{

        private String value;
        private String key;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
