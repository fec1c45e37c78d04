/*
 * Reuses the album grid with no selection limit; instead of adding to Bimp.drr, it hands the
 * chosen paths back through setResult.
 */
package com.evmerio.app;

import android.content.Intent;

import java.util.ArrayList;

/**
 * 游记节点选图（TreavelPhotoAlbum 等结果）：选中的路径作为 "photolist" 返回。
 */
public class TravelImageGridActivity extends ImageGridActivity {

	@Override
	protected int maxCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	protected void done(ArrayList<String> paths) {
		Intent data = new Intent();
		data.putStringArrayListExtra("photolist", paths);
		setResult(RESULT_OK, data);
		finish();
	}
}
