package app.core.base.sharing.info;

/**
 * What an incoming intent carries. The ordinals are what the share screens switch on.
 */
public enum ContentType {
	/** A file stream under EXTRA_STREAM. */
	FILE,
	/** A web link in EXTRA_TEXT, for the downloader app. */
	LINK,
	/** Text in EXTRA_TEXT, saved as a .txt file. */
	TEXT,
	/** A file that the downloader hands back as the intent's data. */
	DOWNLOADED_FILE,
	/** Nothing that the intent's action needs. */
	DAMAGED,
	/** An action the app does not handle. */
	UNSUPPORTED
}
