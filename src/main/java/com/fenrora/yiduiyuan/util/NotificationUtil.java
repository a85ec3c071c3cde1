/*
 * Builds and posts a fixed high-priority notification whose tap, or full-screen trigger, opens the
 * login activity, and checks whether the app may post notifications.
 */
package com.fenrora.yiduiyuan.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.module.common.LoginActivity;

public class NotificationUtil {

    //发送通知
    public static void sendNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent();
        // The context passed in may not be an activity, and starting an activity from outside one
        // requires the new-task flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, LoginActivity.class);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching pending intent and
        // creates a fresh one on each call.
        PendingIntent pendingIntent = PendingIntent
                .getActivity(context, 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)//设置状态栏中的小图片
                .setContentTitle("悬挂通知") //设置下拉列表里的标题
                .setContentText("这是悬挂通知内容") //设置上下文内容
                .setContentIntent(pendingIntent) //设置点击后跳转的意图
                .setAutoCancel(true) //设置点击之后notification消失
                .setTicker("Ticker")
                .setFullScreenIntent(pendingIntent, true) // 设置横幅
                .setPriority(Notification.PRIORITY_MAX)
                .build();
        // The fixed id 2 means each call replaces the notification this method posted before
        // instead of adding another.
        nm.notify(2, notification);
    }

    /**
     * 是否开启通知，出错时按已开启处理
     */
    public static boolean areNotificationsEnabled(Context ctx) {
        try {
            return NotificationManagerCompat.from(ctx).areNotificationsEnabled();
        } catch (Exception ex) {
            return true;
        }
    }

}
