/*
 * A base activity that registers each instance with MessageActivity, creates a WebUtils, and
 * reports pause and resume to MobclickAgent and resume to EMChatManager. Subclasses call its
 * helpers from their own code: setHeaderView wires the back button to finish. menuButtons_Click
 * switches between the bottom-menu screens. login sends a user without a saved profile to
 * LoginActivity. There are also small toast and transition helpers.
 */
package com.evmerio.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.MessageActivity;
import com.evmerio.Utils.WebUtils;
import com.evmerio.Widgets.BottomMenu;
import com.evmerio.Widgets.HeaderView;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
	
	/**
	 * Never assigned here; subclasses such as AmapActivity, AppGuidance and AppStart set it to
	 * themselves in onCreate.
	 */
	public Context context;

	/**
	 * Null until setHeaderView runs, and still null if the layout has no R.id.headerview.
	 */
	protected HeaderView headerview;

	public LinearLayout topView;

	public TextView titleView;

	public ImageButton btn_topLeft, btn_topRight;

	public BottomMenu menu;

	public Intent intent;

	private UserModel usermodel;

	protected WebUtils webutils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		MessageActivity.addActivity(this);
		
		webutils = new WebUtils();
	}

	/**
	 * 设置标题
	 */
	protected void setTitle() {
		topView = (LinearLayout) findViewById(R.id.top_title);
		
		titleView = (TextView) topView.findViewById(R.id.activitytitle);
		btn_topLeft = (ImageButton) topView.findViewById(R.id.topleftbutton);
		btn_topRight = (ImageButton) topView.findViewById(R.id.toprightbutton);
	}

	/**
	 * 点击左上角按钮，点击右上角按钮的相应事件，如果需要则重写
	 */
	public void topButton_click(View v) {
	}

	/**
	 * 点击底部菜单按钮的响应事件
	 */
	public void menuButtons_Click(View v) {	

		// The button's tag must hold an integer string, or parseInt throws before any navigation.
		// The value is stored in the static BottomMenu.DEFAULT_SELECTED for the next screen. Each
		// case starts its target only when the view's context is not already that activity class.
		BottomMenu.DEFAULT_SELECTED = Integer.parseInt(v.getTag().toString());
		intent = new Intent();
		menu = ((BottomMenu) findViewById(R.id.bottommenuid));
		switch (v.getId()) {
		case R.id.home_menu:
			if (v.getContext().getClass().getName() != MainActivity.class.getName()) {
				intent.setClass(v.getContext(), MainActivity.class);
				((Activity)v.getContext()).startActivity(intent);
			}
			break;
		case R.id.destination_menu:
			if (v.getContext().getClass().getName() != TuhuaActivity.class.getName()) {
				intent.setClass(v.getContext(), TuhuaActivity.class);
				((Activity)v.getContext()).startActivity(intent);
			}
			break;
		case R.id.discovery_menu:
			if (v.getContext().getClass().getName() != DiscoveryActivity.class.getName()) {
				intent.setClass(v.getContext(), DiscoveryActivity.class);
				((Activity)v.getContext()).startActivity(intent);
			}
			break;
		case R.id.circum_menu:
			if (v.getContext().getClass().getName() != CircumActivity.class.getName()) {
				intent.setClass(v.getContext(), CircumActivity.class);
				((Activity)v.getContext()).startActivity(intent);
			}
			break;
		case R.id.camera_menu:
			if (v.getContext().getClass().getName() != Travels.class.getName()) {
				intent.setClass(v.getContext(), Travels.class);
				((Activity)v.getContext()).startActivity(intent);
			}
			break;
		case R.id.my_menu:
			// The personal centre opens only for a saved user. Otherwise login has already started
			// LoginActivity with "2" as the return target.
			if(login("2") == true){
				if (v.getContext().getClass().getName() != PersonalCenter.class.getName()) {
					intent.setClass(v.getContext(), PersonalCenter.class);
					((Activity)v.getContext()).startActivity(intent);
				}
			};
			
			
			break;
		}
	}

	
	/**
	 * 通用头部
	 */
	protected void setHeaderView() {
		// Does nothing when the layout has no header. Otherwise the header's back action finishes
		// whichever subclass is showing.
		headerview = (HeaderView) findViewById(R.id.headerview);
		if (headerview != null) {
			headerview.setOnbakClickListener(new HeaderView.bakClickListener() {

				@Override
				public void onbakClick(View v) {
					BaseActivity.this.finish();
				}
			});
		}
	}


	/*
	 * 检测登录，无登录，直接登录
	 * cls:登录返回的页面
	 */
	public Boolean login(String cls){
		usermodel = ExecSql.getExecSql(this).getUserInfo();
		if(usermodel == null ){
			intent =  new Intent(this, LoginActivity.class);
			intent.putExtra("cls", cls);
			startActivity(intent);
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Same check, but also copies bundle into the login intent so the return target gets its
	 * extras back.
	 */
	public Boolean login(String cls,Bundle bundle){
		usermodel = ExecSql.getExecSql(this).getUserInfo();
		if(usermodel == null ){
			intent =  new Intent(this, LoginActivity.class);
			intent.putExtra("cls", cls);
			intent.putExtras(bundle);
			startActivity(intent);
			return false;
		}else{
			return true;
		}
	}
	
	protected void CustomToast(String message, int time) {
		Toast.makeText(BaseActivity.this, message, time).show();
	}

	public void cancelAnims(){
		//去掉activity切换动画，实现快速切换
		if (Integer.valueOf(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.ECLAIR) {
			overridePendingTransition(0, 0);
		}
	};
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// MobclickAgent.onPause here pairs with MobclickAgent.onResume in onResume, so every
		// subclass reports its visible time.
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	    EMChatManager.getInstance().activityResumed();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
