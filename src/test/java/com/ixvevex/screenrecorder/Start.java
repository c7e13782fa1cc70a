/*
 * Runs the app's launch path for a person to look at, not to assert. launch builds RouterActivity
 * and opens the activity it starts. open builds the activity named by a started Intent and makes
 * it visible. show idles the main looper, draws the window into a PNG under target/ and prints the
 * visible texts from Screens.texts. NATIVE graphics mode makes drawing produce real pixels. When
 * the first screen has the policy checkbox, it is checked and the intro is stepped through with
 * Next and finish before launching again.
 */
package com.ixvevex.screenrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;

import com.ixvevex.screenrecorder.activity.RouterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command (not one of the tests): starts the launcher as a device would, saves a PNG of each
 * screen it opens in target/ and prints its visible texts; completes the intro as a user would, then starts again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Numbers the screenshots in the order they are shown within one run.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        // What a device gives the main screen: the startup provider run and CaptureService to bind.
        RecordingHost.mainScreen(org.robolectric.RuntimeEnvironment.getApplication());
        Activity first = launch();
        CheckBox policy = first.findViewById(R.id.legal_checkBox);
        // Only a screen with this checkbox is stepped through; without it there is nothing more to
        // do.
        if (policy != null) {
            policy.setChecked(true);
            Screens.withText(first, "Next").performClick();
            show(first);
            Screens.withText(first, first.getString(R.string.finish)).performClick();
            show(open(shadowOf(first).getNextStartedActivity()));
            // A second launch after the intro shows where the app goes once the intro is done.
            launch();
        }
    }

    private Activity launch() throws Exception {
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class).setup().get();
        System.out.println("== start: " + RouterActivity.class.getSimpleName());
        return show(open(shadowOf(router).getNextStartedActivity()));
    }

    private Activity open(Intent intent) throws Exception {
        // The started Intent must name its component, and the class it names must be an Activity,
        // or asSubclass throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window, so the decor view is laid out with a size to draw.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    private Activity show(Activity activity) throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // createBitmap throws for a width or height of 0, so the view must have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/screen-" + (++screens) + "-" + activity.getClass().getSimpleName() + ".png";
        // target/ must already exist, because FileOutputStream does not create folders.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        Screens.texts(root, texts);
        System.out.println("== screen " + screens + ": " + activity.getClass().getName() + " (" + file + ")");
        for (String text : texts) System.out.println("   " + text);
        return activity;
    }
}
