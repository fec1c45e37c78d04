/*
 * Base for the app's fragment screens. On create it records itself as `context` and registers with
 * `MessageActivity`. `setHeaderView` wires the header's back button to `finish()`.
 * `menuButtons_Click` routes bottom-menu taps to their screens, and the "my" tab is gated by
 * `login`. `login` checks the locally stored user and, when there is none, opens `LoginActivity`.
 * Pause and resume are reported to the `MobclickAgent` analytics agent.
 */
package com.evmerio.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.MessageActivity;
import com.evmerio.Widgets.BottomMenu;
import com.evmerio.Widgets.HeaderView;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Set to this activity in `onCreate`, so it is null before that call.
	 */
	public Context context;
	public Intent intent;
	private UserModel usermodel;
	protected HeaderView headerview;
	public BottomMenu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 当前类
		context = this;
		MessageActivity.addActivity(this);
	}

	/**
	 * 关联页面头
	 */
	protected void setHeaderView() {
		// Call after `setContentView`. A layout without `R.id.headerview` leaves `headerview` null
		// and attaches no back handler, so subclasses must check it before use.
		headerview = (HeaderView) findViewById(R.id.headerview);
		if (headerview != null)
			// 添加监听事件
			headerview.setOnbakClickListener(new HeaderView.bakClickListener() {
				@Override
				public void onbakClick(View v) {
					finish();
				}
			});
	}

	/**
	 * 底部导航栏
	 */
	public void menuButtons_Click(View v) {
		// The tapped view's tag must hold an integer string, or `parseInt` throws. The value is
		// stored in the static field even when no screen is started, for example when login fails.
		BottomMenu.DEFAULT_SELECTED=Integer.parseInt(v.getTag().toString());
		intent = new Intent();

		menu = (BottomMenu) findViewById(R.id.bottommenuid);
		switch (v.getId()) {
		case R.id.home_menu:
			// Each case starts its screen from the view's own context, and only when that
			// context's class name differs from the target's name.
			if (v.getContext().getClass().getName() != MainActivity.class.getName()) {
				intent.setClass(v.getContext(), MainActivity.class);
				((Activity) v.getContext()).startActivity(intent);
			}
			break;
		case R.id.destination_menu:
			if (v.getContext().getClass().getName() != TuhuaActivity.class.getName()) {
				intent.setClass(v.getContext(), TuhuaActivity.class);
				((Activity) v.getContext()).startActivity(intent);
			}
			break;
		case R.id.discovery_menu:
			if (v.getContext().getClass().getName() != DiscoveryActivity.class.getName()) {
				intent.setClass(v.getContext(), DiscoveryActivity.class);
				((Activity) v.getContext()).startActivity(intent);
			}
			break;
		case R.id.circum_menu:
			if (v.getContext().getClass().getName() != CircumActivity.class.getName()) {
				intent.setClass(v.getContext(), CircumActivity.class);
				((Activity) v.getContext()).startActivity(intent);
			}
			break;
		case R.id.camera_menu:
			if (v.getContext().getClass().getName() != Travels.class.getName()) {
				intent.setClass(v.getContext(), Travels.class);
				((Activity) v.getContext()).startActivity(intent);
			}
			break;
		case R.id.my_menu:
			// With no stored user, `login("2")` opens the login screen and returns false, so
			// `PersonalCenter` is not started here.
			if (login("2")) {
				if (v.getContext().getClass().getName() != PersonalCenter.class.getName()) {
					intent.setClass(v.getContext(), PersonalCenter.class);
					((Activity) v.getContext()).startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 验证是否登录
	 */
	public Boolean login(String cls) {
		// Returns true when `ExecSql` yields a user. Otherwise it starts `LoginActivity` with
		// `cls` as the "cls" extra and returns false. Callers must stop their own action on false,
		// since the login screen is only launched, not awaited.
		usermodel = ExecSql.getExecSql(this).getUserInfo();// 验证是否登陆
		if (usermodel == null) {
			this.intent = new Intent(this, LoginActivity.class);
			this.intent.putExtra("cls", cls);
			startActivity(this.intent);
			return false;
		}
		return true;
	}

	/**
	 * Same check as `login(String)`, but it also copies `bun`'s extras into the login intent
	 * alongside "cls".
	 */
	public Boolean login(String cls,Bundle bun) {
		usermodel = ExecSql.getExecSql(this).getUserInfo();// 验证是否登陆
		if (usermodel == null) {
			this.intent = new Intent(this, LoginActivity.class);
			this.intent.putExtra("cls", cls);
			this.intent.putExtras(bun);
			startActivity(this.intent);
			return false;
		}
		return true;
	}

	/**
	 * 自定义提示
	 */
	protected void CustomToast(String msg, int duration) {
		Toast.makeText(this, msg, duration).show();
	}

	/**
	 * 顶部按钮点击
	 */
	public void topButton_click(View v) {

	}

	/**
	 * 取消动画
	 */
	public void cancelAnims() {
		// Parses the SDK string. Transitions are overridden with no animation only from ECLAIR
		// (API 5) up, where `overridePendingTransition` exists.
		if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) {
			overridePendingTransition(0, 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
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
	protected void onPause() {
		super.onPause();
		// Paired with `onResume` so the analytics session is closed. Subclasses overriding these
		// must call super.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
