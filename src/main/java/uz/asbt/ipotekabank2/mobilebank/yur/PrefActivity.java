/*
 * The settings screen of the main menu: the saved login and whether this device is activated.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

/**
 * Serializable with only String fields, so default Java serialization carries the whole control,
 * as needed to put it into an Intent extra or Bundle.
 */
public class PrefActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first create: after rotation or restore the fragment manager puts the
        // SettingsFragment back itself, and adding another would stack a second copy on the
        // content view.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Builds the screen from the preferences XML; rootKey lets a nested preference screen
            // open at its own subtree.
            setPreferencesFromResource(R.xml.preferences, rootKey);
        }
    }
}
