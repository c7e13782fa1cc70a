/*
 * Floats a text banner over other apps at the bottom-right of the screen for as long as this
 * service lives. onCreate builds the window parameters and adds the inflated banner, and onDestroy
 * removes it again. The banner's text, color and size come from app settings, with defaults for
 * each.
 */
package com.ixvevex.screenrecorder.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvevex.screenrecorder.App;
import com.ixvevex.screenrecorder.R;

public class RecordingOverLayService extends Service {
	WindowManager wm;
	LinearLayout touchView;
	WindowManager.LayoutParams params;
	String tag = getClass().getName();

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and runs only while started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		params = new WindowManager.LayoutParams();
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		// A system-alert window draws above other apps (an application overlay from Android 8 on,
		// which refuses the legacy type). Not focusable, so key input still goes to whatever app is
		// underneath.
		params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.format = PixelFormat.TRANSLUCENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// onCreate runs once per service instance, so further start commands add no second banner.
		wm.addView(getTouchView(), params);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If the process is killed, the system does not recreate the service, so the banner does
		// not come back by itself.
		return START_NOT_STICKY;
	}

	private LinearLayout getTouchView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent, the window parameters set in onCreate size the view.
		touchView = (LinearLayout) inflater.inflate(R.layout.recording_overlay,
				null);
		TextView video_banner_text = (TextView) touchView
				.findViewById(R.id.video_banner_text);
		video_banner_text
				.setText(App.getAppSettings().getSettingString(
						"VIDEO_BANNER_TEXT",
						getString(R.string.app_name)));
		video_banner_text.setTextColor(App.getAppSettings().getSettingInt(
				"VIDEO_BANNER_TEXT_COLOR", Integer.valueOf(getResources().getColor(R.color.white))).intValue());
		// The size setting is stored as a string and parsed as a whole number of sp, so the
		// default "18" gives 18sp.
		video_banner_text.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Integer.valueOf(App.getAppSettings().getSettingString(
						"VIDEO_BANNER_TEXT_SIZE",
						"18")).intValue());
		return touchView;
	}

	@Override
	public void onDestroy() {
		// touchView is set in getTouchView, which onCreate calls before adding the view.
		if (touchView != null) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(touchView);
		}
		super.onDestroy();
	}

}
