/*
 * Builds and returns Notification objects; none is posted here. Each one uses the app name as its
 * title, a big-text or big-picture style, and a PendingIntent for taps. The recording notification
 * also has a stop button that sends an action to ScreenRecorderService.
 */
package com.ixvevex.screenrecorder.helper;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.ixvevex.screenrecorder.R;
import com.ixvevex.screenrecorder.activity.MainActivity;
import com.ixvevex.screenrecorder.service.ScreenRecorderService;

import java.io.File;

public class Notifications {

	public static Notification mixingAudioNotification(Context ctx) {
		String tickerText = ctx.getString(R.string.mixing_audio);
		Intent intent = new Intent(ctx, MainActivity.class);
		// Request code 30 differs from the 20 used for the audio warning, so these two
		// PendingIntents for MainActivity are kept apart.
		PendingIntent activityToShowIntent = PendingIntent.getActivity(ctx, 30, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx).setSmallIcon(R.drawable.ic_launcher).setContentIntent(activityToShowIntent).setContentTitle(ctx.getString(R.string.app_name))
				.setContentText(tickerText).setTicker(ctx.getString(R.string.mixing_audio)).setWhen(System.currentTimeMillis());

		Notification myNoticfication = new NotificationCompat.BigTextStyle(builder).bigText(tickerText).build();

		return myNoticfication;
	}
	
	
	/**
	 * The caller supplies the icon, the tap intent and the final flags. contentText also serves as
	 * the ticker and the expanded text, and tickerText is not used.
	 */
	public static Notification createNotification(Context ctx, int icon, CharSequence tickerText, CharSequence contentText, Intent intent, int flags) {

		/* This is set to stop recording from app and or notification
		 */
		PendingIntent activityToShowIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Intent stopAction = new Intent(ctx, ScreenRecorderService.class);
		stopAction.setAction(ScreenRecorderService.NOTIFICATION_STOP_RECORDING);
		// The fixed request code means one stop PendingIntent exists, and each call updates it in
		// place.
		PendingIntent pendingIntentStop = PendingIntent.getService(ctx, 77873443, stopAction, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx).setSmallIcon(icon).setContentIntent(activityToShowIntent).setContentTitle(ctx.getString(R.string.app_name))
				.setContentText(contentText).setTicker(contentText).addAction(R.drawable.notification_stop, ctx.getString(R.string.stop), pendingIntentStop).setWhen(System.currentTimeMillis());

		Notification myNoticfication = new NotificationCompat.BigTextStyle(builder).bigText(contentText).build();

		// Replaces every flag set by build() with the caller's value, so ongoing or auto-cancel
		// behavior comes only from this argument.
		myNoticfication.flags = flags;

		return myNoticfication;
	}

	public static Notification unableToRecordAudioNotification(Context ctx) {
		String tickerText = ctx.getString(R.string.audio_rec_err);
		Intent intent = new Intent(ctx, MainActivity.class);
		PendingIntent activityToShowIntent = PendingIntent.getActivity(ctx, 20, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Not ongoing and auto-cancelled, so the warning can be swiped away and disappears when
		// tapped.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx).setSmallIcon(R.drawable.ic_launcher).setContentIntent(activityToShowIntent).setContentTitle(ctx.getString(R.string.app_name))
				.setContentText(tickerText).setTicker(ctx.getString(R.string.warning)).setWhen(System.currentTimeMillis()).setOngoing(false).setAutoCancel(true);

		Notification myNoticfication = new NotificationCompat.BigTextStyle(builder).bigText(tickerText).build();

		return myNoticfication;
	}
	
	public static Notification screenshotCapturedNotification(Context ctx, File screenshot) {
		String tickerText = ctx.getString(R.string.screenshot_captured);

		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// Tapping opens the screenshot in an app that views image/png through a file Uri.
		intent.setDataAndType(Uri.fromFile(screenshot), "image/png");
		// FLAG_CANCEL_CURRENT cancels an earlier PendingIntent for the same file and request code
		// before creating a new one.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx).setSmallIcon(R.drawable.ic_launcher).setContentTitle(ctx.getString(R.string.app_name)).setContentText(tickerText)
				.setTicker(ctx.getString(R.string.screenshot_captured)).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setOngoing(false).setAutoCancel(true);

		// The full image is decoded into memory for the expanded view. decodeFile returns null
		// when the file cannot be decoded.
		Notification myNoticfication = new NotificationCompat.BigPictureStyle(builder).bigPicture(BitmapFactory.decodeFile(screenshot.getAbsolutePath())).build();

		return myNoticfication;
	}

}
