package com.evmerio.Utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saves resized pictures under the app's folder on external storage. */
public class FileUtilsTwo {
	/** The app's folder, ending in "/". */
	public static String SDPATH = FileUtils.getInstance().getSDPATH() + "evmerio/";

	/** Writes bm as JPEG to dir + name, creating dir. */
	public static void saveBitmap(String dir, Bitmap bm, String name) throws IOException {
		File folder = new File(dir);
		folder.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(folder, name));
		try {
			if (!bm.compress(Bitmap.CompressFormat.JPEG, 90, out))
				throw new IOException("cannot encode " + name);
		} finally {
			out.close();
		}
	}
}
