package com.ixvevex.screenrecorder.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.ixvevex.screenrecorder.AppHelper;
import com.ixvevex.screenrecorder.AppSettings;
import com.ixvevex.screenrecorder.R;
import com.ixvevex.screenrecorder.activity.GCMAlertActivity;
import com.ixvevex.screenrecorder.activity.MainActivity;

/**
 * Handles GCM callbacks for this app. Registration changes go to AppHelper.registerGCM (true on
 * register, false on unregister), and incoming messages are dispatched by their "Type" extra.
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
		AppHelper.Log(TAG, "GCMIntentService started");
	}

	/**
	 * Method called on device registered
	 **/
	@Override
	protected void onRegistered(Context context, String registrationId) {
		AppHelper.Log(TAG, "Device registered");
		
		AppHelper.registerGCM(context, registrationId, true);
	}

	/**
	 * Method called on device un registred
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		AppHelper.Log(TAG, "Device unregistered");
		AppHelper.registerGCM(context, registrationId, false);
	}

	/**
	 * Method called on Receiving a new ping.
	 * Ping Should contain 2 informations:
	 * 1-The message to send (should be an url).
	 * 2-For,All,Pro,Free if users of free or pro should get the ping.
	 * 
	 * 
	 * Method called on Receiving a new notification or Alert
	 * Two posible types of notifications: 
	 * 1-Notification (Displayed on status bar)
	 * 2-Alert (Dialog displayed)
	 * 
	 * 
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {
		//get the message and type from the intent extras.
		String mType = intent.getStringExtra("Type");
		String mSubject = intent.getStringExtra("Subject");
		String mBody = intent.getStringExtra("Body");
		String mExtraString = intent.getStringExtra("ExtraString");
		String mSendFor = intent.getStringExtra("SendFor");

		AppHelper.Log(TAG, "Received message Type: " + mType);
		AppHelper.Log(TAG, "Received message Subject: " + mSubject);
		AppHelper.Log(TAG, "Received message Body: " + mBody);
		AppHelper.Log(TAG, "Received message ExtraString: " + mExtraString);
		AppHelper.Log(TAG, "Received message SendFor: " + mSendFor);
		
		// The audience filter runs before the type is looked at, so a message meant for another
		// edition is dropped whatever its type.
		final boolean proccessMessage = shouldMessageBeProcessed(context, mSendFor);
		AppHelper.Log(TAG, "Should message be processed? " + proccessMessage);
		if (proccessMessage) {
			// Type is matched case-sensitively against "Notification", "Alert" and "Ping". Any
			// other value, or none, passes the filter and then does nothing.
			if ("Notification".equals(mType)) {
				AppHelper.Log(TAG, "Type was Notification. Showing notification for message");
				generateNotification(context, mSubject, mBody, mExtraString);
			} else if ("Alert".equals(mType)) {
				AppHelper.Log(TAG, "Type was Alert. Showing alert");
				showAlert(context, mSubject, mBody, mExtraString);
			}else if("Ping".equals(mType)){
				AppHelper.Log(TAG, "Type was ping. Sending ping to url in the message. Message hould contain only the URL");
				// For a ping the Body carries the URL. Subject and ExtraString are ignored.
				AppHelper.sendPing(mBody);
			}

		}

	}

	/**
	 * Method called on receiving a deleted message
	 * */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		AppHelper.Log(TAG, "Received deleted messages notification");

	}

	/**
	 * Method called on Error
	 * */
	@Override
	public void onError(Context context, String errorId) {
		AppHelper.Log(TAG, "Received error: " + errorId);
	}

	/**
	 * Method called on Recoverable Error
	 * */
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		AppHelper.Log(TAG, "Received recoverable error: " + errorId);
		AppHelper.Log(TAG, "Boradcasting: " + errorId);
		// Sent through LocalBroadcastManager, so only receivers inside this app's process get it.
		Intent i = new Intent("com.ixvevex.screenrecorder.broadcast.GCM_SERVICE_ERROR");
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
		// Returning the base class's result leaves the retry decision to GCMBaseIntentService.
		return super.onRecoverableError(context, errorId);

	}
	
	
	
	/**
	 * Method to check if messages should be processed
	 * true or false
	 * */
	private boolean shouldMessageBeProcessed(Context context,String sendFor){
		//Check if pro version is installed
		final boolean isProInstalled=AppHelper.isProLicenceInstaled(AppSettings.PRO_PACKAGE_NAME, context);
		// This starts true, so a SendFor other than "all", "free" or "pro", or none, is processed
		// for everyone. The comparisons are case-sensitive and lowercase.
		boolean process=true;
		if("all".equals(sendFor)){
			//Proccess for everyone
			AppHelper.Log(TAG, "Received message for all, proccess mesage");
			process=true;
		}else if("free".equals(sendFor)){
			//Proccess only for free
			if(isProInstalled){
				process=false;
			}else{
				AppHelper.Log(TAG, "Received message for free, proccess mesage");
				process=true;
			}
			
		}else if("pro".equals(sendFor)){
			//Proccess only for pro
			if(isProInstalled){
				AppHelper.Log(TAG, "Received message for pro, proccess mesage");
				process=true;
			}else{
				process=false;	
			}
		}
		return process;
	}

	/**
	 * Method to show alert
	 * */
	private static void showAlert(Context context, String subject, String message, String Extra) {
		Intent showContent = new Intent(context, GCMAlertActivity.class);
		showContent.putExtra("Subject", subject);
		showContent.putExtra("Message", message);
		showContent.putExtra("ExtraString", Extra);
		// Needed because this starts an activity from a Service context, which has no task of its
		// own. Android refuses such a start without this flag.
		showContent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(showContent);
	}

	/**
	 * Method to generate notification
	 * */
	private static void generateNotification(Context context, String subject, String message, String Extra) {
		final NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The subject serves as both ticker and title.
		Notification notification = showGCMNotification(context, MainActivity.class, subject, subject, message,
				false, false, false);
		// The id is fixed, so each new GCM notification replaces the previous one instead of
		// stacking.
		notificationManager.notify(252451, notification);
	}

	/**
	 * Method to show notification
	 * */
	private static Notification showGCMNotification(Context ctx, Class<?> activityToLaunch, String ticker, String title, String msg,
			boolean flashLed, boolean vibrate, boolean playSound) {
		final Intent notificationIntent = new Intent(ctx, activityToLaunch);

		// An existing MainActivity at the top of its task is reused rather than a new copy being
		// pushed.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		final PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);

		final NotificationCompat.Builder b = new NotificationCompat.Builder(ctx);
		b.setContentIntent(pendingIntent).setContentTitle(title).setContentText(msg).setTicker(ticker)
				.setSmallIcon(R.drawable.ic_launcher).setWhen(System.currentTimeMillis());

		// Building through the style lets the expanded notification show the whole body rather
		// than one truncated line.
		final NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle(b);
		textStyle.bigText(msg);
		final Notification notify = textStyle.build();
		// The notification is dismissed when the user taps it.
		notify.flags |= Notification.FLAG_AUTO_CANCEL;

		return notify;
	}

}
