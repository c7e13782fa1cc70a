/*
 * Schedules and runs device registration for push messages: registerGCM checks a retry cap,
 * network state, a randomized delay and Play Services, then gets a registration ID from Google
 * Cloud Messaging or reuses the stored one and reports it to a backend web service. All persistent
 * state (registration ID, app version, retry count, last-check time) lives in one private
 * SharedPreferences file that every path reads and writes. Network work runs inside AsyncTasks,
 * which call talkToBackendServer and then makeRequestToBackEndServer for a JSON POST. Outcomes
 * reach the UI as local broadcasts, and automated requests also store the result in the app
 * settings.
 */
package com.ixvevex.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixvevex.screenrecorder.App;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * All members are static, so the preference keys, the cached GoogleCloudMessaging instance and the
 * retry and timing rules are shared by every caller in the process.
 */
public class GCMhelper {
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String PROPERTY_RETRY_COUNT = "retry_count";
	public static final String PROPERTY_LAST_CHECK_MILLIS = "PROPERTY_LAST_CHECK_MILLIS";
	public static final String GCM_SERVER_REGISTER_URL = "http://gcm-backend.example/GCMServer/GCMRegistartionReceiverService.asmx/Register";
	public static final String GCM_SERVER_UNREGISTER_URL = "http://gcm-backend.example/GCMServer/GCMRegistartionReceiverService.asmx/UnRegister";
	private static final String GCM_SERVER_URL = "http://gcm-backend.example/GCMServer/GCMRegistartionReceiverService.asmx";
	/**
	 * Once the stored retry count reaches this value, registerGCM returns at once, manual requests
	 * included, until unRegisterWithBackendServer resets the count to zero.
	 */
	public static final Integer MAX_RETY = 5;
	/**
	 * Created lazily on the first background registration and then reused by later calls.
	 */
	private static GoogleCloudMessaging gcm;
	static final String TAG = "GCMhelper";

	/**
	 * Registers for GCM push notification service
	 */
	public static void registerGCM(Context context, String GCM_SENDER_ID, boolean isAutomatedRequest) {
		// The retry cap is checked before anything else, so a capped device gets no broadcast and
		// no log of a network or Play Services problem.
		if (hasRetryCountForRegistrationReached(context)) {
			return;
		} else {
			if (!isOnline(context)) {
				Log(TAG, "registerGCM: There is no itnernet connection, back-off");
			} else {

				final long lastconn = getLastConnect(context);
				// The threshold is redrawn on every call as 6 to 15 days. Example: the last check
				// was 8 days ago and the draw is 12 days, so no request is made; with a draw of 7
				// days the request goes ahead.
				boolean makeRequest = (System.currentTimeMillis() - lastconn > getRandomDayCount());

				//if this is not a automated request we make the request anyway
				if (!isAutomatedRequest) {
					// A manual request ignores the delay but still needs a connection and Play
					// Services.
					makeRequest = true;
				}

				if (makeRequest) {
					// Check device for Google Play Services APK before registering
					if (checkPlayServices(context)) {

						// Returns an empty string when no ID is stored or when the stored ID
						// belongs to another app version, and both cases force a fresh GCM
						// registration.
						final String regid = getRegistrationId(context);
						if (regid.isEmpty()) {
							Log(TAG, "registerGCM: Calling registerInBackground");
							registerWithGCMServer(context, GCM_SENDER_ID, isAutomatedRequest);
						} else {
							Log(TAG, "registerGCM: Already registered, just register with backend server. Regid is: " + regid);
							// A valid stored ID only needs to be sent to the backend again. This
							// path does not update the last-check time.
							registerWithBackendServer(context, regid, isAutomatedRequest);
						}
					} else {
						Log(TAG, "registerGCM: No valid Google Play Services APK found.");
						//broadcast result here
						Intent intent = new Intent("com.ixvevex.screenrecorder.broadcast.GCM_SERVICE_ERROR");
						// Receivers listening for GCM_SERVICE_ERROR get this both for missing Play
						// Services and for a failed gcm.register call.
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					}
				} else {
					//last reg date is within the random day count so nothing to do
					Log(TAG, "Rate delay active, do not register for GCM, random last reg was " + TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - lastconn) + " days ago.");
					//store last connect so a new random date is not generated next time
					setLastConnect(context, lastconn);
				}

			}

		}
	}

	/**
	 * unregister device form GCM and here
	 */
	public static void unRegisterGCM(Context context, String _regId, boolean isAutomatedRequest) {
		if (!isOnline(context)) {
			Log(TAG, "unRegisterGCM: There is no itnernet connection, back-off");
		} else {
			String regid = _regId;
			// A null argument falls back to the stored ID, which is empty after an app version
			// change, so in that case nothing is sent.
			if (_regId == null) {
				Log(TAG, "unRegisterGCM: regid was null, getting it from shared preference");
				regid = getRegistrationId(context);
			}
			if (!regid.isEmpty()) {
				Log(TAG, "unRegisterGCM: Calling unRegisterInBackground");
				unRegisterWithBackendServer(context, regid, isAutomatedRequest);
			} else {
				Log(TAG, "unRegisterGCM: No valid regid found.");
			}
		}
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's shared preferences.
	 */
	private static void registerWithGCMServer(final Context context, final String GCM_SENDER_ID, final boolean isAutomatedRequest) {
		new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... params) {
				// The time is saved before the network call, so even a failed registration
				// restarts the random delay for automated requests.
				setLastConnect(context, System.currentTimeMillis());
				String msg;
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					Log(TAG, "registerInBackground: Calling gcm.register(" + params[0] + ")");
					// Blocking network call, allowed here only because doInBackground runs off the
					// main thread.
					String regid = gcm.register(params[0]);
					msg = "registerInBackground: regid is: " + regid;
					Log(TAG, msg);
					msg = "registerInBackground: Sending registration to app server";
					Log(TAG, msg);
					boolean result = talkToBackendServer(context, regid, true, isAutomatedRequest);
					Log(TAG, "registerInBackground: sendRegistrationIdToBackend result was: " + result + " save regid to device");
					// The ID is saved whatever the backend returned, so a later registerGCM call
					// skips GCM and only retries the backend.
					storeRegistrationId(context, regid);
				} catch (IOException ex) {
					ex.printStackTrace();
					// Only an IOException from gcm.register counts toward MAX_RETY; backend
					// failures never raise the count.
					setRetryCount(context, (getRetryCount(context) + 1));
					//broadcast result here
					Intent intent = new Intent("com.ixvevex.screenrecorder.broadcast.GCM_SERVICE_ERROR");
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

				}
				return null;
			}
		}.execute(GCM_SENDER_ID, null, null);
	}

	/**
	 * Registers devices with our back-end server
	 *
	 * @param regid
	 */
	private static void registerWithBackendServer(final Context context, final String regid, final boolean isAutomatedRequest) {
		new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... params) {
				// params[0] is the regid handed to execute; the trailing nulls are never read.
				talkToBackendServer(context, params[0], true, isAutomatedRequest);
				return null;
			}
		}.execute(regid, null, null);
	}

	/**
	 * Unregister devices with our back-end server.
	 *
	 * @param regid
	 */
	public static void unRegisterWithBackendServer(final Context context, final String regid, final boolean isAutomatedRequest) {
		new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... params) {
				//reset retry count if we are trying to unregister
				setRetryCount(context, 0);
				// add is false, so the unregister URL is used and the saved PROMO_NOTIFICATION
				// value is inverted in talkToBackendServer.
				talkToBackendServer(context, params[0], false, isAutomatedRequest);
				return null;
			}
		}.execute(regid, null, null);
	}

	/**
	 * Communicate with our back-end server using asmx service
	 *
	 * @param context
	 * @param regId       the Registration ID obtained from the GCM server
	 * @param add
	 * @param isAutomated
	 *
	 * @return whether the registartion was successful or not.
	 */
	private static boolean talkToBackendServer(final Context context,
	                                           final String regId,
	                                           final boolean add,
	                                           final boolean isAutomated) {
		Log(TAG, "Un/Registering device :" + regId);
		// At most two attempts, so the backoff sleep can happen only once.
		int MAX_ATTEMPTS = 2;
		int WAIT_FOR_MILLIS = 10000;
		Random random = new Random();
		boolean result = false;
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceId", regId);
		params.put("app", context.getPackageName());
		params.put("language", getUserLanguage());

		// The first wait is 10000 ms plus 0 to 999 ms of jitter, for example 10437 ms, which
		// doubles to 20874 ms after a failed attempt.
		long backoff = WAIT_FOR_MILLIS + random.nextInt(1000);

		// Once GCM returns a registration id, we need to register on our server
		// As the server might be down, we will retry it a couple times.
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {

			Log(TAG, "Attempt #" + i + " to register");

			String endpoint = add ? GCM_SERVER_REGISTER_URL : GCM_SERVER_UNREGISTER_URL;
			try {
				// A false result from the server falls through to the next attempt at once,
				// without sleeping; only an exception leads to the sleep below.
				result = makeRequestToBackEndServer(endpoint, params);
				Log(TAG, "Result is:  " + result);
				if (result)
					break;
			} catch (Exception e) {

				Log(TAG, "Failed to register on attempt " + i);
				// No sleep after the last attempt, because nothing follows it.
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {

					Log(TAG, "Sleeping for " + backoff + " ms before retry");
					Thread.sleep(backoff);

				} catch (InterruptedException e1) {

					Log(TAG, "Thread interrupted: abort remaining retries!");
					// Restores the interrupt flag that Thread.sleep cleared, so code further up
					// this thread can still see it.
					Thread.currentThread().interrupt();
				}
				// increase backoff exponentially
				backoff *= 2;
				e.printStackTrace();
			}
		}
		if (isAutomated) {
			Log(TAG, "Automated request, saving settings as " + (add ? result : !result));
			// Stores whether promo notifications are now active. A successful register saves true,
			// a successful unregister saves false, and a failed unregister saves true, because the
			// device is presumably still registered.
			App.getAppSettings().saveSettingBoolean("PROMO_NOTIFICATION", (add ? result : !result));
		}
		// The broadcast is always sent, carrying both the direction and the outcome, whether or
		// not the request was automated.
		broadcastGCMBackendRequestComplete(context, add, result);
		return result;
	}

	/**
	 * Make a request to the back-end server using asmx service
	 *
	 * @param endPoint
	 * @param params
	 *
	 * @return result of the server which is bool indicating success or failure
	 */
	private static boolean makeRequestToBackEndServer(String endPoint, Map<String, String> params) {
		// Stays false unless the server answers with a JSON object whose boolean field d is true;
		// any exception or unparseable reply yields false.
		boolean result = false;
		Log(TAG, "Saving to the server: " + endPoint);
		// A new client is built for every call and shut down in the finally block, so no
		// connection is kept between attempts.
		HttpClient client = new DefaultHttpClient();
		// set timeout, as the servers might be down
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
		HttpProtocolParams.setUserAgent(client.getParams(), "GCMUA");

		JSONObject json = new JSONObject();
		HttpResponse response;
		try {
			HttpPost post = new HttpPost(endPoint);
			//params
			Iterator it;
			Map.Entry<String, String> param;
			it = params.entrySet().iterator();
			while (it.hasNext()) {
				// Copies each map entry into a flat JSON object, for example
				// {"deviceId":"…","app":"…","language":"English"}.
				param = (Map.Entry<String, String>) it.next();
				json.put(param.getKey(), param.getValue());
			}
			// Encoding the body as UTF-8 keeps non-ASCII language names intact.
			StringEntity se = new StringEntity(json.toString(), "UTF-8");
			Log(TAG, "Data was: " + json.toString());
			se.setContentType(new BasicHeader("Content-Type", "application/json"));
			post.setEntity(se);
			response = client.execute(post);
			if (response != null) {
				try {
					String serverResponse = EntityUtils.toString(response.getEntity());
					Log(TAG, "Response was: " + serverResponse);
					JSONObject jsonObject = new JSONObject(serverResponse);
					// The success flag is read only from the top-level d field of the reply.
					result = jsonObject.getBoolean("d");
				} catch (Exception e) {

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Helper method to checks the device supports Google Play Services
	 */
	private static boolean checkPlayServices(Context context) {
		boolean result = true;
		// Play Services availability is only checked; no error dialog is shown, even when the
		// problem is user-recoverable.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				//do nothing here
				Log(TAG, "This device is supported but will not request setup");
			} else {
				Log(TAG, "This device is not supported.");
			}
			// Any result other than SUCCESS, recoverable or not, stops registration.
			result = false;
		}
		return result;
	}

	/**
	 * An ID counts only if it was stored under the current app versionCode; otherwise the caller
	 * sees an empty string and must register again.
	 */
	public static String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log(TAG, "Registration not found.");
			registrationId = "";
		} else {
			// Check if app was updated; if so, it must clear the registration ID
			// since the existing regID is not guaranteed to work with the new
			// app version.
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
			// The Integer.MIN_VALUE default makes an ID saved without a version compare unequal to
			// any ordinary versionCode.
			int currentVersion = getAppVersion(context);
			if (registeredVersion != currentVersion) {
				Log(TAG, "App version changed.");
				registrationId = "";
			}
		}
		return registrationId;
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context application's context.
	 * @param regId   registration ID
	 */
	private static void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		Log(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously, which is acceptable here because this runs inside
		// doInBackground.
		editor.commit();
	}

	public static boolean hasRetryCountForRegistrationReached(Context context) {
		int retryCount = getRetryCount(context);
		// With MAX_RETY of 5, counts 0 to 4 still allow registration.
		if (retryCount >= MAX_RETY) {
			Log(TAG, "hasRetryCountForRegistrationReached is true");
			return true;
		} else {
			Log(TAG, "hasRetryCountForRegistrationReached is false");
			return false;
		}
	}

	/**
	 * Set retry count for registration in shared preferences
	 *
	 * @param context
	 * @param cnt
	 */
	private static void setRetryCount(Context context, int cnt) {
		final SharedPreferences prefs = getGcmPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PROPERTY_RETRY_COUNT, cnt);
		editor.commit();
		Log(TAG, "setRetryCount new retry count is: " + cnt);
	}

	/**
	 * Get retry count for registration
	 *
	 * @return 0 if not found, the retry count otherwise
	 */
	private static int getRetryCount(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		// A missing value reads as 0, so a fresh install starts with no failed attempts.
		int retryCount = prefs.getInt(PROPERTY_RETRY_COUNT, 0);
		Log(TAG, "getRetryCount retryCount is:" + retryCount);
		return retryCount;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// This is the value paired with the stored registration ID to detect app updates.
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * @return GCM {@code SharedPreferences}.
	 */
	private static SharedPreferences getGcmPreferences(Context context) {
		// Every key in this class, including the registration ID, retry count and last-check time,
		// shares this one preferences file.
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}

	/**
	 * The body is empty, so every Log call in this class produces no output.
	 */
	public static void Log(String extraTag, String message) {
	}

	/**
	 * Notify UI of GCM request complete
	 *
	 * @param context
	 * @param result
	 */
	private static void broadcastGCMBackendRequestComplete(Context context, boolean register, boolean result) {
		Log(TAG, "sendGCMBackendRequestCompleteMessageMessage Broadcasting message" + result);
		// Receivers read the boolean extras register (true for add, false for remove) and result.
		Intent intent = new Intent("com.ixvevex.screenrecorder.broadcast.GCM_BACKEND_REQUEST_COMPLETE");
		intent.putExtra("register", register);
		intent.putExtra("result", result);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Check whether there is connection available
	 */
	private static boolean isOnline(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// The device counts as online whenever an active network record exists; its connection
		// state is not examined.
		return activeNetworkInfo != null;
	}

	/**
	 * Get user language

	 * @return the default locale's language name in English, or "N/A" if empty.
	 */
	private static String getUserLanguage() {
		String lang = "N/A";
		// Gives the language name in English, such as "German" for a de locale, rather than the
		// code.
		lang = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);

		if (lang.isEmpty()) {
			lang = "N/A";
		} else if (lang.equals("")) {
			lang = "N/A";
		}
		return lang;
	}

	/**
	 * Get user country from telephony network
	 *
	 * @return
	 */
	private static String getUserCountryFromTelephony(Context context) {
		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			final String simCountry = tm.getSimCountryIso();
			// The SIM country is preferred when it is a two-letter ISO code, and the result is
			// upper-cased, for example "us" becomes "US".
			if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
				return simCountry.toUpperCase(Locale.ENGLISH);
			} else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // device is not CDMA
				// Reached only for non-CDMA phones without a usable SIM country.
				String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
					return networkCountry.toUpperCase(Locale.ENGLISH);
				}
			}
		} catch (Exception e) {
		}
		// Null means no two-letter code was found or the telephony lookup threw.
		return null;
	}

	/**
	 * Get user Device country by fist using telephony method and if not available get country from current config locale
	 *
	 * @param context
	 * @return the geographic location country
	 */
	private static String getUserCountry(Context context) {
		String country = getUserCountryFromTelephony(context);

		if (country == null) {
			country = "N/A";
			// Without a telephony country, the locale country from the resources configuration is
			// used, and "N/A" replaces an empty value.
			country = context.getResources().getConfiguration().locale.getCountry();

			if (country.equals("")) {
				country = "N/A";
			}
		}
		return country;
	}

	/**
	 * get last connect date to Gcm backend server
	 */
	private static long getLastConnect(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		// When nothing is stored, a random moment in the past week stands in, so a new install
		// waits a random share of the first delay instead of registering on its first automated
		// call.
		long lastConnn = prefs.getLong(PROPERTY_LAST_CHECK_MILLIS, getRandomTimeInLastWeek());
		Log(TAG, "getLastConnect lastConnn is:" + lastConnn);
		return lastConnn;
	}

	/**
	 * set last connection date t oGCM backend server
	 */
	private static void setLastConnect(Context context, long millis) {
		final SharedPreferences prefs = getGcmPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(PROPERTY_LAST_CHECK_MILLIS, millis);
		editor.commit();
		Log(TAG, "setLastConnect new millis is: " + millis);
	}

	/**
	 * Get random date in last one week
	 *
	 * @return random date in last week
	 */
	private static long getRandomTimeInLastWeek() {
		// 86,400,000 ms per day; seven days is 604,800,000, which still fits the int cast below.
		long millisInDay = 1000 * 60 * 60 * 24;
		long maxVal = millisInDay * 7;
		Random random = new Random();
		Log(TAG, "getRandomTimeInLastWeek new time generated");
		// Subtracts 0 up to just under 7 days from now, so the result always lies in the past
		// week.
		return System.currentTimeMillis() - random.nextInt((int) maxVal);
	}

	/**
	 * get a random number of days between 6 and 15 to wait before the next check
	 * @return a value between 6 and 15 days, in milliseconds
	 */
	private static long getRandomDayCount() {
		int days = 10;
		Random random = new Random();
		// (10 - 4) + nextInt(10) gives 6 + 0..9, which is 6 to 15 days.
		int randomDay = (days -4) + random.nextInt(days);
		Log(TAG, "getRandomDayCount new dat generated");
		return TimeUnit.DAYS.toMillis(randomDay);
	}
}
