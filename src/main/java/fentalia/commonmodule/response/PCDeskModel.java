package fentalia.commonmodule.response;

import java.io.Serializable;

/**
 * 电脑信息实体类
 */

public class PCDeskModel implements Serializable {
}
