package com.evmerio.Widgets;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evmerio.Models.TravelImages_Model;
import com.evmerio.app.PreviewTravelPhoto;

/**
 * Image that starts a drag on long press. The drag's local state is this view itself, so drop
 * targets read the dragged item back from its tag. A tap opens the photo's details.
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
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() instanceof TravelImages_Model)
					v.getContext().startActivity(new Intent(v.getContext(), PreviewTravelPhoto.class).putExtra("id", ((TravelImages_Model) v.getTag()).getId()));
			}
		});
	}
}
