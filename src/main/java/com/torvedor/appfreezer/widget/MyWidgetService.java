/*
 * Runs the widget's freeze and enable actions in an IntentService, which handles start intents one
 * at a time on a worker thread. onCreate puts the service in the foreground. onStartCommand takes
 * it out of the foreground, then passes the intent to the base class, which delivers it to
 * onHandleIntent. That method reads the widget id and button mode, fetches the widget's package
 * list from PackageWidgetStore, and disables or enables each package through PackageManagerUtils.
 * It then sets widget_change_flag in PreferenceStore and reports the outcome in a status-bar
 * notification.
 */
package com.torvedor.appfreezer.widget;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Build;
import android.util.Log;

import com.torvedor.appfreezer.R;

import androidx.core.app.NotificationCompat;

import app.packages.AccessLevel;
import app.packages.PackageWidgetStore;
import app.packages.PreferenceStore;

import app.freezer.helper.AppUtils;
import app.freezer.helper.PackageManagerUtils;

import java.util.ArrayList;

public class MyWidgetService extends IntentService {

    /**
     * Every result notification uses this id, so each new result replaces the previous one instead
     * of adding another.
     */
    public final int notificationId = 1;
    public String logTag = "AppFreezer-MyWidgetService";
    public final String channelId = "com.torvedor.appfreezer.notification";
    // The foreground channel has importance none, so it must not be the result channel: an
    // existing channel's importance cannot be raised again.
    public final String serviceChannelId = "com.torvedor.appfreezer.service";

    /**
     * These are fields, not locals, so an intent without extras reuses the id and mode from the
     * previous intent this instance handled. Mode 1 enables and mode 2 freezes.
     */
    public int appWidgetId = 0;
    public int buttonMode;

    public MyWidgetService() {
        super("MyWidgetService");
    }

    public final NotificationManager getNotificationManager() {
        NotificationManager nm = getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Result notifications have their own channel, apart from the foreground channel
            // created in startForegroundNotification.
            NotificationChannel resultChannel = new NotificationChannel(channelId, "AppFreezer_Widget", NotificationManager.IMPORTANCE_DEFAULT);
            // This runs on every call; creating a channel again with the same id does not add a
            // second channel.
            nm.createNotificationChannel(resultChannel);
        }
        return nm;
    }

    /**
     * Show notification on status bar
     */
    public final void showNotification(String text) {
        // Uses the default sound and is removed when tapped. A failure is only logged, and package
        // changes already made remain.
        try {
            NotificationManager notificationManager = getNotificationManager();
            NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
                    .setContentTitle("AppFreezer")
                    .setContentText(text)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_launcher);

            Notification buildNotification = notification.build();
            notificationManager.notify(notificationId, buildNotification);
        } catch (Exception e) {
            Log.e(logTag, "Exception: ", e);
        }
    }

    public final void startForegroundNotification() {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Importance none keeps this channel's notification out of sight while the service
                // runs in the foreground.
                NotificationChannel serviceChannel = new NotificationChannel(serviceChannelId, "Setup Service", NotificationManager.IMPORTANCE_NONE);
                serviceChannel.setLightColor(Color.BLUE);
                serviceChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(serviceChannel);

                int id = 2 ; // separate notification id for the foreground service
                // The channel is created first because on O and later a notification must belong
                // to an existing channel.
                startForeground(id, new NotificationCompat.Builder(this, serviceChannelId)
                        .setOngoing(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build());

            }

        } catch (Exception e) {
            Log.e(logTag, "Exception: ", e);
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        } else {
            // Before O there are no channels, so a bare Notification is used. It shares id 1 with
            // the result notifications.
            startForeground(notificationId, new Notification());
        }
    }

    /**
     * Freeze or enable the packages of the widget and show the result on the status bar
     */
    @Override
    public void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        try {

            // The freeze helpers branch on the detected access level, which a fresh process lacks.
            // Without root or device-admin access, nothing is changed and no notification is
            // shown.
            if (AppUtils.detectAccessLevel(context) != AccessLevel.NORMAL) {
                PreferenceStore ps = PreferenceStore.getInstance(this);

                BaseBundle extras = intent.getExtras();
                if (extras != null) {
                    // A missing key falls back to 0, which matches neither button mode, so such an
                    // intent changes nothing and shows nothing.
                    appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                    buttonMode = extras.getInt("widget_button_mode", 0);
                }
                PackageWidgetStore ws = PackageWidgetStore.getInstance(context);

                // get last widget config
                if (ws != null) {
                    ArrayList<String> packages = ws.getPackages(appWidgetId);

                    String message = null;
                    // Example messages: one package "com.example.mail" gives "Frozen:
                    // com.example.mail package", three packages give "Frozen: 3 packages". An
                    // empty list gives "Frozen: 0 packages" and still sets the change flag; only a
                    // null list gets the "No package" message. Enabling builds its messages the
                    // same way.
                    if (buttonMode == 2) { //disable
                        if (packages != null) {
                            for (String pn : packages) {
                                PackageManagerUtils.disablePackage(context, pn);
                            }
                            message = packages.size() == 1 ?
                                    String.format("Frozen: %s package", packages.get(0))
                                    : String.format("Frozen: %d packages", packages.size());
                            // Set whenever the list is non-null, even when it is empty, in both
                            // modes.
                            ps.putBoolean("widget_change_flag", true);
                        } else {
                            message = "No package to freeze!";
                        }

                        Log.d(logTag, message);
                        showNotification(message);
                    } else if (buttonMode == 1) { //enable
                        if (packages != null) {
                            for (String pn : packages) {
                                PackageManagerUtils.enablePackage(context, pn);
                            }
                            message = packages.size() == 1 ?
                                    String.format("Enabled: %s package", packages.get(0))
                                    : String.format("Enabled: %d packages", packages.size());
                            ps.putBoolean("widget_change_flag", true);

                        } else {
                            message = "No package to enable!";
                        }
                        Log.d(logTag, message);
                        showNotification(message);
                    }
                } else {
                    String message = "Error: Widget not working!";
                    Log.d(logTag, message);
                    showNotification(message);
                }
            }

        } catch (Exception e) {
            Log.e(logTag, "Exception: ", e);
        }
    }

    /**
     * Stop foreground
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removes the foreground notification started in onCreate each time a start request
        // arrives, then lets IntentService queue the intent for onHandleIntent.
        stopForeground(true);
        return super.onStartCommand(intent, flags, startId);
    }

}
