package com.evmerio.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pictures of travels. Folders passed as "rel" are relative to the app's folder
 * (FileUtilsTwo.SDPATH, i.e. <external storage>/evmerio/). imageSize holds the size in bytes of
 * the last picture saved or copied.
 */
public class ImageUtils {
	public static long imageSize;
	/** Longest side of a picture shrunk by revitionImageSize. */
	private static final int MAX_SIDE = 1280;
	private static ImageUtils instance;

	public static synchronized ImageUtils getInstance() {
		if (instance == null)
			instance = new ImageUtils();
		return instance;
	}

	public String getImageName(String path) {
		return FileUtils.getInstance().getFileName(path);
	}

	/** Extension with its dot, ".jpg" when the name has none. */
	public String getImageTypeName(String path) {
		String name = getImageName(path);
		int dot = name.lastIndexOf('.');
		return dot >= 0 ? name.substring(dot) : ".jpg";
	}

	/** Decodes the picture at path shrunk (by a power of two) so no side exceeds MAX_SIDE. */
	public static Bitmap revitionImageSize(String path) throws IOException {
		String local = FileUtils.localPath(path);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(local, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE)
			sample *= 2;
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = decode(local, options);
		if (bitmap == null)
			throw new IOException("not a picture: " + path);
		return bitmap;
	}

	/**
	 * Stores a copy of the picture at src, turned by degree (clockwise), as a new file under rel.
	 * Returns its path, or null if it could not be written.
	 */
	public String savePictrue(String src, String rel, int degree) {
		File target = new File(folder(rel), System.currentTimeMillis() + getImageTypeName(src));
		if (degree % 360 == 0) {
			if (!FileUtils.copy(new File(FileUtils.localPath(src)), target))
				return null;
			imageSize = target.length();
			return target.getPath();
		}
		try {
			Bitmap bitmap = revitionImageSize(src);
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			return write(bitmap, target);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Downloads and decodes a picture; null on any failure. */
	public Bitmap getBitmapFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** Writes bitmap as rel/name; returns its path, or null if it could not be written. */
	public String saveToSDCard(Bitmap bitmap, String name, String rel) {
		try {
			return write(bitmap, new File(folder(rel), name));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static File folder(String rel) {
		File folder = new File(FileUtilsTwo.SDPATH + rel);
		folder.mkdirs();
		return folder;
	}

	private static String write(Bitmap bitmap, File target) throws IOException {
		Bitmap.CompressFormat format = target.getName().toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = new FileOutputStream(target);
		try {
			if (!bitmap.compress(format, 90, out))
				throw new IOException("cannot encode " + target);
		} finally {
			out.close();
		}
		imageSize = target.length();
		return target.getPath();
	}

	private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
