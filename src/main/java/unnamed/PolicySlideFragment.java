/*
 * Intro slide that blocks moving on until the legal checkbox is ticked. If the user tries to go
 * forward anyway, a short toast asks them to accept the policy.
 */
package unnamed;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.ISlidePolicy;
import com.ixvevex.screenrecorder.R;

public class PolicySlideFragment extends Fragment implements ISlidePolicy {

    public AppCompatCheckBox legalCheckBox;

    public static PolicySlideFragment newInstance() {
        return new PolicySlideFragment();
    }


    /**
     * Reads the checkbox bound in onCreateView, so it must not be called before the view has been
     * created.
     */
    @Override
    public boolean isPolicyRespected() {

        return legalCheckBox.isChecked();
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        Toast.makeText(getActivity(), R.string.accept_policy, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_slide_one, container, false);
        legalCheckBox = view.findViewById(R.id.legal_checkBox);
        TextView readPrivacyPolicy = view.findViewById(R.id.legal_text);
        // Both listeners go on the same legal_text view. The later setOnClickListener replaces
        // this one.
        readPrivacyPolicy.setOnClickListener(this::toggleLegalCheckBox);

        TextView legalCheckBoxTextView = view.findViewById(R.id.legal_text);
        // LinkMovementMethod makes links inside the legal text respond to taps.
        legalCheckBoxTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Tapping the text flips the checkbox, but only while the checkbox is enabled.
        legalCheckBoxTextView.setOnClickListener(this::toggleIfEnabled);
        return view;
    }

    private void toggleLegalCheckBox(final View view) {
        legalCheckBox.setChecked(!legalCheckBox.isChecked());
    }


    private void toggleIfEnabled(final View view) {
        if (legalCheckBox.isEnabled()) {
            legalCheckBox.setChecked(!legalCheckBox.isChecked());
        }
    }


}
