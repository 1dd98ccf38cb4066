package xyz.calrabex.saveto;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

import org.robolectric.Robolectric;

/**
 * Test helper: the system's documents provider over a temporary folder, answering the calls that
 * DocumentsContract and DocumentFile make. Document ids are paths below the folder. It is a plain
 * ContentProvider because Robolectric's resolver queries in the pre-O form, which DocumentsProvider
 * refuses. A document's type is guessed from its name's extension.
 */
public final class TestDocumentsProvider extends ContentProvider {
    public static final String AUTHORITY = "xyz.calrabex.saveto.test.documents";
    private static File root;

    /** Registers the provider over folder and returns the tree Uri of its new subfolder name. */
    public static Uri register(File folder, String name) {
        root = folder;
        new File(folder, name).mkdirs();
        Robolectric.setupContentProvider(TestDocumentsProvider.class, AUTHORITY);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, name);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = new File(root, DocumentsContract.getDocumentId(uri));
        boolean dir = file.isDirectory();
        MatrixCursor cursor = new MatrixCursor(projection);
        cursor.newRow().add(Document.COLUMN_MIME_TYPE, dir ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | (dir ? Document.FLAG_DIR_SUPPORTS_CREATE : 0));
        return cursor;
    }

    /** DocumentsContract.createDocument: a new empty file below the parent's folder. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri parent = extras.getParcelable("uri");
        String id = DocumentsContract.getDocumentId(parent) + "/" + extras.getString(Document.COLUMN_DISPLAY_NAME);
        try {
            new File(root, id).createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Bundle out = new Bundle();
        out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(parent, id));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(root, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return URLConnection.guessContentTypeFromName(DocumentsContract.getDocumentId(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
