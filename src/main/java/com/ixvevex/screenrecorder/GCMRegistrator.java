/*
 * Runs GCM registration or unregistration off the main thread. doInBackground passes the first
 * string argument and the register flag to AppHelper.registerGCM. When that call returns false, it
 * also unregisters the device through GCMRegistrar. The result is only logged.
 */
package com.ixvevex.screenrecorder;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;

public class GCMRegistrator extends AsyncTask<String, Void, Boolean> {

	static String tag = "GCMRegistrator";
	Context mContext;
	boolean register;

	public GCMRegistrator(Context ctx, boolean _register) {
		mContext = ctx;
		register = _register;
	}

	@Override
	protected void onPreExecute() {
		AppHelper.Log(tag, "Registering/Unregistering GCM service is about to start");
	}

	@Override
	protected Boolean doInBackground(String... regIds) {
		// Only regIds[0] is read, so execute must be called with at least one string, or this
		// throws.
		boolean registered = AppHelper.registerGCM(mContext, regIds[0], register);
		if (!registered)
			GCMRegistrar.unregister(mContext);

		AppHelper.Log(tag, "doInBackground " + registered);
		return registered;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		AppHelper.Log(tag, "onPostExecute " + result);
	}
}
