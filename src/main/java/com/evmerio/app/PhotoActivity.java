/*
 * Displays the image at the "ID" position of Bimp.drr with a position/total title, for example
 * "2/3". The delete button removes that entry before closing the screen.
 */
package com.evmerio.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evmerio.Utils.Bimp;
import com.evmerio.Utils.LiudaImageLoader;

/**
 * 查看待发布的第 "ID" 张图片（Bimp.drr），可删除；返回后 PublishDiscovery 按 Bimp.drr 重建网格。
 */
public class PhotoActivity extends BaseActivity {
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_activity);
		context = this;
		super.setHeaderView();
		index = getIntent().getIntExtra("ID", 0);
		// An out-of-range position, such as 3 in a two-item list, closes the screen at once.
		if (index < 0 || index >= Bimp.drr.size()) {
			finish();
			return;
		}
		headerview.setActivityTitle((index + 1) + "/" + Bimp.drr.size());
		ImageView imageview = (ImageView) findViewById(R.id.imageview);
		LiudaImageLoader.getInstance().setImage("file://" + Bimp.drr.get(index), imageview);
		findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// index is a primitive int, so this removes by position, not by value.
				Bimp.drr.remove(index);
				finish();
			}
		});
	}
}
