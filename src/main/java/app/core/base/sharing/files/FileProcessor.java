package app.core.base.sharing.files;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.core.base.sharing.info.ContentType;
import app.core.base.sharing.info.IntentInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes what an incoming intent carries into the document chosen for it.
 */
public final class FileProcessor {
	private static final String TAG = "FileProcessor";

	private final IntentInfo info;
	public final Result result;

	public FileProcessor(IntentInfo info) {
		this.info = info;
		this.result = new Result(info.intent.getParcelableExtra(Intent.EXTRA_INTENT));
	}

	/**
	 * Copies the shared stream or downloaded file, or writes the shared text, into target. Returns
	 * whether it was written.
	 */
	public boolean processFile(Uri target, ContentResolver resolver) {
		if (target == null) {
			return false;
		}
		try (InputStream in = info.getKind() == ContentType.TEXT
				? new ByteArrayInputStream(info.intent.getStringExtra(Intent.EXTRA_TEXT).getBytes(StandardCharsets.UTF_8))
				: resolver.openInputStream(info.getSourceUri());
			 OutputStream out = resolver.openOutputStream(target)) {
			if (in == null || out == null) {
				return false;
			}
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, read);
			}
			return true;
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "processFile: not written to " + target, e);
			return false;
		}
	}

	public void onSaved() {
		Log.i(TAG, "saved " + info.getSourceUri());
	}

	public void onFailed() {
		Log.w(TAG, "not saved: " + info.getSourceUri());
	}

	/**
	 * What follows the save, whichever way it went.
	 */
	public static final class Result {
		/** The Intent that the sender put under Intent.EXTRA_INTENT, or null. */
		public final Intent followUpIntent;

		Result(Intent followUpIntent) {
			this.followUpIntent = followUpIntent;
		}
	}
}
