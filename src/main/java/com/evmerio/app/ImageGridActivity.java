/*
 * Shows the images of one album, passed as a serialized extra, in a grid where each tap toggles an
 * item's isSelected flag. The header's ok tool collects the selected paths and passes them to
 * done. maxCount and done are the points a subclass overrides. Here the limit counts against the
 * shared Bimp.drr list, so images already chosen elsewhere reduce how many can be picked.
 */
package com.evmerio.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.evmerio.Adapters.MyBaseAdapter;
import com.evmerio.Models.ImageItem;
import com.evmerio.Utils.AppConfig;
import com.evmerio.Utils.Bimp;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.Widgets.HeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选一个相册里的图片（PhotoAlbum 传来 "imagelist"）。完成时选中的路径加进 Bimp.drr，
 * 总数不超过 AppConfig.IMAGECOUNT。
 */
public class ImageGridActivity extends BaseActivity {
	protected List<ImageItem> dataList;
	private GridView gridView;
	private ImageGridAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_grid);
		context = this;
		super.setHeaderView();
		headerview.setActivityTitle("相册");
		headerview.addToolsButton(R.id.image_add, R.drawable.icon_header_ok);
		headerview.setOnToolsItemClickListener(new HeaderView.ToolsBarItemClickListener() {
			@Override
			public void onItemClick(View v, int position, int id) {
				if (v.getId() == R.id.image_add) {
					done(selectedPaths());
				}
			}
		});
		// The items themselves hold the selection state: taps mutate them and selectedPaths
		// rescans them, so no separate selection set exists.
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(PhotoAlbum.EXTRA_IMAGE_LIST);
		gridView = (GridView) findViewById(R.id.myGridView);
		adapter = new ImageGridAdapter(context, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = dataList.get(position);
				// Deselecting is always allowed. Selecting is refused once the selected count
				// reaches maxCount; for example, with two slots left, a third tap on an unselected
				// image shows the toast.
				if (!item.isSelected && selectedPaths().size() >= maxCount()) {
					CustomToast("最多选择" + maxCount() + "张图片", 0);
					return;
				}
				item.isSelected = !item.isSelected;
				adapter.notifyDataSetChanged();
			}
		});
	}

	/** 还能选几张。 */
	protected int maxCount() {
		// This is zero or less when Bimp.drr is already full, and then every new selection is
		// blocked.
		return AppConfig.IMAGECOUNT - Bimp.drr.size();
	}

	/** 选好后：加入 Bimp.drr 并关闭。 */
	protected void done(ArrayList<String> paths) {
		for (String path : paths) {
			// The limit and duplicates are checked again for each path, so a path already in
			// Bimp.drr is not added twice and the list never grows past AppConfig.IMAGECOUNT.
			if (Bimp.drr.size() < AppConfig.IMAGECOUNT && !Bimp.drr.contains(path)) {
				Bimp.drr.add(path);
			}
		}
		finish();
	}

	private ArrayList<String> selectedPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		if (dataList != null) {
			for (ImageItem item : dataList) {
				if (item.isSelected) {
					paths.add(item.imagePath);
				}
			}
		}
		return paths;
	}

	private class ImageGridAdapter extends MyBaseAdapter<ImageItem> {
		ImageGridAdapter(Context context, List<ImageItem> datas) {
			super(context, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.image_grid_item, null);
			}
			ImageView image = ViewHolder.get(convertView, R.id.image);
			CheckBox check = ViewHolder.get(convertView, R.id.mycheckbox);
			ImageItem item = mDatas.get(position);
			setImage(image, "file://" + (item.thumbnailPath != null ? item.thumbnailPath : item.imagePath));
			check.setChecked(item.isSelected);
			return convertView;
		}
	}
}
