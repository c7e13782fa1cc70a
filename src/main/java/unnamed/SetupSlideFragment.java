/*
 * A fragment with no state or arguments: newInstance just calls the constructor, and the view is
 * intro_slide_two, inflated with attachToRoot false because the fragment manager attaches the
 * returned view itself.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixvevex.screenrecorder.R;

/**
 * Intro slide that tells how to record: the app is set up, Done opens it.
 */
public class SetupSlideFragment extends Fragment {

    public static SetupSlideFragment newInstance() {
        return new SetupSlideFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.intro_slide_two, container, false);
    }
}
