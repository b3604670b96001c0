/*
 * Draws a round colour swatch and, when it is checked, a white ring just inside its edge. The
 * colour comes from the bgColor XML attribute (red when the attribute is missing) or from
 * setBackgroundColor. That method is overridden to recolour the fill paint instead of the view
 * background. initPaints needs the colour to be known first, which is why the two-argument
 * constructor reads the attribute before calling it.
 */
package fentalia.commonmodule.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import fentalia.commonmodule.Utils.DisplayUtil;

import fentalia.commonmodule.R;

public class ColorPickerView extends View  {
	private Paint fillPaint = new Paint();
	private Paint strokePaint = new Paint();
	private boolean checked = false;
	private int color = Color.RED; //default
	/**
	 * Turns on anti-aliasing and bitmap filtering on the canvas during draw.
	 */
	PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private Context context;

	public ColorPickerView(Context context) {
		super(context);
		this.context = context;
		initPaints();
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = this.context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.ColorPickerView,
				0, 0);

		try {
			// 0xffff0000 is opaque red, the same as the field default.
			color = a.getColor(R.styleable.ColorPickerView_bgColor,0xffff0000);
		} finally {
			a.recycle();
		}

		initPaints();
	}

	public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		this.context = context;
		initPaints();


	}

	private void initPaints() {
		fillPaint.setColor(color);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);

		strokePaint.setStyle(Paint.Style.STROKE);
		// The ring is 2 dp wide, converted to pixels.
		strokePaint.setStrokeWidth(DisplayUtil.dpToPx(context,2));
		strokePaint.setColor(Color.WHITE);
		strokePaint.setAntiAlias(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
	}

	@Override
	public void setBackgroundColor(int color) {
		// Only the fill paint changes; the View background is not set, and the new colour shows on
		// the next redraw.
		this.color = color;
		fillPaint.setColor(this.color);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.setDrawFilter(drawFilter);
		// The radius comes from the height alone, so in a view wider than it is tall the circle
		// spans the full height and is centred horizontally.
		canvas.drawCircle(getWidth()/2,
				getHeight()/2,
				getHeight()/2,
				fillPaint);
		if (checked) {
			// The ring is drawn 3 dp inside the fill circle's edge.
			canvas.drawCircle(getWidth() / 2,
					getHeight() / 2,
					getHeight() / 2 - DisplayUtil.dpToPx(context, 3),
					strokePaint);
		}
		// super.draw runs after the circles, so any background the View paints is drawn on top of
		// them.
		super.draw(canvas);
	}

	public boolean getChecked() {
		return this.checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		// invalidate redraws the view so the ring appears or disappears at once.
		invalidate();
	}

	public int getColor() {
		return this.color;
	}
}
