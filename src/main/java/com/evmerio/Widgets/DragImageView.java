package com.evmerio.Widgets;

import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Image that starts a drag on long press. The drag's local state is this view itself, so drop
 * targets read the dragged item back from its tag.
 */
public class DragImageView extends ImageView {

	public DragImageView(Context context) {
		super(context);
		init();
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return v.startDrag(ClipData.newPlainText("image", ""), new DragShadowBuilder(v), v, 0);
			}
		});
	}
}
