/*
 * Static helpers that post and cancel the service's notifications. Each notification shown opens
 * FlashScreenActivity with extras naming the screen to start and carrying the text. Each kind uses
 * a fixed id, so a new message notification replaces the previous one, and likewise for
 * promotions. The clear helpers cancel by those ids and do nothing without a manager.
 */
package com.quavatia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.quavatia.R;
import com.quavatia.common.Config;
import com.quavatia.ui.FlashScreenActivity;

public class ServiceNotification {
	
	/**
	 * Request code for each PendingIntent, incremented per notification so that each one is
	 * distinct and FLAG_UPDATE_CURRENT does not rewrite another notification's extras.
	 */
	private static int  notificationIndex = 0;
    /**
     * Notification ids used with notify and cancel. Reusing an id replaces or removes that
     * notification.
     */
    private static int  NOTIFICATION = 0XCAFE;
    private static int  NOTIFICATION_MESSAGE = 0XCAF0 ;
    private static int  NOTIFICATION_PROMOTION = 0XCAF1 ;
	
    /**
     * A tap opens FlashScreenActivity on the message screen in a new task, clearing activities
     * above it, and dismisses the notification. getAlertType picks the alert style from the user's
     * setting.
     */
    @SuppressWarnings("deprecation")
	public static void showMessageNotification(Context ctx, NotificationManager mNotificationManager, CharSequence title, CharSequence text,  Config.UserAlertType notifyType)
    {
	
		Intent resultIntent = new Intent(ctx, FlashScreenActivity.class);
		resultIntent.putExtra("START_ACTIVITY", "MESSAGE");
		resultIntent.putExtra("EXTRA_PING_SERVICE", true);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		resultIntent.putExtra("NotificationMessage", text.toString());

		PendingIntent resultPendingIntent =PendingIntent.getActivity(ctx,notificationIndex++,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(ctx)
		.setContentTitle(title)
		.setContentText(text)
		.setSmallIcon(R.drawable.logo)
		.setAutoCancel(true)
        .setContentIntent(resultPendingIntent)
		.setDefaults(getAlertType(notifyType));
		
		mNotificationManager.notify(NOTIFICATION_MESSAGE, notifyBuilder.build());
    }
   
    
    @SuppressWarnings("deprecation")
	public static void showPromotionNotification(Context ctx,NotificationManager mNotificationManager,  CharSequence title, CharSequence text,  Config.UserAlertType notifyType)
    {
    	
		// Only regular users get promotion notifications; for other users the call does nothing.
		// Unlike the message intent, this one sets no EXTRA_PING_SERVICE extra.
		if (UserEnv.getUserTypeInfo(ctx) == Config.UserType.kUserTypeRegular)
    	{
			Intent resultIntent = new Intent(ctx, FlashScreenActivity.class);
			resultIntent.putExtra("START_ACTIVITY", "PROMOTION_DETAILS");
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			resultIntent.putExtra("NotificationMessage", text.toString());

			PendingIntent resultPendingIntent =PendingIntent.getActivity(ctx,notificationIndex++,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			
			NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(ctx)
			.setContentTitle(title)
			.setContentText(text)
			.setSmallIcon(R.drawable.logo)
			.setAutoCancel(true)
            .setContentIntent(resultPendingIntent)
			.setDefaults(getAlertType(notifyType));
			
			mNotificationManager.notify(NOTIFICATION_PROMOTION, notifyBuilder.build());
    	}
    }
    
    public static void clearNotifications(NotificationManager mNotificationManager)
    {
		if (mNotificationManager != null)
		{
	    	// Cancel the persistent notification.
			mNotificationManager.cancel(NOTIFICATION);
	    	mNotificationManager.cancel(NOTIFICATION_MESSAGE);
	    	mNotificationManager.cancel(NOTIFICATION_PROMOTION);
		}
    }

    /**
     * Cancels the general, message and promotion ids, like clearNotifications.
     */
    public static void clearPromotionsNotifications(NotificationManager mNotificationManager)
    {
		if (mNotificationManager != null)
		{
	    	// Cancel the persistent notification.
			mNotificationManager.cancel(NOTIFICATION);
	    	mNotificationManager.cancel(NOTIFICATION_MESSAGE);
	    	mNotificationManager.cancel(NOTIFICATION_PROMOTION);
		}
    }

    
    /**
     * Cancels only the message notification. A null manager is ignored.
     */
    public static void clearMessagesNotifications(NotificationManager mNotificationManager)
    {
		if (mNotificationManager != null)
		{
			mNotificationManager.cancel(NOTIFICATION_MESSAGE);
		}
    }
    
    /**
     * Vibration alone or sound alone for those two settings, nothing for "do not alert"; any other
     * value gets sound, vibration and lights. A null alertType throws NullPointerException at the switch.
     */
    private static int getAlertType(Config.UserAlertType alertType)
    {
		int notifyType = Notification.DEFAULT_ALL; // Default: sound, vibration and lights.
		
		switch (alertType) {
			case kUserAlertTypeByVibration:
				notifyType = Notification.DEFAULT_VIBRATE;
			break;
	
			case kUserAlertTypeByTone:
				notifyType = Notification.DEFAULT_SOUND;
			break;

			case kUserAlertTypeNone:
				notifyType = 0;
			break;

			default:
			break;
		}
		
		return notifyType;
    }
}
