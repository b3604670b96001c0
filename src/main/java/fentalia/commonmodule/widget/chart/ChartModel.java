/*
 * Holds one bar of a bar chart: its value, kept as a string, plus a label and a color int. Only
 * the value can be changed after construction.
 */
package fentalia.commonmodule.widget.chart;

/**
 * 柱状图的一根柱子：数值、标签、颜色
 */
public class ChartModel {

    private String value;
    private String label;
    private int color;

    public ChartModel(String value, String label, int color) {
        this.value = value;
        this.label = label;
        this.color = color;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }
}
