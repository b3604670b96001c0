/*
 * Exposes a notification service through ARouter that turns a text message into a coloured banner
 * plus system notification. init must run first, because sendNotification inflates its layout and
 * resolves colours with the stored context.
 */
package cn.fentalia.toolsmodule.activity.classroom.notification;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;

import fentalia.commonmodule.Utils.arouter.RouterServiceProvider;

@Route(path = "/tools/ckassroom/NotificationRouterService")
public class NotificationRouterService implements RouterServiceProvider.INotificationService{

    private Context context;

    @Override
    public void sendNotification(final String text, boolean highlight) {
        // Inflating with a null root leaves the view parentless, which showToast requires.
        final View view = LayoutInflater.from(context).inflate(R.layout.tools_view_notification_toast_layout, null);
        TextView tvContent = view.findViewById(R.id.tvContent);
        tvContent.setText(text);

        // highlight selects the _62B4FB color resource; otherwise _ff3b30 is used.
        if (highlight){
            tvContent.setTextColor(ContextCompat.getColor(context, R.color._62B4FB));
        }else {
            tvContent.setTextColor(ContextCompat.getColor(context, R.color._ff3b30));
        }

        K12NotificationHelper.showNotification(context, view);
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }
}
