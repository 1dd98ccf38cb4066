package xyz.calrabex.saveto;

import android.app.Application;

import app.notify.NotificationChannelSetup;
import app.saveto.core.preferences.AppPreferences;

/**
 * Sets up the preference store and the notification channels when the app starts.
 */
public final class SaveToApplication extends Application {
	/**
	 * The running application, for code that reads shared content with no activity at hand.
	 */
	public static SaveToApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppPreferences.INSTANCE.init(this);
		new NotificationChannelSetup(this);
	}
}
