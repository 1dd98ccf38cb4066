/*
 * Turns an ATTACH_DATA request into a SEND share and hands it to either the direct or the manual
 * share activity, depending on a setting. Any other action finishes at once, and the activity
 * finishes when the user returns to it.
 */
package xyz.calrabex.saveto.ui.share.fake;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.saveto.core.preferences.AppPreferences;

import kotlin.jvm.internal.Intrinsics;

import xyz.calrabex.saveto.ui.share.direct.DirectShareActivity;
import xyz.calrabex.saveto.ui.share.manual.ManualShareActivity;

public final class AttachDataActivity extends Activity {

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (!Intrinsics.areEqual(getIntent().getAction(), Intent.ACTION_ATTACH_DATA)) {
      finish();
      return;
    }

    // Forwards the data as a share to the activity chosen in the settings.
    Intent intent = getIntent();
    // The received intent itself is changed and sent again, so its extras and flags go along. Its
    // data URI is copied into EXTRA_STREAM below, where the share activities read the stream.
    intent.setAction(Intent.ACTION_SEND);

    String thisPackage = getPackageName();
    SharedPreferences preferences = AppPreferences.defaultPrefs;
    if (preferences == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mDefaultPrefs");
      throw null;
    }
    // Defaults to false, so the direct activity is used unless the setting is turned on.
    boolean isDefaultManual = preferences.getBoolean("attach_data_default", false);
    Class classToQuer = isDefaultManual ? ManualShareActivity.class : DirectShareActivity.class;
    intent.setClassName(thisPackage, classToQuer.getName());
    intent.putExtra(Intent.EXTRA_STREAM, intent.getData());
    startActivity(intent);
  }

  @Override
  public final void onRestart() {
    // Finishing on restart stops this activity from staying open after the forwarded share.
    super.onRestart();
    finish();
  }
}
