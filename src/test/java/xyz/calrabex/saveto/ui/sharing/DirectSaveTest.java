/*
 * Checks direct saving, where DirectShareActivity routes a shared file by MIME type to a
 * per-category save activity. That activity writes the file into the folder tree whose URI
 * AppPreferences keeps for its category. When no folder is stored, RequestAccessToFolderActivity
 * opens the system folder picker, stores the picked tree and persists its permission, and its
 * result is passed back to the save activity by hand. Each failed picker answer must end in its
 * own dialog, and a stored folder that can no longer be reached is cleared before a new one is
 * asked for.
 */
package xyz.calrabex.saveto.ui.sharing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.saveto.core.preferences.AppPreferences;

import xyz.calrabex.saveto.R;
import xyz.calrabex.saveto.ShareTestSupport;
import xyz.calrabex.saveto.TestDocumentsProvider;
import xyz.calrabex.saveto.ui.sharing.direct.DirectFileSaveArchivesActivity;
import xyz.calrabex.saveto.ui.sharing.direct.DirectFileSaveDocumentsActivity;
import xyz.calrabex.saveto.ui.sharing.direct.DirectFileSaveImagesActivity;
import xyz.calrabex.saveto.ui.sharing.direct.DirectFileSaveVideoActivity;
import xyz.calrabex.saveto.ui.sharing.direct.DirectShareActivity;

/** ui.sharing's direct saving into the folder stored per category. */
@RunWith(RobolectricTestRunner.class)
public class DirectSaveTest extends ShareTestSupport {
    /**
     * The images access action doubles as the preference key for the images folder: a URI put
     * under it is read back by getImagesAccessUri.
     */
    private static final String IMAGES = "saveto.intent.ACTION_GET_ACCESS_FOR_IMAGES";
    /**
     * Every test shares these same four bytes, so reading them back from disk proves the write.
     */
    private final byte[] bytes = {1, 2, 3, 4};
    private File root;
    private Uri tree;

    @Before
    public void setUp() throws Exception {
        root = tmp.newFolder();
        // The returned tree URI points at root/folder, so saved files are read back from that
        // directory.
        tree = TestDocumentsProvider.register(root, "folder");
    }

    private Activity share(String type, String name) throws Exception {
        // startNext yields the activity DirectShareActivity handed the share to, which is the
        // category save activity.
        start(send(type, sharedFile(name, bytes)), DirectShareActivity.class);
        return startNext();
    }

    @Test
    public void sharedImageIsWrittenIntoTheStoredImagesFolder() throws Exception {
        AppPreferences.INSTANCE.putAccessUri(IMAGES, tree);
        // With a folder already stored, the save finishes at once without asking for a folder.
        assertTrue(share("image/png", "photo.png").isFinishing());
        assertArrayEquals(bytes, read(new File(root, "folder/photo.png")));
    }

    @Test
    public void sharedVideoIsWrittenIntoTheStoredVideosFolder() throws Exception {
        // Videos are stored under their own access key, separate from the images key.
        AppPreferences.INSTANCE.putAccessUri("saveto.intent.ACTION_GET_ACCESS_FOR_VIDEOS", tree);
        share("video/mp4", "clip.mp4");
        assertArrayEquals(bytes, read(new File(root, "folder/clip.mp4")));
    }

    @Test
    public void withNoFolderStoredThePickedOneIsStoredAndTheFileWrittenThere() throws Exception {
        Activity save = share("image/png", "photo.png");
        // With no stored folder, the save activity starts the folder request instead of writing.
        Activity request = startNext();
        Intent picker = answer(request, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // The picked tree must be stored as the images folder and must also hold a persisted
        // permission.
        assertEquals(tree, AppPreferences.INSTANCE.getImagesAccessUri());
        assertEquals(tree, app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        // Results are not delivered between activities automatically, so the request's result is
        // handed to the save activity together with the intent it started for a result; only then
        // is the file written.
        shadowOf(save).receiveResult(shadowOf(save).getNextStartedActivityForResult().intent,
                shadowOf(request).getResultCode(), shadowOf(request).getResultIntent());
        assertArrayEquals(bytes, read(new File(root, "folder/photo.png")));
    }

    @Test
    public void sharesAreRoutedByMimeType() throws Exception {
        String[][] routes = {{"application/gzip", DirectFileSaveArchivesActivity.class.getName()},
                {"application/msword", DirectFileSaveDocumentsActivity.class.getName()},
                {"image/gif", DirectFileSaveImagesActivity.class.getName()},
                {"video/webm", DirectFileSaveVideoActivity.class.getName()}, {"audio/ogg", null}};
        assertRoutes(DirectShareActivity.class, routes);
    }

    /** Checks the latest dialog's title and clicks its button. */
    private static void click(int title, int button) {
        // Only the latest dialog is checked, so each click must follow the answer that raised its
        // dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // alertTitle is the title view of the appcompat alert dialog.
        assertEquals(dialog.getContext().getString(title), ((TextView) dialog.findViewById(R.id.alertTitle)).getText());
        dialog.getButton(button).performClick();
        // Idling the main looper runs what the click posted, such as finishing or restarting the
        // picker, before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RequestAccessToFolderActivity requestAccess(String action) {
        return Robolectric.buildActivity(RequestAccessToFolderActivity.class, new Intent(action)).setup().get();
    }

    @Test
    public void folderPickerAnswersEndInTheirDialogs() {
        RequestAccessToFolderActivity request = requestAccess(IMAGES);
        // A cancel with no data raises the access_not_got dialog, and its positive button starts
        // the folder picker again.
        answer(request, Activity.RESULT_CANCELED, null);
        click(R.string.access_not_got_title, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(request).peekNextStartedActivityForResult().intent.getAction());
        // A cancel still counts as not granted even when a tree comes with it; the negative button
        // gives up and finishes, leaving nothing stored.
        answer(request, Activity.RESULT_CANCELED, new Intent().setData(tree));
        click(R.string.access_not_got_title, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(request.isFinishing());
        assertNull(AppPreferences.INSTANCE.getImagesAccessUri());

        request = requestAccess(IMAGES);
        // RESULT_OK without a URI means no folder was chosen.
        answer(request, Activity.RESULT_OK, new Intent());
        click(R.string.directory_was_not_selected, DialogInterface.BUTTON_POSITIVE);
        assertTrue(request.isFinishing());

        request = requestAccess(IMAGES);
        // Request code 99 is not one the activity asked with, which raises the unexpected result
        // code dialog.
        request.onActivityResult(99, Activity.RESULT_OK, new Intent().setData(tree));
        click(R.string.unexpected_result_code_title, DialogInterface.BUTTON_POSITIVE);
        assertTrue(request.isFinishing());

        // Music is not a handled category, so the dialog shows right after setup without any
        // picker answer.
        request = requestAccess("saveto.intent.ACTION_GET_ACCESS_FOR_MUSIC");
        click(R.string.unexpected_intent_title, DialogInterface.BUTTON_POSITIVE);
        assertTrue(request.isFinishing());
    }

    @Test
    public void lostFolderAccessIsClearedAndAFolderAskedFor() throws Exception {
        // No provider is registered for the gone authority, so the stored images tree cannot be
        // reached.
        AppPreferences.INSTANCE.putAccessUri(IMAGES, DocumentsContract.buildTreeDocumentUri("gone", "folder"));
        share("image/png", "photo.png");
        // The toast names the images category; after it, the stored URI is cleared and a new
        // folder request is started.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.lost_directory_access, app.getString(R.string.images_title))));
        assertNull(AppPreferences.INSTANCE.getImagesAccessUri());
        assertEquals(RequestAccessToFolderActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blankActionOrTypeIsRefused() {
        // A blank action and a blank type are each refused with the same toast, and the activity
        // finishes without saving.
        for (Intent intent : new Intent[]{new Intent(" ").setType("application/zip"), new Intent(Intent.ACTION_SEND).setType(" ")}) {
            Activity save = Robolectric.buildActivity(DirectFileSaveArchivesActivity.class, intent).setup().get();
            assertEquals("Unexpected intent!11. File not saved", ShadowToast.getTextOfLatestToast());
            assertTrue(save.isFinishing());
        }
    }
}
