/*
 * Checks first-launch routing: RouterActivity finishes at once and starts Intro until the
 * intro-completed preference is set, and starts MainActivity after that. The first test ticks the
 * policy box, pages to the end and taps finish, which must store that preference and start
 * MainActivity. The second shows Next refused, with the accept-policy toast, while the box is
 * unticked.
 */
package com.ixvevex.screenrecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.ixvevex.screenrecorder.activity.MainActivity;
import com.ixvevex.screenrecorder.activity.RouterActivity;
import com.ixvevex.screenrecorder.intro.Intro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Runs the router through its whole setup and returns the intent it started; the router must
     * already be finishing, so it does nothing but forward.
     */
    private static Intent route() {
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class).setup().get();
        assertTrue(router.isFinishing());
        return shadowOf(router).getNextStartedActivity();
    }

    @Test
    public void introOnFirstStartThenMainScreen() {
        Intent intro = route();
        assertEquals(Intro.class.getName(), intro.getComponent().getClassName());
        Intro activity = Robolectric.buildActivity(Intro.class, intro).setup().get();
        ((CheckBox) activity.findViewById(R.id.legal_checkBox)).setChecked(true);
        Screens.withText(activity, "Next").performClick();
        Screens.withText(activity, activity.getString(R.string.finish)).performClick();
        assertTrue(AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.IS_INTRO_COMPLETED, false));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second routing reads the preference the intro just stored and now skips the intro.
        assertEquals(MainActivity.class.getName(), route().getComponent().getClassName());
    }

    @Test
    public void policySlideRefusesNextUntilTicked() {
        Intro activity = Robolectric.buildActivity(Intro.class).setup().get();
        Screens.withText(activity, "Next").performClick();
        assertEquals(activity.getString(R.string.accept_policy), ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.findViewById(R.id.legal_checkBox));
        // No finish button on screen means the intro stayed on the policy slide.
        assertNull(Screens.withText(activity, activity.getString(R.string.finish)));
    }
}
