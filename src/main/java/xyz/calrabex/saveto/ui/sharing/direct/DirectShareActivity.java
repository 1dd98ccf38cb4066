/*
 * Routes a shared file to one of the direct-save activities by its MIME type. Only ACTION_SEND or
 * the direct-chooser downloaded action is accepted, and only with a non-empty type. Listed archive
 * types go to the archives activity and listed document types go to the documents activity. Types
 * starting with image/ or video/ go to the images or video activity. The incoming intent itself is
 * retargeted with setComponent and started, so its action, type, data and extras pass on
 * unchanged; every path ends by finishing this activity.
 */
package xyz.calrabex.saveto.ui.sharing.direct;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DirectShareActivity extends AppCompatActivity {

   @Override
   public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String action = getIntent() != null ? getIntent().getAction() : null;
    boolean isActionDownloaded = Intrinsics.areEqual(action, "example.sampledev.saveto.intent.ACTION_DOWNLOADED_DIRECT_CHOOSER");
    // Intrinsics.areEqual accepts null, so a missing intent or action fails this test and finishes
    // without forwarding.
    if (! (isActionDownloaded || Intrinsics.areEqual(getIntent() != null ? getIntent().getAction() : null, Intent.ACTION_SEND))) {
      finish();
      return;
    }
    // A null type must be stopped here, because the String switch below would throw
    // NullPointerException on it.
    if ((getIntent() != null ? getIntent().getType() : null) == null || (getIntent() != null ? getIntent().getType() : null).isEmpty()) {
      finish();
      return;
    }
    Intent intent = getIntent();

    // Case labels match exactly, so "Application/PDF" matches no label and falls to default.
    switch(intent.getType()) {
      case "application/zip":
      case "application/x-tar":
      case "application/gzip":
      case "application/x-bzip":
      case "application/x-bzip2":
      case "application/x-7z-compressed":
      case "application/vnd.rar":
        // createRelative joins this app's package with the fully qualified class name, so the
        // target is always an activity inside this app.
        intent.setComponent(ComponentName.createRelative( getApplicationContext(), DirectFileSaveArchivesActivity.class.getName()));
        startActivity(intent);
        finish();
      break;
      case "text/plain":
      case "application/msword":
      case "application/pdf":
      case "application/vnd.oasis.opendocument.text":
      case "application/vnd.oasis.opendocument.presentation":
      case "application/vnd.oasis.opendocument.spreadsheet":
      case "application/vnd.ms-powerpoint":
      case "application/vnd.visio":
      case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
      case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
      case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
      case "application/rtf":
      case "application/vnd.ms-excel":
      case "application/x-abiword":
        intent.setComponent(ComponentName.createRelative( getApplicationContext(), DirectFileSaveDocumentsActivity.class.getName() ));
        startActivity(intent);
        finish();
        break;
        // Types that are neither image nor video finish without being forwarded.
        default:
          // ignoreCase is false, so "IMAGE/PNG" reaches the last branch and finishes.
          if (StringsKt.startsWith(intent.getType(), "image/", false)) {
            intent.setComponent(ComponentName.createRelative( getApplicationContext(), DirectFileSaveImagesActivity.class.getName() ));
          } else if (StringsKt.startsWith(intent.getType(), "video/", false)) {
            intent.setComponent(ComponentName.createRelative( getApplicationContext(), DirectFileSaveVideoActivity.class.getName() ));
          } else {
            finish();
            return;
          }
          startActivity(intent);
          finish();
    }
  }
}
