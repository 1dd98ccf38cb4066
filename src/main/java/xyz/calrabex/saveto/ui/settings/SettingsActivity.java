/*
 * Shows the app's preference screen and keeps two switches matched to whether the direct and
 * manual share activities are enabled. onCreate inflates the layout and, on a fresh start only,
 * puts a SettingsFragment into the settings container. The fragment loads the preferences XML and
 * finds both switches by their string-resource keys. It gives each switch a PreferenceListener
 * with this fragment and a code: 5 for direct, 4 for manual. refreshSettings reads each
 * component's enabled state through AppPreferences and sets the switch to match.
 */
package xyz.calrabex.saveto.ui.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import app.saveto.core.preferences.AppPreferences;
import app.settings.listeners.PreferenceListener;

import xyz.calrabex.saveto.R;
import xyz.calrabex.saveto.ui.share.direct.DirectShareActivity;
import xyz.calrabex.saveto.ui.share.manual.ManualShareActivity;

public final class SettingsActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		// On recreation the FragmentManager restores the fragment itself, so replacing it again
		// here would build a second instance.
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = this.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.settings, new SettingsFragment());
			fragmentTransaction.commit();
		}
		ActionBar supportActionBar = this.getSupportActionBar();
		if (supportActionBar != null) {
			// Passing the flag as its own mask turns DISPLAY_SHOW_HOME on and leaves every other
			// display option as it was.
			supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_SHOW_HOME);
		}
	}

	public static final class SettingsFragment extends PreferenceFragmentCompat {
		/**
		 * Both fields stay null until onCreatePreferences runs, or if the XML has no preference
		 * with that key, so every reader checks for null.
		 */
		public SwitchPreferenceCompat allowDirectSavingPref;
		public SwitchPreferenceCompat allowManualSavingPref;

		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			setPreferencesFromResource(R.xml.root_preferences, rootKey);

			allowDirectSavingPref = findPreference(getString(R.string.allow_direct_saving));
			if (allowDirectSavingPref != null) {
				allowDirectSavingPref.setOnPreferenceChangeListener(new PreferenceListener(this, 5));
			}
			allowManualSavingPref = findPreference(getString(R.string.allow_manual_saving));
			if (allowManualSavingPref != null) {
				allowManualSavingPref.setOnPreferenceChangeListener(new PreferenceListener(this, 4));
			}
		}

		/**
		 * Sets both switches from whether their share targets are enabled.
		 */
		public void refreshSettings() {
			// requireContext throws if the fragment is not attached, so this must only be called
			// while it is.
			Context context = requireContext().getApplicationContext();
			if (allowDirectSavingPref != null) {
				allowDirectSavingPref.setChecked(AppPreferences.INSTANCE.isComponentEnabled(context, DirectShareActivity.class.getName()));
			}
			if (allowManualSavingPref != null) {
				allowManualSavingPref.setChecked(AppPreferences.INSTANCE.isComponentEnabled(context, ManualShareActivity.class.getName()));
			}
		}
	}
}
