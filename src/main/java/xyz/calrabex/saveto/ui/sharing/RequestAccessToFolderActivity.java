/*
 * Gets a persistable write grant for one directory per file category through the system
 * document-tree picker. onCreate finishes at once on an intent with no action. Otherwise
 * requestFolderAccess maps the action to a request code (documents 30, images 40, archives 50,
 * videos 60), lets setInitialUri add a hint extra, and starts the picker. onActivityResult passes
 * the picker's result on to this activity's caller, then on success stores the tree Uri in
 * AppPreferences under the same action string and finishes. A cancel opens
 * showAccessNotGrantedDialog, whose positive button restarts the picker; unknown codes or actions
 * end in a dialog that finishes.
 */
package xyz.calrabex.saveto.ui.sharing;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.saveto.core.files.content.FileCategory;
import app.saveto.core.preferences.AppPreferences;

import helper.ui.dialogs.common.Dialogs;

import xyz.calrabex.saveto.R;

public final class RequestAccessToFolderActivity extends AppCompatActivity {


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Set before any branch, so whoever started this activity for a result gets the picker's
		// code and data when it finishes, whichever path runs.
		setResult(resultCode, data);
		// Assigned only on the two paths that reach show() at the end; every other path returns
		// before that.
		AlertDialog.Builder builder;
		// A missing intent or an empty Uri means no folder was chosen. Mode 0 closes the activity
		// when OK is pressed.
		// A cancel, which the picker sends with no intent, goes to its category's retry dialog below.
		if (resultCode == Activity.RESULT_OK && (data == null || data.getData() == null)) {
			builder = new AlertDialog.Builder(this)
				.setTitle(R.string.directory_was_not_selected)
				.setMessage(R.string.directory_not_selected_result_message)
				.setPositiveButton("OK", new FinishActivityListener(0, this));
		} else {
			// The action string is both the AppPreferences key for the Uri and the action that
			// showAccessNotGrantedDialog uses to reopen the picker.
			final String actionToRequestAgain;

			if (requestCode == REQUEST_ACCESS_TO_FILES) {
				actionToRequestAgain = "saveto.intent.ACTION_GET_ACCESS_FOR_DOCUMENTS";
				if (resultCode == Activity.RESULT_OK) {
					// Taking the grant as persistable keeps write access after the app restarts;
					// storing the Uri alone would not.
					getContentResolver().takePersistableUriPermission(
						data.getData(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					AppPreferences.INSTANCE.putAccessUri(actionToRequestAgain, data.getData());
					finish();
					return;
				} else if (resultCode == Activity.RESULT_CANCELED) {
					// Example: a cancel on request 30 shows the dialog with the documents action,
					// and its positive button calls requestFolderAccess, which starts the picker
					// with 30 again.
					showAccessNotGrantedDialog(actionToRequestAgain);
					return;
				} else {
					// Other result codes are ignored
					return;
				}
			} else if (requestCode == REQUEST_ACCESS_TO_IMAGES) {
				actionToRequestAgain = "saveto.intent.ACTION_GET_ACCESS_FOR_IMAGES";
				if (resultCode == Activity.RESULT_OK) {
					getContentResolver().takePersistableUriPermission(
						data.getData(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					AppPreferences.INSTANCE.putAccessUri(actionToRequestAgain, data.getData());
					finish();
					return;
				} else if (resultCode == Activity.RESULT_CANCELED) {
					showAccessNotGrantedDialog(actionToRequestAgain);
					return;
				} else {
					// Other result codes are ignored
					return;
				}
			} else if (requestCode == REQUEST_ACCESS_TO_ARCHIVES) {
				actionToRequestAgain = "saveto.intent.ACTION_GET_ACCESS_FOR_ARCHIVES";
				if (resultCode == Activity.RESULT_OK) {
					getContentResolver().takePersistableUriPermission(
						data.getData(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					AppPreferences.INSTANCE.putAccessUri(actionToRequestAgain, data.getData());
					finish();
					return;
				} else if (resultCode == Activity.RESULT_CANCELED) {
					showAccessNotGrantedDialog(actionToRequestAgain);
					return;
				} else {
					// Other result codes are ignored
					return;
				}
			} else if (requestCode == REQUEST_ACCESS_TO_VIDEOS) {
				actionToRequestAgain = "saveto.intent.ACTION_GET_ACCESS_FOR_VIDEOS";
				if (resultCode == Activity.RESULT_OK) {
					getContentResolver().takePersistableUriPermission(
						data.getData(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					AppPreferences.INSTANCE.putAccessUri(actionToRequestAgain, data.getData());
					finish();
					return;
				} else if (resultCode == Activity.RESULT_CANCELED) {
					showAccessNotGrantedDialog(actionToRequestAgain);
					return;
				} else {
					// Other result codes are ignored
					return;
				}
			} else {
				// A request code this activity never sent; mode 1 finishes the activity on OK.
				builder = new AlertDialog.Builder(this)
					.setTitle(R.string.unexpected_result_code_title)
					.setMessage(R.string.unexpected_result_code_message)
					.setPositiveButton("OK", new FinishActivityListener(1, this));
			}
		}

		builder.create();
		builder.show();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no action there is nothing to request, so the activity closes without setting a
		// result and the caller gets RESULT_CANCELED.
		if (getIntent() == null
			|| (getIntent().getAction() == null || TextUtils.isEmpty(getIntent().getAction()))) {
			finish();
			return;
		}
		requestFolderAccess(getIntent());
	}


	public final void showAccessNotGrantedDialog(String action) {
		DialogInterface.OnClickListener listenerOk = new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialogInterface, int i) {
				// An intent carrying only the action is enough, since requestFolderAccess reads
				// nothing else from it.
				RequestAccessToFolderActivity.this.requestFolderAccess(new Intent(action));
			}
		};
		DialogInterface.OnClickListener listenerCancel = new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialogInterface, int i) {
				RequestAccessToFolderActivity.this.finish();
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle(R.string.access_not_got_title)
			.setMessage(R.string.access_not_got_message)
			.setPositiveButton(R.string.yes_of_cow, listenerOk)
			.setNegativeButton(R.string.how_about_no, listenerCancel);
		builder.create();
		builder.show();
	}


	/**
	 * Does nothing below API 26, where EXTRA_INITIAL_URI does not exist. The string is chosen by
	 * the category's ordinal, so reordering FileCategory changes which string each category gets;
	 * ordinals 0 to 3 map to the four cases below.
	 */
	public final void setInitialUri(Intent intent, FileCategory filesCategory) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		String path;
		switch (filesCategory.ordinal()) {
			case 0: {
				path = "text/plain";
				break;
			}
			case 1: {
				path = "image/png";
				break;
			}
			case 2: {
				path = "video/mp4";
				break;
			}
			case 3: {
				path = "application/zip";
				break;
			}
			default: {
				DialogInterface.OnClickListener listenerDefaultExit = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialogInterface, int i) {
						RequestAccessToFolderActivity.this.finish();
					}
				};
				// This path adds no extra and returns normally, so the caller still goes on to
				// start the picker while the dialog is shown.
				Dialogs.unexpectedIntentDialog(this, listenerDefaultExit).show();
				return;
			}
		}
		intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, path);
	}


	public final void requestFolderAccess(Intent intent) {
		// Each known action picks a category for setInitialUri and the request code that
		// onActivityResult later matches on.
		Intent openDocumentTreeIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		String actionSugar = intent.getAction();
		if (actionSugar != null) {
			switch (actionSugar) {
				case "saveto.intent.ACTION_GET_ACCESS_FOR_DOCUMENTS": {
					setInitialUri(openDocumentTreeIntent, FileCategory.DOCUMENT);
					startActivityForResult(openDocumentTreeIntent, REQUEST_ACCESS_TO_FILES);
					return;
				}
				case "saveto.intent.ACTION_GET_ACCESS_FOR_IMAGES": {
					setInitialUri(openDocumentTreeIntent, FileCategory.IMAGE);
					startActivityForResult(openDocumentTreeIntent, REQUEST_ACCESS_TO_IMAGES);
					return;
				}
				case "saveto.intent.ACTION_GET_ACCESS_FOR_VIDEOS": {
					setInitialUri(openDocumentTreeIntent, FileCategory.VIDEO);
					startActivityForResult(openDocumentTreeIntent, REQUEST_ACCESS_TO_VIDEOS);
					return;
				}
				case "saveto.intent.ACTION_GET_ACCESS_FOR_ARCHIVES": {
					setInitialUri(openDocumentTreeIntent, FileCategory.ARCHIVE);
					startActivityForResult(openDocumentTreeIntent, REQUEST_ACCESS_TO_ARCHIVES);
					return;
				}
				default: {
					break;
				}
			}
		}
		// Reached for a null action or one matching no case above; OK on the dialog finishes the
		// activity.
		DialogInterface.OnClickListener listenerExit = new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialogInterface, int i) {
				RequestAccessToFolderActivity.this.finish();
			}
		};
		Dialogs.unexpectedIntentDialog(this, listenerExit).show();
	}


	public static final int DEFAULT_REQUEST_CODE = 0;

	/**
	 * onActivityResult tells the four categories apart only by these values: 30, 40, 50 and 60.
	 */
	private static final int REQUEST_ACCESS_TO_FILES = DEFAULT_REQUEST_CODE + 30;
	private static final int REQUEST_ACCESS_TO_IMAGES = DEFAULT_REQUEST_CODE + 40;
	private static final int REQUEST_ACCESS_TO_ARCHIVES = DEFAULT_REQUEST_CODE + 50;
	private static final int REQUEST_ACCESS_TO_VIDEOS = DEFAULT_REQUEST_CODE + 60;
}
