/*
 * Offers three ways into search results: the keyboard search action on the title field, a grid of
 * hot keywords and a region link. initData loads the hot keywords on a background thread, and the
 * handler, running on the main thread, adds one tappable TextView per keyword to the grid. The
 * keyword paths open SellerDiscover with uid 0, an empty username and the chosen keywords, while
 * the region link opens DiscoverCityActivity with type 2.
 */
package com.evmerio.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.evmerio.APIHelper.Discovery;

import java.util.List;
import java.util.Map;

/**
 * 发现搜索页面
 */
public class DiscoverSerach extends BaseActivity{
	
	private EditText editTitle;
	
	private TextView txt_regions;
	
	private List<Map<String,String>> listMap;
	
	private GridLayout gridLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.discover_search);
		super.setHeaderView();
		headerview.setActivityTitle(getResources().getString(R.string.discover_search));
		editTitle = (EditText)findViewById(R.id.edit_title);
		gridLayout = (GridLayout)findViewById(R.id.gridlayout_keyword);
		txt_regions = (TextView)findViewById(R.id.txt_regions);
		
		editTitle.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// Returning true only for the search action marks it as handled; other editor
				// actions keep their default behaviour.
				boolean mark = false; 
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
			    	intent = new Intent(context, SellerDiscover.class);
					intent.putExtra("uid",0);
					intent.putExtra("username", "");
					intent.putExtra("keywords",editTitle.getText().toString());
					startActivity(intent);
					mark = true;
				}
				return mark;
			}
		});

		txt_regions.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				intent = new Intent(context, DiscoverCityActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});
				
		initData();
	}
	
	private void initData(){
		new Thread(new Runnable() {			
			@Override
			public void run() {
			// listMap is written here and read in the handler; the message sent after the write
			// tells the main thread that the list is ready.
			listMap = new Discovery().getHotKeyWords();
			Message msg = handler.obtainMessage(1);
			handler.sendMessage(msg);
			}
		}).start();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A null or empty result leaves the grid empty and shows no message.
				if(listMap != null && listMap.size() > 0){
					for(int i = 0; i < listMap.size(); i++){
						// Each listener captures its own map, so a tap searches the keyword shown
						// on that TextView.
						final Map<String,String> map = listMap.get(i);
						TextView txtKey = (TextView)LayoutInflater.from(context).inflate(R.layout.hot_keyword_layout, null);
						txtKey.setText(map.get("keywords"));
						txtKey.setOnClickListener(new OnClickListener() {						
							@Override
							public void onClick(View v) {
								intent = new Intent(context, SellerDiscover.class);
								intent.putExtra("uid",0);
								intent.putExtra("username", "");
								intent.putExtra("keywords",map.get("keywords"));
								startActivity(intent);
							}
						});
						gridLayout.addView(txtKey);
					}
				}
					
				break;
			}
		}
	};
	
}
