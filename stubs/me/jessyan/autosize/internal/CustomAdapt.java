// Stands in for AndroidAutoSize's CustomAdapt (me.jessyan.autosize.internal): a screen's own design size.
package me.jessyan.autosize.internal;

public interface CustomAdapt {

    boolean isBaseOnWidth();

    float getSizeInDp();
}
