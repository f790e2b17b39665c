package com.alvonia.insight.p3rform.utils;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.alvonia.insight.p3rform.R;

/**
 * Shows notifications on a single information channel. The requestCode of a notification is used
 * both as its PendingIntent request code and as its notification id.
 */
public class NotificationUtils {

	/** The notification ID for information notifications */
    public static final int NOTIFICATION_ID_INFO = 333;
    
    
    // The id of the notfication channel
    private static final String NOTIFICATION_CHANNEL_ID = "uget_info_1";
    
    // The user visible name of the notification channel
    private static final String NOTIFICATION_CHANNEL_NAME = "Information";

	
	/**
	 * Display an information notification to the user
	 * @param context <i>Context</i> the context to use
	 * @param startIntentClass <i>Class</i> the class for the intent that will open when the user clicks the notification
	 * @param startIntentBundle <i>Bundle</i> the bundle of parameters for the intent that will open when the user clicks the notification
	 * @param requestCode <i>int</i> the request code to use for the intent that will open when the user clicks the notification
	 * @param titleTextResource <i>int</i> the text resource id for the notification title
	 * @param textResource <i>int</i> the text resource id for the notification text
	 */
	public static void addNotification(Context context, Class<?> startIntentClass, Bundle startIntentBundle, int requestCode, int titleTextResource, int textResource) {
		String titleText = context.getString(titleTextResource);
		String text = context.getString(textResource);
		
		addNotification(context, startIntentClass, startIntentBundle, requestCode, titleText, text);
	}
		
	/**
	 * Display an information notification to the user
	 * @param context <i>Context</i> the context to use
	 * @param startIntentClass <i>Class</i> the class for the intent that will open when the user clicks the notification
	 * @param startIntentBundle <i>Bundle</i> the bundle of parameters for the intent that will open when the user clicks the notification
	 * @param requestCode <i>int</i> the request code to use for the intent that will open when the user clicks the notification
	 * @param titleText <i>String</i> the title to display for the notification
	 * @param text <i>String</i> the text to display for the notification
	 */
	public static void addNotification(Context context, Class<?> startIntentClass, Bundle startIntentBundle, int requestCode, String titleText, String text) {
		// Create notification builder depending on Android Version
        NotificationCompat.Builder nb;
        // From API 26 a notification without a channel is not shown. Creating an existing channel
        // again keeps the user's changes to it, so doing it on every call does no harm.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context, NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME);
            nb = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        } else {
            //All notifications should go through the notification builder.
            nb = new NotificationCompat.Builder(context);
        }
		// Set notification key parameters
		nb.setContentTitle(titleText)
		.setContentText(text).setSmallIcon(R.drawable.ic_noti);
		// Set notification color
		nb.setColor(context.getResources().getColor(R.color.colorAccent));
		
		// Set the notifications intent
        Intent startIntent = new Intent(context, startIntentClass);
        // NEW_TASK is required because the context may not be an Activity.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (startIntentBundle != null) {
			startIntent.putExtras(startIntentBundle);
        }
		// FLAG_CANCEL_CURRENT replaces an earlier PendingIntent with the same requestCode, so the
		// newest bundle is delivered. From API 31 a mutability flag is mandatory.
		PendingIntent pi = PendingIntent.getActivity(context, requestCode, startIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		nb.setContentIntent(pi);
		
		// Add notification to notification manager
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			// A second call with the same requestCode replaces the shown notification.
			// removeNotification must be given this same value to remove it.
			nm.notify(requestCode, nb.build());
		}
	}

	/**
	 * Remove a notification from the notification list
	 * @param context <i>Context</i> the context to use
	 * @param notificationId <i>int</i> the id of the notification to remove
	 */
	public static void removeNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
			notificationManager.cancel(notificationId);
        }
	}

	/**
	 * Only called behind the SDK_INT >= 26 check, since NotificationChannel does not exist below
	 * that level.
	 */
	@TargetApi(Build.VERSION_CODES.O)
    private static void createNotificationChannel(Context context, String channelId, String channelName){
        NotificationChannel channel = new NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_DEFAULT
        );

        channel.enableLights(false);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
			notificationManager.createNotificationChannel(channel);
        }
    }
}
