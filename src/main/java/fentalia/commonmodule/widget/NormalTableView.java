/*
 * Draws a grid of strings as a single custom View, with row 0 styled as a header that has its own
 * background and bold text. readAttributes sets up the paint and styled attributes, then
 * updateCounts takes the row count from tableData and the column count from the first row.
 * onMeasure turns the available width, or a fixed unit width, into unitColumnWidth, which is
 * spread across columns by optional integer weights. onDraw recomputes each column's offset and
 * width from that value, then paints the header background, the divider lines and the cell
 * contents in that order.
 */
package fentalia.commonmodule.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.R;

/**
 * 不定列的Table
 */
public class NormalTableView extends View {

    /**
     * In Special mode, cells equal to "0"/"N" or "1"/"Y" are drawn as icons instead of text.
     */
    public enum TableMode {
        Normal,
        Special
    }

    /**
     * Only compared against Special in drawCells, so a null value draws like Normal.
     */
    private TableMode mode;
    private Paint paint;

    private int rowCount;
    private int columnCount;

    /**
     * Pixel width of one weight unit, which onMeasure recomputes whenever fixedUnitColumnWidth is
     * 0.
     */
    private float unitColumnWidth = 0;
    private float fixedUnitColumnWidth = 0; //属性中指定的固定列宽，0表示按测量宽度计算
    /**
     * These initializers run after the superclass constructor, so getContext() is available.
     * readAttributes then overwrites them with attribute values whose own fallbacks apply, for
     * example 20dp for both text sizes.
     */
    private float rowHeight = dpToPx(getContext(), 50); //50dp
    private float dividerWidth = 1; //1px
    private int dividerColor = Color.parseColor("#E1E1E1");
    private float textSize = dpToPx(getContext(), 16); //16dp
    private int textColor = Color.parseColor("#4A4A4A");
    private int headerColor = Color.parseColor("#F9F9F9");
    private float headerTextSize = dpToPx(getContext(), 18);//18dp
    private int headerTextColor = Color.parseColor("#4A4A4A");

    /**
     * Integer weight per column; columns past the array's end count as weight 1, and null gives
     * every column the same width.
     */
    private int[] columnWeights;

    /**
     * One String[] per row, where index 0 is the header row.
     */
    private List<String[]> tableData;

    private float[] columnOffsets; //记录每一列在x轴方向上的偏移量
    private float[] columnWidths; //记录每一列的宽度


    public NormalTableView(Context context) {
        super(context);
        // With null attrs, obtainStyledAttributes yields no values, so every fallback in
        // readAttributes applies.
        readAttributes(null);
    }

    public NormalTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        tableData = new ArrayList<>();

        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.TableView);

        unitColumnWidth = ta.getDimensionPixelSize(R.styleable.TableView_unitColumnWidth, 0);
        // Keeps the attribute value apart because onMeasure overwrites unitColumnWidth when this
        // is 0.
        fixedUnitColumnWidth = unitColumnWidth;
        rowHeight = ta.getDimensionPixelSize(R.styleable.TableView_rowHeight, dpToPx(getContext(), 50));
        dividerWidth = ta.getDimensionPixelSize(R.styleable.TableView_dividerWidth, 1);
        dividerColor = ta.getColor(R.styleable.TableView_dividerColor, Color.parseColor("#E1E1E1"));
        textSize = ta.getDimensionPixelSize(R.styleable.TableView_textSize, dpToPx(getContext(), 20));
        textColor = ta.getColor(R.styleable.TableView_textColor, Color.parseColor("#4A4A4A"));
        headerColor = ta.getColor(R.styleable.TableView_headerColor, Color.parseColor("#F9F9F9"));
        headerTextSize = ta.getDimensionPixelSize(R.styleable.TableView_headerTextSize, dpToPx(getContext(), 20));
        headerTextColor = ta.getColor(R.styleable.TableView_headerTextColor, Color.parseColor("#4A4A4A"));

        // The TypedArray must be recycled after the last read.
        ta.recycle();

        // With the empty list just created, rowCount becomes 0 and columnCount keeps its default
        // of 0.
        updateCounts();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width;
        float height;
        // Converts the column count into total weight units, for example 3 columns with weights
        // {2,1} give 2+1+1=4.
        int columnCountTmp = columnCount;
        if (this.columnWeights != null) {
            columnCountTmp = 0;
            for (int i = 0; i < columnCount; i++) {
                if (columnWeights.length > i) {
                    columnCountTmp += columnWeights[i];
                } else {
                    columnCountTmp += 1;
                }
            }
        }
        if (this.fixedUnitColumnWidth == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            width = this.getMeasuredWidth();
            // Width left after columnCount+1 dividers is shared per unit: width 405, divider 1, 4
            // units gives (405-4)/4=100.25. Zero units gives 0 instead of dividing by zero.
            unitColumnWidth = columnCountTmp > 0 ? (width - dividerWidth * (columnCount + 1)) / columnCountTmp : 0;
        } else {
            // With a fixed unit width the view sizes itself and ignores widthMeasureSpec.
            width = unitColumnWidth * columnCountTmp + dividerWidth * (columnCount + 1);
        }
        //高度增加 横向分割线
        height = (dividerWidth + rowHeight) * rowCount + dividerWidth;
        // Height ignores heightMeasureSpec: for example 3 rows of 50px with 1px dividers give
        // 51*3+1=154.
        setMeasuredDimension((int) width, (int) height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Offsets are rebuilt on every draw because unitColumnWidth can change on each measure.
        // The background is drawn before the grid and text so that they paint over it.
        computeColumnPositions();
        drawHeaderBackground(canvas);

        drawGrid(canvas);

        drawCells(canvas);
    }

    /**
     * 绘制表头背景色
     *
     * @param canvas
     */
    private void drawHeaderBackground(Canvas canvas) {
        paint.setColor(headerColor);
        // Covers only the first row, inset by one divider width on the left, top and right.
        canvas.drawRect(dividerWidth, dividerWidth, getWidth() - dividerWidth, rowHeight + dividerWidth, paint);
    }

    private void drawGrid(Canvas canvas) {
        paint.setColor(dividerColor);
        //绘制竖线
        for (int i = 0; i < columnCount + 1; i++) {
            // The outer lines are pinned to the view's edges; inner lines use the left offset of
            // column i.
            if (i == 0) {
                //绘制第一条竖线
                canvas.drawRect(0, 0, dividerWidth, getHeight(), paint);
            } else if (i == columnCount) {
                //绘制最后一条竖线
                canvas.drawRect(getWidth() - dividerWidth, 0, getWidth(), getHeight(), paint);
            } else {
                // For example, with unit 100, divider 1 and weights {2,1}, inner lines sit at
                // x=201 and x=302.
                canvas.drawRect(columnOffsets[i], 0, columnOffsets[i] + dividerWidth, getHeight(), paint);
            }
        }
        //绘制横线
        for (int i = 0; i < rowCount + 1; i++) {
            // Horizontal line i starts at i*(rowHeight+dividerWidth), which is the top of row i.
            canvas.drawRect(0, i * (rowHeight + dividerWidth), getWidth(), i * (rowHeight + dividerWidth) + dividerWidth, paint);
        }
    }

    private void drawCells(Canvas canvas) {
        for (int i = 0; i < rowCount; i++) {
            String[] rowValue;
            // Rows beyond the data are drawn as empty; rows shorter than columnCount leave their
            // trailing cells blank.
            if (tableData.size() > i) {
                rowValue = tableData.get(i);
            } else {
                rowValue = new String[0];
            }
            // The paint keeps its state across rows, so the header style is set here and the body
            // size is restored after row 0.
            if (i == 0) {
                paint.setColor(headerTextColor);
                paint.setTextSize(headerTextSize);
                paint.setFakeBoldText(true);
            } else {
                paint.setFakeBoldText(false);
            }
            for (int j = 0; j < columnCount; j++) {
                if (rowValue.length> j){
                    if (mode == TableMode.Special){
                        if (rowValue[j].equals("0") || rowValue[j].equals("N")){
                            // The icon's left edge is placed 5dp left of the cell's centre, and
                            // its top comes from the text baseline raised by a quarter of the row
                            // height.
                            canvas.drawBitmap(drawableToBitmap(ContextCompat.getDrawable(getContext(), R.mipmap.error)), columnOffsets[j] + columnWidths[j] / 2 - dpToPx(getContext(), 5), getTextBaseline(i * (rowHeight + dividerWidth) - rowHeight / 4, paint), paint);

                        } else if (rowValue[j].equals("1") || rowValue[j].equals("Y")){
                            canvas.drawBitmap(drawableToBitmap(ContextCompat.getDrawable(getContext(), R.mipmap.right)), columnOffsets[j] + columnWidths[j] / 2 - dpToPx(getContext(), 5), getTextBaseline(i * (rowHeight + dividerWidth) - rowHeight / 4, paint), paint);

                        }else{
                            paint.setColor(textColor);
                            canvas.drawText(emptyToDash(rowValue[j]), columnOffsets[j] + columnWidths[j] / 2, getTextBaseline(i * (rowHeight + dividerWidth), paint), paint);
                        }
                    }else{
                        paint.setColor(textColor);
                        // Text is centred horizontally on columnOffsets[j] plus half the column
                        // width.
                        canvas.drawText(emptyToDash(rowValue[j]), columnOffsets[j] + columnWidths[j] / 2, getTextBaseline(i * (rowHeight + dividerWidth), paint), paint);
                    }

                }
            }
            if (i == 0) {
                paint.setColor(textColor);
                paint.setTextSize(textSize);
            }
        }
    }

    //drawable转换成bitmap
    private Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables that are not opaque get ARGB_8888 so their alpha survives; opaque ones use
        // RGB_565.
        Bitmap.Config config =
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 计算每一列的偏移量
     */
    private void computeColumnPositions() {
        // Both arrays are sized to columnCount and indexed by column.
        columnOffsets = new float[columnCount];
        columnWidths = new float[columnCount];
        for (int i = 0; i < columnCount; i++) {
            columnOffsets[i] = getColumnX(i);
            columnWidths[i] = getColumnWidth(i);
        }
    }

    /**
     * 获取指定列距到最左边的偏移
     *
     * @param indexColumn
     * @return
     */
    private float getColumnX(int indexColumn) {
        if (this.columnWeights == null) {
            return unitColumnWidth * indexColumn + dividerWidth * indexColumn;
        } else {
            // Sums the weights of the preceding columns: with weights {2,1}, unit 100 and divider
            // 1, column 2 gives 100*3+1*2=302.
            int precCount = 0; //前面几列的总权重
            for (int i = 0; i < indexColumn; i++) {
                if (columnWeights.length > i) {
                    precCount += columnWeights[i];
                } else {
                    precCount += 1;
                }
            }
            return unitColumnWidth * precCount + dividerWidth * indexColumn;
        }
    }

    /**
     * 计算指定列的宽度
     *
     * @param columnIndex
     * @return
     */
    private float getColumnWidth(int columnIndex) {
        if (columnWeights == null) {
            return unitColumnWidth;
        } else {
            int weightTemp;
            // Missing weights default to 1, which matches onMeasure and getColumnX.
            if (columnWeights.length > columnIndex) {
                weightTemp = columnWeights[columnIndex];
            } else {
                weightTemp = 1;
            }
            return unitColumnWidth * weightTemp;
        }
    }

    /**
     * 计算下一次由top和bottom决定的文字的
     * 基线
     *
     * @param paint  画笔
     * @return 下次绘制文字的基线
     */
    private float getTextBaseline(float topMargin, Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Centres the font's top-to-bottom box in a rowHeight band that starts at topMargin. With
        // rowHeight 50, top -15 and bottom 4, row 0 gets (50-4+15)/2=30.5.
        float fontHeight = (rowHeight + topMargin + topMargin - fontMetrics.bottom - fontMetrics.top) / 2;
        return fontHeight;
    }

    /**
     * 更新行列信息
     */
    private void updateCounts() {
        this.rowCount = tableData.size();
        if (this.rowCount > 0) {
            // Only the first row decides the column count; when the list is empty, columnCount
            // keeps its previous value.
            this.columnCount = tableData.get(0).length;
        }
    }

    private String emptyToDash(String value){
        // Both null and "" are shown as "--".
        return (TextUtils.isEmpty(value)) ? "--" : value;
    }

    /**
     * dp转换为px
     *
     * @param context
     * @param dpVal
     * @return
     */
    public int dpToPx(Context context, float dpVal) {
        // The cast truncates the result, for example density 2.75 times 50dp gives 137.
        return (int) (context.getResources().getDisplayMetrics().density * dpVal);
    }

    public int getColumnCount() {
        // Reads the first row's length directly instead of the cached columnCount, and throws when
        // no row is present.
        if (tableData==null || tableData.size()==0) {
            throw new NullPointerException("还没有设置表头数据");
        }else{
            return tableData.get(0).length;
        }
    }

    public TableMode getmMode() {
        return mode;
    }

}
