/*
 * Drives ChooserShareActivity through Robolectric to check three things: shared files and text are
 * saved into a document chosen in the system save picker, shared links go to an external
 * downloader, and MIME types route to the matching chooser activity. A documents provider
 * registered over a temporary folder backs the picked document, so each test reads the written
 * bytes straight from disk. Robolectric does not deliver activity results on its own, so each
 * picker or prompt answer is handed back with answer.
 */
package xyz.calrabex.saveto.ui.sharing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;
import java.nio.charset.StandardCharsets;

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
import xyz.calrabex.saveto.ui.sharing.select.ChooserArchiveActivity;
import xyz.calrabex.saveto.ui.sharing.select.ChooserDocumentActivity;
import xyz.calrabex.saveto.ui.sharing.select.ChooserImagesActivity;
import xyz.calrabex.saveto.ui.sharing.select.ChooserShareActivity;
import xyz.calrabex.saveto.ui.sharing.select.ChooserVideoActivity;
import xyz.calrabex.saveto.ui.sharing.supports.NeedDownloaderActivity;

/** ui.sharing's saving through the save picker, and links handed to the downloader. */
@RunWith(RobolectricTestRunner.class)
public class ChooserShareTest extends ShareTestSupport {
    /**
     * The file behind the picked document; it is created empty in setUp, so a cancelled save shows
     * up as its length staying zero.
     */
    private File picked;

    @Before
    public void setUp() throws Exception {
        // A fresh temporary folder per test keeps one test's written bytes out of the next test's
        // checks.
        File root = tmp.newFolder();
        TestDocumentsProvider.register(root, "picked");
        picked = new File(root, "picked/out");
        // Created empty so that the document id picked/out resolves to a real file that starts at
        // length zero.
        picked.createNewFile();
    }

    /** Shares intent to ChooserShareActivity and answers the save picker with the picked document. */
    private Intent saveThroughPicker(Intent intent) throws Exception {
        start(intent, ChooserShareActivity.class);
        // The share activity hands the share on to a chooser activity, and that chooser starts the
        // save picker, so the chooser is the one answered.
        Activity chooser = startNext();
        // The document id picked/out mirrors the path made in setUp, so whatever the chooser saves
        // lands in the picked file.
        Uri document = DocumentsContract.buildDocumentUri(TestDocumentsProvider.AUTHORITY, "picked/out");
        // answer returns the intent the chooser had started, which the tests then inspect as the
        // save picker request.
        Intent picker = answer(chooser, Activity.RESULT_OK, new Intent().setData(document));
        assertTrue(chooser.isFinishing());
        return picker;
    }

    @Test
    public void sharedImageAndArchiveAreWrittenIntoThePickedDocument() throws Exception {
        // Each row is a file name and its MIME type; both go through the same picker path, and the
        // picker request must echo the shared file's name as title and its type.
        for (String[] file : new String[][]{{"photo.png", "image/png"}, {"files.zip", "application/zip"}}) {
            // The content is built from the name, so the two rounds write different bytes into the
            // same picked file.
            byte[] bytes = ("bytes of " + file[0]).getBytes(StandardCharsets.UTF_8);
            Intent picker = saveThroughPicker(send(file[1], sharedFile(file[0], bytes)));
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
            assertEquals(file[0], picker.getStringExtra(Intent.EXTRA_TITLE));
            assertEquals(file[1], picker.getType());
            assertArrayEquals(bytes, read(picked));
        }
    }

    @Test
    public void sharedTextIsSavedAsText() throws Exception {
        Intent picker = saveThroughPicker(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "a note to keep"));
        // Shared text carries no file name, so the picker is offered text.txt as its title.
        assertEquals("text.txt", picker.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("a note to keep", new String(read(picked), StandardCharsets.UTF_8));
    }

    /**
     * A plain-text share whose text is a link; this drives the downloader path rather than a text
     * save.
     */
    private static Intent link() {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://example.org/file.bin");
    }

    @Test
    public void sharedLinkGoesToTheDownloader() throws Exception {
        start(link(), ChooserShareActivity.class);
        Activity chooser = startNext();
        // The downloader intent is taken from the application's record of started activities, and
        // it carries the link in the ADD_DOWNLOAD_TASK string extra.
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals("downloader.intent.ACTION_NEED_DOWNLOAD_FILE", download.getAction());
        assertEquals("https://example.org/file.bin", download.getStringExtra("ADD_DOWNLOAD_TASK"));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void withoutDownloaderThePromptOpensTheStoreOrSavesLinksAsText() throws Exception {
        // With activity checking on, Robolectric refuses any intent that no installed activity
        // resolves, so the downloader counts as missing and the chooser starts the
        // NeedDownloaderActivity prompt for a result.
        shadowOf(app).checkActivities(true);
        start(link(), ChooserShareActivity.class);
        Activity chooser = startNext();
        Intent prompt = shadowOf(chooser).peekNextStartedActivityForResult().intent;
        // Robolectric only records the started intent, so the prompt activity is built from that
        // intent by hand.
        NeedDownloaderActivity need = Robolectric.buildActivity(NeedDownloaderActivity.class, prompt).setup().get();
        need.findViewById(R.id.btOpenMarket).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(need).getResultCode());
        Intent store = shadowOf(need).getResultIntent();
        assertEquals("market", store.getData().getScheme());
        // Activity checking is still on, so no store app resolves either, and handing back the
        // market result ends in the cannot_find_market toast.
        answer(chooser, Activity.RESULT_OK, store);
        assertEquals(app.getString(R.string.cannot_find_market), ShadowToast.getTextOfLatestToast());

        // A second prompt built from the same intent tests the other button.
        need = Robolectric.buildActivity(NeedDownloaderActivity.class, prompt).setup().get();
        need.findViewById(R.id.btAlwaysAsText).performClick();
        // Always as text cancels the prompt but writes use_downloader as false; reading it with a
        // default of true makes the check fail if nothing was written.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(need).getResultCode());
        assertFalse(AppPreferences.defaultPrefs.getBoolean("use_downloader", true));
        // Checking is turned off so the save picker can start; with use_downloader now false, the
        // same link is saved as text into the picked file.
        shadowOf(app).checkActivities(false);
        saveThroughPicker(link());
        assertEquals("https://example.org/file.bin", new String(read(picked), StandardCharsets.UTF_8));
    }

    @Test
    public void sharesAreRoutedByMimeType() throws Exception {
        // Each row pairs a MIME type with the chooser activity expected to receive it; audio gets
        // null, meaning no chooser route is expected.
        String[][] routes = {{"application/x-7z-compressed", ChooserArchiveActivity.class.getName()},
                {"application/pdf", ChooserDocumentActivity.class.getName()},
                {"image/jpeg", ChooserImagesActivity.class.getName()},
                {"video/mp4", ChooserVideoActivity.class.getName()}, {"audio/mpeg", null}};
        assertRoutes(ChooserShareActivity.class, routes);
    }

    @Test
    public void cancelledPickerWritesNothing() throws Exception {
        start(send("image/png", sharedFile("photo.png", new byte[]{1, 2})), ChooserShareActivity.class);
        Activity chooser = startNext();
        // A cancelled picker comes back with no data intent.
        answer(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(0, picked.length());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void damagedAndUnhandledIntentsEndInTheirToasts() throws Exception {
        // This text share has no EXTRA_TEXT and so nothing to save, which the chooser reports as a
        // damaged intent.
        start(new Intent(Intent.ACTION_SEND).setType("text/plain"), ChooserShareActivity.class);
        Activity chooser = startNext();
        assertEquals(app.getString(R.string.damaged_intent), ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.isFinishing());

        // Started directly with a VIEW action instead of a share, the document chooser refuses it
        // with a toast that names the app.
        Robolectric.buildActivity(ChooserDocumentActivity.class, new Intent(Intent.ACTION_VIEW)).setup();
        assertEquals(app.getString(R.string.cannot_process_this, app.getString(R.string.app_name)),
                ShadowToast.getTextOfLatestToast());
    }
}
