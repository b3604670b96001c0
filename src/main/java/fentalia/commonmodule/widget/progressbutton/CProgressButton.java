/*
 * A text button that shows either a state label or a download percentage. Labels come from a
 * static table shared by all instances, set by init and indexed by state. setProgress switches the
 * button to showing N% over a tinted fill covering that share of the width from the left, and
 * setState leaves progress mode again.
 */
package fentalia.commonmodule.widget.progressbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * 下载按钮：显示状态文字（下载、继续、打开……），下载中显示进度并按进度填充底色
 */
public class CProgressButton extends AppCompatTextView {

    /** 各状态的文字，下标即状态 */
    private static String[] stateLabels = new String[0];

    private int state;
    /**
     * -1 means no fill is drawn; any value of 0 or more draws one.
     */
    private int progress = -1;
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CProgressButton(Context context) {
        this(context, null);
    }

    public CProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        progressPaint.setColor(Color.parseColor("#3362B4FB"));
    }

    public static void init(String[] labels) {
        stateLabels = labels;
    }

    public void setState(int state) {
        this.state = state;
        progress = -1;
        // A state outside the label table, including any state set before init, shows empty text.
        setText(state >= 0 && state < stateLabels.length ? stateLabels[state] : "");
    }

    /**
     * 下载进度 0-100
     */
    public void setProgress(int progress) {
        this.progress = progress;
        setText(progress + "%");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress >= 0) {
            // The fill width is width × progress / 100; for example, 40 on a 200-pixel button
            // fills 80 pixels. It is drawn before super.onDraw so the text stays on top.
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }
}
