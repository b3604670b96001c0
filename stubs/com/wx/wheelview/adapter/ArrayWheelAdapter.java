// Stands in for WheelView's ArrayWheelAdapter (com.wx.wheelview.adapter): shows each item's text on one row of
// the wheel. The WheelView hands it the data, the row height, the number of blank rows that let the first and
// last item reach the middle, and whether the wheel loops (then the rows repeat the data without end).
package com.wx.wheelview.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ArrayWheelAdapter<T> extends BaseAdapter {

    private final Context context;
    private List<T> data = new ArrayList<>();
    private boolean loop;
    private int blankRows;
    private int rowHeight;

    public ArrayWheelAdapter(Context context) {
        this.context = context;
    }

    public void setWheel(List<T> data, boolean loop, int blankRows, int rowHeight) {
        this.data = data;
        this.loop = loop;
        this.blankRows = blankRows;
        this.rowHeight = rowHeight;
        notifyDataSetChanged();
    }

    /** The data index shown on a row, or -1 for a blank row. */
    public int getDataIndex(int row) {
        if (data.isEmpty()) {
            return -1;
        }
        if (loop) {
            return row % data.size();
        }
        int index = row - blankRows;
        return index >= 0 && index < data.size() ? index : -1;
    }

    @Override
    public int getCount() {
        if (loop && !data.isEmpty()) {
            return Integer.MAX_VALUE;
        }
        return data.size() + 2 * blankRows;
    }

    @Override
    public T getItem(int row) {
        int index = getDataIndex(row);
        return index < 0 ? null : data.get(index);
    }

    @Override
    public long getItemId(int row) {
        return row;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
        }
        textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
        T item = getItem(row);
        textView.setText(item == null ? "" : item.toString());
        return textView;
    }
}
