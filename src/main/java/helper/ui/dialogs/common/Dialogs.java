package helper.ui.dialogs.common;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import xyz.calrabex.saveto.R;

public final class Dialogs {
	private Dialogs() {
	}

	/**
	 * Tells that a screen was started for a request it does not know; OK runs the listener.
	 */
	public static AlertDialog unexpectedIntentDialog(Context context, DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context)
			.setTitle(R.string.unexpected_intent_title)
			.setMessage(R.string.unexpected_intent_message)
			.setPositiveButton("OK", listener)
			.create();
	}
}
