/*
 * Keeps a photo grid whose last child is an add-photo tile, inflated and added only by the
 * two-argument constructor. addItem inserts photos before that tile and hides the tile once the
 * grid reaches nine children. bindEvent then rewires every child except the last, so click
 * callbacks get each child's current index and the child count. RemoveView shows the last child
 * again and rewires. Tapping the tile calls the AddImageListener, so that listener and the item
 * listeners must be set before the user taps.
 */
package com.evmerio.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;

import com.evmerio.app.R;

public class myGridLayout extends GridLayout {
	public View additem;
	private View addview;
	private ItemClickListener itemclick;
	private ItemLongClickListener itemlongclick;
	private AddImageListener newclick;

	public myGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public myGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		additem = LayoutInflater.from(context).inflate(R.layout.addphoto, null);
		this.addView(additem);
		additem.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				newclick.addImage();
			}
		});
	}

	public myGridLayout(Context context) {
		super(context);
	}

	public void addItem(View v) {
		// Nine children means eight photos plus the hidden tile, so at most eight photos fit. For
		// example, with seven photos and the tile, adding one gives nine children, and index 8,
		// the tile, is hidden.
		if (this.getChildCount() < 9) {
			// Inserting at count minus one keeps the add tile last.
			this.addView(v, this.getChildCount() - 1);
			if (this.getChildCount() == 9) {
				addview = this.getChildAt(8);
				addview.setVisibility(View.GONE);
			}
			bindEvent();
		}
	}

	private void bindEvent() {
		// Stops before the last child, so the tile keeps its own add-image listener.
		for (int i = 0; i < this.getChildCount() - 1; i++) {
			View itemview = this.getChildAt(i);
			final int self = i;
			itemview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The count includes the tile, even while it is hidden.
					itemclick.onItemClick(v, self, myGridLayout.this.getChildCount());
				}
			});

			itemview.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return itemlongclick.onItemLongClick(v);
				}
			});
		}
	}

	public void RemoveView(View v) {
		this.removeView(v);
		// After a removal the last child is the tile, and it is shown again because the grid is
		// below nine children.
		addview = this.getChildAt(this.getChildCount() - 1);
		addview.setVisibility(View.VISIBLE);
		bindEvent();
	}

	public void setOnItemClickListener(ItemClickListener l) {
		itemclick = l;
	}

	public void onAddImage(AddImageListener l) {
		newclick = l;
	}

	public void setOnItemLongClickListener(ItemLongClickListener l) {
		itemlongclick = l;
	}

	public interface ItemClickListener {
		public void onItemClick(View v, int self, int count);
	}

	public interface ItemLongClickListener {
		public boolean onItemLongClick(View v);
	}

	public interface AddImageListener {
		public void addImage();
	}

}
