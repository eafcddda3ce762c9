/*
 * Callback reporting the view and checked state when a BLE connection toggle changes.
 */
package com.quaviro.knogdroid.utils;

import android.view.View;

public interface IOnBLEConnectionChangedListener {
	public void onBLEConnectionChanged(View view, boolean isChecked);
}
