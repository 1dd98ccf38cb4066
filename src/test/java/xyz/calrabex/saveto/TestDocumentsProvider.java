package xyz.calrabex.saveto;

import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.robolectric.Robolectric;

/**
 * Test helper: the system's documents provider over a temporary folder. Document ids are paths
 * below the folder; "" is the folder itself.
 */
public final class TestDocumentsProvider extends DocumentsProvider {
    public static final String AUTHORITY = "xyz.calrabex.saveto.test.documents";
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE,
            Document.COLUMN_DISPLAY_NAME, Document.COLUMN_FLAGS};
    static File root;

    /** Registers the provider over folder and returns the tree Uri of a new subfolder name. */
    public static Uri register(File folder, String name) {
        root = folder;
        new File(folder, name).mkdirs();
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = "android.permission.MANAGE_DOCUMENTS";
        Robolectric.buildContentProvider(TestDocumentsProvider.class).create(info);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, name);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        return new MatrixCursor(new String[]{DocumentsContract.Root.COLUMN_ROOT_ID});
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        File file = new File(root, documentId);
        boolean dir = file.isDirectory();
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId)
                .add(Document.COLUMN_MIME_TYPE, dir ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE
                        | (dir ? Document.FLAG_DIR_SUPPORTS_CREATE : 0));
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        return new MatrixCursor(projection != null ? projection : COLUMNS);
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        String id = parentDocumentId + "/" + displayName;
        try {
            new File(root, id).createNewFile();
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return id;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return documentId.startsWith(parentDocumentId + "/");
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(root, documentId), ParcelFileDescriptor.parseMode(mode));
    }
}
