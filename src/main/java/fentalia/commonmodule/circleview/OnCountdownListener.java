/*
 * Receives each countdown tick string and a finish signal from CircleCountTimeView.
 */
package fentalia.commonmodule.circleview;

public interface OnCountdownListener {
    void onTick(String time);
    void onFinish();
}
