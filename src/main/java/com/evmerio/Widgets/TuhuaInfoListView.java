package com.evmerio.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of a travel's days and photos on TuhuaInfo (header, rows, footer).
 */
public class TuhuaInfoListView extends ListView {

	public TuhuaInfoListView(Context context) {
		super(context);
	}

	public TuhuaInfoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
