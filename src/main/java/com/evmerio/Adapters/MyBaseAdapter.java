/*
 * Shared base for the list adapters: it keeps the item list, an inflater and an image loader that
 * is created on first use, and answers count, item and id from the list. Subclasses write only
 * getView and call setImage, setImageRound or setImagePressBar. Paging callers replace or extend
 * the list with addItemTop and addItemLast and must refresh the view themselves, because neither
 * method calls notifyDataSetChanged.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evmerio.Utils.LiudaImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有数据、布局填充器和图片加载器。
 * round 为圆形头像的圆角半径（交给 LiudaImageLoader.getDisplayImageOptions）。
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<T> mDatas;
	private LiudaImageLoader imageLoader;
	/**
	 * -1 means no radius, so loader() uses the shared instance; constructors that pass a value of
	 * 0 or more get a private loader.
	 */
	private int round = -1;

	public MyBaseAdapter(Context context, List<T> datas) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// The caller's list is kept by reference, so later changes to it show up here; null
		// becomes an empty list, so mDatas is never null.
		mDatas = datas == null ? new ArrayList<T>() : datas;
	}

	public MyBaseAdapter(Context context, List<T> datas, int round) {
		this(context, datas);
		this.round = round;
	}

	/** 第一次显示图片时才建加载器；带 round 的用自己的圆角设置。 */
	private LiudaImageLoader loader() {
		if (imageLoader == null) {
			if (round < 0) {
				imageLoader = LiudaImageLoader.getInstance();
			} else {
				imageLoader = new LiudaImageLoader();
				imageLoader.getDisplayImageOptions(round);
			}
		}
		return imageLoader;
	}

	/** 下拉刷新：新取回的数据代替原有列表（第一页重新加载）。 */
	public void addItemTop(List<T> datas) {
		mDatas = datas == null ? new ArrayList<T>() : datas;
	}

	/** 上拉加载：把下一页追加到末尾。 */
	public void addItemLast(List<T> datas) {
		// The identity check stops the adapter from appending its own list to itself, which would
		// double every row.
		if (datas != null && datas != mDatas)
			mDatas.addAll(datas);
	}

	public void setImage(ImageView view, String url) {
		loader().setImage(url, view);
	}

	public void setImageRound(ImageView view, String url) {
		loader().setImageRound(url, view);
	}

	public void setImagePressBar(ImageView view, String url, ProgressBar bar) {
		loader().setImagePressBar(view, url, bar);
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id changes when rows before it are added or
		// removed.
		return position;
	}
}
