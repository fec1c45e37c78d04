/*
 * Builds the header in init from three parts laid side by side: a square back button, a centre
 * layout that holds the title and any views added with addChild, and a tool layout on the right.
 * The two click listeners are read from fields only when a click happens, so their setters may be
 * called before or after buttons are added.
 */
package com.evmerio.Widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmerio.app.R;

/**
 * Common screen header built in code: back button, title area and a tool area on the right.
 * Tool buttons keep the id they are added with; clicks go to the listener set at click time.
 */
public class HeaderView extends LinearLayout {
	private ImageView bakbtn;
	private TextView titleview;
	private LinearLayout centerlayout;
	private LinearLayout toolslayout;
	private bakClickListener bakclick;
	private ToolsBarItemClickListener toolsclick;
	private int barheight;

	public HeaderView(Context context) {
		super(context);
		init(context);
	}

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundResource(R.color.top_bg);
		// 48dp converted to pixels, for example 144 px at density 3. It serves as the bar's
		// minimum height and as the side of the square back and tool buttons.
		barheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				getResources().getDisplayMetrics());
		setMinimumHeight(barheight);

		bakbtn = new ImageView(context);
		bakbtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		bakbtn.setImageResource(R.drawable.p_left);
		bakbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, tapping back does nothing.
				if (bakclick != null)
					bakclick.onbakClick(v);
			}
		});
		addView(bakbtn, new LayoutParams(barheight, barheight));

		centerlayout = new LinearLayout(context);
		centerlayout.setGravity(Gravity.CENTER_VERTICAL);
		titleview = new TextView(context);
		titleview.setTextColor(Color.WHITE);
		titleview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleview.setSingleLine(true);
		titleview.setEllipsize(TextUtils.TruncateAt.END);
		centerlayout.addView(titleview, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// Zero width with weight 1 gives the centre all the width left between the back button and
		// the tools, so a long title is cut with an ellipsis instead of pushing the tools off
		// screen.
		addView(centerlayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		toolslayout = new LinearLayout(context);
		toolslayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(toolslayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setActivityTitle(String title) {
		titleview.setText(title);
	}

	public View getbakBtn() {
		return bakbtn;
	}

	public void setOnbakClickListener(bakClickListener l) {
		bakclick = l;
	}

	/**
	 * Adds a tool image button whose getId() is viewId.
	 */
	public void addToolsButton(int viewId, int drawableRes) {
		ImageView btn = new ImageView(getContext());
		btn.setId(viewId);
		btn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		btn.setImageResource(drawableRes);
		// This is the child count before the button is added, so the first button reports 0 and
		// the second 1. Views added with addTools are counted too and shift the positions of later
		// buttons.
		final int position = toolslayout.getChildCount();
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (toolsclick != null)
					toolsclick.onItemClick(v, position, v.getId());
			}
		});
		toolslayout.addView(btn, new LayoutParams(barheight, barheight));
	}

	public void setOnToolsItemClickListener(ToolsBarItemClickListener l) {
		toolsclick = l;
	}

	/**
	 * Puts a caller-built view into the tool area.
	 */
	public void addTools(View view) {
		// Uses the layout's default parameters, not the barheight square that tool buttons get.
		toolslayout.addView(view);
	}

	/**
	 * Puts a view (e.g. a search box) into the middle of the header, after the title.
	 */
	public void addChild(View view) {
		// The title is wrap-content without weight, so this weighted view takes whatever width the
		// title leaves.
		centerlayout.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public interface bakClickListener {
		public void onbakClick(View v);
	}

	public interface ToolsBarItemClickListener {
		public void onItemClick(View v, int position, int id);
	}
}
