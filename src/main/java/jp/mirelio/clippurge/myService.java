/*
 * Keeps the app running as a foreground service with an ongoing, quiet notification that opens
 * MainActivity when tapped. onCreate posts the notification through startForeground and schedules
 * a handler task that only reposts itself. Each onStartCommand swaps in a fresh partial wake lock
 * and asks to be restarted if killed. onDestroy cancels the task and releases the lock, and
 * binding is not supported.
 */
package jp.mirelio.clippurge;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

public class myService extends Service {
    /**
     * Shared by soundcheck and onDestroy, so removeCallbacks cancels the same queue the task posts
     * to.
     */
    private final Handler handler = new Handler();
    private final Runnable soundcheck = new Runnable(){
        public void run(){
            // Reposts itself, so after the first run it repeats every 10 seconds on the main
            // thread until onDestroy removes it.
            handler.postDelayed(soundcheck,10000);

        }
    };

    /**
     * Null until the first onStartCommand, then holds the lock from the latest start.
     */
    PowerManager.WakeLock g_wakeLock = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so the service works only through start requests.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    public void dispNotice(){
        Intent _intent = new Intent(getApplicationContext(), MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, updating it rather
        // than adding another.
        PendingIntent _pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, _intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
        mBuilder.setContentIntent(_pendingIntent);
        mBuilder.setTicker("Tap to clean up the clipboard");
        mBuilder.setSmallIcon(R.drawable.ok);
        mBuilder.setContentTitle("Clippurge");
        mBuilder.setContentText("Tap to clean up the clipboard");
        mBuilder.setOngoing(true);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setAutoCancel(false);
        mBuilder.setDefaults(0); // 通知時の音・バイブ・ライト

        mBuilder.setVibrate(new long[] {0, 1000}); // ロングバイブ

        final String CHANNEL_ID = "clippurge";	// this app for CH_ID
        // Notification Manager オブジェクトの参照を得る
        NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; older versions use the builder's own settings with no
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Notification Channel を作成する
            NotificationChannel chan = new NotificationChannel(CHANNEL_ID, "launch clippurge", NotificationManager.IMPORTANCE_MIN);
            chan.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);
            chan.setSound(null,null);
            chan.setShowBadge(false);
            // Notification Manager へ Notification Channel の作成を依頼
            notificationManager.createNotificationChannel(chan);
            // Builder へも Notification Channel を知らせる
            mBuilder.setChannelId(CHANNEL_ID);
        }
        // The drawable's resource id doubles as the notification id, which startForeground
        // requires to be nonzero.
        startForeground(R.drawable.ic_launcher, mBuilder.build());
    }

    @Override
    public void onCreate(){
        dispNotice();
        // First run after 50 ms, then every 10 seconds.
        handler.postDelayed(soundcheck,50);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A repeated start must not leave the previous wake lock held forever
        if (g_wakeLock != null && g_wakeLock.isHeld()) {
            g_wakeLock.release();
        }
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // A partial lock keeps the CPU running while the screen may turn off.
        g_wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FollowemAll::FollowemAllWakelockTag");
        g_wakeLock.acquire();

        // After a restart the intent may be null, which this method never reads.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(soundcheck);
        if (g_wakeLock != null) {
            g_wakeLock.release();
        }

        super.onDestroy();
    }




}
