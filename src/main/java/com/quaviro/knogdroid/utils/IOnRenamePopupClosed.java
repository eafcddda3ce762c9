/*
 * Callback run when a rename popup closes, receiving a view and the dialog.
 */
package com.quaviro.knogdroid.utils;

import android.app.Dialog;
import android.view.View;

public interface IOnRenamePopupClosed {
	public void onPopupClosed(View v, Dialog mDialog);
}
