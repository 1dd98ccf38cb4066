/*
 * Asks the user to pick a directory with ACTION_OPEN_DOCUMENT_TREE and remembers it for one kind
 * of file. The caller passes a code (30 documents, 40 images, 50 archives, 60 videos) in
 * EXTRA_DIRECTORY_ACCESS_NEED. That code is reused as the picker's request code, so
 * onActivityResult knows which key to store the tree under. The picker's result code and data are
 * handed back to the caller unchanged.
 */
package xyz.calrabex.saveto.ui.supports;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;

import androidx.appcompat.app.AppCompatActivity;

import app.saveto.core.preferences.AppPreferences;

public final class AskDirAccessActivity extends AppCompatActivity {

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Set before any check so the caller gets the same outcome, including a cancellation.
    this.setResult(resultCode, data);

    if (resultCode != Activity.RESULT_OK) {
      finish();
      return;
    }

    Uri treeUri = null;
    if (data != null) {
      treeUri = data.getData();
    }
    if (treeUri != null) {
      ContentResolver resolver = getContentResolver();
      int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
      // Taking persistable read and write permission keeps the grant after restarts, so the stored
      // tree can still be written when it is read back later.
      resolver.takePersistableUriPermission(treeUri, takeFlags);

      // The request code tells which kind of files the directory is for.
      switch (requestCode) {
        // A code outside these four takes the permission but stores nothing.
        case 30:
          AppPreferences.INSTANCE.putAccessUri("saveto.intent.ACTION_GET_ACCESS_FOR_DOCUMENTS", treeUri);
          break;

        case 40:
          AppPreferences.INSTANCE.putAccessUri("saveto.intent.ACTION_GET_ACCESS_FOR_IMAGES", treeUri);
          break;

        case 50:
          AppPreferences.INSTANCE.putAccessUri("saveto.intent.ACTION_GET_ACCESS_FOR_ARCHIVES", treeUri);
          break;

        case 60:
          AppPreferences.INSTANCE.putAccessUri("saveto.intent.ACTION_GET_ACCESS_FOR_VIDEOS", treeUri);
          break;
      }
    }
    finish();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A missing extra reads as -1 and ends with RESULT_CANCELED below. Zero and any positive code
    // start the picker.
    if (getIntent().getIntExtra("com.example.saveto.intent.EXTRA_DIRECTORY_ACCESS_NEED", -1) > -1) {
      int indicator = getIntent().getIntExtra("com.example.saveto.intent.EXTRA_DIRECTORY_ACCESS_NEED", -1);
      String mimeType;
      switch (indicator) {
        case 30:
          mimeType = "text/plain";
          break;
        case 40:
          mimeType = "image/jpeg";
          break;
        case 50:
          mimeType = "application/zip";
          break;
        case 60:
          mimeType = "video/mp4";
          break;
        default:
          mimeType = "unknown/bin";
          break;
      }

      Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
      if (Build.VERSION.SDK_INT >= 26) {
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, mimeType);
      }

      // The caller's code becomes the request code, which selects the preference key when the
      // result comes back.
      startActivityForResult(intent, indicator);
      return;
    }
    setResult(Activity.RESULT_CANCELED);
    finish();
  }
}
