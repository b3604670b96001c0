/*
 * Shows a short in-app banner alongside a system notification that both share the id
 * NotificationFactory.ID_OFFSET. showNotification posts the notification, shows the caller's view
 * as a full-width toast at the top of the screen, and after 3000 ms cancels the notification and
 * detaches the view. Tapping the banner may open CloudRoomDetailActivity, then cancels the
 * notification and hides the toast early. It hides the toast through the internal TN object
 * captured while the toast was being set up.
 */
package cn.fentalia.toolsmodule.activity.classroom.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Toast;

import cn.fentalia.toolsmodule.R;
import cn.fentalia.toolsmodule.activity.classroom.CloudRoomDetailActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import fentalia.commonmodule.Utils.ClassHelperUtils;

public class K12NotificationHelper {

    /**
     * A view already attached to a parent cannot be added to the toast's window, so such a view is
     * skipped instead of shown.
     */
    public static void showToast(final int notificationId, View view){
        if (view != null && view.getParent() == null){
            showClickableToast(notificationId, view);
        }
    }

    /**
     * Any reflection failure is caught and printed, and then nothing is shown. The click listener
     * set here replaces any listener the view already had.
     */
    private static void showClickableToast(final int notificationId, View view) {
        try {
            Toast toast = Toast.makeText(view.getContext(), "", Toast.LENGTH_SHORT);
            // Reach into the toast's internal TN object to adjust its window params
            Field mTNField = toast.getClass().getDeclaredField("mTN");
            mTNField.setAccessible(true);
            final Object mTN = mTNField.get(toast);
            Field mParamsField = mTN.getClass().getDeclaredField("mParams");
            mParamsField.setAccessible(true);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParamsField.get(mTN);
            // The toast's own params object is changed in place. Assigning flags overwrites every
            // flag the toast had set, leaving only FLAG_KEEP_SCREEN_ON.
            params.windowAnimations = R.style.Notification_Toast;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openRoomDetail(view.getContext(), notificationId);
                    // mTN is captured so the tap hides this toast at once instead of waiting out
                    // LENGTH_SHORT.
                    hideToast(mTN);
                }
            });
            toast.setView(view);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the detail screen only when the cloud room is joined, the intent resolves, and that
     * screen is not already on top. The notification with notificationId is cancelled in every
     * case.
     */
    private static void openRoomDetail(final Context context, final int notificationId) {
        Intent intent = new Intent(context, CloudRoomDetailActivity.class);
        intent.putExtra("roomModel", ClassHelperUtils.getInstance().getCloudRoom());
        // The extras carry the current cloud room from ClassHelperUtils under "roomModel" and a
        // fixed roleType of 0.
        intent.putExtra("roleType", 0);
        intent.setAction(NotificationFactory.ACTION_CLICK);

        if (ClassHelperUtils.getInstance().isCloudRoomJoined()){
            if (intent.resolveActivity(context.getPackageManager()) != null
                    && !isActivityOnTop(CloudRoomDetailActivity.class, context)){
                context.startActivity(intent);
            }
        }

        NotificationManager nMgr = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        nMgr.cancel(notificationId);
    }

    /**
     * Compares class names against the top activity of the single most recent task only.
     */
    private static boolean isActivityOnTop(Class c, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
        return info.topActivity.getClassName().equals(c.getName());
    }

    /**
     * If handleHide cannot be found or invoked, the error is printed and the toast stays up until
     * its normal timeout.
     */
    private static void hideToast(Object mTN) {
        try {
            Method handleHide = mTN.getClass().getDeclaredMethod("handleHide");
            handleHide.setAccessible(true);
            handleHide.invoke(mTN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view must be non-null, because postDelayed is called on it directly.
     */
    public static void showNotification(final Context context, final View view) {
        final NotificationManager nMgr = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

        NotificationFactory factory = new NotificationFactory(context.getApplicationContext(), nMgr);
        String title = "";
        String content = "";
        Notification notification = factory.buildNotification("id1", title, content);
        // The factory is used for one notification only. Release clears its cached icons and
        // references, and leaves the already built Notification untouched.
        factory.release();

        nMgr.notify(NotificationFactory.ID_OFFSET, notification);

        showToast(NotificationFactory.ID_OFFSET, view);

        // Detaching the view after 3000 ms lets the same view pass showToast's no-parent check on
        // a later call.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                nMgr.cancel(NotificationFactory.ID_OFFSET);

                ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup){
                    ((ViewGroup) parent).removeView(view);
                }
            }
        }, 3000);
    }
}
