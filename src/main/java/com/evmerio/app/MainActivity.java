/*
 * Hosts the main screen as a three-pane sliding menu, with left and right panels and a center area
 * filled by fragments. The center can switch between the index and nearby fragments. Static
 * references to the menu and to this activity let other code open the left panel or reach this
 * instance. Pressing back twice within two seconds exits.
 */
package com.evmerio.app;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.evmerio.Fragments.IndexFragment;
import com.evmerio.Fragments.LeftFragment;
import com.evmerio.Fragments.NearFragment;
import com.evmerio.Fragments.RightFragment;
import com.evmerio.Utils.MessageActivity;
import com.evmerio.Widgets.SlidingMenu;

public class MainActivity extends BaseFragmentActivity {
	/**
	 * Static, and set in init; showLeft depends on it.
	 */
	public static SlidingMenu mSlidingMenu;
	LeftFragment leftFragment;
	RightFragment rightFragment;
	IndexFragment indexFragment;
	NearFragment nearFragment;
	private FragmentTransaction transaction;
	private long exitTime = 0;
	public static MainActivity mainActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Registered with MessageActivity, whose exitClient is used on the second back press.
		MessageActivity.addActivity(MainActivity.this);
		context = this;
		mainActivity = MainActivity.this;
		init();
	}

	private void init() {
		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		mSlidingMenu.setLeftView(getLayoutInflater().inflate(
				R.layout.left_frame, null));
		mSlidingMenu.setRightView(getLayoutInflater().inflate(
				R.layout.right_frame, null));
		mSlidingMenu.setCenterView(getLayoutInflater().inflate(
				R.layout.center_frame, null));
		// All three fragments are placed in one transaction and committed once.
		transaction = getSupportFragmentManager().beginTransaction();
		leftFragment = new LeftFragment();
		transaction.replace(R.id.left_frame, leftFragment);
		rightFragment = new RightFragment();
		transaction.replace(R.id.right_frame, rightFragment);
		indexFragment = new IndexFragment();
		transaction.replace(R.id.center_frame, indexFragment);
		transaction.commit();
	}
	
	/**
	 * Reuses the cached fragment and skips the replace when it is already visible, so repeated
	 * calls add no transactions.
	 */
	public void setMainFragment() {
		if (indexFragment == null) {
			indexFragment = new IndexFragment();
		}
		if (!indexFragment.isVisible()) {
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.center_frame, indexFragment);
			transaction.commit();
		} 
	}
	
	public void setNearFragment(){
		if (nearFragment == null) {
			nearFragment = new NearFragment();
		}
		if (!nearFragment.isVisible()) {
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.center_frame, nearFragment);
			transaction.commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Because exitTime starts at 0, the first press always shows the toast. For example, a
			// press at time t records t, a second press at t+1500 ms exits, and a press at t+2500
			// ms shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				MessageActivity.exitClient(this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Throws NullPointerException if called before any MainActivity has run init.
	 */
	public static void showLeft() {
		mSlidingMenu.showLeftView();
	}

	public void showRight() {
	}
}
