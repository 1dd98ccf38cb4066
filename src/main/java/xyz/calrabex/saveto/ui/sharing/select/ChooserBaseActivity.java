/*
 * Lets the user choose where a shared file is saved, or hands the share on to another app.
 * onCreate wraps the intent in IntentInfo and branches on the ordinal of its kind. Ordinals 0, 2
 * and 3 open the system create-document picker under request code 10. Ordinal 1 starts the intent
 * built by IntentProcessor, falling back to NeedDownloaderActivity under code 20. Ordinals 4 and 5
 * show a message and finish. The processors are kept in fields so that onActivityResult can reach
 * the one created in onCreate.
 */
package xyz.calrabex.saveto.ui.sharing.select;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.util.Log;
import android.widget.Toast;

import app.core.base.sharing.files.FileProcessor;
import app.core.base.sharing.info.ContentType;
import app.core.base.sharing.info.IntentInfo;
import app.core.base.sharing.process.IntentProcessor;

import xyz.calrabex.saveto.R;
import xyz.calrabex.saveto.ui.sharing.supports.NeedDownloaderActivity;

public abstract class ChooserBaseActivity extends Activity {
  /**
   * Assigned only in the 0/2/3 branch and read only in the code-10 result.
   */
  public FileProcessor mFileProcessor;
  public IntentProcessor mIntentProcessor;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 10:
      if (RESULT_OK == resultCode) {
        // processFile gets the picked document URI (null if data is absent) and the content
        // resolver. True calls onSaved; false shows damaged_intent and calls onFailed.
        boolean result = mFileProcessor.processFile(data != null ? data.getData() : null, getContentResolver());
        if (result) {
          mFileProcessor.onSaved();
        } else if (! result) {
          Toast.makeText(getApplicationContext(), R.string.damaged_intent, Toast.LENGTH_SHORT).show();
          mFileProcessor.onFailed();
        }
        // The follow-up intent is started after either outcome whenever the processor's result
        // holds one.
        Intent intent = mFileProcessor.result.followUpIntent;
        if (intent != null) {
          startActivity(intent);
        }
      }
      break;
      case 20:
      // The returned intent itself is started. The case has no break, so it falls into default,
      // which only breaks.
      if (RESULT_OK == resultCode) {
          try {
              startActivity(data);
          } catch (ActivityNotFoundException e) {
              Log.e("ChooserActivity", "onActivityResult: market not installed", e);
              Toast.makeText(getApplicationContext(), R.string.cannot_find_market, Toast.LENGTH_SHORT).show();
          }
      }
      default:
        break;
    }
    // Runs for every request and result code, so a cancelled picker also ends the activity.
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (getIntent() == null) {
          finish();
          return;
      }

      IntentInfo info = new IntentInfo(getIntent());

      // Dispatch on the ordinal of the intent's kind
      switch (info.getKind().ordinal()) {
          // Kinds that are saved through ACTION_CREATE_DOCUMENT
          case 0:
          case 2:
          case 3: {

              mFileProcessor = new FileProcessor(info);

              // CATEGORY_OPENABLE limits the picker to locations that can be opened as a stream,
              // and EXTRA_TITLE pre-fills the suggested file name.
              Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
              intent.setType(info.intent.getType());
              intent.addCategory(Intent.CATEGORY_OPENABLE);
              intent.putExtra(Intent.EXTRA_TITLE, info.getFileName());
              // EXTRA_INITIAL_URI exists only from API 26. Content-type ordinal 0 uses
              // info.initialUri and ordinal 3 uses the intent's data; other ordinals pass null.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                  ContentType contentType = info.mContentType;
                  Uri initialUri = null;
                  switch (contentType.ordinal()) {
                      case 0:
                          initialUri = info.initialUri;
                          break;
                      case 3:
                          initialUri = info.intent.getData();
                          break;
                  }
                  intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
              }
              startActivityForResult(intent, 10);
              break;
          }
          case 1: {
              mIntentProcessor = new IntentProcessor(info);
              Intent intent = null;
              // If no activity handles the created intent, the catch starts the downloader prompt
              // and leaves this activity open for the code-20 result.
              try {
                  intent = mIntentProcessor.createIntent();
                  startActivity(intent);
                  finish();
              } catch (final ActivityNotFoundException e) {
                  intent = new Intent(getApplicationContext(), NeedDownloaderActivity.class);
                  intent.setAction("downloader.intent.ACTION_NEED_DOWNLOAD_FILE");
                  startActivityForResult(intent, 20);
              }
              break;
          }
          case 5: {
              Toast.makeText(getApplicationContext(), getString(R.string.cannot_process_this,
                      getString(R.string.app_name)), Toast.LENGTH_LONG).show();
              finish();
              break;
          }
          case 4: {
              Toast.makeText(getApplicationContext(), R.string.damaged_intent,
                      Toast.LENGTH_LONG).show();
              finish();
              break;
          }
      }
  }
}
