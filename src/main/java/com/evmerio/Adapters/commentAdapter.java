/*
 * Binds each comment, a map of string fields, to a row and shows the reply control only when the
 * viewer's uid matches the comment's uid or equals touid. Tapping the control opens a confirmation
 * dialog. Confirming calls Discovery.comment_del on a new thread and sends the result to the
 * supplied Handler as message 3, with the row position in arg1. Nothing here removes the row; that
 * happens, if at all, where message 3 is handled.
 */
package com.evmerio.Adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evmerio.APIHelper.Discovery;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.R;

import java.util.List;
import java.util.Map;

/**
 *
 * 评论ListView
 */
public class commentAdapter extends MyBaseAdapter<Map<String, String>> {

	private int uid;
	private int touid;
	private Handler mHandler;

	/**
	 * uid and touid stay 0 with this constructor, so touid == uid holds and every row shows the
	 * reply control.
	 */
	public commentAdapter(Context context, Handler handler, List<Map<String, String>> datas) {
		super(context, datas);
		mHandler = handler;
	}

	public commentAdapter(Context context, List<Map<String, String>> datas, int uid, int touid, Handler mHandler) {
		super(context, datas, 300);
		this.uid = uid;
		this.touid = touid;
		this.mHandler = mHandler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.commnet_list_item, null);

		}
		ImageView iv = ViewHolder.get(convertView, R.id.imagePhoto);
		TextView textUserName = ViewHolder.get(convertView, R.id.txtUserName);
		TextView textdesc = ViewHolder.get(convertView, R.id.txtdesc);
		TextView texttime = ViewHolder.get(convertView, R.id.txttime);
		TextView textreply = ViewHolder.get(convertView, R.id.txtreply);
		iv.setTag(mDatas.get(position).get("avatar"));
		textUserName.setText(mDatas.get(position).get("username"));
		textUserName.setTag(mDatas.get(position).get("uid"));
		textdesc.setText(mDatas.get(position).get("content"));
		textdesc.setTag(mDatas.get(position).get("id"));
		texttime.setText(mDatas.get(position).get("create_time"));
		// Integer.valueOf throws NumberFormatException if the row's uid is missing or not numeric.
		// Example: with uid 7 and touid 9, a row with uid 7 shows the control and a row with uid 8
		// hides it.
		if (uid == Integer.valueOf(mDatas.get(position).get("uid")) || touid == uid) {
			textreply.setVisibility(View.VISIBLE);
			textreply.setOnClickListener(new btnOnClick(position));
		} else {
			textreply.setVisibility(View.GONE);
		}
		super.setImageRound(iv, iv.getTag().toString());
		return convertView;
	}

	private class btnOnClick implements OnClickListener {
		int position;

		public btnOnClick(int pos) {
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.txtreply) {
				final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
				// show() must come before setContentView, since the dialog installs its own layout
				// when first shown and would replace one set earlier.
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.dialog_confirm);
				RadioButton btnDel = (RadioButton) window.findViewById(R.id.btn_del);
				RadioButton btnConfirm = (RadioButton) window.findViewById(R.id.btn_confirm);
				TextView txtTitle = (TextView) window.findViewById(R.id.txtTitle);
				txtTitle.setText(mContext.getString(R.string.dialog_tip_title_comment));
				btnDel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg.cancel();
					}
				});
				btnConfirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						new Thread(new Runnable() {
							public void run() {

								Message msg = mHandler.obtainMessage();
								msg.what = 3;
								// position was fixed at bind time, so mDatas must still hold that
								// row when the worker thread reads it.
								msg.obj = new Discovery().comment_del(mDatas.get(position).get("id"), mDatas.get(position).get("uid"));
								msg.arg1 = position;
								mHandler.sendMessage(msg);
							}
						}).start();

						dlg.cancel();
					}
				});
			}
		}
	}
}
