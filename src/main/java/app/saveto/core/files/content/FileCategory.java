package app.saveto.core.files.content;

/**
 * The categories that each get a folder of their own.
 */
public enum FileCategory {
	DOCUMENT,
	IMAGE,
	VIDEO,
	ARCHIVE
}
