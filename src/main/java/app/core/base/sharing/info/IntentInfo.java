package app.core.base.sharing.info;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Patterns;

import app.saveto.core.preferences.AppPreferences;

import xyz.calrabex.saveto.SaveToApplication;

/**
 * Reads an incoming intent once: what it carries, the name and MIME type to save it under.
 */
public final class IntentInfo {
	public final Intent intent;
	/** The shared stream's Uri, or null when the intent has none. */
	public final Uri initialUri;
	public ContentType mContentType;
	private String mimeType;

	public IntentInfo(Intent intent) {
		this.intent = intent;
		this.initialUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		this.mContentType = readKind();
	}

	private ContentType readKind() {
		String action = intent.getAction();
		if (action == null) {
			return ContentType.UNSUPPORTED;
		}
		switch (action) {
			case Intent.ACTION_SEND: {
				if (initialUri != null) {
					return ContentType.FILE;
				}
				String text = intent.getStringExtra(Intent.EXTRA_TEXT);
				if (text == null) {
					return ContentType.DAMAGED;
				}
				boolean useDownloader = AppPreferences.defaultPrefs.getBoolean("use_downloader", true);
				return useDownloader && Patterns.WEB_URL.matcher(text.trim()).matches()
						? ContentType.LINK : ContentType.TEXT;
			}
			case "example.sampledev.saveto.intent.ACTION_DOWNLOADED_MANUAL_CHOOSER":
			case "example.sampledev.saveto.intent.ACTION_DOWNLOADED_DIRECT_CHOOSER":
			case "downloader.intent.ACTION_FILE_DOWNLOADED":
				return intent.getData() != null ? ContentType.DOWNLOADED_FILE : ContentType.DAMAGED;
			default:
				return ContentType.UNSUPPORTED;
		}
	}

	public ContentType getKind() {
		return mContentType;
	}

	/**
	 * The Uri whose bytes are saved: the downloaded file, else the shared stream.
	 */
	public Uri getSourceUri() {
		return mContentType == ContentType.DOWNLOADED_FILE ? intent.getData() : initialUri;
	}

	/**
	 * Text is named by the share's subject; a file by its display name, else its Uri's last segment.
	 */
	public String getFileName() {
		if (mContentType == ContentType.TEXT) {
			String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
			return (subject == null || subject.trim().isEmpty() ? "text" : subject.trim()) + ".txt";
		}
		Uri uri = getSourceUri();
		ContentResolver resolver = SaveToApplication.instance.getContentResolver();
		try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
			if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
				return cursor.getString(0);
			}
		} catch (RuntimeException e) {
			// A Uri that can't be queried is named by its path below.
		}
		return uri.getLastPathSegment();
	}

	/**
	 * A file's type is the one its source reports, else the intent's; text is plain text.
	 * A file's is read once: callers ask several times, and each read queries the source's provider.
	 */
	public String getMimeType() {
		if (mContentType == ContentType.TEXT) {
			return "text/plain";
		}
		if (mimeType != null) {
			return mimeType;
		}
		String type = SaveToApplication.instance.getContentResolver().getType(getSourceUri());
		if (type == null) {
			type = intent.getType();
		}
		mimeType = type != null ? type : "application/octet-stream";
		return mimeType;
	}
}
