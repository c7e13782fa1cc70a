// Stand-in for AppIntro's AppIntro activity (the androidx line of the library is not served here): the slides one
// at a time above a bar with Skip, Next and Done; Next and Done ask an ISlidePolicy slide first.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private int current = -1;
    private LinearLayout bar;
    private View separator;
    /**
     * Slides sit in a plain FrameLayout and change only through Next; the library shows them in a
     * ViewPager that can also be swiped.
     */
    private FrameLayout pager;
    private Button skip, next, done;
    private boolean progressButtonEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new FrameLayout(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new LinearLayout.LayoutParams(-1, 0, 1));
        separator = new View(this);
        root.addView(separator, new LinearLayout.LayoutParams(-1, 2));
        bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        skip = button(android.R.string.cancel, v -> onSkipPressed(currentSlide()));
        View space = new View(this);
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        next = button(android.R.string.ok, v -> moveOn(false));
        next.setText("Next");
        done = button(android.R.string.ok, v -> moveOn(true));
        done.setText("Done");
        root.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
    }

    private Button button(int text, View.OnClickListener listener) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(listener);
        bar.addView(b);
        return b;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (current < 0 && !slides.isEmpty()) show(0);
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
    }

    private Fragment currentSlide() {
        return current < 0 ? null : slides.get(current);
    }

    private void moveOn(boolean finishing) {
        Fragment slide = currentSlide();
        if (slide instanceof ISlidePolicy && !((ISlidePolicy) slide).isPolicyRespected()) {
            ((ISlidePolicy) slide).onUserIllegallyRequestedNextPage();
            return;
        }
        if (finishing) onDonePressed(slide);
        else show(current + 1);
    }

    private void show(int index) {
        Fragment old = currentSlide();
        current = index;
        getSupportFragmentManager().beginTransaction().replace(pager.getId(), slides.get(index)).commitNow();
        updateButtons();
        onSlideChanged(old, slides.get(index));
    }

    private void updateButtons() {
        boolean last = current == slides.size() - 1;
        next.setVisibility(progressButtonEnabled && !last ? View.VISIBLE : View.GONE);
        done.setVisibility(progressButtonEnabled && last ? View.VISIBLE : View.GONE);
    }

    public void showSkipButton(boolean show) {
        skip.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setProgressButtonEnabled(boolean enabled) {
        progressButtonEnabled = enabled;
        if (current >= 0) updateButtons();
    }

    public void setDoneText(CharSequence text) {
        done.setText(text);
    }

    public void setBarColor(int color) {
        bar.setBackgroundColor(color);
    }

    public void setSeparatorColor(int color) {
        separator.setBackgroundColor(color);
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }
}
