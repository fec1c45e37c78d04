/*
 * Lists the device's image buckets in a grid and hands the chosen photo back to the calling
 * screen. A made-up first entry named 拍照 starts the camera if storage is present; any other entry
 * opens TravelImageGridActivity with that bucket's images. onActivityResult passes the result on
 * to BaseActivity and to this screen's caller, then always finishes. The static bitmap holds the
 * add-picture icon decoded in onCreate.
 */
package com.evmerio.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.evmerio.Adapters.ImageBucketAdapter;
import com.evmerio.Models.ImageBucket;
import com.evmerio.Utils.AlbumHelper;
import com.evmerio.Utils.Camera;
import com.evmerio.Utils.FileUtils;

import java.io.Serializable;
import java.util.List;

public class TreavelPhotoAlbum extends BaseActivity {

	// 显示手机里所有相册的列表控件
	GridView gridView;
	// 图片封装为一个实体类
	List<ImageBucket> dataList;
	// 获取图片
	AlbumHelper helper;
	// 用来加载从SDcard中获取图片的Adapter
	ImageBucketAdapter adapter;
	// 设置获取图片的字段信息
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	/**
	 * Request codes used to tell the two result sources apart in onActivityResult.
	 */
	public static final int CAMERA = 1;
	public static final int PHOTOLIST = 2;
	/**
	 * Camera output location returned by Camera.getCameraPhoto, kept for when the camera result
	 * comes back.
	 */
	private String photoUri;
	public static Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_album);
		super.setTitle();
		this.context = this;
		titleView.setText("相册");
		btn_topRight.setVisibility(View.GONE);

		helper = AlbumHelper.getHelper();
		helper.init(this);
		dataList = helper.getImagesBucketList(false);
		// 第一项为拍照入口
		ImageBucket imagebucket = new ImageBucket();
		imagebucket.bucketName = "拍照";
		// Putting the entry at index 0 shifts the real buckets down by one, so a grid position is
		// always a direct index into dataList.
		dataList.add(0, imagebucket);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);

		gridView = (GridView) findViewById(R.id.myGridView);
		adapter = new ImageBucketAdapter(this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The camera entry is found by reference, because it was given the same string
				// literal when it was created.
				if(dataList.get(position).bucketName == "拍照"){
					if (!new FileUtils().hasSDCard()) {
						CustomToast("存储设备不可用", Toast.LENGTH_LONG);
					} else {
						photoUri = Camera.getCameraPhoto(context,CAMERA);//拍照
					}
				} else {
						Intent intent = new Intent(TreavelPhotoAlbum.this,TravelImageGridActivity.class);
						intent.putExtra(EXTRA_IMAGE_LIST, (Serializable) dataList.get(position).imageList);
						startActivityForResult(intent, PHOTOLIST);// 跳转到子文件夹
				}
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA:// 拍照
				// The camera result's intent is replaced with one that only carries the stored
				// photoUri.
				data = new Intent();
				data.putExtra("photoUri", photoUri);
				super.onActivityResult(requestCode, resultCode, data);
				break;
			case PHOTOLIST:
				// A picked photo is passed on under the CAMERA request code, so BaseActivity gets
				// both kinds of result the same way.
				super.onActivityResult(CAMERA, resultCode, data);
				break;
			default:
				break;
			}
			// The result and data, which may have been replaced, go back to whoever opened this
			// screen.
			setResult(resultCode, data);
		}
		// It finishes even when resultCode is not RESULT_OK, and in that case no result is set.
		finish();
	}

	@Override
	public void topButton_click(View view) {
		switch (view.getId()) {
			case R.id.topleftbutton:
				this.finish();
				break;
			default:
				break;
		}
		super.topButton_click(view);
	}

}
