/*
 * Runs the app's launcher screen under Robolectric from a plain main method and prints what it
 * shows: first the action bar title in brackets, then one line per top-level preference with on or
 * off. main hands the class to JUnitCore, which runs the single start method inside the Android
 * environment that the runner named on the class provides. start does not name the screen. It
 * resolves it from the package manager as a launcher would, builds it, and reads the preference
 * screen of its first fragment.
 */
package xyz.calrabex.saveto;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.TwoStatePreference;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher does, with Robolectric as its host, and prints what the first
 * screen shows (README: `mvn -q test-compile exec:exec@start`). It is no test: Robolectric's
 * runner only gives it the Android environment.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    /**
     * JUnitCore runs start under RobolectricTestRunner. Each failure's stack trace goes to stderr,
     * and the exit code is 0 only when every test passed, so a calling script can check it.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // Limiting the launcher intent to the app's own package makes resolveActivity return the
        // activity a launcher would open, so the screen class never has to be named here.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        // asSubclass throws ClassCastException if the launcher activity is not an
        // AppCompatActivity, and the run then ends as a failure with exit code 1.
        Class<? extends AppCompatActivity> screen = Class.forName(info.activityInfo.name).asSubclass(AppCompatActivity.class);
        // setup drives the activity through create, start and resume, so its action bar and
        // fragments exist before they are read.
        AppCompatActivity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        System.out.println("[" + activity.getSupportActionBar().getTitle() + "]");
        // The first fragment must be a PreferenceFragmentCompat; any other fragment in that
        // position fails the cast.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().getFragments().get(0);
        PreferenceScreen preferences = fragment.getPreferenceScreen();
        for (int i = 0; i < preferences.getPreferenceCount(); i++) {
            Preference preference = preferences.getPreference(i);
            // A preference that is not a TwoStatePreference, such as a plain clickable entry, is
            // always printed as off.
            boolean on = preference instanceof TwoStatePreference && ((TwoStatePreference) preference).isChecked();
            System.out.println(preference.getTitle() + ": " + (on ? "on" : "off"));
        }
    }
}
