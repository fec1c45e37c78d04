package com.evmerio.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.evmerio.Models.TravelImages_Model;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Grid of draggable travel photos. A photo view dropped on the grid is handed to the
 * addViewLisenter together with the item in its tag; the listener decides what to do with it.
 */
public class DragGridLayout extends GridLayout {
	private static final int COLUMNS = 4;
	private addViewLisenter mListener;

	public DragGridLayout(Context context) {
		super(context);
		init();
	}

	public DragGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		if (getColumnCount() <= 0)
			setColumnCount(COLUMNS);
		setOnDragListener(new OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				switch (event.getAction()) {
				case DragEvent.ACTION_DRAG_STARTED:
					return event.getLocalState() instanceof View;
				case DragEvent.ACTION_DRAG_ENTERED:
					setAlpha(0.5f);
					break;
				case DragEvent.ACTION_DRAG_EXITED:
				case DragEvent.ACTION_DRAG_ENDED:
					setAlpha(1f);
					break;
				case DragEvent.ACTION_DROP:
					setAlpha(1f);
					View dragged = (View) event.getLocalState();
					if (mListener != null)
						mListener.onAddView(dragged, dragged.getTag());
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Adds a draggable photo of the image; index (in the travel's image list) and row (the node's
	 * list position) come from the caller and are not needed to show it.
	 */
	public void addView(TravelImages_Model model, int index, int row) {
		DragImageView image = new DragImageView(getContext());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setTag(model);
		ImageLoader.getInstance().displayImage(model.getFilepath(), image);
		int margin = (int) (2 * getResources().getDisplayMetrics().density);
		GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
		lp.width = lp.height = getResources().getDisplayMetrics().widthPixels / (COLUMNS + 1);
		lp.setMargins(margin, margin, margin, margin);
		addView(image, lp);
	}

	public void setOnAddViewListener(addViewLisenter l) {
		mListener = l;
	}

	public interface addViewLisenter {
		public void onAddView(View v, Object data);
	}
}
