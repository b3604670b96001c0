/*
 * A custom View that draws a bar chart with dashed horizontal grid lines, right-aligned y-axis
 * value labels, a dashed baseline, and one coloured bar per ChartModel. Each bar has its label
 * below it and its value text above it. setData stores the models and y-axis values, derives the
 * scale top as maxValue plus valueStep, and requests a redraw. onDraw paints the baseline, then
 * the y grid, then the bars. drawBars copies its layout geometry into fields that onTouchEvent
 * reuses to hit-test taps, so taps map to bars only after data has been drawn once.
 */
package fentalia.commonmodule.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fentalia.commonmodule.R;

public class ChartLayout extends View {

    private int xAxisTextColor = Color.parseColor("#ff000000");//x轴文字的颜色
    private int yAxisTextColor = Color.parseColor("#ff000000");//y轴文字的颜色
    private int gridLineColor = Color.parseColor("#55A4A4A4");//网格线颜色
    private float textSize = spToPx(16);//轴文字的大小
    private Paint axisTextPaint;//坐标轴上文字的画笔
    private Paint gridPaint;//x轴网格线的画笔
    private Paint barPaint;//柱状体的画笔
    private Paint valuePaint;
    /**
     * Top y-axis value and the gap between y values; bars scale against maxValue + valueStep,
     * leaving one step of headroom above the tallest grid value.
     */
    private int maxValue;
    private int valueStep;
    private List<ChartModel> chartModels;
    private String valueSuffix;
    private List<Integer> yAxisValues;//y轴值列表
    private Context context;
    private Paint xLabelPaint;
    private boolean showItemBackground = false;
    /**
     * Bar geometry copied from the last drawBars pass; onTouchEvent reuses it to hit-test taps,
     * and it stays zero until data has been drawn.
     */
    private int itemCount = 0;
    private float itemWidth = 0 ;
    private float leftOffset = 0;
    private float barOffset = 0;
    private float barWidth = 0;
    /**
     * X of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a horizontal swipe.
     */
    private float touchDownX = 0;
    private ItemClickListener itemClickListener;

    /**
     * Receives the zero-based model index of the tapped bar.
     */
    public interface ItemClickListener{
        void onItemClick(int index);
    }
    public ChartLayout(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public ChartLayout(Context mContext, AttributeSet attr) {
        super(mContext, attr);
        this.context = mContext;
        // Colours absent from the layout attributes keep the field defaults passed as fallbacks.
        TypedArray t = mContext.obtainStyledAttributes(attr, R.styleable.ChartLayout);
        gridLineColor = t.getColor(R.styleable.ChartLayout_xGirdLineColor, gridLineColor);
        xAxisTextColor = t.getColor(R.styleable.ChartLayout_xAxisTxtColor, xAxisTextColor);
        yAxisTextColor = t.getColor(R.styleable.ChartLayout_yAxisTxtColor, yAxisTextColor);
        t.recycle();
        // Runs after the attributes are read because it copies the colour fields into the paints.
        initPaints();
    }

    /**
     * Builds the shared paints once; bar and value paint colours are set per bar at draw time
     * instead.
     */
    private void initPaints() {

        axisTextPaint = new Paint();
        axisTextPaint.setColor(yAxisTextColor);
        axisTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        axisTextPaint.setAntiAlias(true);
        axisTextPaint.setTextAlign(Paint.Align.RIGHT);
        axisTextPaint.setTextSize(textSize);

        gridPaint = new Paint();
        gridPaint.setColor(gridLineColor);
        gridPaint.setStrokeWidth(2);
        gridPaint.setStyle(Paint.Style.STROKE);
        // One dashed stroke serves both the baseline and the y grid lines.
        gridPaint.setPathEffect(new DashPathEffect(new float[]{1, 2, 4, 8}, 5));

        valuePaint = new Paint();
        valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        valuePaint.setAntiAlias(true);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(spToPx(16));

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setTextSize(spToPx(15));

        xLabelPaint = new Paint();
        xLabelPaint.setColor(ContextCompat.getColor(context,R.color._333333));
        xLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        xLabelPaint.setAntiAlias(true);
        xLabelPaint.setTextAlign(Paint.Align.CENTER);
        xLabelPaint.setTextSize(textSize);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Lines are drawn before the bars so bars and their text cover the dashed strokes.
        super.onDraw(canvas);
        drawXAxis(canvas);//画 X 轴网格线
        drawYAxis(canvas);//画 Y 轴网格线
        drawBars(canvas);//画柱状体
    }

    private void drawBars(Canvas canvas) {

        // Nothing is drawn, and the hit-test cache stays at zero, until setData supplies models.
        if (chartModels != null) {

            int X_START_X = dpToPx(35);//起始位置
            int X_GAP = dpToPx(15);//右侧留白
            int X_MARGIN = dpToPx(10);//网格左右边距离第一个 Item 的距离

            // Each model gets an equal slot of the width left after the 35dp axis margin and 15dp
            // right gap; an empty list divides by 1 instead of 0.
            int itemWidth = (getWidth() - X_START_X - X_GAP) / (chartModels.size() == 0 ? 1 : chartModels.size());
            // Reference width is a fixed ninth of the drawable width, independent of the model
            // count; the drawn bar is half of it minus half the margin.
            int barWidth = (getWidth() - X_START_X - X_GAP) / 9;

            for (int i = 0; i < chartModels.size(); i++) {

                int Y_START_Y = getHeight() - dpToPx(30);

                Rect mRect = new Rect();
                // Example at 1080px width, density 3, five models: slot 186, barWidth 103, so bar
                // 0 runs from 105+30+25+41 = 201 to 105+15+75+41 = 236.
                mRect.left = X_START_X + itemWidth * i + X_MARGIN + (barWidth / 4) + (itemWidth - barWidth) / 2;
                // Bar top is value/(maxValue+valueStep) of the plot height; with y values 0..100
                // in steps of 20 the scale is 120, so value 60 on a 600px plot gives top 300.
                // Empty values count as 0.
                int barTop = (int) (Y_START_Y - (Float.parseFloat(TextUtils.isEmpty(chartModels.get(i).getValue())?"0":chartModels.get(i).getValue())) / (maxValue + valueStep) * Y_START_Y );
                // Raised 4sp to match the 4sp offset of the y grid lines.
                mRect.top = barTop - spToPx(4);
                mRect.right = X_START_X + itemWidth * i + X_MARGIN / 2 + (barWidth / 4) * 3 + (itemWidth - barWidth) / 2;
                mRect.bottom = getHeight() - dpToPx(28);

                // Cached on each iteration for onTouchEvent; the values are the same for every
                // bar.
                leftOffset = X_START_X;
                this.itemWidth = itemWidth;
                itemCount = chartModels.size();
                barOffset = X_MARGIN;
                this.barWidth = barWidth;

                barPaint.setColor(chartModels.get(i).getColor());
                valuePaint.setColor(chartModels.get(i).getColor());

                // A zero or empty value draws no bar, but its label is still drawn, and its value
                // text too when non-empty.
                if (Float.parseFloat(TextUtils.isEmpty(chartModels.get(i).getValue())?"0":chartModels.get(i).getValue()) != 0) {
                    canvas.drawRect(mRect, barPaint);
                }

                // A white block covers the middle third of the slot from 20dp above the bottom,
                // clearing that strip before the label is drawn.
                Rect mRect2 = new Rect();
                Paint mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.WHITE);
                mRect2.left = X_START_X + itemWidth * i + X_MARGIN + itemWidth/3;
                mRect2.top = getHeight() - dpToPx(20);
                mRect2.right = X_START_X + itemWidth * i + itemWidth - itemWidth/3;
                mRect2.bottom = getHeight() + dpToPx(10);

                canvas.drawRect(mRect2, mPaint);

                // Optional rounded backdrop behind the label, as wide as the bar.
                if (showItemBackground) {

                    RectF mRoundRect = new RectF();

                    Paint mRoundRectPaint = new Paint();
                    mRoundRectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    mRoundRectPaint.setStrokeWidth(2);
                    mRoundRectPaint.setColor(ContextCompat.getColor(context, R.color._f3f4f5));

                    mRoundRect.left = X_START_X + itemWidth * i + X_MARGIN + (barWidth / 4) + (itemWidth - barWidth) / 2;
                    mRoundRect.top = getHeight() - dpToPx(23);
                    mRoundRect.right = X_START_X + itemWidth * i + X_MARGIN / 2 + (barWidth / 4) * 3 + (itemWidth - barWidth) / 2;
                    mRoundRect.bottom = getHeight() - dpToPx(5);
                    canvas.drawRoundRect(mRoundRect, dpToPx(10), dpToPx(10), mRoundRectPaint);
                }

                // "true" becomes a tick, "false" an x, and "Y" and "N" the Chinese words for
                // correct and wrong; any other label is drawn as is, centred in the slot.
                canvas.drawText(chartModels.get(i).getLabel().equals("true")?"√":chartModels.get(i).getLabel().equals("false")?"x":
                        chartModels.get(i).getLabel().equals("Y")?"正确":chartModels.get(i).getLabel().equals("N")?"错误":chartModels.get(i).getLabel(), X_START_X + itemWidth * i + X_MARGIN + itemWidth / 2 - dpToPx(2), getHeight() - dpToPx(7), xLabelPaint);
                // Value text plus suffix sits 10dp above the bar top.
                if (!TextUtils.isEmpty(chartModels.get(i).getValue())) {
                    canvas.drawText(chartModels.get(i).getValue() + valueSuffix, X_START_X + itemWidth * i + X_MARGIN + itemWidth / 2 - dpToPx(2), barTop - dpToPx(10), valuePaint);
                }
            }
        }

    }

    private void drawYAxis(Canvas canvas) {

        // Without data the axis falls back to a single 0 entry, so only the 0 label is drawn.
        if (yAxisValues == null) {
            yAxisValues = new ArrayList<>();
            yAxisValues.add(0);
        }

        int Y_GAP = getHeight() - dpToPx(30);//原点的 y 坐标
        // Height is split into size parts, not size-1; with evenly spaced values from 0, line i
        // sits at i/size of the height, the same fraction a bar reaches: value 60 with six values
        // is 3/6 = 60/120.
        int Y_DIVIDER = Y_GAP / (yAxisValues == null ? 1 : yAxisValues.size());// y 轴均分
        int X_WIDTH = getWidth();
        // Index 0 of the list is never drawn; instead a literal 0 is right-aligned at 25dp on the
        // origin line.
        canvas.drawText("0", dpToPx(25), Y_GAP, axisTextPaint);

        for (int i = 1; i < yAxisValues.size(); i++) {
            Path mPath = new Path();
            // Lines start at 30dp, where the right-aligned labels end, and sit 4sp above each
            // label's baseline.
            mPath.moveTo(dpToPx(30), Y_GAP - Y_DIVIDER * i - spToPx(4));
            mPath.lineTo(X_WIDTH, Y_GAP - Y_DIVIDER * i - spToPx(4));
            canvas.drawText(String.valueOf(yAxisValues.get(i)), dpToPx(30), Y_GAP - Y_DIVIDER * i, axisTextPaint);
            canvas.drawPath(mPath, gridPaint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        int X_WIDTH = getWidth();
        int Y_GAP = getHeight() - dpToPx(30);
        Path mPath = new Path();
        // Baseline sits 3dp below the origin y and runs from 30dp to the right edge.
        mPath.moveTo(dpToPx(30), Y_GAP + dpToPx(3));
        mPath.lineTo(X_WIDTH, Y_GAP + dpToPx(3));
        canvas.drawPath(mPath, gridPaint);
    }

    //设置数据
    public void setData(List<ChartModel> datas, List<Integer> yAxisValues, String valueSuffix) {
        this.chartModels = datas;
        maxValue = findMaxValue(yAxisValues);//Y轴最大值
        valueStep = maxValue / (yAxisValues.size() - 1);//Y轴等分时的等份值，液柱离顶端的距离
        this.yAxisValues = yAxisValues;
        this.valueSuffix = valueSuffix;
        postInvalidate();
    }

    //设置数据
    public void setData(List<ChartModel> datas, List<Integer> yAxisValues, String valueSuffix, boolean isShowBackground) {
        this.chartModels = datas;
        maxValue = findMaxValue(yAxisValues);//Y轴最大值
        valueStep = maxValue / (yAxisValues.size() - 1);//Y轴等分时的等份值，液柱离顶端的距离
        this.yAxisValues = yAxisValues;
        this.valueSuffix = valueSuffix;
        showItemBackground = isShowBackground;
        postInvalidate();
    }

    //寻找 Y 轴最大值
    private int findMaxValue(List<Integer> yAxisValues) {
        if (yAxisValues == null || yAxisValues.size() == 0)
            throw new NullPointerException("y轴数据不能为空！");
        return Collections.max(yAxisValues);
    }

    /**
     * Scales by display density; adding 0.5 before truncation rounds non-negative input to the
     * nearest pixel.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private int spToPx(int sp) {
        return (int) (sp * getContext().getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true for every action keeps the rest of the gesture delivered to this view
        // after ACTION_DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:

                float touchX = event.getX();
                float touchY = event.getY();

                float touchUpX = event.getX();
                float x = Math.abs(touchDownX - touchUpX);

                // A horizontal travel over 100px counts as a swipe, so no item is reported.
                if(x > 100){
                    return true;
                }

                for (int i = 0; i < itemCount; i++) {

                    // The range mirrors the drawn bar's left and right edges; only x is tested, so
                    // a tap anywhere in the bar's column selects it.
                    float startX = leftOffset + (itemWidth * i) + (barOffset) + (barWidth/4) + (itemWidth - barWidth)/2;
                    float endX = leftOffset + (itemWidth * i) + (barOffset)/2 + (barWidth/4) * 3  + (itemWidth - barWidth)/2;

                    if (touchX >= startX && touchX <= endX){

                        if(itemClickListener != null)
                            itemClickListener.onItemClick(i);

                        // Stops at the first matching bar.
                        break;
                    }
                }
                break;

            default:
                break;
        }

        return true;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }
}
