/*
 * Bottom sheet offering camera, album or cancel; constructing it both builds it and shows it at
 * the bottom of the given view. The camera button starts capture through Camera.getCameraPhoto
 * with request code CAMERA and keeps the returned path in the static imageurl, where the caller
 * can read it once the result arrives. The album button opens PhotoAlbum. Every button dismisses
 * the window.
 */
package com.evmerio.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evmerio.Utils.Camera;

/**
 * 换头像的弹出菜单：拍照或从相册选。
 * 拍照以 CAMERA 为请求码交给 activity，照片路径放在 imageurl；相册选中的图片进 Bimp.drr。
 */
public class MyPopupWindow extends PopupWindow {
	public static final int CAMERA = 1;
	public static String imageurl;

	@SuppressWarnings("deprecation")
	public MyPopupWindow(final Context mContext, ImageView parent, final Activity activity) {
		super(mContext);
		View view = View.inflate(mContext, R.layout.item_popupwindows, null);
		view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		// An empty background drawable is what lets a PopupWindow react to outside touches and the
		// back key on older platform versions.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		// The window is shown before the buttons are wired. No tap can be handled until the
		// constructor has returned to the UI thread's event loop.
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		update();
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				imageurl = Camera.getCameraPhoto(activity, CAMERA);
				dismiss();
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				activity.startActivity(new Intent(mContext, PhotoAlbum.class));
				dismiss();
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
