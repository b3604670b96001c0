// Stands in for IndicatorDialog's IndicatorBuilder (com.jiang.android.indicatordialog), under the shrunk names
// the app calls: a(int) width, b(int) background colour, c(int) corner radius, d(int) arrow direction
// (TOP = 12: arrow on top, list below the anchor; else arrow at the bottom, list above it), e(int) gravity
// (GRAVITY_LEFT = 688: left edges of list and anchor aligned; else right edges), a(float) where the arrow sits
// along the width (0..1), a(LayoutManager), a(Adapter) for the list, a() creates the dialog.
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

    public IndicatorBuilder a(int width) {
        this.width = width;
        return this;
    }

    public IndicatorBuilder b(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public IndicatorBuilder c(int radius) {
        this.radius = radius;
        return this;
    }

    public IndicatorBuilder d(int arrowDirection) {
        this.arrowDirection = arrowDirection;
        return this;
    }

    public IndicatorBuilder e(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public IndicatorBuilder a(float arrowRectage) {
        this.arrowRectage = arrowRectage;
        return this;
    }

    public IndicatorBuilder a(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    public IndicatorBuilder a(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public IndicatorDialog a() {
        return new IndicatorDialog(this);
    }
}
