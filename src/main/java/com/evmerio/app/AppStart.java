/*
 * A launch screen that sets up the chat, share and push libraries, loads the saved user into
 * UserModel, seeds a default config on the first run, starts ExecService and begins a countdown.
 * When the countdown ends, the config's yd value decides the next screen. "0" leads through
 * AppConfig to AppGuidance; anything else leads through StartActivity, which refreshes the
 * location, to MainActivity. Both paths finish this activity.
 */
package com.evmerio.app;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.evmerio.APIHelper.LocationManager;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.UserModel;
import com.evmerio.Services.ExecService;
import com.evmerio.Utils.FileUtils;
import com.evmerio.Utils.GetAppVersion;
import com.evmerio.Utils.MyScreenUtils;
import com.evmerio.Utils.UpdateManager;
import com.umeng.message.PushAgent;

import java.util.Map;

public class AppStart extends BaseActivity {

	private TextView reclenview;
	private int newversion = 0, oldversion = 0;
	private String downloadString = "";
	private static Map<String, String> mData = null;
	private final int SPLASH_DISPLAY_LENGTH = 3000; // 延迟3秒


	private UpdateManager mUpdateManager;

	/**
	 * The countdown starts at 1. The first run, one second after onCreate, shows 0 and posts
	 * itself again. The second run, one second later, navigates, so the screen stays about two
	 * seconds.
	 */
	private int recLen = 1;
	
	Handler handler;
	
	private ExecSql execsql;
	private ExecService service;
	private LocationManager location;

	private PushAgent mPushAgent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Display dsp = getWindowManager().getDefaultDisplay();
		Point size=new Point();dsp.getSize(size);
		MyScreenUtils.getScreen(context);

		ShareSDK.initSDK(context);
		EMChat.getInstance().init(context);
		// Starts listening for requests only when the chat manager already has a logged-in user.
		if (EMChatManager.getInstance().getCurrentUser() != null) {
			HuanXin.listenForRequests(getApplicationContext());
		}
		mPushAgent = PushAgent.getInstance(context);
		mPushAgent.onAppStart();
		mPushAgent.enable();
		mPushAgent.setDebugMode(true);

		setContentView(R.layout.appstart);
		
		handler = new Handler();
		reclenview = (TextView) findViewById(R.id.recLen);
		reclenview.setText(String.valueOf(recLen));
		
		execsql = ExecSql.getExecSql(this);
		UserModel.setModel(execsql.getUserInfo());
		oldversion = GetAppVersion.getVerCode(this);
		service = new ExecService(context);
		// Seeds the config on the first run with yd set to "0", so the first launch goes to the
		// guide.
		if (execsql.getConfig().size() == 0) {
			execsql.addConfig("true", "true", "true", "0");
		}
		service.startService();
		handler.postDelayed(runnable, 1000);
	}


	/**
	 * A failed location refresh is only printed, and MainActivity opens anyway.
	 */
	private void StartActivity() {
		location = LocationManager.getInstance(context);
		try {
			location.getlocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	/**
	 * Handles what code 0 by reading version and download from mData. A missing version counts as
	 * "0", and a non-numeric one makes parseInt throw.
	 */
	private Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (mData != null) {
					newversion = Integer
							.parseInt(mData.get("version") == null ? "0"
									: mData.get("version"));
					downloadString = mData.get("download");
				}
				break;
			}
		}
	};

	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			if (recLen > 0) {
				recLen--;
				reclenview.setText(String.valueOf(recLen));
				handler.postDelayed(this, 1000);
			} else {
				 // Relies on the config row seeded in onCreate having a yd entry. A missing entry
				 // would make equals throw.
				 String yd= execsql.getConfig().get("yd");
				
				 if(yd.equals("0")){
					 AppConfig();
				 }else{
					 StartActivity();
				 }
			}
		}
	};
	

	
	/**
	 * Creates the evmerio folder first and then its travels subfolder, and only then opens the
	 * guide.
	 */
	private void AppConfig(){
		FileUtils.getInstance().createSDDir("evmerio");
		FileUtils.getInstance().createSDDir("evmerio/travels");
		startActivity(new Intent(context, AppGuidance.class));
		AppStart.this.finish();
	}
	
	
		
}
