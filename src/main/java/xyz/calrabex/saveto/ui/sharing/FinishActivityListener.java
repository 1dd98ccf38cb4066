/*
 * Dialog button listener that finishes the RequestAccessToFolderActivity given as target; modes 0
 * and 1 both do so, and any other mode makes onClick throw a NullPointerException.
 */
package xyz.calrabex.saveto.ui.sharing;

import android.content.DialogInterface;

public final class FinishActivityListener implements DialogInterface.OnClickListener {

	public final Object target;

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		switch (mode) {
			case 0:
				((RequestAccessToFolderActivity) target).finish();
				return;
			case 1:
				((RequestAccessToFolderActivity) target).finish();
				return;
			default:
				throw null;
		}
	}


	public final int mode;
	public FinishActivityListener(int mode, Object target) {
		this.mode = mode;
		this.target = target;
	}
}
