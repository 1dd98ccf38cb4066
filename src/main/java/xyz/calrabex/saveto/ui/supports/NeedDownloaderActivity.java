/*
 * Shown when the download action arrives, and sends the user's choice back to the caller as a
 * result. The open button returns RESULT_OK with a VIEW intent for a market URI. The save-as-text
 * and always-as-text buttons return RESULT_CANCELED with EXTRA_SAVE_URL_AS_TEXT true, and
 * always-as-text also turns the use_downloader preference off. Any other action, or a click on any
 * other view, returns RESULT_CANCELED with the flag false.
 */
package xyz.calrabex.saveto.ui.supports;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import androidx.appcompat.app.AppCompatActivity;

import app.saveto.core.preferences.AppPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class NeedDownloaderActivity extends AppCompatActivity implements View.OnClickListener {
  /**
   * Assigned in onCreate only when the view is found. onClick throws if a button it compares
   * against is still null.
   */
  public MaterialButton saveAsTextButton;
  public MaterialButton openButton;
  public MaterialButton alwaysAsTextButton;

  public final void finishWithSaveAsText(boolean asText) {
    // RESULT_CANCELED is used even when the choice is to save as text; the extra carries the
    // choice.
    setResult(Activity.RESULT_CANCELED, new Intent().putExtra("com.example.saveto.intent.EXTRA_SAVE_URL_AS_TEXT", asText));
    finish();
  }

  @Override
  public void onClick(View view) {
    // A null view gives a null id, which matches no button and leads to the false result.
    Integer viewId = view != null ? view.getId() : null;
    MaterialButton openButton = this.openButton;
    if (openButton == null) {
      Intrinsics.throwUninitializedPropertyAccessException("btOpen");
      throw null;
    }
    int openId = openButton.getId();
    // Buttons are checked in the order open, always-as-text, save-as-text.
    if (viewId != null && viewId == openId) {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setAction(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("market://details?id=com.example.downloader"));
      setResult(Activity.RESULT_OK, intent);
      finish();
    } else {
      MaterialButton alwaysAsTextButton = this.alwaysAsTextButton;
      if (alwaysAsTextButton == null) {
        Intrinsics.throwUninitializedPropertyAccessException("btAlwaysAsText");
        throw null;
      }
      int masId = alwaysAsTextButton.getId();
      if (viewId != null && viewId == masId) {
        // The preference change is the only lasting effect; the result is then the same as a
        // single save as text.
        AppPreferences.INSTANCE.getEditor().putBoolean("use_downloader", false).apply();
      } else {
        MaterialButton saveAsTextButton = this.saveAsTextButton;
        if (saveAsTextButton == null) {
          Intrinsics.throwUninitializedPropertyAccessException("btSaveAsText");
          throw null;
        }
        masId = saveAsTextButton.getId();
        // Any other id gives the false result.
        if (viewId == null || viewId != masId) {
          finishWithSaveAsText(false);
          return;
        }
      }
      finishWithSaveAsText(true);
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    Object btSaveAsText = null;
    Object btAlwaysAsText = null;
    Object btOpen = null;
    Object tvNeedDownloader = null;
    Intent intent = null;
    super.onCreate(savedInstanceState);
    setContentView(2131492894);

    intent = getIntent();
    String action = null;
    if (intent != null) {
      action = intent.getAction();
    }

    // The hashCode test only filters out other strings quickly; equals decides.
    if (action != null && action.hashCode() == -365613478 && action.equals("downloader.intent.ACTION_NEED_DOWNLOAD_FILE")) {
      tvNeedDownloader = this.findViewById(2131296761);
      ((TextView) tvNeedDownloader).setText(this.getString(2131820754, this.getString(2131820576)));
      btOpen = this.findViewById(2131296359);
      if (btOpen != null) {
        openButton = (MaterialButton) btOpen;
        ((MaterialButton) btOpen).setOnClickListener(this);
      }

      btAlwaysAsText = this.findViewById(2131296357);
      if (btAlwaysAsText != null) {
        alwaysAsTextButton = (MaterialButton) btAlwaysAsText;
        ((MaterialButton) btAlwaysAsText).setOnClickListener(this);
      }

      btSaveAsText = this.findViewById(2131296360);
      if (btSaveAsText != null) {
        saveAsTextButton = (MaterialButton) btSaveAsText;
        ((MaterialButton) btSaveAsText).setOnClickListener(this);
      }
      return;
    } else {
      // Any other action answers at once with false, without wiring the buttons.
      finishWithSaveAsText(false);
    }
  }

}
