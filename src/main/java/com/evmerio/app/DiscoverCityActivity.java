/*
 * Builds a country picker with a letter index. initData reads the hot and full country arrays into
 * one ordered map, splits the entries into sections by first letter (hot entries go under "热门")
 * and records where each section starts. initView passes those lists to DiscoverCityAdapter, which
 * also gets the scroll events for the pinned header, and lets the side letter bar jump to a
 * section start. Pressing the keyboard search action in the title field opens SellerDiscover with
 * the typed keywords instead.
 */
package com.evmerio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.evmerio.Adapters.DiscoverCityAdapter;
import com.evmerio.Utils.pinyin;
import com.evmerio.Widgets.BladeView;
import com.evmerio.Widgets.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 发现城市选择
 */
public class DiscoverCityActivity extends BaseActivity {

	private PinnedHeaderListView mListView;
	
	private BladeView mLetter;
	
	private DiscoverCityAdapter mAdapter;
	
	private List<String> mSections = null;
	
	private List<String> list = null;
	
	private Map<String, List<String>> mMap = null;
	
	private List<Integer> mPositions = null;
	
	private Map<String, Integer> mIndexer = null;
	
	private List<String> datas;
	
	private String[] strHotArray ;
	
	private String[] strArray ;
	
	private int type;
	
	private Map<String,String> mapData ;
	
	private EditText editTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_city);
		
		context = this;
		// The caller must supply a "type" extra; it is only passed through to the adapter.
		type = this.getIntent().getExtras().getInt("type");
		
		super.setHeaderView();
		headerview.setActivityTitle(getResources().getString(R.string.countries));
		
		editTitle = (EditText)findViewById(R.id.edit_title);

		editTitle.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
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
		
		initData();
		initView();
	}

	/**
	 * Matches a string whose first character is an ASCII letter or a comma; it tells spelled
	 * country keys apart from the numeric keys of hot entries.
	 */
	private static final String FORMAT = "^[a-z,A-Z].*$";

	private void initData() {
		
		datas  =new ArrayList<String>();
		strHotArray = getResources().getStringArray(R.array.countries_hot);
		strArray = getResources().getStringArray(R.array.countries);
		
		mapData = new LinkedHashMap<String,String>();
		
		// Hot entries get the keys "0", "1" and so on, so their first character is a digit and
		// they all land in the "热门" section; because they are inserted first, that section comes
		// first.
		for(int k=0;k<strHotArray.length;k++){
			mapData.put(""+k,strHotArray[k]);
		}
		
		for(int j=0;j<strArray.length;j++){
			// The key is the full upper-cased spelling, so two countries with the same spelling
			// share a key, and the later one replaces the earlier value while keeping the earlier
			// position.
			String firstName  =pinyin.cn2Spell(strArray[j]).toUpperCase();
			mapData.put(firstName,strArray[j]);
		}

		mSections = new ArrayList<String>();
		mMap = new HashMap<String, List<String>>();
		mPositions = new ArrayList<Integer>();
		mIndexer = new HashMap<String, Integer>();

		Set<Entry<String, String>> entrySet = mapData.entrySet();
		
		for (Entry<String, String> entry : entrySet) {
			
			String firstName = entry.getKey().substring(0, 1);
			datas.add(entry.getValue());
			
			if (firstName.matches(FORMAT)) {
				if (mSections.contains(firstName)) {
					mMap.get(firstName).add(entry.getValue());
				} else {
					mSections.add(firstName);
					list = new ArrayList<String>();
					list.add(entry.getValue());
					mMap.put(firstName, list);
				}
			} else {
				if (mSections.contains("热门")) {
					mMap.get("热门").add(entry.getValue());
				} else {
					mSections.add("热门");
					list = new ArrayList<String>();
					list.add(entry.getValue());
					mMap.put("热门", list);
				}
			}
		}
		
		mapData.clear();
		
		// Worked example: with 3 hot entries, 2 under A and 4 under B, the starts are 0, 3 and 5.
		// These match rows in datas only when the entries of one section sit next to each other in
		// map order, so the countries array must already be sorted by spelling.
		for (int i = 0, index = 0; i < mSections.size(); i++) {
			mIndexer.put(mSections.get(i), index);// 存入map中，key为首字母字符串，value为首字母在listview中位置
			mPositions.add(index);// 首字母在listview中位置，存入list中
			index += mMap.get(mSections.get(i)).size();// 计算下一个首字母在listview的位置
		}
	}


	private void initView() {
		mListView = (PinnedHeaderListView) findViewById(R.id.city_display);
		mLetter = (BladeView) findViewById(R.id.city_myletterlistview);
		mLetter.setOnItemClickListener(new BladeView.OnItemClickListener() {
			@Override
			public void onItemClick(String s) {
				// Letters with no section have no index entry and are ignored.
				if (mIndexer.get(s) != null) {
					mListView.setSelection(mIndexer.get(s)); 
				}
			}
		});

		mAdapter = new DiscoverCityAdapter(DiscoverCityActivity.this,datas,mSections, mPositions,type);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mAdapter);
		mListView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.discovery_city_head,mListView, false));
	}
}
