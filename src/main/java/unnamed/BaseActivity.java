/*
 * Base screen for the app's activities. It applies the chosen locale before creation, logs a
 * screen view on each start, and offers helpers that install the layout's toolbar as the action
 * bar and turn on its up button.
 */
package unnamed;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixvevex.screenrecorder.App;
import com.ixvevex.screenrecorder.R;

public abstract class BaseActivity extends AppCompatActivity {
    public Toolbar toolbar;

    @Override
    public void onStart() {
        super.onStart();
        ViewItemEvents.logScreenView(this.getClass().getCanonicalName());

    }

    /**
     * Call this after the content view is set, because findViewById needs the inflated layout to
     * contain the toolbar.
     */
    public void initToolbar() {
        toolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
    }

    /** The up button that configureActionBar shows goes back. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void configureActionBar() {

        // Needs an action bar to be present, such as the one initToolbar installs, because
        // getSupportActionBar returns null when there is none.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets the locale before super.onCreate, so it is already in place during the rest of
        // creation.
        App.setLocale(this, App.getSelectedLocale());
        super.onCreate(savedInstanceState);

    }

}
