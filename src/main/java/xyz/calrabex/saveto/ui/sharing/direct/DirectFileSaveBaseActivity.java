/*
 * Common saving logic for the direct-save activities, each of which passes a stored directory tree
 * Uri to saveFile. saveFile classifies the shared intent with IntentInfo. Kinds 0, 2 and 3 create
 * a document in the tree, let FileProcessor write into it, then start any follow-up intent it
 * returns. Kind 1 hands the content to another app through IntentProcessor, falling back to
 * NeedDownloaderActivity; kinds 4 and 5 only show a toast. hasLostDirectoryAccess checks a stored
 * tree before use, and createAccessRequestIntent with getSavedIntent carries the pending intent
 * across the trip to RequestAccessToFolderActivity.
 */
package xyz.calrabex.saveto.ui.sharing.direct;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import app.core.base.sharing.files.FileProcessor;
import app.core.base.sharing.info.IntentInfo;
import app.core.base.sharing.process.IntentProcessor;

import xyz.calrabex.saveto.R;
import xyz.calrabex.saveto.ui.sharing.RequestAccessToFolderActivity;
import xyz.calrabex.saveto.ui.sharing.supports.NeedDownloaderActivity;

public abstract class DirectFileSaveBaseActivity extends Activity {

	/**
	 * Held only in this field, not in saved instance state; null until createAccessRequestIntent
	 * sets it.
	 */
	public Intent savedIntent;

	public IntentProcessor directSaver;
	public FileProcessor fileProcessor;


	public void saveFile(Intent intent, Uri savedDirectoryUri) {
		String toastText;
		String mimeType = intent.getType();
		if (mimeType == null) {
			Toast.makeText(
					  getApplicationContext(),
				  "NULL mime type!11 File not saved",
					  Toast.LENGTH_LONG
			).show();
			Log.e("DirectSaving", "Unexpected null mime type");
			finish();
			return;
		}
		IntentInfo sharedContent = new IntentInfo(intent);
		// Branches on the ordinal of the kind, so reordering that enum changes which branch each
		// kind takes.
		switch (sharedContent.getKind().ordinal()) {
			case 0:
			case 2:
			case 3: {
				fileProcessor = new FileProcessor(sharedContent);
				Context context = getApplicationContext();
				// buildDocumentUriUsingTree with the tree's own document id yields the Uri of the
				// chosen directory itself, which becomes the parent of the new file.
				DocumentFile savedDirectory = DocumentFile.fromTreeUri(
					context,
					DocumentsContract.buildDocumentUriUsingTree(
							savedDirectoryUri,
							DocumentsContract.getTreeDocumentId(savedDirectoryUri)
					)
				);
				DocumentFile savedFile = createFile(
						savedDirectory,
						mimeType,
						sharedContent.getFileName()
				);
				// If the file could not be created, nothing is written, but the follow-up intent is
				// still started.
				if (savedFile != null) {
					fileProcessor.processFile(savedFile.getUri(), getContentResolver());
					fileProcessor.onSaved();
				}
				Intent startIntent = fileProcessor.result.followUpIntent;
				if (startIntent != null) {
					startActivity(startIntent);
				}
				break;
			}
			case 1:
			{
				directSaver = new IntentProcessor(sharedContent);
				try {
					startActivity(directSaver.createIntent().putExtra(
						"xyz.calrabex.saveto.intent.EXTRA_DIRECT", true));
				} catch (ActivityNotFoundException e) {
					Intent needDownloadIntent = new Intent(
						getApplicationContext(), NeedDownloaderActivity.class);
					needDownloadIntent.setAction(
						"downloader.intent.ACTION_NEED_DOWNLOAD_FILE");
					startActivityForResult(needDownloadIntent, 20);
				}
				break;
			}
			case 4: {
				Toast.makeText(getApplicationContext(), R.string.damaged_intent, Toast.LENGTH_LONG).show();
				break;
			}
			case 5: {
				toastText = getString(R.string.cannot_process_this, getString(R.string.app_name));
				Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG).show();
				break;
			}
			default: {
				// do nothing
				break;
			}
		}
		// Every branch ends here, so the activity closes even right after starting another one.
		finish();
	}


	/**
	 * Returns true when access is gone: either the write permission check fails, or the document's
	 * type and flags, read back from its provider, show no way to write. A null Uri returns false.
	 * Example: granted permission, type vnd.android.document/directory and
	 * FLAG_DIR_SUPPORTS_CREATE set give writable true, result true, and a return of false.
	 */
	public final boolean hasLostDirectoryAccess(Uri directoryUri) {
		if (directoryUri == null) {
			return false;
		}
		final Context context = getApplicationContext();
		Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(
				directoryUri,
				DocumentsContract.getTreeDocumentId(directoryUri)
		);

		boolean result;
		if (context.checkCallingOrSelfUriPermission(documentUri,
				Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
			// Ok, we definitely lost access
			result = false;
		} else {
			boolean helpful_boolean = true;
			// Let's check the document's type and flags:
			String mimeType = null;
			{
				ContentResolver resolver = context.getContentResolver();
				Cursor c = null;
				try {
					String string0 = DocumentsContract.Document.COLUMN_MIME_TYPE;
					// If the query throws or yields no row, mimeType stays null, which alone makes
					// the document count as not writable.
					c = resolver.query(documentUri, new String[]{ string0 }, null, null, null);
					if (c.moveToFirst() && !c.isNull(0)) {
						mimeType = c.getString(0);
					}
				} catch (Exception e) {
					Log.w("DocumentFile", "Failed query: " + e);
				} finally {
					if (c != null) c.close();
				}
			}

			long flags = 0;
			{
				ContentResolver resolver = context.getContentResolver();
				Cursor c = null;
				try {
					String string0 = DocumentsContract.Document.COLUMN_FLAGS;
					c = resolver.query(documentUri, new String[]{ string0 }, null, null, null);
					if (c.moveToFirst() && !c.isNull(0)) {
						flags = c.getLong(0);
					}
				} catch (Exception e) {
					Log.w("DocumentFile", "Failed query: " + e);
				} finally {
					if (c != null) c.close();
				}
			}

			// The FLAG_ constants are int bits, so narrowing the long column value keeps every bit
			// tested below.
			int flags_int = (int) flags;
			boolean writable =
				!TextUtils.isEmpty(mimeType)
						&& ((flags_int & DocumentsContract.Document.FLAG_SUPPORTS_DELETE) != 0
						|| ("vnd.android.document/directory".equals(mimeType)
						&& (flags_int & DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE) != 0)
						|| !TextUtils.isEmpty(mimeType)
							&& (flags_int & DocumentsContract.Document.FLAG_SUPPORTS_WRITE) != 0);
			if (!writable) {
				helpful_boolean = false;
			}
			result = helpful_boolean;
		}
		// result means access still works, so it is negated to match the question the method's
		// name asks.
		return !result;
	}

	/**
	 * Returns null when createDocument returns null or throws.
	 * A toast then tells the user that the file was not saved.
	 */
	private DocumentFile createFile(DocumentFile directory,
						 String mimeType, String displayName) {
		Uri result = null;
		Context context = getApplicationContext();
		Uri parentUri = directory.getUri();
		try {
			ContentResolver resolver = context.getContentResolver();
			result = DocumentsContract.createDocument(
					resolver, parentUri, mimeType, displayName);
		} catch (Exception e) {
			// Ignore
		}
		if (result == null) {
			Toast.makeText(context, R.string.file_not_saved, Toast.LENGTH_LONG).show();
			return null;
		}
		// Wrapping the new document lets saveFile pass its Uri to processFile for writing.
		return DocumentFile.fromSingleUri(context, result);
	}

	/**
	 * Besides building the intent, shows a toast and remembers the given intent for
	 * getSavedIntent. The returned intent names RequestAccessToFolderActivity explicitly and
	 * carries the action that its requestFolderAccess maps to a category.
	 */
	public final Intent createAccessRequestIntent(Intent intent, String action) {
			Toast.makeText(getApplicationContext(),
						R.string.set_directory_first, Toast.LENGTH_SHORT)
				.show();
			savedIntent = intent;
		return new Intent(action).setClassName(
			getApplicationContext(), RequestAccessToFolderActivity.class.getName());
	}


	public final Intent getSavedIntent() {
		return savedIntent;
	}
}
