/*
 * Builds the request that passes a shared link to the downloader app. The incoming intent's
 * EXTRA_TEXT goes under ADD_DOWNLOAD_TASK in a plain-text intent.
 */
package app.core.base.sharing.process;

import android.content.Intent;

import app.core.base.sharing.info.IntentInfo;

/**
 * Hands a shared link on to the downloader app.
 */
public final class IntentProcessor {
	private final IntentInfo info;

	public IntentProcessor(IntentInfo info) {
		this.info = info;
	}

	public Intent createIntent() {
		Intent intent = new Intent("downloader.intent.ACTION_NEED_DOWNLOAD_FILE");
		intent.setType("text/plain");
		intent.putExtra("ADD_DOWNLOAD_TASK", info.intent.getStringExtra(Intent.EXTRA_TEXT));
		return intent;
	}
}
