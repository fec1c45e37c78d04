/*
 * Lists the device's image buckets from AlbumHelper in a grid. Tapping a bucket opens
 * ImageGridActivity with that bucket's image list and closes this screen; the top-left button also
 * closes it. A placeholder bitmap is decoded into a public static field on each creation.
 */
package com.evmerio.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evmerio.Adapters.ImageBucketAdapter;
import com.evmerio.Models.ImageBucket;
import com.evmerio.Utils.AlbumHelper;

import java.io.Serializable;
import java.util.List;

public class PhotoAlbum extends BaseActivity {

	List<ImageBucket> dataList;
	GridView gridView;
	ImageBucketAdapter adapter;// 自定义的适配器
	AlbumHelper helper;
	public static final String EXTRA_IMAGE_LIST = "imagelist";

	/**
	 * Static, so other classes can read the placeholder without a reference to this activity.
	 */
	public static Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_album);
		super.setTitle();
		titleView.setText("相册");
		btn_topRight.setVisibility(View.GONE);

		helper = AlbumHelper.getHelper();
		helper.init(this);

		dataList = helper.getImagesBucketList(false);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
		gridView = (GridView) findViewById(R.id.myGridView);
		adapter = new ImageBucketAdapter(PhotoAlbum.this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PhotoAlbum.this,
						ImageGridActivity.class);
				// The list is cast to Serializable to travel as an extra; the receiver must read
				// it under the same EXTRA_IMAGE_LIST key.
				intent.putExtra(PhotoAlbum.EXTRA_IMAGE_LIST,
						(Serializable) dataList.get(position).imageList);
				startActivity(intent);
				// Finishing here means Back from the image grid skips this screen.
				PhotoAlbum.this.finish();
			}

		});
	}

	@Override
	public void topButton_click(View v) {
		switch (v.getId()) {
		case R.id.topleftbutton:// 返回
			this.finish();
			break;
		}
		// Every top button click is also passed to the base class after the local switch.
		super.topButton_click(v);
	}
}
