/*
 * Routes a shared file to one of the chooser activities by its MIME type. Only ACTION_SEND, the
 * manual-chooser downloaded action or the downloader's file-downloaded action is accepted, and
 * only with a non-empty type. Listed archive types go to ChooserArchiveActivity and listed
 * document types to ChooserDocumentActivity. Types starting with image/ or video/ go to
 * ChooserImagesActivity or ChooserVideoActivity. The incoming intent is retargeted with
 * setComponent and started, so its data and extras pass on; every path ends by finishing this
 * activity.
 */
package xyz.calrabex.saveto.ui.sharing.select;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ChooserShareActivity extends AppCompatActivity {

   @Override
   public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String action = getIntent() != null ? getIntent().getAction() : null;
    // Either downloaded action counts, so files arriving from the downloader take the same route
    // as a direct share.
    boolean isActionDownloaded =
            Intrinsics.areEqual(action, "example.sampledev.saveto.intent.ACTION_DOWNLOADED_MANUAL_CHOOSER")
            || Intrinsics.areEqual(getIntent() != null ? getIntent().getAction() : null, "downloader.intent.ACTION_FILE_DOWNLOADED");
    // Intrinsics.areEqual accepts null, so a missing intent or action finishes here without
    // forwarding.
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

    // Labels match case-sensitively; for example "application/ZIP" matches none, fails both prefix
    // tests and finishes.
    switch(intent.getType()) {
      case "application/zip":
      case "application/x-tar":
      case "application/gzip":
      case "application/x-bzip":
      case "application/x-bzip2":
      case "application/x-7z-compressed":
      case "application/vnd.rar":
        // createRelative joins this app's package with the class name, so the target is always one
        // of this app's chooser activities.
        intent.setComponent(ComponentName.createRelative( getApplicationContext(), ChooserArchiveActivity.class.getName() ));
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
        intent.setComponent(ComponentName.createRelative( getApplicationContext(), ChooserDocumentActivity.class.getName() ));
        startActivity(intent);
        finish();
      break;
        default:
          // ignoreCase is false, so only lowercase image/ and video/ prefixes are forwarded.
          if (StringsKt.startsWith(intent.getType(), "image/", false)) {
            intent.setComponent(ComponentName.createRelative( getApplicationContext(), ChooserImagesActivity.class.getName() ));
          } else if (StringsKt.startsWith(intent.getType(), "video/", false)) {
            intent.setComponent(ComponentName.createRelative( getApplicationContext(), ChooserVideoActivity.class.getName() ));
          } else {
            finish();
            return;
          }
          startActivity(intent);
          finish();
    }
  }
}
