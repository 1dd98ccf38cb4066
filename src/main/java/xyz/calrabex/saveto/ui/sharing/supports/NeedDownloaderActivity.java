/*
 * Shows a prompt when started with the need-download-file action, offering two buttons and
 * reporting the choice through the activity result. onCreate checks the action, binds both buttons
 * and makes this activity their click listener. Any other action, or a missing intent, logs an
 * error and finishes cancelled. onClick either returns OK with a VIEW intent for the store page,
 * or turns off use_downloader and finishes cancelled.
 */
package xyz.calrabex.saveto.ui.sharing.supports;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.saveto.core.preferences.AppPreferences;

import androidx.appcompat.app.AppCompatActivity;

import xyz.calrabex.saveto.R;

public final class NeedDownloaderActivity extends AppCompatActivity implements View.OnClickListener {
   /**
    * Assigned only in onCreate's matching branch, and onClick reads both button fields, so clicks
    * rely on that branch having run.
    */
   public Button openMarketButton;
   public Button alwaysAsTextButton;

   @Override
   public void onClick(View view) {
      // A null view leaves viewId null, so neither id test matches and the click falls through to
      // the error log.
      Integer viewId;
      if (view != null) {
         viewId = view.getId();
      } else {
         viewId = null;
      }

      Button button = this.openMarketButton;
      int buttonId = button.getId();
      if (viewId != null && viewId == buttonId) {
         Intent intent = new Intent("android.intent.action.VIEW");
         intent.setAction("android.intent.action.VIEW");
         intent.setData(Uri.parse("market://details?id=xyz.calrabex.downloader"));
         // -1 is RESULT_OK; the VIEW intent goes back as result data and is not started here.
         this.setResult(-1, intent);
         this.finish();
      } else {
         button = this.alwaysAsTextButton;
         buttonId = button.getId();
         if (viewId != null && viewId == buttonId) {
            AppPreferences preferences = AppPreferences.INSTANCE;
            // Storing false turns the preference off, yet the activity still ends cancelled below,
            // not OK.
            preferences.getEditor().putBoolean("use_downloader", false);
            preferences.getEditor().apply();
         } else {
            Log.e("NeedDown", "onClick: unexpected view id");
         }

         this.finishCanceled();
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_need_downloader);
      Intent intent = this.getIntent();
      String action;
      if (intent != null) {
         action = intent.getAction();
      } else {
         action = null;
      }

      // The hash test is only a pre-filter; equals decides the match.
      if (action != null && action.hashCode() == -365613478 && action.equals("downloader.intent.ACTION_NEED_DOWNLOAD_FILE")) {
         TextView explainView = (TextView)this.findViewById(R.id.tvExplain);
         View view = this.findViewById(R.id.btOpenMarket);
         this.openMarketButton = (Button)view;
         view = this.findViewById(R.id.btAlwaysAsText);
         this.alwaysAsTextButton = (Button)view;
         explainView.setText(this.getString(R.string.need_downloader_message, this.getString(R.string.app_name)));
         Button button = this.openMarketButton;
         button.setOnClickListener(this);
         button = this.alwaysAsTextButton;
         button.setOnClickListener(this);
      } else {
         StringBuilder message = new StringBuilder();
         message.append("fillUI: unexpected intent action: ");
         if (intent != null) {
            action = intent.getAction();
         } else {
            action = null;
         }

         message.append(action);
         Log.e("NeedDown", message.toString());
         this.finishCanceled();
      }
   }

   public final void finishCanceled() {
      // 0 is RESULT_CANCELED, sent with no result data.
      this.setResult(0);
      this.finish();
   }
}
