/*
 * Picks socket command codes by device type. Both getters ask ClassHelperUtils for the current
 * type and return the type-4 code when it equals 4, and the other code otherwise. The codes sit in
 * public, non-final fields, so a reassignment changes what the getters return.
 */
package fentalia.commonmodule.common;

import fentalia.commonmodule.Utils.ClassHelperUtils;

public class SocketCommd {
    public static String primaryCodeType4 = "63";
    public static String primaryCodeOther = "40";
    public static String secondaryCodeType4 = "64";
    public static String secondaryCodeOther = "43";


    public static String getPrimaryCode(){
        return ClassHelperUtils.getInstance().getDeviceType()==4?primaryCodeType4:primaryCodeOther;
    }

    public static String getSecondaryCode(){
        return ClassHelperUtils.getInstance().getDeviceType()==4?secondaryCodeType4:secondaryCodeOther;
    }

}
