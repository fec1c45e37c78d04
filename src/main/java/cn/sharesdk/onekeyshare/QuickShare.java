/*
 * Opens the ShareSDK one-key share panel, filled with a link, text and image, and reports the
 * outcome as a toast. shareShow stores the context, configures an OnekeyShare and registers a
 * PlatformActionListener. Each callback starts a short-lived thread whose only job is to post a
 * message to the handler, so the toast is shown on the handler's thread. Message codes are 1 for
 * cancel, 2 for success, and 3 for failure with the error in obj.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.evmerio.app.R;

import java.util.HashMap;

/**
 * 快捷分享.
 */
public class QuickShare {
    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so
     * QuickShare must be constructed on a thread that has one, normally the UI thread where toasts
     * belong.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(con, "取消分享", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(con, "分享成功", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(con, "分享失败 :" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private Context con;

    public void shareShow(Context c, String url, String content, String imageUrl) {
        // Stored first because the handler builds the toast for every later callback from this
        // context.
        con = c;
        ShareSDK.initSDK(c);
        OnekeyShare oks = new OnekeyShare();
        oks.setNotification(R.drawable.ic_launcher,
                c.getResources().getString(R.string.app_name));
        oks.setTitle(c.getResources().getString(R.string.share));

        oks.setTitleUrl(url);
        oks.setText(content + "\n" + url);
        oks.setImageUrl(imageUrl);
        oks.setComment(c.getResources().getString(R.string.share));
        oks.setSite(c.getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.setUrl(url);
        oks.setVenueDescription(content);

        // 分享结果通过回调交给handler提示
         oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable error) {
				new Thread(){
					@Override
					public void run() {
						Message msg = handler.obtainMessage();
						msg.what = 3;
						msg.obj = error;
						handler.sendMessage(msg);
					}
				}.start();
				
			}
			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
				new Thread(){
					@Override
					public void run() {
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}.start();
				
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
				new Thread(){
					@Override
					public void run() {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}.start();
				
			}
		});

        // 启动分享

        oks.show(c);
    }


}
