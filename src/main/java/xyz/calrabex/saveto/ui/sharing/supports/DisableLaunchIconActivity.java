/*
 * Shows a screen with a single confirm button. Tapping it starts a worker thread that saves the
 * hide-icon flag and the current settings version through the shared AppPreferences singleton,
 * then disables the SettingsActivity component. Meanwhile the UI thread shows a long confirmation
 * snackbar.
 */
package xyz.calrabex.saveto.ui.sharing.supports;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.saveto.core.preferences.AppPreferences;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import kotlin.jvm.internal.Intrinsics;

import xyz.calrabex.saveto.R;
import xyz.calrabex.saveto.ui.settings.SettingsActivity;

public final class DisableLaunchIconActivity extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_disable_launch_icon);
    View button = this.findViewById(R.id.btOk);
    Intrinsics.checkNotNullExpressionValue(button, "findViewById(R.id.btOk)");
    ((MaterialButton)button).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View clicked) {
        (new Thread(new Runnable() {
          @Override
          public final void run() {
            // The preference writes and the package manager call run on this worker thread, not
            // the UI thread.
            AppPreferences settings = AppPreferences.INSTANCE;
            settings.getEditor().putBoolean("hide_launcher_icon", true);
            // Each put is followed by its own apply, so the flag is queued for saving before the
            // version string is written.
            settings.getEditor().apply();
            String version = DisableLaunchIconActivity.this.getString(R.string.settings_version);
            Intrinsics.checkNotNullExpressionValue(version, "getString(R.string.settings_version)");
            // This throws if the string resource came back null, before anything is stored.
            Intrinsics.checkNotNullParameter(version, "value");
            settings.getEditor().putString("settings_version", version);
            settings.getEditor().apply();
            Context applicationContext = DisableLaunchIconActivity.this.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
            // The component is identified by the fully qualified class name of SettingsActivity.
            String name = SettingsActivity.class.getName();
            Intrinsics.checkNotNullExpressionValue(name, "SettingsActivity::class.java.name");
            // Disable the launcher entry of SettingsActivity
            settings.setComponentState(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, applicationContext, name);
          }
        })).start();
        // The snackbar is shown right away, without waiting for the thread, so it can appear
        // before the component state has changed.
        View anchor = DisableLaunchIconActivity.this.findViewById(R.id.btOk);
        CharSequence message = anchor.getResources().getText(R.string.icon_disabled_now);

        Snackbar.make(anchor, message, Snackbar.LENGTH_LONG).show();
      }
    });
  }
}
