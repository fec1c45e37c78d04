package com.evmerio.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a layout as a dialog; each of the given buttons closes it and reports the click, with the
 * button's index in the id array and the item the dialog was opened for.
 */
public class DialogHelper {
	private final Context context;
	private onItemClickListener listener;
	private AlertDialog dialog;

	public DialogHelper(Context context) {
		this.context = context;
	}

	public void setOnItemClickListener(onItemClickListener listener) {
		this.listener = listener;
	}

	public void AlertDialog(View layout, final Object item, int[] buttonIds) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		// The same layout is shown again and again: it must leave the previous dialog first.
		if (layout.getParent() instanceof ViewGroup)
			((ViewGroup) layout.getParent()).removeView(layout);
		final AlertDialog shown = new AlertDialog.Builder(context).setView(layout).create();
		dialog = shown;
		if (buttonIds != null) {
			for (int i = 0; i < buttonIds.length; i++) {
				final int position = i;
				View button = layout.findViewById(buttonIds[i]);
				if (button == null)
					continue;
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						shown.dismiss();
						if (listener != null)
							listener.OnItemClick(v, position, item);
					}
				});
			}
		}
		shown.show();
	}

	public interface onItemClickListener {
		void OnItemClick(View view, int position, Object item);
	}
}
