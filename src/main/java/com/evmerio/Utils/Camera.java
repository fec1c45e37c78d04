package com.evmerio.Utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Starts the camera app for a result; the photo is written to a file chosen here. */
public class Camera {

	/** Takes a photo into a new file under DCIM/Camera and returns that file's path. */
	public static String getCameraPhoto(Context context, int requestCode) {
		File photo = newPhotoFile();
		start(context, Uri.fromFile(photo), requestCode);
		return photo.getPath();
	}

	/**
	 * Takes a photo into a new media store entry and returns its content Uri (column 1 of its row
	 * is the file path), or null when the media store refuses the entry.
	 */
	public static Uri CameraStart(Context context, int requestCode) {
		File photo = newPhotoFile();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, photo.getName());
		values.put(MediaStore.Images.Media.DISPLAY_NAME, photo.getName());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATA, photo.getPath());
		Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		if (uri != null)
			start(context, uri, requestCode);
		return uri;
	}

	private static File newPhotoFile() {
		File folder = new File(FileUtils.getInstance().getSDPATH() + "DCIM/Camera");
		folder.mkdirs();
		String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
		return new File(folder, name);
	}

	private static void start(Context context, Uri output, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		if (context instanceof Activity)
			((Activity) context).startActivityForResult(intent, requestCode);
		else
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
