/*
 * Route paths for ARouter navigation. The leading segment, such as "/teach" or "/tools", is the
 * route group. All nine paths here are also checked by K12RouterInterceptor.
 */
package fentalia.commonmodule.Utils.arouter;

public class RouterPath {

    // 发题
    public static final String TEACHING_SEND_ONE_QUESTION = "/teach/TeachingSendOneQuestionActivity";
    public static final String TEACHING_ONE_QUESTION = "/teach/TeachingOneQuestionActivity";
    public static final String VIDEO_PLAY_WEBPAGE = "/teach/VideoPlayActivity";
    public static final String IMAGE_NAVI_WEBPAGE = "/teach/ImageNaviActivity";
    // 画笔
    public static final String TOOLBAR_PAINT = "/tools/PaintActivity";
    // 抢答
    public static final String TOOLBAR_RUSH_ANSWER = "/tools/RushAnswerActivity";
    // 投屏九宫格
    public static final String TOOLBAR_TOUPING_JIUGONG = "/tools/ToupingJiuGongActivity";
    public static final String TOOLBAR_TUYA = "/tools/TuyaActivity";
    // 触摸板
    public static final String TOOLBAR_TOUCH_BOARD = "/tools/TouchBoardActivity";

}
