package xyz.calrabex.saveto.ui.share.fake;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives VIEW, a file opened with the app, and passes it to AttachDataActivity, which resends it
 * as a share.
 */
public final class ActionViewActivity extends Activity {

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
      Intent intent = getIntent();
      intent.setAction(Intent.ACTION_ATTACH_DATA);
      intent.setClass(this, AttachDataActivity.class);
      startActivity(intent);
    }
    finish();
  }
}
