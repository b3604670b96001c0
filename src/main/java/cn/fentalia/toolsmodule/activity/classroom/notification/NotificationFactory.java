/*
 * Builds a single Notification whose tap and dismiss actions are one-shot PendingIntents keyed by
 * the room id's hash. The app's icon resource id and its decoded bitmap are resolved on first use
 * and cached in fields. release drops those caches and the context and manager references, so
 * callers build first and release afterwards. On API 26 and above it also registers the channel
 * and swaps the icons for Icon objects.
 */
package cn.fentalia.toolsmodule.activity.classroom.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.provider.MediaStore;

import cn.fentalia.toolsmodule.R;

public class NotificationFactory {

    /**
     * The notification id the helper uses to post, cancel on tap, and cancel after its timeout.
     */
    public final static int ID_OFFSET=0x1001;

    /**
     * The helper also sets this action on the detail-screen intent it starts.
     */
    public static final String ACTION_CLICK = "action_click";

    private static final String ACTION_CANCEL = "action_cancel";

    private Context context;
    private NotificationManager notificationManager;
    private Bitmap largeIcon;
    /**
     * -1 means not yet resolved; getSmallIconRes treats any positive value as cached.
     */
    private int smallIconRes=-1;

    public NotificationFactory(Context context, NotificationManager notificationManager) {
        this.context = context;
        this.notificationManager = notificationManager;
    }

    public Notification buildNotification(String roomId,final String msg,final String content){
        Intent intent=new Intent();
        intent.setAction(ACTION_CLICK);
        // Both PendingIntents use roomId.hashCode() as the request code, so "id1" always maps to
        // the same code. They stay distinct only because their actions differ.
        PendingIntent contentIntent = PendingIntent.getActivity(context, roomId.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT);

        Intent cancelIntent = new Intent();
        cancelIntent.setAction(ACTION_CANCEL);

        PendingIntent deleteIntent = PendingIntent.getActivity(context, roomId.hashCode(), cancelIntent, PendingIntent.FLAG_ONE_SHOT);

        Notification.Builder builder=new Notification.Builder(context)
                .setContentTitle(msg)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(getSmallIconRes(context))
                .setLargeIcon(getLargeIcon(context))
                .setVibrate(new long[]{0l,40l,20l,40l,20l,40l,20l,40l,20l,40l,20l,40l})
                .setTicker(msg)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSound(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setAutoCancel(true);

        // setShowWhen is applied only from API 17 upward.
        if (Build.VERSION.SDK_INT > 16) {
            builder.setShowWhen(true);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setCategory(Notification.CATEGORY_STATUS);
        }
        // From API 26 a channel is required. Its display name is the package name, and re-creating
        // the same id on each build reuses that channel.
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "channel_id_push";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getPackageName(), NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);

            builder.setChannelId(channel.getId());
            builder.setSmallIcon(Icon.createWithResource(context, getSmallIconRes(context)));
            // The large icon here comes from the small-icon resource, replacing the bitmap set
            // earlier.
            builder.setLargeIcon(Icon.createWithResource(context, getSmallIconRes(context)));
        }
        return builder.build();
    }

    /**
     * Caches the app's icon id after the first lookup. If the app icon is 0 the cache never
     * sticks, so the lookup repeats on each call. R.mipmap.ic_launcher is returned only when the
     * lookup throws.
     */
    private int getSmallIconRes(Context context) {
        try {
            if (smallIconRes > 0) {
                return smallIconRes;
            } else {
                smallIconRes = context.getApplicationInfo().icon;
                return smallIconRes;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return R.mipmap.ic_launcher;
    }

    /**
     * The bitmap is decoded once and reused until release. The resource id is resolved through the
     * field context, while decoding uses the parameter's resources.
     */
    private Bitmap getLargeIcon(Context context) {
        if (largeIcon != null) {
            return largeIcon;
        } else {
            int iconRes = getSmallIconRes(this.context);
            if (iconRes < 0){
                iconRes = R.mipmap.ic_launcher;
            }
            largeIcon = BitmapFactory.decodeResource(context.getResources(), iconRes);
            return largeIcon;
        }
    }

    public void release() {
        largeIcon = null;
        smallIconRes = -1;
        context = null;
        notificationManager = null;
    }
}
