/*
 * Declares Application lifecycle callbacks for a delegate to implement.
 */
package fentalia.commonmodule.base;

@NotProguard
public interface IApplicationDelegate {
     void onCreate();

     void onLowMemory();

     void onTerminate();

     void onTrimMemory(int arg0);
}
