/*
 * Implemented by the Context given to getDeleteConfirmationDialog; onDelete receives the tapped
 * button view.
 */
package com.quaviro.knogdroid.utils;

import android.view.View;

public interface IOnDeleteConfirmation {
	public void onDelete(View view);
}
