/*
 * Posts and cancels status-bar notifications that open a given Intent when tapped.
 * showNotification branches on API level. From API 26 it registers a channel group and a channel,
 * then builds with the platform Notification.Builder. Below 26 it uses NotificationCompat with
 * default sound and vibration. Both branches post under the caller's notificationId, so reusing an
 * id replaces the earlier notification, and cancelNotification removes it by that same id.
 */
package com.oblerio.yixin.core.date;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.oblerio.yixin.common.utils.Logger;

import java.util.Random;

public class NotificationHelper {

    public static void showNotification(Context context, Intent intent, int drawableId, String title, String content, int notificationId) {

        NotificationManager notificationManager = null;

        // Channels exist only from API 26, and a notification there is not shown without a
        // registered channel. So the group and channel are registered on every call, which only
        // updates an id that already exists.
        if(Build.VERSION.SDK_INT >= 26){

            notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            //通知渠道组的id
            String groupId = "";
            //通知渠道的id
            String channelId = "";
            // 用户可以看到的通知渠道的名字，这是显示在通知设置中的
            String channelName = "";
            NotificationChannelGroup group = new NotificationChannelGroup(groupId, channelName);

            // A random request code makes each PendingIntent distinct. This keeps
            // FLAG_UPDATE_CURRENT from overwriting the extras of an intent still attached to an
            // earlier notification. Two equal random codes would still share one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, new Random().nextInt(Integer.MAX_VALUE), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The group is registered before the channel that names it through setGroup.
            notificationManager.createNotificationChannelGroup(group);
            // 用户可以看到的通知渠道的描述
            String description = "";
            // 通知的重要程度
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(description);
            //给通知渠道设置组
            channel.setGroup(groupId);
            // 通知渠道的设置创建完成之后，将以上的内容作为参数传入下面的方法就创建完成了
            notificationManager.createNotificationChannel(channel);

            // The small and large icons both come from drawableId, and setAutoCancel dismisses the
            // notification when it is tapped.
            Notification notification = new Notification.Builder(context, channelId)
                    .setSmallIcon(drawableId)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), drawableId))
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();

            notificationManager.notify(notificationId, notification);

        }else {
            PendingIntent pintent = PendingIntent.getActivity(context, new Random().nextInt(Integer.MAX_VALUE), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setSmallIcon(drawableId);
            mBuilder.setContentIntent(pintent);
            mBuilder.setAutoCancel(true);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), drawableId));
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(content);
            // Before API 26 sound and vibration are set on each notification. From 26 they follow
            // the channel's importance instead.
            mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Logger.logDebug("NotificationUtils", "showNewMessageArrivedNotification, nofitication id = " + notificationId);
            notificationManager.notify(notificationId, mBuilder.build());
        }

    }
    /**
     * Cancels every notification this app has posted, through the application context. Any
     * exception is swallowed, so a failure just leaves the notifications in place.
     */
    public static void cancelAllNotifications(Context context) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
        } catch (Exception ex) {
            //ignore
        }
    }

    /**
     * Removes only the notification posted with this id, which is the notificationId given to
     * showNotification.
     */
    public static void cancelNotification(Context context, int id) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(id);
        } catch (Exception ex) {
            //ignore
        }
    }
}
