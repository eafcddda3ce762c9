/*
 * Activity base extended by LibraryActivity; its onCreate only calls the platform's.
 */
package com.valnotec.expose;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


}
