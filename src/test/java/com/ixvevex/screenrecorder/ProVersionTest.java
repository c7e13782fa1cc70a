/*
 * Opens ProVersionInformation and checks that its pro text is shown. With checkActivities on, a
 * Buy click that no activity can handle starts nothing and shows the no_market toast. Once a
 * market-scheme VIEW activity is registered, Buy must start a VIEW intent for the licence
 * package's details page.
 */
package com.ixvevex.screenrecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.ixvevex.screenrecorder.activity.ProVersionInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The pro screen says what pro adds; Buy opens the licence's store page, or says no store app is there. */
@RunWith(RobolectricTestRunner.class)
public class ProVersionTest {
    @Test
    public void buyOpensTheStorePageOrToastsWithoutStore() throws Exception {
        // With this on, starting an activity no installed app can resolve throws rather than being
        // recorded, which is what triggers the no_market path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ProVersionInformation activity = Robolectric.buildActivity(ProVersionInformation.class).setup().get();
        assertNotNull(Screens.withText(activity, activity.getString(R.string.pro_version_text)));

        activity.findViewById(R.id.buy).performClick();
        // Nothing was recorded as started, since the start failed to resolve.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_market), ShadowToast.getTextOfLatestToast());

        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        // The default category is required because an implicit start only matches filters that
        // declare it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);
        activity.findViewById(R.id.buy).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The page named is the licence package, not the app itself.
        assertEquals(Uri.parse("market://details?id=com.ixvevex.screenrecorder.license"), started.getData());
    }
}
