/*
 * Shows a screen whose button saves the choice to hide the launcher icon and disables the settings
 * activity component through AppPreferences.
 */
package xyz.calrabex.saveto.ui.supports;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.saveto.core.preferences.AppPreferences;

import com.google.android.material.button.MaterialButton;

import kotlin.jvm.internal.Intrinsics;

import xyz.calrabex.saveto.ui.settings.SettingsActivity;

public final class DisableLaunchIconActivity extends AppCompatActivity {
  public static final int DEFAULT_VALUE = 0;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.setContentView(2131492892);
    View btDone = this.findViewById(2131296358);
    Intrinsics.checkNotNullExpressionValue(btDone, "findViewById(...)");
    ((MaterialButton) btDone).setOnClickListener(view -> {
      // The preference is written with apply, which saves in the background, before the component
      // state changes. The click does not finish the activity.
      AppPreferences.INSTANCE.getEditor().putBoolean("hide_launcher_icon", true).apply();
      AppPreferences.INSTANCE.setComponentState(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, getApplicationContext(), SettingsActivity.class.getName());
    });
  }
}
