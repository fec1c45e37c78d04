/*
 * Shares to Sina Weibo through ShareSDK when the top-right button is pressed; the top-left button
 * closes the screen.
 */
package com.evmerio.app;

import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import java.util.HashMap;

/**
 * 我的游记分享
 * 
 */
public class share_activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		context = this;

		super.setTitle();
		titleView.setText("分享游记");
		
		// The right button shows a done icon; pressing it triggers the share in topButton_click.
		btn_topRight.setBackgroundResource(R.drawable.nav_done);
	}

	@Override
	public void topButton_click(View v) {
		super.topButton_click(v);
		if (v.getId() == R.id.topleftbutton) {
			this.finish();
		} else if (v.getId() == R.id.toprightbutton) {
			// The share text is a fixed string set here; nothing from the screen is read into the
			// parameters.
			cn.sharesdk.sina.weibo.SinaWeibo.ShareParams sp = new cn.sharesdk.sina.weibo.SinaWeibo.ShareParams();
			sp.text = "哈哈";
			sp.imagePath = "";
			Platform weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
			weibo.setPlatformActionListener(paListener);
			weibo.share(sp);
		}
	}

	/**
	 * All three callbacks are empty, so a completed, failed or cancelled share gives the user no
	 * feedback.
	 */
	private PlatformActionListener paListener = new PlatformActionListener() {
		@Override
		public void onError(Platform platform, int action, Throwable error) {
			// 回调信息，可以在这里获取详细的分享信息

		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> result) {
			// 回调信息，可以在这里获取详细的分享信息

		}

		@Override
		public void onCancel(Platform platform, int action) {
			// 回调信息，可以在这里获取详细的分享信息
		}

	};

}
