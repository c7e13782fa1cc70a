/*
 * Opens the upgrade screens: an in-app pro information activity, or a market details page for the
 * license package. Each successful launch is logged as a button-press view-item event.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ixvevex.screenrecorder.R;
import com.ixvevex.screenrecorder.activity.ProVersionInformation;

public class ProVersionLauncher {

    public static void launchProVersion(Context context) {
        Intent in = new Intent(context, ProVersionInformation.class);
        // NEW_TASK lets startActivity work when the context is not an Activity, such as an
        // application context.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);
        ViewItemEvents.logViewItem("button_press", "view_pro");
    }

    public static void launchBuyMe(Context context) {
        try {
            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixvevex.screenrecorder.license"));
            in.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
            ViewItemEvents.logViewItem("button_press", "buy_me");
        } catch (Exception e) {
            Toast.makeText(context, R.string.no_market, Toast.LENGTH_LONG).show();
        }
    }
}
