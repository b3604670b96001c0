/*
 * Holds a private, initially empty MoreTaskModel list and nothing else.
 */
package fentalia.commonmodule.Utils;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.response.MoreTaskModel;

public class VideoTimeUtils {
    private List<MoreTaskModel> taskList = new ArrayList<>();


}
