/*
 * Saves a shared file straight into the archives directory chosen earlier. onCreate rejects
 * intents lacking an action or MIME type, clears the stored archives Uri if write access to it was
 * lost, then calls saveAfterAccessCheck. With a stored Uri that saves at once. Without one it
 * keeps the intent and starts RequestAccessToFolderActivity with request code 50, and
 * onActivityResult stores the returned Uri and retries with the kept intent.
 */
package xyz.calrabex.saveto.ui.sharing.direct;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import app.saveto.core.preferences.AppPreferences;

import kotlin.text.StringsKt;

import xyz.calrabex.saveto.R;

public final class DirectFileSaveArchivesActivity extends DirectFileSaveBaseActivity {

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			AppPreferences.INSTANCE.putAccessUri(
					"saveto.intent.ACTION_GET_ACCESS_FOR_ARCHIVES",
					(data != null) ? data.getData() : null
			);
			// Storing the Uri first makes this second check take the save branch.
			saveAfterAccessCheck(getSavedIntent());
		} // else do nothing
		// Runs for every result code, so a cancel ends the save.
		finish();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() == null || getIntent().getAction() == null ||
				StringsKt.isBlank(getIntent().getAction()) ||
				getIntent().getType() == null ||
				StringsKt.isBlank(getIntent().getType())) {
			Toast.makeText(
							getApplicationContext(),
							"Unexpected intent!11. File not saved",
							Toast.LENGTH_LONG
					).show();
			finish();
			return;
		}
		if (AppPreferences.INSTANCE.getArchivesUri() != null
				&& hasLostDirectoryAccess(AppPreferences.INSTANCE.getArchivesUri())) {
			Toast.makeText(getApplicationContext(),
				getString(R.string.lost_directory_access, getString(R.string.archives_title)),
				Toast.LENGTH_SHORT).show();
			AppPreferences.INSTANCE.putAccessUri(
				"saveto.intent.ACTION_GET_ACCESS_FOR_ARCHIVES", null);
		}
		saveAfterAccessCheck(getIntent());
	}


	public final void saveAfterAccessCheck(Intent intent) {
		if (AppPreferences.INSTANCE.getArchivesUri() == null) {
			Intent requestIntent = createAccessRequestIntent(intent,
				"saveto.intent.ACTION_GET_ACCESS_FOR_ARCHIVES");
			startActivityForResult(requestIntent, 50);
		} else {
			Uri savedDirectoryUri = AppPreferences.INSTANCE.getArchivesUri();
			saveFile(intent, savedDirectoryUri);
		}
	}
}
