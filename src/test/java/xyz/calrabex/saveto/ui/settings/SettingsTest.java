/*
 * Tests the settings screen opened from the launcher, its two switches that turn the direct and
 * manual share targets on and off, and the two screens that hide the launcher icon. open starts
 * the launcher activity through ShareTestSupport.start, which first checks the manifest routing,
 * and returns its fragment. enabled reads a component's state through AppPreferences, where the
 * default state counts as enabled. Each assertion reads the real outcome from the package manager
 * and the shared preferences.
 */
package xyz.calrabex.saveto.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.saveto.core.preferences.AppPreferences;

import xyz.calrabex.saveto.R;
import xyz.calrabex.saveto.ShareTestSupport;
import xyz.calrabex.saveto.ui.share.direct.DirectShareActivity;
import xyz.calrabex.saveto.ui.share.manual.ManualShareActivity;

/** The settings screen and hiding the launcher icon. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ShareTestSupport {
    /**
     * Category suffixes of the stored folder keys. A full key is the
     * saveto.intent.ACTION_GET_ACCESS_FOR_ prefix plus one of these.
     */
    private static final String[] ACCESS_KEYS = {"DOCUMENTS", "ARCHIVES", "IMAGES", "VIDEOS"};

    private SettingsActivity.SettingsFragment open() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        SettingsActivity activity = start(launcher, SettingsActivity.class);
        // The fragment is looked up by its container id, and its switch fields are read directly.
        return (SettingsActivity.SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    private boolean enabled(Class<?> target) {
        return AppPreferences.INSTANCE.isComponentEnabled(app, target.getName());
    }

    @Test
    public void theLauncherOpensTheSettingsWithBothSwitchesOn() {
        SettingsActivity.SettingsFragment settings = open();
        assertTrue(settings.allowDirectSavingPref.isChecked());
        assertTrue(settings.allowManualSavingPref.isChecked());
    }

    @Test
    public void directSavingSwitchTogglesItsTargetAndOffForgetsTheFolders() {
        // A folder is stored for every category first, so the test can show that turning direct
        // saving off removes all four, not just one.
        for (String key : ACCESS_KEYS) {
            AppPreferences.INSTANCE.putAccessUri("saveto.intent.ACTION_GET_ACCESS_FOR_" + key, Uri.parse("content://a/tree/" + key));
        }
        SettingsActivity.SettingsFragment settings = open();
        // performClick toggles the switch as a tap would. The assertions that follow expect the
        // direct target to be disabled and every stored folder Uri to be null.
        settings.allowDirectSavingPref.performClick();
        assertFalse(settings.allowDirectSavingPref.isChecked());
        assertFalse(enabled(DirectShareActivity.class));
        for (String key : ACCESS_KEYS) {
            assertNull(key, AppPreferences.INSTANCE.getAccessUri("saveto.intent.ACTION_GET_ACCESS_FOR_" + key));
        }
        // Turning the switch back on must re-enable the direct target and leave the manual one
        // enabled.
        settings.allowDirectSavingPref.performClick();
        assertTrue(enabled(DirectShareActivity.class));
        assertTrue(enabled(ManualShareActivity.class));
    }

    @Test
    public void manualSavingSwitchTogglesItsTarget() {
        SettingsActivity.SettingsFragment settings = open();
        settings.allowManualSavingPref.performClick();
        assertFalse(enabled(ManualShareActivity.class));
        // The two switches are independent: turning manual saving off leaves direct saving
        // enabled.
        assertTrue(enabled(DirectShareActivity.class));
        settings.allowManualSavingPref.performClick();
        assertTrue(enabled(ManualShareActivity.class));
    }

    @Test
    public void bothDisableLaunchIconScreensHideTheLauncherEntry() throws Exception {
        // Both classes have the same simple name in different packages, so each is written fully
        // qualified.
        Class<?>[] screens = {xyz.calrabex.saveto.ui.supports.DisableLaunchIconActivity.class,
                xyz.calrabex.saveto.ui.sharing.supports.DisableLaunchIconActivity.class};
        Activity activity = null;
        for (Class<?> screen : screens) {
            // Each round puts the settings activity back in its default, enabled state and empties
            // every preference through the shared editor. The second screen therefore starts from
            // the same state as the first and cannot pass on what the first left behind.
            AppPreferences.INSTANCE.setComponentState(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, app, SettingsActivity.class.getName());
            AppPreferences.INSTANCE.getEditor().clear().apply();
            activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            activity.findViewById(R.id.btOk).performClick();
            // The ui.sharing screen hides the icon on a thread of its own.
            for (long end = System.currentTimeMillis() + 5000; enabled(SettingsActivity.class) && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
            }
            assertFalse(enabled(SettingsActivity.class));
            // Each screen must also record hide_launcher_icon as true.
            assertTrue(AppPreferences.defaultPrefs.getBoolean("hide_launcher_icon", false));
        }
        // The preferences were cleared at the start of the last round, so this value comes from
        // the last screen alone.
        assertEquals("1", AppPreferences.defaultPrefs.getString("settings_version", null));
        // Runs the tasks queued on the main looper so the snackbar view is in place before its
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The last screen is the ui.sharing one, with the snackbar.
        assertEquals(app.getString(R.string.icon_disabled_now),
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
    }
}
