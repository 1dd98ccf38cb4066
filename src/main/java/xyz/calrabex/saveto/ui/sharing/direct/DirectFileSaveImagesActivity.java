/*
 * Saves a shared image straight into a directory the user granted earlier, and asks for that
 * access first when none is stored. onCreate rejects intents that have no action or have a
 * non-image type. It then clears a stored access URI that has been lost and calls
 * requestAccessAndSave. That call either saves through saveFile or starts an access request;
 * onActivityResult stores the granted URI and retries with the saved intent.
 */
package xyz.calrabex.saveto.ui.sharing.direct;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.saveto.core.preferences.AppPreferences;

import kotlin.text.StringsKt;

import xyz.calrabex.saveto.R;

public final class DirectFileSaveImagesActivity extends DirectFileSaveBaseActivity {
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The granted URI comes from data (null when data is absent). The retry uses getSavedIntent
    // rather than data, because data only supplies the directory.
    if (RESULT_OK == resultCode) {
        AppPreferences.INSTANCE.putAccessUri("saveto.intent.ACTION_GET_ACCESS_FOR_IMAGES", data != null ? data.getData() : null);
        requestAccessAndSave(getSavedIntent());
    }
    // Runs on every result, so a cancelled request ends without saving.
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if ((getIntent() == null)
            || (getIntent().getAction() == null || StringsKt.isBlank(getIntent().getAction()))
            || (getIntent().getType() == null || !getIntent().getType().startsWith("image/"))) {
      Toast.makeText(getApplicationContext(), "Unexpected intent!11. File not saved", Toast.LENGTH_LONG).show();
      finish();
      return;
    }
    AppPreferences pref = AppPreferences.INSTANCE;

    // Clearing the lost URI makes requestAccessAndSave below ask for access again rather than save
    // to it.
    if (hasLostDirectoryAccess(pref.getImagesAccessUri())) {
      Toast.makeText(getApplicationContext(),
              getString(R.string.lost_directory_access,
                      getString(R.string.images_title)), Toast.LENGTH_SHORT).show();
      pref.putAccessUri("saveto.intent.ACTION_GET_ACCESS_FOR_IMAGES", null);
    }
    requestAccessAndSave(getIntent());
  }

  public final void requestAccessAndSave(Intent intent) {
    AppPreferences pref = AppPreferences.INSTANCE;
    if (pref.getImagesAccessUri() == null) {
     // onActivityResult does not check the request code 40.
     startActivityForResult(createAccessRequestIntent(intent, "saveto.intent.ACTION_GET_ACCESS_FOR_IMAGES"), 40);
      return;
    }
    saveFile(intent, pref.getImagesAccessUri());
  }
}
