/*
 * Turns the screen into a touchpad that forwards gestures as numbered mouse events through
 * SocketJsonUtils. Moves and taps come from TouchBoardView's listener. A tap is held on handler
 * for doubleClickInterval, so a second tap can replace the queued single click with a double. The
 * left and right image buttons send press and release codes directly, and the left one also
 * detects quick repeats. Leaving, by back or by the close label, first sends sendFlag20(2).
 */
package cn.fentalia.toolsmodule.activity.touch_board;

import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.widget.TouchBoardView;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;

@Route(path = "/tools/TouchBoardActivity")
public class TouchBoardActivity extends BaseActivity {

    private TouchBoardView touchBoardView;
    private ImageView leftButton;
    private ImageView rightButton;
    private TextView closeButton;
    private TextView helpButton;
    /**
     * Set only by moves of types other than 1, and read only by type-1 moves.
     */
    private long lastTouchTime = 0;

    /**
     * Bound to the looper of the thread that creates the activity. It runs singleClickRunnable
     * once the double-click window has passed, unless a second tap cancels it.
     */
    private Handler handler= new Handler();
    /**
     * Kept apart from lastBoardClickTime so that a board tap and a button press never pair up into
     * a double.
     */
    private long lastClickTime;
    private long lastBoardClickTime;
    private int doubleClickInterval=500;

    /**
     * Delayed single click for a board tap. It sends the same 1 then 2 pair that the left button
     * sends on press and release.
     */
    private Runnable singleClickRunnable = new Runnable() {
        @Override
        public void run() {
 
            SocketJsonUtils.sendMouseEvent(0, 0, 1);
            SocketJsonUtils.sendMouseEvent(0, 0, 2);
            Logger.log("point---  runnableonClick single");
        }
    };
    @Override
    public int getLayoutId() {
        // Android accepts requestWindowFeature only before the content view is added, so the title
        // and fullscreen settings are applied here, ahead of the returned layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.tools_activity_touch_board;
    }

    @Override
    public void initViews() {
        touchBoardView = (TouchBoardView) findView(R.id.touch_board_view);
        leftButton = (ImageView) findView(R.id.touch_board_left_btn);
        rightButton = (ImageView) findView(R.id.touch_board_right_btn);
        closeButton = (TextView) findView(R.id.touch_board_close);
        helpButton = (TextView) findView(R.id.useHelper);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows usage help for the gestures handled below. Its one button dismisses the
                // dialog, and the dialog is made cancelable.
                K12AlertDialog.configureAndShow(TouchBoardActivity.this, "使用帮助", "1、一根手指单击屏幕=单击鼠标左键\n2、一根手指双击屏幕=双击鼠标左键\n3、一根手指滑动屏幕=滑动鼠标光标\n4、两根手指上下滑动屏幕=鼠标滚轮前后滚动\n5、按住左下角左键同时用手指滑动屏幕=按下鼠标左键移动光标", "知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                },"",null).setCancelable(true);
            }
        });
    }

    @Override
    public void initData() {
        setupScreen();
        // Clears keep-screen-on, so the display may sleep while the board is open.
        setScreenFlag(false);
    }

    /**
     * 全屏：隐藏状态栏和导航栏
     */
    private void setupScreen() {
        initWindow();
    }

    /**
     * 是否保持屏幕常亮
     */
    private void setScreenFlag(boolean keepOn) {
        if (keepOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void initListeners() {
        touchBoardView.setPointMoveListener(new TouchBoardView.IPointMoveListener() {
            @Override
            public void onPointMove(float x, float y, int type) {
                Logger.log("point---" + x + "  " + y + "  " + type);
                if (type == 1) {
                    // within 500 ms of the last move the event is sent without coordinates
                    if (System.currentTimeMillis() - lastTouchTime < 500) {
                        SocketJsonUtils.sendMouseEvent(0, 0, 0);
                    } else {
                        SocketJsonUtils.sendMouseEvent(x, y, 0);
                    }
                } else {
                    lastTouchTime = System.currentTimeMillis();
                    SocketJsonUtils.sendMouseEvent(x, y, 6);
                }
            }

            @Override
            public void onPointClick(float x, float y) {
                // Example: a first tap at t=0 posts the runnable for t=500 and stores 0. A tap at
                // t=200 gives 200 < 500, so the queued single is removed and 5 is sent instead.
                // The stored time is not refreshed on a double, so any tap within 500 ms of the
                // first counts as a double.
                if (System.currentTimeMillis() - lastBoardClickTime < doubleClickInterval) {
                    handler.removeCallbacks(singleClickRunnable);
                    SocketJsonUtils.sendMouseEvent(0, 0, 5);

                    Logger.log("point---onClick double");
                }else {
                        handler.postDelayed(singleClickRunnable, doubleClickInterval);
                        lastBoardClickTime=System.currentTimeMillis();
                    Logger.log("point---onClick single  "+lastBoardClickTime);
                }

            }

            @Override
            public void onTouchEnd() {
                Logger.log("point---"+"complete");
            }
        });

        leftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setLeftHighlight(true);
                        // lastClickTime is refreshed on both press and release, so the 300 ms
                        // window counts from the previous release. A release at t=1000 and a press
                        // at t=1200 gives 200 < 300, so 5 is sent instead of 1.
                        if (System.currentTimeMillis() - lastClickTime < 300) {
                            SocketJsonUtils.sendMouseEvent(0, 0, 5);
                            Logger.log("point---onClick double ");
                        } else {
                            SocketJsonUtils.sendMouseEvent(0, 0, 1);
                            Logger.log("point---onClick single");
                        }
                        lastClickTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        setLeftHighlight(false);
                        Logger.log("point---onClick up");
                        lastClickTime = System.currentTimeMillis();
                        // Release always sends 2, whether the press sent 1 or 5.
                        SocketJsonUtils.sendMouseEvent(0, 0, 2);
                        break;
                }
                // Returning true consumes ACTION_DOWN, which the view needs in order to receive
                // the ACTION_UP of the same gesture.
                return true;
            }
        });
        rightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setRightHighlight(true);
                        // The right button has no repeat detection: press sends 3 and release
                        // sends 4.
                        SocketJsonUtils.sendMouseEvent(0, 0, 3);
                        break;
                    case MotionEvent.ACTION_UP:
                        setRightHighlight(false);
                        SocketJsonUtils.sendMouseEvent(0, 0, 4);
                        break;
                }
                return true;
            }
        });
    }
    private void setLeftHighlight(boolean isHighlight){
        if(isHighlight){
            leftButton.setBackgroundColor(ContextCompat.getColor(this,R.color._66ffffff));
        }else{
            leftButton.setBackgroundColor(ContextCompat.getColor(this,R.color.transparent));
        }
    }
    private void setRightHighlight(boolean isHighlight){
        if(isHighlight){
            rightButton.setBackgroundColor(ContextCompat.getColor(this,R.color._66ffffff));
        }else{
            rightButton.setBackgroundColor(ContextCompat.getColor(this,R.color.transparent));
        }
    }

    @Override
    public void onBackPressed() {
        // Sent before the superclass finishes the activity. The close label also routes here, so
        // both exits send it.
        SocketJsonUtils.sendFlag20(2);
        super.onBackPressed();
    }


}
