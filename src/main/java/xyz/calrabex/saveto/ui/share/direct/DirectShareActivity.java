/*
 * Saves a shared item straight into a directory the user granted earlier for that kind of file,
 * without showing a file picker. onCreate starts a SEND share as it is; for SEND_MULTIPLE it first
 * splits the stream list into one SEND intent per item, kept in pendingIntents, with currentIndex
 * marking the item in progress and shareNext moving to the next one. handleFileInfo maps the
 * item's MIME type to a request code and a stored tree URI, and tryCreateDocument creates the file
 * there and passes its URI on through deliverResult. When no tree is stored or the file can't be
 * created, a toast is shown and AskDirAccessActivity is started with that code, and
 * onActivityResult then runs handleFileInfo again.
 */
package xyz.calrabex.saveto.ui.share.direct;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import app.core.base.sharing.info.IntentInfo;
import app.saveto.core.preferences.AppPreferences;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import m1.ShareHandler;

import xyz.calrabex.saveto.ui.share.BaseShareActivity;
import xyz.calrabex.saveto.ui.supports.AskDirAccessActivity;

public class DirectShareActivity
  extends BaseShareActivity
  implements ShareHandler {
  /**
   * Set by handleFileInfo and read by tryCreateDocument, which throws if either is still null, so
   * handleFileInfo must run first.
   */
  public String mimeType;
  public String fileName;
  /**
   * Stays null unless the share is SEND_MULTIPLE, so shareNext returns false for single shares.
   */
  public ArrayList pendingIntents;
  /**
   * Starts at 0, which is the index of the item started first in onCreate.
   */
  public int currentIndex;

  /**
   * Builds the request for the download action, carrying the shared EXTRA_TEXT as the task and
   * EXTRA_DIRECT set to true; ManualShareActivity builds the same intent with false. checkNotNull
   * throws if the activity has no intent or no text extra.
   */
  @Override
  public final Intent createDownloadIntent() {
    Intent intent1 = getIntent();
    Intrinsics.checkNotNull(intent1);
    String url = intent1.getStringExtra("android.intent.extra.TEXT");
    Intrinsics.checkNotNull(url);
    Intent intent = new Intent();
    intent.setAction("downloader.intent.ACTION_NEED_DOWNLOAD_FILE");
    intent.setType("text/plain");
    intent.putExtra("ADD_DOWNLOAD_TASK", url);
    intent.putExtra("com.example.saveto.intent.EXTRA_DIRECT", true);
    Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
    return intent;
  }

  // Saves into the directory stored for the file's type, or asks the user for access to one.
  @Override
  public final void handleFileInfo(IntentInfo info) {
    // Stored first because tryCreateDocument reads the type and name from these fields rather than
    // from info.
    this.mimeType = info.getMimeType();
    this.fileName = info.getFileName();
    String mimeType = info.getMimeType();
    int reqCode;

    // Each branch picks a request code (30 documents, 50 archives, 40 images, 60 video and audio).
    // The code names the stored tree to read here and is sent to AskDirAccessActivity, which
    // stores the granted tree under the key for the same code. A null type makes the String switch
    // throw NullPointerException.
    switch (mimeType) {
      case "application/vnd.oasis.opendocument.text":
      case "application/vnd.visio":
      case "application/pdf":
      case "application/rtf":
      case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
      case "application/vnd.ms-powerpoint":
      case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
      case "application/vnd.ms-excel":
      case "text/plain":
      case "text/vcard":
      case "application/x-abiword":
      case "application/msword":
      case "application/vnd.oasis.opendocument.presentation":
      case "application/vnd.oasis.opendocument.spreadsheet":
      case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
        reqCode = 30;
        Uri docUri = AppPreferences.INSTANCE.getAccessUri("saveto.intent.ACTION_GET_ACCESS_FOR_DOCUMENTS");
        // No stored tree and a tree that can't take the file lead to the same toast and the same
        // access request.
        if (docUri == null || !tryCreateDocument(docUri)) {
          showToast(2131820621);
          startAccessRequest(reqCode);
          return;
        }
        // On success tryCreateDocument has already delivered the result, so nothing is left to do
        // here.
        return;
      case "application/x-tar":
      case "application/zip":
      case "application/gzip":
      case "application/x-bzip":
      case "application/x-bzip2":
      case "application/x-7z-compressed":
      case "application/vnd.rar":
        reqCode = 50;
        Uri archUri = AppPreferences.INSTANCE.getAccessUri("saveto.intent.ACTION_GET_ACCESS_FOR_ARCHIVES");
        if (archUri == null || !tryCreateDocument(archUri)) {
          showToast(2131820579);
          startAccessRequest(reqCode);
          return;
        }
        return;
      default:
        // The prefix tests are case-sensitive, and audio uses the video tree. Example:
        // "audio/mpeg" goes to code 60, "image/png" to code 40, and "application/octet-stream"
        // matches no case and finishes with nothing saved.
        if (!StringsKt.startsWith(info.getMimeType(), "video/", false) && !StringsKt.startsWith(info.getMimeType(), "audio/", false)) {
          if (StringsKt.startsWith(info.getMimeType(), "image/", false)) {
            reqCode = 40;
            Uri photoUri = AppPreferences.INSTANCE.getAccessUri("saveto.intent.ACTION_GET_ACCESS_FOR_IMAGES");
            if (photoUri == null || !tryCreateDocument(photoUri)) {
              showToast(2131820642);
              startAccessRequest(reqCode);
              return;
            }
            return;
          }
          finish();
          return;
        } else {
          reqCode = 60;
          Uri videoUri = AppPreferences.INSTANCE.getAccessUri("saveto.intent.ACTION_GET_ACCESS_FOR_VIDEOS");
          if (videoUri == null || !tryCreateDocument(videoUri)) {
            showToast(2131820802);
            startAccessRequest(reqCode);
            return;
          }
        }
        return;
    }
  }

  /**
   * The code goes both into the extra, which AskDirAccessActivity uses as its own picker request
   * code, and into this request, so the result returns to onActivityResult under the same code.
   */
  public final void startAccessRequest(int reqCode) {
    Intent intent = new Intent(this.getApplicationContext(), AskDirAccessActivity.class);
    intent.putExtra("com.example.saveto.intent.EXTRA_DIRECTORY_ACCESS_NEED", reqCode);
    startActivityForResult(intent, reqCode);
  }

  /**
   * Returns true only when the tree's root is a writable directory, the new document is created
   * with the stored type and name, and the created file is writable. In that case the file URI is
   * delivered under code 70 with RESULT_OK (-1). Every other case returns false, and the caller
   * then asks for a new directory.
   */
  public final boolean tryCreateDocument(Uri treeUri) {
    Context context = getApplicationContext();
    DocumentFile cfile = null;
    // Building a document URI from the tree's own document id gives the directory at the root of
    // the grant.
    Uri uri = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
    DocumentFile dir = DocumentFile.fromTreeUri(context, uri);

    if (dir.isDirectory()
            && dir.canWrite()) {
      String mimeType = this.mimeType;
      if (mimeType == null) {
        Intrinsics.throwUninitializedPropertyAccessException("mime");
        throw null;
      }
      String fileName = this.fileName;
      if (fileName == null) {
        Intrinsics.throwUninitializedPropertyAccessException("name");
        throw null;
      }
      Uri created = null;
      try {
        created = DocumentsContract.createDocument(context.getContentResolver(), dir.getUri(), mimeType, fileName);
      } catch (Exception e) {
        // A failed creation is treated as no file.
      }
      if (created != null) {
        cfile = DocumentFile.fromSingleUri(context, created);
      }
      if (cfile != null && cfile.canWrite()) {
        Uri fileUri = cfile.getUri();
        Intrinsics.checkNotNullExpressionValue(fileUri, "getUri(...)");
        Intent data = new Intent();
        data.setData(fileUri);
        deliverResult(70, -1, data);
        return true;
      }
    }
    return false;
  }

  /**
   * The long toast (duration 1 is Toast.LENGTH_LONG) formats one string resource with the per-type
   * string passed in.
   */
  public final void showToast(int tryOf) {
    Toast.makeText(
            getApplicationContext(),
            getString(2131820779, getString(tryOf)),
            1).show();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Actions other than SEND and SEND_MULTIPLE are not handled here.
    String action = getIntent().getAction();
    if (Intrinsics.areEqual(action, Intent.ACTION_SEND) || Intrinsics.areEqual(action, Intent.ACTION_SEND_MULTIPLE)) {
      String action2 = getIntent().getAction();
      if (action2 != null) {
        switch (action2) {
          case "android.intent.action.SEND":
            Intent intent = getIntent();
            Intrinsics.checkNotNullExpressionValue(intent, "getIntent(...)");
            startShare(intent);
            break;
          case "android.intent.action.SEND_MULTIPLE":
            Intent intent2 = getIntent();
            Intrinsics.checkNotNullExpressionValue(intent2, "getIntent(...)");

            // Each shared stream becomes a single SEND intent.
            pendingIntents = new ArrayList();
            // With no list, or an empty one, pendingIntents stays empty, and reading index 0 below
            // throws IndexOutOfBoundsException.
            Iterable list = intent2.getParcelableArrayListExtra("android.intent.extra.STREAM");
            if (list != null) {
              for (Parcelable parcelable : (Iterable<Parcelable>) list) {
                ArrayList intents = pendingIntents;
                if (intents != null) {
                  // The copy keeps the original's extras and type, and putExtra replaces the
                  // stream list under the same key with a single item. Example: three streams give
                  // three SEND intents with one stream each.
                  Intent subIntent = new Intent(intent2);
                  subIntent.setAction(Intent.ACTION_SEND);
                  subIntent.putExtra("android.intent.extra.STREAM", parcelable);
                  intents.add(subIntent);
                }
              }
            }

            // Assigned only in the multiple case; this activity is a ShareHandler, so shareNext
            // can be reached through it.
            activeTask = this;
            ArrayList intents = pendingIntents;
            Intrinsics.checkNotNull(intents);
            // currentIndex is still 0 at this point, so the first item is started.
            Object firstIntent = intents.get(currentIndex);
            Intrinsics.checkNotNullExpressionValue(firstIntent, "get(...)");

            startShare((Intent) firstIntent);
            break;
        }
      }
    }
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Code 20 results are passed straight through. Codes 30 to 60 come back from
    // AskDirAccessActivity. Any other code finishes the activity.
    switch (requestCode) {
      case 20:
        deliverResult(requestCode, resultCode, data);
        break;

      case 30:
      case 40:
      case 50:
      case 60:
        // A cancelled picker or missing data skips the retry.
        if (resultCode != -1 || data == null) {
          break;
        }
        Uri treeUri = data.getData();

        if (treeUri != null) {
          // AskDirAccessActivity has already stored the tree. This retries creating the file with
          // the type and name kept from handleFileInfo.
          // handleFileInfo reads the tree just stored, so one that can't take the file is reported
          // and asked for again, as a stored one is.
          handleFileInfo(info);
        }
        break;
      default:
        finish();
        break;
    }
  }

  /**
   * Shares the next of the SEND_MULTIPLE items; false when none is left.
   */
  @Override
  public final boolean shareNext() {
    // The pre-increment moves on one item per call before the bound check. Example: with 3 items
    // and currentIndex 0, calls start items 1 and 2, and the third call returns false with
    // currentIndex at 3.
    if (pendingIntents == null || ++currentIndex >= pendingIntents.size()) {
      return false;
    }
    startShare((Intent) pendingIntents.get(currentIndex));
    return true;
  }

}
