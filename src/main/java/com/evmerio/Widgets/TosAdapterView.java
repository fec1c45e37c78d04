package com.evmerio.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of the adapter-backed scrolling views (TosGallery, WheelView): keeps the selected
 * position and tells the OnItemSelectedListener about it.
 */
public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {
	public static final int INVALID_POSITION = -1;
	protected int mSelectedPosition = INVALID_POSITION;
	private OnItemSelectedListener mOnItemSelectedListener;

	public TosAdapterView(Context context) {
		super(context);
	}

	public TosAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	/**
	 * Reports the current selection (or that there is none) to the listener.
	 */
	protected void fireOnSelected(View view) {
		if (mOnItemSelectedListener == null)
			return;
		if (mSelectedPosition == INVALID_POSITION)
			mOnItemSelectedListener.onNothingSelected(this);
		else
			mOnItemSelectedListener.onItemSelected(this, view, mSelectedPosition,
					getAdapter().getItemId(mSelectedPosition));
	}

	public interface OnItemSelectedListener {
		void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(TosAdapterView<?> parent);
	}
}
