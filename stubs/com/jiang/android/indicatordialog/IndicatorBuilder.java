// Stands in for IndicatorDialog's IndicatorBuilder (com.jiang.android.indicatordialog): width, background
// colour, corner radius, arrow direction (TOP = 12: arrow on top, list below the anchor; else arrow at the
// bottom, list above it), gravity (GRAVITY_LEFT = 688: left edges of list and anchor aligned; else right edges),
// ArrowRectage: where the arrow sits along the width (0..1), the list's layout manager and adapter; create().
package com.jiang.android.indicatordialog;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

public class IndicatorBuilder {

    static final int TOP = 12;
    static final int GRAVITY_LEFT = 688;

    final Activity activity;
    int width;
    int bgColor;
    int radius;
    int arrowDirection = TOP;
    int gravity = GRAVITY_LEFT;
    float arrowRectage = 0.5f;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;

    public IndicatorBuilder(Activity activity) {
        this.activity = activity;
    }

    public IndicatorBuilder width(int width) {
        this.width = width;
        return this;
    }

    public IndicatorBuilder bgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public IndicatorBuilder radius(int radius) {
        this.radius = radius;
        return this;
    }

    public IndicatorBuilder ArrowDirection(int arrowDirection) {
        this.arrowDirection = arrowDirection;
        return this;
    }

    public IndicatorBuilder gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public IndicatorBuilder ArrowRectage(float arrowRectage) {
        this.arrowRectage = arrowRectage;
        return this;
    }

    public IndicatorBuilder layoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    public IndicatorBuilder adapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public IndicatorDialog create() {
        return new IndicatorDialog(this);
    }
}
