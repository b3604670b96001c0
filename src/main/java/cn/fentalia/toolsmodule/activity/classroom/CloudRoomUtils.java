/*
 * Builds per-user SharedPreferences keys by joining the region id, school code and account kid,
 * and reads the list of rooms saved under the created-rooms key.
 */
package cn.fentalia.toolsmodule.activity.classroom;

import android.content.Context;

import java.util.List;

import fentalia.commonmodule.Utils.RegionInfo;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.response.CloudRoomModel;

public class CloudRoomUtils {

    private static final String MY_CREATE_ROOM = "MY_CREATE_ROOM_KEY";

    public static String getMyCreateRoomKey(Context context) {
        return getRoomKeyPrefix(context) + MY_CREATE_ROOM;
    }


    public static String getRoomKeyPrefix(Context context) {
        return RegionInfo.getInstance().getCurrentRegion(context).getRegion_id() + UserInfoUtils.getInstance().getLoginedAccount(context).getRelationListEntity().getSchool_code()
                + UserInfoUtils.getInstance().getLoginedAccount(context).getKid();
    }


    /**
     * The cast is unchecked, so elements are type-checked only when they are read as
     * CloudRoomModel.
     */
    public static List<CloudRoomModel> getMyCreatedRooms(Context context) {
        return (List<CloudRoomModel>) SharePrefUtil.getObject(context, CloudRoomUtils.getMyCreateRoomKey(context));
    }
}
