package xyz.calrabex.saveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Test helper: shared files, and activities started the way Android starts them.
 */
public abstract class ShareTestSupport {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected final Application app = RuntimeEnvironment.getApplication();

    /** A file:// Uri of a new file with these bytes. */
    protected Uri sharedFile(String name, byte[] bytes) throws IOException {
        File file = new File(tmp.newFolder(), name);
        Files.write(file.toPath(), bytes);
        return Uri.fromFile(file);
    }

    protected static Intent send(String type, Uri stream) {
        return new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, stream);
    }

    /** Starts target for intent after checking that the manifest's filters send intent there. */
    protected <T extends Activity> T start(Intent intent, Class<T> target) {
        boolean found = false;
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(intent, 0)) {
            found |= info.activityInfo.name.equals(target.getName());
        }
        assertTrue(target.getSimpleName() + " takes " + intent, found);
        return Robolectric.buildActivity(target, intent).setup().get();
    }

    /** Shares a file of each type to router and checks where it goes on to: {type, class or null}. */
    protected void assertRoutes(Class<? extends Activity> router, String[][] routes) throws IOException {
        for (String[] route : routes) {
            Activity share = start(send(route[0], sharedFile("f", new byte[1])), router);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(route[0], route[1], next == null ? null : next.getComponent().getClassName());
            assertTrue(share.isFinishing());
        }
    }

    /** Starts the activity that an activity of the app started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startNext() throws ClassNotFoundException {
        Intent next = shadowOf(app).getNextStartedActivity();
        Class<T> target = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(target, next).setup().get();
    }

    /** Answers the request that activity started last for a result. */
    protected static Intent answer(Activity activity, int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        return request.intent;
    }

    protected static byte[] read(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
