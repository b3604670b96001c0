// Stands in for NumberPickerView (cn.carbswang.android.numberpickerview.library), on the platform NumberPicker:
// refreshByNewDisplayedValues(String[]) shows the given labels (values 0..n-1 showing the given labels, first one
// selected); the listener gets the old and new index.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class NumberPickerView extends NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    public NumberPickerView(Context context) {
        super(context);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshByNewDisplayedValues(String[] displayedValues) {
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(displayedValues.length - 1, 0));
        setDisplayedValues(displayedValues.length == 0 ? null : displayedValues);
        setValue(0);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPickerView.this, oldVal, newVal);
            }
        });
    }
}
