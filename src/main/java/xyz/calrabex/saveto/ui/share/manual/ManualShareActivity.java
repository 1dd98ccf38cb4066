/*
 * Saves a shared item wherever the user picks in the system save dialog. handleFileInfo opens
 * ACTION_CREATE_DOCUMENT with the item's type and name. The chosen URI comes back under code 10
 * and is passed on through deliverResult under code 70 with RESULT_OK, the same result
 * DirectShareActivity delivers. Only SEND is handled.
 */
package xyz.calrabex.saveto.ui.share.manual;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;

import app.core.base.sharing.info.IntentInfo;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

import xyz.calrabex.saveto.ui.share.BaseShareActivity;

public final class ManualShareActivity extends BaseShareActivity {

  @Override
  public final Intent createDownloadIntent() {
    // Matches the direct activity's download intent, except that EXTRA_DIRECT is false.
    Intent intent1 = getIntent();
    Intrinsics.checkNotNull(intent1);
    String url = intent1.getStringExtra("android.intent.extra.TEXT");
    Intrinsics.checkNotNull(url);
    Intent intent = new Intent();
    intent.setAction("downloader.intent.ACTION_NEED_DOWNLOAD_FILE");
    intent.setType("text/plain");
    intent.putExtra("ADD_DOWNLOAD_TASK", url);
    intent.putExtra("com.example.saveto.intent.EXTRA_DIRECT", false);
    Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
    return intent;
  }

  @Override
  public final void handleFileInfo(IntentInfo info) {
    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType(info.getMimeType());
    intent.putExtra(Intent.EXTRA_TITLE, info.getFileName());
    // EXTRA_INITIAL_URI exists from API 26. The starting folder comes from initialDir and is left
    // out when that is null.
    if (Build.VERSION.SDK_INT >= 26) {
      File dir = this.initialDir;
      if (dir != null) {
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.fromFile(dir));
      }
    }

    startActivityForResult(intent, 10);
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 10:
        // A cancelled picker or a missing URI delivers nothing, and case 10 does not finish the
        // activity.
        if (resultCode == -1) {
          Uri docUri = null;
          if (data != null) {
            docUri = data.getData();
          }
          if (docUri != null) {
            Intent intent = new Intent();
            intent.setData(docUri);
            deliverResult(70, -1, intent);
          }
        }
        break;
      case 20:
        deliverResult(requestCode, resultCode, data);
        break;

      default:
        finish();
        break;
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Other actions return without starting a share.
    if (!Intrinsics.areEqual(getIntent().getAction(), Intent.ACTION_SEND)) {
      return;
    }

    Intent intent = getIntent();
    Intrinsics.checkNotNullExpressionValue(intent, "getIntent(...)");
    startShare(intent);
  }


}
