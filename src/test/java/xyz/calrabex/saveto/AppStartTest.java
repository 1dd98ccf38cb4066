/*
 * Checks that the started application has registered the settings notification channel with its
 * name, description and default importance. Robolectric creates the Application before the test
 * runs, so channels set up during its start already exist.
 */
package xyz.calrabex.saveto;

import static org.junit.Assert.assertEquals;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startedAppHasItsSettingsChannel() {
        Context context = RuntimeEnvironment.getApplication();
        // getNotificationChannel returns null for an unknown id, so a missing channel fails here
        // with a NullPointerException rather than a failed assertion.
        NotificationChannel channel = context.getSystemService(NotificationManager.class).getNotificationChannel("settings");
        assertEquals("Settings", channel.getName());
        assertEquals("Notices about the app's settings", channel.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
    }
}
