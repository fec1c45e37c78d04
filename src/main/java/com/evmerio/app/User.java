/*
 * Hosts the user centre. Without a stored user it hands off to login; otherwise it builds a
 * two-page ViewPager (messages and location sharing) and keeps a row of tab indicators in step
 * with it. Tab clicks and page swipes both go through changemenu, which moves the pager, has the
 * chosen page build its content through CreateView once per change, and recolours the indicators.
 * fragments and viewlist hold the same two objects in the same order, so a pager index also
 * indexes viewlist.
 */
package com.evmerio.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evmerio.Adapters.MyBaseAdapter;
import com.evmerio.Adapters.UserPagerAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Interface.CreateView;
import com.evmerio.Models.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户中心
 */
public class User extends BaseFragmentActivity{
	
	public ViewPager myviewpager;
	Context context;
	private LinearLayout linear_line;
	private ImageButton btnleft;
	private ImageButton btnright;
	
	private UserPagerAdapter adapter;//适配器
	protected ArrayList<Fragment> fragments;
	private MyBaseAdapter mybaseadapter;

	
	private UserModel usermodel;
	
	/**
	 * Starting page, replaced in onCreate by the "type" extra, which must be 0 or 1 because only
	 * two pages exist.
	 */
	private  int type = 3;
	/**
	 * Page whose onCreateView last ran; -1 means none yet, so the first changemenu call always
	 * builds its page.
	 */
	private  int selectitem=-1;
	private my_message message;
	private my_group group;
	private location_Sharing location;
	
	private List<CreateView> viewlist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		viewlist =new  ArrayList<CreateView>();
		
		// Without a stored user, this screen opens LoginActivity with "cls" set to "2" and finishes,
		// so no layout or pager is built.
		usermodel =  ExecSql.getExecSql(context).getUserInfo();
		if(usermodel == null){
    		    this.intent = new Intent(context, LoginActivity.class);
    		    this.intent.putExtra("cls","2");
    		    startActivity(intent);
    		    finish();
		}else {
		    setContentView(R.layout.user);
            super.setHeaderView();
            headerview.setActivityTitle("用户中心");
            // getExtras() is used without a null check, so this screen expects to be opened with a
            // "type" extra.
            type = this.getIntent().getExtras().getInt("type");
            init();
		}

	}
	/**
	 * 初始化导航栏
	 */
	private void init() {
		/**关联ViewPager**/
		fragments = new ArrayList<Fragment>();
		
		btnleft = (ImageButton)findViewById(R.id.topleftbutton);
		btnright = (ImageButton)findViewById(R.id.toprightbutton);
		btnleft.setBackgroundResource(0);
		linear_line=(LinearLayout)findViewById(R.id.linear_line);
		myviewpager=(ViewPager)findViewById(R.id.myviewpager);
		message=new my_message();
		group=new my_group();
		location=new location_Sharing();
		
		// Order matters: index 0 is the message page and index 1 is location sharing, matching
		// changemenu(0) and changemenu(1) in topButton_click.
		fragments.add(message);
		fragments.add(location);
		
		viewlist.add(message);
		viewlist.add(location);
		
		adapter = new UserPagerAdapter(getSupportFragmentManager(), fragments);
		myviewpager.setOnPageChangeListener(new MyOnPageChangeListener());//页面变化时的监听器
		myviewpager.setAdapter(adapter);
		// Both the pager and the indicators are set here, and changemenu(type) also runs
		// onCreateView for the first page because selectitem is still -1.
		myviewpager.setCurrentItem(type);
		changemenu(type);  
	}

	/**
	 * 切换fragment
	 * @param idx
	 */
	private void changemenu(int idx)
	{
		// Moving the pager can fire onPageSelected, which re-enters this method with the same
		// index; the selectitem check then keeps onCreateView to one call per change. For example,
		// tapping the location tab while on messages builds page 1 once, and tapping it again
		// builds nothing.
		myviewpager.setCurrentItem(idx);
		if(idx !=selectitem){
			viewlist.get(idx).onCreateView(context);
			selectitem=idx;
		}
		// Every indicator is reset to gray before the selected one turns green, so linear_line
		// needs at least idx+1 children.
		for (int i=0;i<linear_line.getChildCount();i++){
			linear_line.getChildAt(i).setBackgroundResource(R.color.litegray);
		}
		linear_line.getChildAt(idx).setBackgroundResource(R.color.green);
	}

	@Override
	public void topButton_click(View v) {
		// The message and location tabs map to the pager's pages 0 and 1. Every other id opens a
		// separate activity (the group tab the trips, the my tab the user's own space).
		switch (v.getId()) {
		case R.id.txt_tab_message: //消息类型
			changemenu(0);
			break;
		case R.id.txt_tab_group: //群组
			startActivity(new Intent(context, my_group.class));
			break;
		case R.id.txt_tab_location: //位置分享
			changemenu(1);
			break;
		case R.id.txt_tab_my: //我的
			Intent space = new Intent(context, SpaceActivity.class);
			space.putExtra("uid", usermodel.getUid());
			space.putExtra("index", 0);
			startActivity(space);
			break;
		case R.id.toprightbutton:
		    Intent intent = new Intent(context,SettingActivity.class);
		    startActivity(intent);
			break;
		case R.id.txt_fans:
			intent= new Intent(context,my_fans.class);
            startActivity(intent);
			break;
		case R.id.txt_attention:
			intent= new Intent(context, My_follow.class);
            startActivity(intent);
			break;
		case R.id.txt_myguide:
			intent= new Intent(context, my_guide.class);
            startActivity(intent);
			break;
		case R.id.txt_mytravel:
			intent= new Intent(context, MyTravels.class);
            startActivity(intent);
			break;
		case R.id.txt_mycomments:
			intent= new Intent(context, My_Commnet.class);
            startActivity(intent);
			break;
		case R.id.txt_mydiscovery:
			intent= new Intent(context,my_discovery.class);
            startActivity(intent);
			break;
		default:
			break;
		}
	}
    @Override
    protected void onResume() {
        super.onResume();

    }
    /**
     * cancelAnims from the base class runs on both start and stop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        super.cancelAnims();
    }

    @Override
    protected void onStop() {
        super.onStop();
        super.cancelAnims();

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

    	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    	/**
    	 * Swipes land here, so swiping and tab taps share the same indicator and page-building
    	 * path.
    	 */
    	public void onPageSelected(int index) {
    		changemenu(index);
    	}

    	public void onPageScrollStateChanged(int state) { }

    }
    
}
