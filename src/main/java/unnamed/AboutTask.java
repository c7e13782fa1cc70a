package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.ixvevex.screenrecorder.R;

/** Shows About and help: the help text, the app version and the device, with any extra text after them. */
public class AboutTask extends AsyncTask<Void, Void, String> {
    public final Context context;
    public final String extra;

    public AboutTask(Context context, String extra) {
        this.context = context;
        this.extra = extra;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return context.getString(R.string.about_help_text) + "\n\n"
                + context.getString(R.string.app_name) + " " + DeviceHelper.getVersionName(context) + "\n"
                + DeviceHelper.getDeviceName() + ", Android " + Build.VERSION.RELEASE
                + (DeviceHelper.isEmpty(extra) ? "" : "\n\n" + extra);
    }

    @Override
    protected void onPostExecute(String text) {
        new AlertDialog.Builder(context)
                .setTitle(String.format(context.getString(R.string.about_and_help_tit), DeviceHelper.getVersionName(context)))
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
