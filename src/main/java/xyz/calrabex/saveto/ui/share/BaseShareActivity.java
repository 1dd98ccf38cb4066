package xyz.calrabex.saveto.ui.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.core.base.sharing.files.FileProcessor;
import app.core.base.sharing.info.ContentType;
import app.core.base.sharing.info.IntentInfo;

import java.io.File;

import m1.ShareHandler;

import xyz.calrabex.saveto.R;
import xyz.calrabex.saveto.ui.supports.NeedDownloaderActivity;

/**
 * Reads a share and hands a file or text to the subclass, which finds the document to write it to
 * and passes that on with deliverResult(70, ...). A link goes to the downloader app.
 */
public abstract class BaseShareActivity extends AppCompatActivity {
  /** Set while a share of several items runs; asked for the next item after each one. */
  public ShareHandler activeTask;
  /** The folder of a shared file:// stream, else null. */
  public File initialDir;
  protected IntentInfo info;

  public abstract Intent createDownloadIntent();

  public abstract void handleFileInfo(IntentInfo info);

  public final void startShare(Intent intent) {
    info = new IntentInfo(intent);
    Uri stream = info.initialUri;
    initialDir = stream != null && "file".equals(stream.getScheme()) && stream.getPath() != null
            ? new File(stream.getPath()).getParentFile() : null;
    switch (info.getKind()) {
      case FILE:
      case TEXT:
      case DOWNLOADED_FILE:
        handleFileInfo(info);
        break;
      case LINK:
        try {
          startActivity(createDownloadIntent());
          shareNextOrFinish();
        } catch (ActivityNotFoundException e) {
          // The answer comes back as request 20.
          Intent intentNeed = new Intent(getApplicationContext(), NeedDownloaderActivity.class);
          intentNeed.setAction("downloader.intent.ACTION_NEED_DOWNLOAD_FILE");
          startActivityForResult(intentNeed, 20);
        }
        break;
      case DAMAGED:
        Toast.makeText(getApplicationContext(), R.string.damaged_intent, Toast.LENGTH_LONG).show();
        finish();
        break;
      default:
        Toast.makeText(getApplicationContext(), getString(R.string.cannot_process_this,
                getString(R.string.app_name)), Toast.LENGTH_LONG).show();
        finish();
        break;
    }
  }

  /**
   * Request 70 writes the content into data's Uri; request 20 is NeedDownloaderActivity's answer.
   */
  public final void deliverResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 70 && resultCode == RESULT_OK) {
      FileProcessor processor = new FileProcessor(info);
      if (processor.processFile(data.getData(), getContentResolver())) {
        processor.onSaved();
      } else {
        Toast.makeText(getApplicationContext(), R.string.damaged_intent, Toast.LENGTH_SHORT).show();
        processor.onFailed();
      }
      if (processor.result.followUpIntent != null) {
        startActivity(processor.result.followUpIntent);
      }
    } else if (requestCode == 20 && resultCode == RESULT_OK && data != null) {
      try {
        startActivity(data);
      } catch (ActivityNotFoundException e) {
        Toast.makeText(getApplicationContext(), R.string.cannot_find_market, Toast.LENGTH_SHORT).show();
      }
    } else if (requestCode == 20 && resultCode == RESULT_CANCELED && data != null
            && data.getBooleanExtra("com.example.saveto.intent.EXTRA_SAVE_URL_AS_TEXT", false)) {
      info.mContentType = ContentType.TEXT;
      handleFileInfo(info);
      return;
    }
    shareNextOrFinish();
  }

  private void shareNextOrFinish() {
    if (activeTask == null || !activeTask.shareNext()) {
      finish();
    }
  }
}
