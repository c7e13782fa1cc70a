/*
 * Static helpers for a screen-recording app: timestamped logging, recording and screenshot paths
 * under the folders set in AppSettings, byte-count and duration formatting, reading a clip's exact
 * length, store and licence checks, and device registration with a backend over HTTP. registerGCM
 * drives the registration: it retries updateRegistarionOnBackedServer with a growing delay,
 * records the outcome with GCMRegistrar and then broadcasts it locally. The network methods and
 * registerGCM block on I/O and sleep, so they belong off the main thread.
 */
package com.ixvevex.screenrecorder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AppHelper {
	static String tag = AppHelper.class.getName();

	/**
	 * Prefixes the tag with ScreenRecorder_ and the message with a millisecond timestamp, then
	 * logs at debug level. A new formatter per call avoids sharing a SimpleDateFormat, which is
	 * not thread-safe.
	 */
	public static void Log(String tag, String message) {
		final SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy MM dd HH:mm:ss:SSS", Locale.ENGLISH);
		Log.d("ScreenRecorder_" + tag,
				"[" + sdf.format(new Date()) + "] " + message);
	}

	/**
	 * Only opens a share chooser for plain text with a fixed subject; nothing is sent until the
	 * user picks a target.
	 */
	public static void sendMailAutoEmailErorr(Context ctx, String body) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "SCR error");
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);
		sendIntent.setType("text/plain");
		ctx.startActivity(Intent.createChooser(sendIntent,
				ctx.getString(R.string.share)));
	}

	public static boolean isNullOrEmpty(String string) {
		return string == null || string.length() == 0;
	}

	/**
	 * Prefixes the model with the manufacturer unless it already starts with it, so maker M and
	 * model X1 give "M X1", while "M X1" stays as it is. The return in finally swallows any
	 * exception and yields an empty string.
	 */
	@SuppressWarnings("finally")
	public static String getDeviceName() {
		String manufacturer = "";
		String model = "";
		try {
			manufacturer = Build.MANUFACTURER;
			model = Build.MODEL;
			if (!model.startsWith(manufacturer)) {
				model = manufacturer + " " + model;
			}
		} catch (Exception ex) {
			model = "";
		} finally {
			return model;
		}
	}

	/**
	 * Yes hands off to buyMeIntent; no only closes the dialog.
	 */
	public static void showProWarning(final Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.license);
		builder.setMessage(R.string.premium_feature)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								buyMeIntent(ctx);
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Opens the store page for PRO_PACKAGE_NAME, showing a toast if no app can handle the market
	 * link. The analytics event is sent in both cases, and the cast needs App.getContext() to
	 * return an App.
	 */
	public static void buyMeIntent(Context ctx) {
		try {
			Intent goToMarket = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id="
							+ AppSettings.PRO_PACKAGE_NAME));
			goToMarket
					.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
							| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			ctx.startActivity(goToMarket);
		} catch (Exception e) {
			Toast.makeText(ctx, R.string.no_market, Toast.LENGTH_LONG).show();
		}

		final App app = (App) App.getContext();
		// Build and send an Event.
		app.getTracker().send(new HitBuilders.EventBuilder().setCategory("ui_action")
				.setAction("button_press").setLabel("buy_me_button").build());
	}

	/**
	 * Returns an empty string if the package lookup throws.
	 */
	public static String getAppVersion(Context ctx) {
		String versionName = "";
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionName;
	}

	/**
	 * Writes the system setting show_touches as 1 or 0; any failure, such as lacking permission to
	 * write system settings, is only printed.
	 */
	public static void showTouches(Context ctx, boolean on) {
		int flag;
		flag = on ? 1 : 0;
		try {
			Settings.System.putInt(ctx.getContentResolver(), "show_touches",
					flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scales by the largest power of the unit that fits: 1536 with si false gives exp 1, prefix Ki
	 * and "1.5 KiB"; with si true it gives "1.5 kB". Values below the unit stay in bytes, and the
	 * decimal separator follows the default locale.
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit)
			return bytes + " B";
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1)
				+ (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	/**
	 * Each field is taken modulo its unit, so hours wrap at 24: 3,723,000 ms gives "01:02:03", and
	 * 25 hours shows as "01:00:00".
	 */
	public static String millisecondsToHours(long millis) {
		int sec = (int) (millis / 1000) % 60;
		int min = (int) ((millis / (1000 * 60)) % 60);
		int hr = (int) ((millis / (1000 * 60 * 60)) % 24);
		return String.format(Locale.getDefault(), "%02d:%02d:%02d", hr, min,
				sec);

	}

	/**
	 * Prefers the millisecond duration in the file's metadata. It falls back to roughDuration
	 * below API 10, when the value is empty, equals "null" or contains a minus sign, or when
	 * reading throws; a null from extractMetadata throws at out.length() and also lands in the
	 * fallback.
	 */
	@SuppressLint("NewApi")
	public static long getDuration(File file, long roughDuration) {
		Log(tag, "Rough duration is: " + roughDuration);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			try {
				MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
				String out;
				try {
					metaRetriever.setDataSource(file.getPath());
					out = metaRetriever
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				} finally {
					// Released in finally so the retriever is freed even when setDataSource
					// throws.
					metaRetriever.release();
				}
				Log(tag, "Exact duration is: " + out);
				boolean valid = false;

				if (out.length() != 0 && !out.equals("null")
						&& !out.contains("-"))
					valid = true;
				else
					valid = false;

				if (valid) {
					Log(tag, "Returning exact duration");
					return Long.parseLong(out);
				} else {
					Log(tag, "Returning rough duration");
					return roughDuration;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log(tag, "Returning rough duration");
				return roughDuration;
			}
		} else {
			return roughDuration;
		}
	}

	public static String getTemporaryBinaryExtractPath(String binaryName) {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + binaryName;
	}

	/**
	 * Creates ddir if it is missing and returns a not-yet-created .mp4 file named by the current
	 * time to the second, so two calls within one second return the same path.
	 */
	public static File getNewRecordingFile(String ddir) {
		File dir = new File(ddir);
		if (!dir.exists())
			dir.mkdirs();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH_mm_ss",
				Locale.US);
		java.util.Date date = new java.util.Date(System.currentTimeMillis());
		String filename = sdf.format(date).concat(".mp4");
		File parent = new File(ddir);
		File file = new File(parent, filename);
		return file;
	}

	public static File getRecordingFileNameForAudiMixOut(String ddir,
			String filename) {
		File parent = new File(ddir);
		File file = new File(parent, filename);
		return file;
	}

	/**
	 * Same naming scheme as getNewRecordingFile, but with a .png extension.
	 */
	public static File getNewScreenshotFile(String ddir) {
		File dir = new File(ddir);
		if (!dir.exists())
			dir.mkdirs();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH_mm_ss",
				Locale.US);
		java.util.Date date = new java.util.Date(System.currentTimeMillis());
		String filename = sdf.format(date).concat(".png");
		File parent = new File(ddir);
		File file = new File(parent, filename);
		return file;
	}

	/**
	 * Returns the folder whether or not mkdirs succeeded; the two methods below follow the same
	 * pattern for the screenshot and temp folders.
	 */
	public static File getRecordingDirectory() {
		File recordingDirectory = new File(
				AppSettings.DEFAULT_RECORDING_FOLDER);
		if (!recordingDirectory.exists()) {
			try {
				recordingDirectory.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return recordingDirectory;
	}

	public static File getScreenshotDirectory() {
		File recordingDirectory = new File(
				AppSettings.DEFAULT_SCREENSHOT_FOLDER);
		if (!recordingDirectory.exists()) {
			try {
				recordingDirectory.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return recordingDirectory;
	}

	public static File getTempRecordingDirectory() {
		File recordingDirectory = new File(
				AppSettings.DEFAULT_RECORDING_FOLDER_TEMP);
		if (!recordingDirectory.exists()) {
			try {
				recordingDirectory.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return recordingDirectory;
	}

	/**
	 * Both branches give HH:mm:ss with hours not wrapped, so 90,061,000 ms gives "25:01:01".
	 */
	public static String formatInterval(final long l) {
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? formatIntervalApi9(l)
				: formatIntervalBelow9(l);
	}

	/**
	 * Subtracts the whole hours, then the whole minutes, before converting the rest, so each field
	 * holds only its own part.
	 */
	@SuppressLint("NewApi")
	private static String formatIntervalApi9(final long l) {
		final long hr = TimeUnit.MILLISECONDS.toHours(l);
		final long min = TimeUnit.MILLISECONDS.toMinutes(l
				- TimeUnit.HOURS.toMillis(hr));
		final long sec = TimeUnit.MILLISECONDS.toSeconds(l
				- TimeUnit.HOURS.toMillis(hr) - TimeUnit.MINUTES.toMillis(min));
		return String.format("%02d:%02d:%02d", hr, min, sec);
	}

	/**
	 * Keeps the sign apart and formats the absolute value, so -61,000 ms gives "-00:01:01".
	 */
	private static String formatIntervalBelow9(final long millis) {
		final StringBuilder buf = new StringBuilder(20);
		String sgn = "";

		long l = millis;
		if (l < 0) {
			sgn = "-";
			l = Math.abs(l);
		}
		append(buf, sgn, 2, (l / 3600000));
		append(buf, ":", 2, (l % 3600000) / 60000);
		append(buf, ":", 2, (l % 60000) / 1000);
		return buf.toString();
	}

	/**
	 * Left-pads val with zeros to dgt digits: the first loop drops one pad for each digit beyond
	 * the first, so 5 with dgt 2 becomes "05" and 123 stays "123".
	 */
	private static void append(final StringBuilder tgt, final String pfx,
			final int dgt, final long val) {
		tgt.append(pfx);
		if (dgt > 1) {
			int pad = dgt - 1;
			for (long xa = val; xa > 9 && pad > 0; pad--) {
				xa /= 10;
			}
			for (int xa = 0; xa < pad; xa++) {
				tgt.append('0');
			}
		}

		tgt.append(val);
	}

	/**
	 * The screen recorder binary from API 19 on, the ffmpeg binary before that.
	 */
	public static String getBinaryName() {
		return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? AppSettings.SCREENRECORDER_BINARY_NAME_IN_ASSETS
				: AppSettings.FFMPEG_BINARY_NAME_IN_ASSETS;
	}

	/**
	 * Replaces every .mp4 in the path with .m4a, so "/r/a.mp4" becomes "/r/a.m4a"; a path without
	 * .mp4 comes back unchanged.
	 */
	public static File getAudioFile(String videoPath) {
		String audioPath = videoPath.replace(".mp4", ".m4a");
		return new File(audioPath);
	}

	/**
	 * True only when the package is installed and its installer is one of the two listed store
	 * package names; a missing package or a null installer gives false.
	 */
	public static boolean isProLicenceInstaled(String uri, Context c) {
		final PackageManager pm = c.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			String installationSource = pm.getInstallerPackageName(uri);
			if (installationSource != null)
				app_installed = (installationSource
						.equals("com.google.android.feedback") || installationSource
						.equals("com.android.vending"));
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * A local broadcast reaches only receivers inside this app.
	 */
	private static void sendGCMBackendRequestCompleteMessageMessage(
			Context context, boolean registering, boolean result) {
		Log("Tools sendGCMBackendRequestCompleteMessageMessage",
				"Broadcasting message" + result);
		Intent intent = new Intent(
				AppSettings.GCM_BACKEND_REQUEST_COMPLETE_BROADCAST);
		intent.putExtra("register", registering);
		intent.putExtra("result", result);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

	}

	/**
	 * Posts regId, the package name and the English display language to the register or unregister
	 * URL. Only an exception from the try block causes a retry; a false answer ends the loop like
	 * a true one. With two attempts there is at most one wait, of 10 to 11 seconds, and the
	 * broadcast is sent after every run.
	 */
	public static boolean registerGCM(final Context context, final String regId,
			final boolean registering) {
		boolean result = false;
		Log("GCM", "Un/Registering device :" + regId);
		int MAX_ATTEMPTS = 2;
		int WAIT_FOR_MILLIS = 10000;
		Random random = new Random();

		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceId", regId);
		params.put("app", context.getPackageName());
		String language = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
		if (language.isEmpty())
			language = "N/A";
		params.put("language", language);

		long backoff = WAIT_FOR_MILLIS + random.nextInt(1000);

		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			Log("GCM", "Attempt #" + i + " to register");
			String serverUrl = registering ? AppSettings.GCM_SERVER_REGISTER_URL
					: AppSettings.GCM_SERVER_UNREGISTER_URL;
			try {
				result = updateRegistarionOnBackedServer(serverUrl, params);

				// Unregistering stores the inverse, so a successful unregister marks the device as
				// not registered on the server.
				if (registering)
					GCMRegistrar.setRegisteredOnServer(context, result);
				else
					GCMRegistrar.setRegisteredOnServer(context, !result);

				break;
			} catch (Exception e) {
				Log("GCM", "Failed to register on attempt " + i);
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					Log("GCM", "Sleeping for " + backoff + " ms before retry");
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					Log("GCM", "Thread interrupted: abort remaining retries!");
					Thread.currentThread().interrupt();
				}
				backoff *= 2;
				e.printStackTrace();
			}
		}
		sendGCMBackendRequestCompleteMessageMessage(context, registering,
				result);
		return result;
	}

	/**
	 * Sends params as one JSON object in a UTF-8 POST with 10-second connect and read timeouts,
	 * then reads the boolean field d from the JSON reply. Any failure in sending, reading or
	 * parsing, a missing d included, returns false.
	 */
	private static boolean updateRegistarionOnBackedServer(
			final String serverUrl, Map<String, String> params) {
		boolean result = false;
		Log("GCM", "Saving to the server: " + serverUrl);

		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
		HttpProtocolParams.setUserAgent(client.getParams(), "GCMUA");

		JSONObject json = new JSONObject();
		HttpResponse response = null;
		try {
			HttpPost post = new HttpPost(serverUrl);
			Iterator<Map.Entry<String, String>> it = params.entrySet()
					.iterator();

			while (it.hasNext()) {
				Map.Entry<String, String> param = it.next();
				json.put(param.getKey(), param.getValue());
			}

			StringEntity se = new StringEntity(json.toString(), "UTF-8");
			Log("GCM", "Data was: " + json.toString());
			se.setContentType(new BasicHeader("Content-Type",
					"application/json"));
			post.setEntity(se);
			response = client.execute(post);
			if (response == null)
				return result;
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}

		try {
			String responseText = EntityUtils.toString(response.getEntity());
			Log("GCM", "Response was: " + responseText);
			JSONObject postResponseJSON = new JSONObject(responseText);
			result = postResponseJSON.getBoolean("d");
			Log("GCM", "Result was: " + result);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Uses the same timeouts and user agent; returns the body, or an empty string on any failure.
	 */
	public static String sendPing(final String serverUrl) {
		Log("GCM", "Sending ping to: " + serverUrl);
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
		HttpProtocolParams.setUserAgent(client.getParams(), "GCMUA");

		try {
			HttpGet get = new HttpGet(serverUrl);
			HttpResponse response = null;
			response = client.execute(get);
			if (response != null) {
				String responseText = EntityUtils.toString(response.getEntity());
				Log("GCM", "Response was: " + responseText);
				return responseText;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Checks only that an active network exists, not that it is connected.
	 */
	public static boolean isOnline(Context c) {
		ConnectivityManager connectivityManager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}
}
