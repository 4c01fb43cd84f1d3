/*
 * Registers the notification channel that OverlayShowingService posts its foreground notification
 * to; before API 26 nothing is created.
 */
package com.evsaro.ramlogger;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();

    }


    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id string must match the one OverlayShowingService gives
            // NotificationCompat.Builder, or its notification has no channel.
            NotificationChannel serviceChannel = new NotificationChannel(
                    "notification service_channel",
                    "notification service channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            // Sound, lights and vibration are off so each notification refresh stays silent.
            serviceChannel.setSound(null, null);
            serviceChannel.enableLights(false);
            serviceChannel.enableVibration(false);

            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(serviceChannel);
        }
    }
}
