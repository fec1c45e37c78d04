/*
 * Stand-in for the Aviary SDK's photo editor screen. No editor can be had here, so it keeps the
 * picture as it is: it saves it as a new picture, enters that in the media store as the editor
 * does, and hands back RESULT_OK with the entry's content Uri (column 1 of its row is the file
 * path) and "bitmap-changed" false; RESULT_CANCELED when no readable image was given or the media
 * store refused the entry.
 */
package com.aviary.android.feather;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FeatherActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		Uri source = getIntent().getData();
		if (source != null && source.getPath() != null) {
			File edited = new File(Environment.getExternalStorageDirectory(), "DCIM/Aviary/" + System.currentTimeMillis() + ".jpg");
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, edited.getPath());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			try {
				copy(new File(source.getPath()), edited);
				Uri entry = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				if (entry != null) {
					setResult(RESULT_OK, new Intent().setData(entry).putExtra("bitmap-changed", false));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}

	private static void copy(File from, File to) throws Exception {
		to.getParentFile().mkdirs();
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		out.close();
	}
}
