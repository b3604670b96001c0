// Stands in for AndroidAutoSize's CancelAdapt (me.jessyan.autosize.internal): marks an activity that keeps
// the system density (this stand-in adapts only where AutoSize is called explicitly).
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
