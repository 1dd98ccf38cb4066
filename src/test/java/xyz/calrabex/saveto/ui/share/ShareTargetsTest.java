/*
 * Drives the share targets end to end under Robolectric and checks the bytes that reach a folder
 * of the temporary documents provider. Each case sends a file, text or link in an intent that the
 * manifest must route to the target. Before each test, setUp registers TestDocumentsProvider over
 * a fresh temporary root and keeps the tree Uri of its folder subfolder. Storing that Uri under a
 * category's key stands for a folder the user granted. When a screen asks for something, answer
 * returns a result to the activity that made the request, as the system would.
 */
package xyz.calrabex.saveto.ui.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.saveto.core.preferences.AppPreferences;

import xyz.calrabex.saveto.R;
import xyz.calrabex.saveto.ShareTestSupport;
import xyz.calrabex.saveto.TestDocumentsProvider;
import xyz.calrabex.saveto.ui.share.direct.DirectShareActivity;
import xyz.calrabex.saveto.ui.share.fake.ActionViewActivity;
import xyz.calrabex.saveto.ui.share.manual.ManualShareActivity;
import xyz.calrabex.saveto.ui.supports.AskDirAccessActivity;
import xyz.calrabex.saveto.ui.supports.NeedDownloaderActivity;

/** The share targets of ui.share, with the screens of ui.supports. */
@RunWith(RobolectricTestRunner.class)
public class ShareTargetsTest extends ShareTestSupport {
    private static final String IMAGES = "saveto.intent.ACTION_GET_ACCESS_FOR_IMAGES";
    private static final String DOCUMENTS = "saveto.intent.ACTION_GET_ACCESS_FOR_DOCUMENTS";
    /**
     * The extra that tells AskDirAccessActivity which category's request code it is asking a
     * folder for.
     */
    private static final String NEED = "com.example.saveto.intent.EXTRA_DIRECTORY_ACCESS_NEED";
    /**
     * The content of every shared file; each written file is compared with it byte for byte.
     */
    private final byte[] bytes = {5, 6, 7};
    private File root;
    private File folder;
    private Uri tree;

    @Before
    public void setUp() throws Exception {
        root = tmp.newFolder();
        // Documents created under this tree land in root/folder, which the folder field points at.
        tree = TestDocumentsProvider.register(root, "folder");
        folder = new File(root, "folder");
    }

    @Test
    public void sharedImageIsWrittenIntoTheGrantedFolder() throws Exception {
        // With the images folder already granted, the PNG is written without any prompt.
        AppPreferences.INSTANCE.putAccessUri(IMAGES, tree);
        Activity share = start(send("image/png", sharedFile("photo.png", bytes)), DirectShareActivity.class);
        // The written document keeps the shared file's name.
        assertArrayEquals(bytes, read(new File(folder, "photo.png")));
        assertTrue(share.isFinishing());
    }

    @Test
    public void withNoFolderGrantedTheAskedOneIsStoredAndWrittenInto() throws Exception {
        // No folder is stored, so the direct target shows a toast naming the images category and
        // starts AskDirAccessActivity for a result.
        Activity share = start(send("image/png", sharedFile("photo.png", bytes)), DirectShareActivity.class);
        assertEquals(app.getString(R.string.lost_directory_access, app.getString(R.string.images_title)),
                ShadowToast.getTextOfLatestToast());
        // peek leaves the request queued. The later answer(share, ...) takes it with
        // getNextStartedActivityForResult and would find nothing if this call had consumed it.
        Intent askIntent = shadowOf(share).peekNextStartedActivityForResult().intent;
        Activity ask = Robolectric.buildActivity(AskDirAccessActivity.class, askIntent).setup().get();
        // The tree is answered as the picked folder; the ask screen must store it under the images
        // key.
        answer(ask, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree, AppPreferences.INSTANCE.getImagesAccessUri());
        // The ask screen's own result is passed back to the share activity, which must then write
        // the file into the new folder.
        answer(share, shadowOf(ask).getResultCode(), shadowOf(ask).getResultIntent());
        assertArrayEquals(bytes, read(new File(folder, "photo.png")));
    }

    @Test
    public void severalSharedFilesOfMixedTypesAreEachWrittenIntoTheirCategorysFolder() throws Exception {
        AppPreferences.INSTANCE.putAccessUri(IMAGES, tree);
        AppPreferences.INSTANCE.putAccessUri(DOCUMENTS, DocumentsContract.buildTreeDocumentUri(TestDocumentsProvider.AUTHORITY, "docs"));
        // register only creates folder, so the docs and sent directories are made here.
        new File(root, "docs").mkdirs();
        new File(root, "sent").mkdirs();
        Files.write(new File(root, "sent/a.pdf").toPath(), bytes);
        Files.write(new File(root, "sent/b.png").toPath(), bytes);
        ArrayList<Uri> streams = new ArrayList<>(Arrays.asList(
                DocumentsContract.buildDocumentUri(TestDocumentsProvider.AUTHORITY, "sent/a.pdf"),
                DocumentsContract.buildDocumentUri(TestDocumentsProvider.AUTHORITY, "sent/b.png")));
        // One run must write each item into its own category's folder and finish after the last
        // one.
        Activity share = start(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams), DirectShareActivity.class);
        assertArrayEquals(bytes, read(new File(root, "docs/a.pdf")));
        assertArrayEquals(bytes, read(new File(folder, "b.png")));
        assertTrue(share.isFinishing());
    }

    @Test
    public void thePickedDocumentGetsTheBytes() throws Exception {
        Activity share = start(send("application/pdf", sharedFile("doc.pdf", bytes)), ManualShareActivity.class);
        // No real picker runs, so the test creates the picked document itself before returning its
        // Uri.
        new File(folder, "doc.pdf").createNewFile();
        // answer returns the request intent, so the test can check that the manual target asked
        // through ACTION_CREATE_DOCUMENT.
        Intent picker = answer(share, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri(TestDocumentsProvider.AUTHORITY, "folder/doc.pdf")));
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertArrayEquals(bytes, read(new File(folder, "doc.pdf")));
        assertTrue(share.isFinishing());
    }

    @Test
    public void aFileOpenedWithTheAppIsSavedAsAShare() throws Exception {
        AppPreferences.INSTANCE.putAccessUri(IMAGES, tree);
        // ActionViewActivity resends the VIEW intent to AttachDataActivity. Each startNext then
        // starts whatever was started last: first AttachDataActivity, then the target it hands the
        // share to.
        start(new Intent(Intent.ACTION_VIEW).setDataAndType(sharedFile("seen.png", bytes), "image/png"), ActionViewActivity.class);
        startNext();
        startNext();
        assertArrayEquals(bytes, read(new File(folder, "seen.png")));
    }

    @Test
    public void withNoDownloaderThePromptsButtonsDoWhatTheySay() throws Exception {
        // A link saved as text has no subject, so IntentInfo names it text.txt, and the text type
        // puts it in the documents folder.
        AppPreferences.INSTANCE.putAccessUri(DOCUMENTS, tree);
        Intent link = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://example.org/a");
        for (int button : new int[]{R.id.btOpenMarket, R.id.btSaveAsText, R.id.btAlwaysAsText}) {
            // With checkActivities on, startActivity throws ActivityNotFoundException for an
            // intent nothing resolves. The downloader request therefore fails, and
            // BaseShareActivity starts NeedDownloaderActivity for request 20.
            shadowOf(app).checkActivities(true);
            Activity share = start(link, DirectShareActivity.class);
            Intent prompt = shadowOf(share).peekNextStartedActivityForResult().intent;
            Activity need = Robolectric.buildActivity(NeedDownloaderActivity.class, prompt).setup().get();
            need.findViewById(button).performClick();
            // Checking is turned off again so that the market intent returned for btOpenMarket is
            // recorded instead of throwing.
            shadowOf(app).checkActivities(false);
            // deliverResult starts the returned intent on RESULT_OK. On RESULT_CANCELED with the
            // save-as-text extra, it retypes the share as TEXT and saves it.
            answer(share, shadowOf(need).getResultCode(), shadowOf(need).getResultIntent());
            if (button == R.id.btOpenMarket) {
                assertEquals("market", shadowOf(app).getNextStartedActivity().getData().getScheme());
            } else {
                assertEquals("https://example.org/a", new String(read(new File(folder, "text.txt")), StandardCharsets.UTF_8));
            }
            // Only btAlwaysAsText must turn use_downloader off. It comes last in the loop because
            // IntentInfo reads that preference: earlier rounds would otherwise see the link as
            // TEXT and never reach the prompt.
            assertEquals(button != R.id.btAlwaysAsText, AppPreferences.defaultPrefs.getBoolean("use_downloader", true));
        }
    }

    @Test
    public void eachCategoryAsksUnderItsRequestCode() throws Exception {
        // MIME type paired with the request code its category asks under; audio shares the video
        // code 60.
        String[][] codes = {{"application/pdf", "30"}, {"image/png", "40"}, {"application/zip", "50"},
                {"video/mp4", "60"}, {"audio/mpeg", "60"}};
        for (String[] code : codes) {
            Activity share = start(send(code[0], sharedFile("f", bytes)), DirectShareActivity.class);
            // No folders are granted, so each share asks for one. getNext consumes the request, so
            // the next round starts clean.
            int requestCode = shadowOf(share).getNextStartedActivityForResult().requestCode;
            assertEquals(code[0], Integer.parseInt(code[1]), requestCode);
        }
        // A type that fits no category must ask for nothing and finish the share.
        Activity share = start(send("application/x-unknown", sharedFile("f", bytes)), DirectShareActivity.class);
        assertNull(shadowOf(share).getNextStartedActivityForResult());
        assertTrue(share.isFinishing());
    }

    @Test
    public void aShareTargetStartedWithoutAnActionOpensAndStartsNothing() {
        for (Class<? extends Activity> target : Arrays.asList(DirectShareActivity.class, ManualShareActivity.class)) {
            // The bare Intent has no action and no extras; neither target may start another
            // activity for it.
            Activity share = Robolectric.buildActivity(target, new Intent()).setup().get();
            assertNull(shadowOf(share).getNextStartedActivity());
        }
    }

    @Test
    public void askingForAFolderEndsCancelledWithoutOne() {
        // Request code 40 is the images code from the table above. Cancelling the folder picker
        // must leave the images key unset and end the screen.
        Activity ask = Robolectric.buildActivity(AskDirAccessActivity.class, new Intent().putExtra(NEED, 40)).setup().get();
        answer(ask, Activity.RESULT_CANCELED, null);
        assertNull(AppPreferences.INSTANCE.getImagesAccessUri());
        assertTrue(ask.isFinishing());
        // With the extra missing or set to -1, the screen must end cancelled at once, without
        // starting a folder picker.
        for (Intent intent : new Intent[]{new Intent(), new Intent().putExtra(NEED, -1)}) {
            ask = Robolectric.buildActivity(AskDirAccessActivity.class, intent).setup().get();
            assertEquals(Activity.RESULT_CANCELED, shadowOf(ask).getResultCode());
            assertNull(shadowOf(ask).getNextStartedActivityForResult());
            assertTrue(ask.isFinishing());
        }
    }
}
