/*
 * Shows one ongoing foreground notification for a running download, titled with the name passed in
 * the start intent. Each start copies that name into the static CHANNEL_ID and NAME, registers a
 * channel under it on Android O and later, then posts the notification under foreground id 1, so
 * every start replaces the same notification. A short-lived thread posts it once more after two
 * seconds. The download tasks start this service with startService before each file and stop it
 * with stopService when that file is done.
 */
package com.bellarel.bellarel.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.bellarel.bellarel.activities.BaseActivity;
import com.bellarel.bellarel.R;
import com.bellarel.bellarel.utils.Constants;

public class PDFDownloadService extends Service {
    /**
     * Static and overwritten by every onStartCommand, so it holds the name of the most recently
     * started download.
     */
    public static String CHANNEL_ID = "ForegroundServiceChannel";
    public static String NAME = "name_chanel";
    public PDFDownloadService(){

    }
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String input = intent.getStringExtra(Constants.INTENT_KEY_NAME);
        // The download tasks set only the name extra, so progress stays 0 against the bar's
        // maximum of 500.
        int progress = intent.getIntExtra("PROGRESS",0);


        CHANNEL_ID = input;
        NAME = input;
        createNotificationChannel();
        Intent notificationIntent = new Intent(this, BaseActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, 0);
        final NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(input)
                .setContentText("ڈاؤن لوڈ ")
                .setSmallIcon(R.drawable.logo_maktab)
                .setProgress(500,progress,false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent);

        startForeground(1, notification.build());
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(2000);
                startForeground(1, notification.build());
                SystemClock.sleep(2000);
            }
        }).start();
        // If the process is killed, the system does not restart the service, so a restart never
        // calls this method.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    NAME,
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

}
