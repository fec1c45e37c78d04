/*
 * A first-run guide that pages through five full-screen images in a ViewPager, with one indicator
 * dot per image. changemenu keeps the pager, the dots and the last-page controls in step; it runs
 * once at start and again on every page selection. The final page shows a button and a checkbox.
 * btn_Click may store a config row, then opens MainActivity and finishes this screen.
 */
package com.evmerio.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evmerio.DBHelper.ExecSql;

import java.util.ArrayList;
import java.util.List;

public class AppGuidance extends BaseFragmentActivity {
	/**
	 * Drives both the adapter's page count and the number of dots, so page positions and dot
	 * indexes line up.
	 */
	private List<Integer> imagelist;
	public ViewPager myviewpager;
	private LinearLayout dotlayout, checkboxlayout;
	private Button mybtn;
	private CheckBox mycheckbox;
	private ExecSql execsql;
	protected ArrayList<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.appguidance);
		context = this;

		execsql = ExecSql.getExecSql(this);

		imagelist = new ArrayList<Integer>();
		imagelist.add(R.drawable.yd1);
		imagelist.add(R.drawable.yd2);
		imagelist.add(R.drawable.yd3);
		imagelist.add(R.drawable.yd4);
		imagelist.add(R.drawable.yd5);
		myviewpager = (ViewPager) findViewById(R.id.myviewpager);
		dotlayout = (LinearLayout) findViewById(R.id.mylayout);
		checkboxlayout = (LinearLayout) findViewById(R.id.checkboxlayout);
		mybtn = (Button) findViewById(R.id.btn_OK);
		mycheckbox = (CheckBox) findViewById(R.id.mycheckbox);
		myviewpager.setAdapter(new ImagePagerAdapter(imagelist));
		myviewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Inflates against dotlayout without attaching, then adds each dot, giving one dot per
		// image (five here).
		for (int i : imagelist) {
			View v = getLayoutInflater().inflate(R.layout.dot, dotlayout, false);
			dotlayout.addView(v);
		}

		// Marks the first dot and hides the last-page controls before any swipe.
		changemenu(0);

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		 
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			changemenu(position);
		}
		 
	 }
	 
	/**
	 * Turns every dot off, then turns on only the dot at index. The button and checkbox are shown
	 * only at the last index, which is 4 for five images. The index must be below the dot count,
	 * or getChildAt returns null.
	 */
	private void changemenu(int index){
		
		myviewpager.setCurrentItem(index);
		for (int i = 0; i < dotlayout.getChildCount(); i++) {
			dotlayout.getChildAt(i).setBackgroundResource(R.drawable.dot_off);
		}
		
		dotlayout.getChildAt(index).setBackgroundResource(R.drawable.dot_on);
		
		if(index==(dotlayout.getChildCount()-1)){
			mybtn.setVisibility(View.VISIBLE);
			checkboxlayout.setVisibility(View.VISIBLE);
		}else{
			mybtn.setVisibility(View.GONE);
			checkboxlayout.setVisibility(View.GONE);
		}
	}

	/**
	 * When the box is checked, passes "1" as the last config value, where AppStart passes "0" on
	 * first run. AppStart shows this guide only while the stored yd value is "0".
	 */
	public void btn_Click(View v) {
		if (mycheckbox.isChecked()) {
			execsql.addConfig("true", "true", "true", "1");
		}
		Intent i = new Intent(AppGuidance.this, MainActivity.class);
		startActivity(i);
		AppGuidance.this.finish();
	}

	/**
	 * Each page is an inflated guidance_item view. The view is also the key object that
	 * instantiateItem returns.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private List<Integer> images;
		private LayoutInflater inflater;

		ImagePagerAdapter(List<Integer> images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem added and returned.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.guidance_item, view,
					false);
			assert imageLayout != null;
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			imageView.setImageResource(images.get(position));
			view.addView(imageLayout);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Matches because instantiateItem returns the page view itself as the key.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returns no state, and restoreState ignores what it gets, so the adapter keeps nothing
		 * across recreation.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}

}
