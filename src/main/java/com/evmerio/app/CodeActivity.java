/*
 * Gets an image from the camera, at the file path that Camera.getCameraPhoto returns, or from a
 * content picker. It decodes the image at reduced size and runs a ZXing MultiFormatReader on its
 * pixels. A caller that started this for a result gets the decoded text back. Otherwise an http or
 * https link opens in WebBrowser and any other text is shown on screen. A failed load or decode
 * shows a retry message.
 */
package com.evmerio.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evmerio.Utils.Camera;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫一扫：拍照或从相册选图，识别其中的二维码/条码。
 * "type" 2 只认二维码（加入旅途圈），1 为快递单条码，缺省全部格式。
 * 被 startActivityForResult 打开时把结果放在 "code" 返回；否则显示结果，网址用 WebBrowser 打开。
 */
public class CodeActivity extends BaseActivity {
	private static final int REQ_CAMERA = 1, REQ_ALBUM = 2;
	private TextView textview;
	private String photoPath;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code_activity);
		context = this;
		super.setHeaderView();
		headerview.setActivityTitle("扫一扫");
		// Only the value 2 changes decoding, restricting it to QR codes; any other value leaves
		// every format the reader supports open.
		type = getIntent().getIntExtra("type", 0);
		textview = (TextView) findViewById(R.id.textview);
	}

	public void btn_Click(View v) {
		switch (v.getId()) {
		case R.id.btn_Camera:
			// The path is kept so onActivityResult can read the file, because the camera result's
			// intent is not used.
			photoPath = Camera.getCameraPhoto(this, REQ_CAMERA);
			break;
		case R.id.btn_pictures:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQ_ALBUM);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or pick leaves the screen as it was.
		if (resultCode != RESULT_OK) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == REQ_CAMERA && photoPath != null) {
			bitmap = loadBitmap(Uri.fromFile(new java.io.File(photoPath)));
		} else if (requestCode == REQ_ALBUM && data != null && data.getData() != null) {
			bitmap = loadBitmap(data.getData());
		}
		String code = bitmap == null ? null : decode(bitmap);
		if (code == null) {
			textview.setText("未识别到二维码，请重试");
			return;
		}
		// getCallingActivity is non-null only when this was started for a result, so a scan
		// requested by another screen returns the code instead of acting on it.
		if (getCallingActivity() != null) {
			setResult(RESULT_OK, new Intent().putExtra("code", code));
			finish();
		} else if (code.startsWith("http://") || code.startsWith("https://")) {
			startActivity(new Intent(context, WebBrowser.class).putExtra("url", code));
			finish();
		} else {
			textview.setText(code);
		}
	}

	/** 读入图片，长边缩到 1200 像素以内。 */
	private Bitmap loadBitmap(Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the size; the stream is opened again for the real decode
			// because the first read has consumed it.
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			opts.inSampleSize = 1;
			// Doubles the sample size until the long side is 1200 or less. For a 4000x3000 photo,
			// 4000/1 and 4000/2 are too large, 4000/4 is 1000, so the sample size is 4 and the
			// image about 1000x750.
			while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > 1200) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return bitmap;
		} catch (Exception e) {
			// Any failure to open or decode the image gives null, which onActivityResult reports
			// as nothing recognised.
			return null;
		}
	}

	private String decode(Bitmap bitmap) {
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER spends more time searching the image, and text is read as UTF-8.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		if (type == 2) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		}
		try {
			BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)));
			return new MultiFormatReader().decode(binary, hints).getText();
		} catch (ReaderException e) {
			// An image in which no code is found gives null, just like a failed load.
			return null;
		}
	}
}
