// Stands in for BackgroundLibrary's DrawableCreator (com.noober.background.drawable): its Builder makes a
// GradientDrawable from a shape, solid colour, stroke and corner radii (setCornersRadius with four values takes
// bottom-left, bottom-right, top-left, top-right).
package com.noober.background.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableCreator {

    public enum Shape {
        Rectangle(GradientDrawable.RECTANGLE), Oval(GradientDrawable.OVAL);

        private final int value;

        Shape(int value) {
            this.value = value;
        }
    }

    public static class Builder {

        private Shape shape = Shape.Rectangle;
        private Integer solidColor;
        private int strokeColor;
        private float strokeWidth;
        private float cornersRadius;
        private float[] cornerRadii;

        public Builder setShape(Shape shape) {
            this.shape = shape;
            return this;
        }

        public Builder setSolidColor(int solidColor) {
            this.solidColor = solidColor;
            return this;
        }

        public Builder setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public Builder setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public Builder setCornersRadius(float cornersRadius) {
            this.cornersRadius = cornersRadius;
            this.cornerRadii = null;
            return this;
        }

        public Builder setCornersRadius(float bottomLeft, float bottomRight, float topLeft, float topRight) {
            this.cornerRadii = new float[]{topLeft, topLeft, topRight, topRight,
                    bottomRight, bottomRight, bottomLeft, bottomLeft};
            return this;
        }

        public Drawable build() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(shape.value);
            if (solidColor != null) {
                drawable.setColor(solidColor);
            }
            if (strokeWidth > 0) {
                drawable.setStroke((int) strokeWidth, strokeColor);
            }
            if (cornerRadii != null) {
                drawable.setCornerRadii(cornerRadii);
            } else {
                drawable.setCornerRadius(cornersRadius);
            }
            return drawable;
        }
    }
}
