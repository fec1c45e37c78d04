/*
 * Stand-in for the Aviary SDK's photo editor screen. No editor can be had here, so it hands the
 * image back unedited at once: RESULT_OK with the input Uri as data and "bitmap-changed" false,
 * or RESULT_CANCELED when no image was given.
 */
package com.aviary.android.feather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FeatherActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getData() == null) {
			setResult(RESULT_CANCELED);
		} else {
			Intent result = new Intent();
			result.setData(getIntent().getData());
			result.putExtra("bitmap-changed", false);
			setResult(RESULT_OK, result);
		}
		finish();
	}
}
