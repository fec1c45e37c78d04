/*
 * Three linked wheels let the user pick a province, city and region from the bundled `liudadb.db`
 * SQLite database. Provinces are rows of `tb_delivery_region` at region level "2", and each lower
 * level is fetched by parent id. Ending a fling on a wheel reloads the lists below it and updates
 * the selected names. OK returns those names as extras with `RESULT_OK`.
 */
package com.evmerio.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evmerio.Adapters.CitySelectAdapter;
import com.evmerio.DBHelper.AssetsDatabaseManager;
import com.evmerio.Widgets.TosGallery;
import com.evmerio.Widgets.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CitySelectActivity extends BaseActivity {
	private Button btn_OK;
	private WheelView wheel_province, wheel_city, wheel_region;
	/**
	 * Each row is a map with keys "id", "pid", "name" and "region_level", kept in query order so
	 * wheel positions index into them.
	 */
	private List<Map<String, String>> mapProvince, mapCity, mapRegion;
	private CitySelectAdapter provinceAdapter, cityAdapter, regionAdapter;
	private AssetsDatabaseManager mg;
	private SQLiteDatabase liudadb;
	/**
	 * Names sent back on OK. They stay null if the initial load fails.
	 */
	private String province,city,region;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.city_select);
		btn_OK = (Button) findViewById(R.id.btn_OK);
		wheel_province = (WheelView) findViewById(R.id.wheel_province);
		wheel_city = (WheelView) findViewById(R.id.wheel_city);
		wheel_region = (WheelView) findViewById(R.id.wheel_region);

		wheel_province.setOnEndFlingListener(wheelOnEndFling);
		wheel_city.setOnEndFlingListener(wheelOnEndFling);
		wheel_region.setOnEndFlingListener(wheelOnEndFling);
		
		btn_OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.putExtra("province", province);
				intent.putExtra("city", city);
				intent.putExtra("region", region);
				// Any of the three names may be "" or null here, depending on what was loaded.
				setResult(Activity.RESULT_OK, intent);
			    finish(); 
			}
		});

		// Each lower wheel starts with the children of the first entry above it. A province with no
		// cities or a city with no regions leaves the lists below it empty and their names "". If
		// there is no province at all, get(0) throws, and the catch leaves the wheels without
		// adapters and the names unset.
		try {
			// The manager must be initialised before `getManager()` can hand out the database.
			AssetsDatabaseManager.initManager(context);
			mg = AssetsDatabaseManager.getManager();
			liudadb = mg.getDatabase("liudadb.db");
			mapProvince = getProvince("2");
			provinceAdapter = new CitySelectAdapter(context, mapProvince);
			wheel_province.setAdapter(provinceAdapter);
			
			mapCity = getDataList(mapProvince.get(0).get("id"));			
			mapRegion = getDataList(mapCity.isEmpty() ? "" : mapCity.get(0).get("id"));
			
			cityAdapter = new CitySelectAdapter(context, mapCity);
			wheel_city.setAdapter(cityAdapter);			
			regionAdapter = new CitySelectAdapter(context, mapRegion);
			wheel_region.setAdapter(regionAdapter);

			province = mapProvince.get(0).get("name");
			city = mapCity.isEmpty() ? "" : mapCity.get(0).get("name");
			region = mapRegion.isEmpty() ? "" : mapRegion.get(0).get("name");
		} catch (Exception e) {
		}
	}

	private TosGallery.OnEndFlingListener wheelOnEndFling = new TosGallery.OnEndFlingListener() {
		@Override
		public void onEndFling(TosGallery v) {
			// A province change reloads cities and resets regions to the first city's children. A
			// city change reloads regions only. Selected names follow the first entry of each
			// reloaded list, or "" when that list is empty.
			int pos = v.getSelectedItemPosition();
			switch (v.getId()) {
			case R.id.wheel_province:
				// `pos` is the province wheel's selection and indexes `mapProvince`, which never
				// changes after `onCreate`.
				mapCity = getDataList(mapProvince.get(pos).get("id"));
				cityAdapter.addItemTop(mapCity);
				cityAdapter.notifyDataSetChanged();
				
				mapRegion = getDataList(mapCity.isEmpty() ? "" : mapCity.get(0).get("id"));
				regionAdapter.addItemTop(mapRegion);
				regionAdapter.notifyDataSetChanged();
				
				province = mapProvince.get(pos).get("name");
				city = mapCity.isEmpty() ? "" : mapCity.get(0).get("name");
				region = mapRegion.isEmpty() ? "" : mapRegion.get(0).get("name");
				
				break;
			case R.id.wheel_city:
				// Relies on `mapCity` matching the city wheel's current list, which the province
				// case keeps in step.
				mapRegion = getDataList(mapCity.get(pos).get("id"));
				regionAdapter.addItemTop(mapRegion);
				regionAdapter.notifyDataSetChanged();
				
				city = mapCity.get(pos).get("name");
				region = mapRegion.isEmpty() ? "" : mapRegion.get(0).get("name");
				
				break;
			case R.id.wheel_region:
				region = mapRegion.get(pos).get("name");
				break;
			}
		}
	};

	/**
	 * 获取国家省市区信息
	 */
	private List<Map<String, String>> getProvince(String region_level) {
		// Returns an empty list when nothing matches or the query throws. The cursor is closed in
		// every case.
		Cursor cursor = null;
		List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
		try {
			cursor = liudadb.query("tb_delivery_region", new String[] { "id",
					"pid", "name", "region_level" }, "region_level=?",
					new String[] { region_level }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", cursor.getString(cursor.getColumnIndex("id")));
					map.put("pid",
							cursor.getString(cursor.getColumnIndex("pid")));
					map.put("name",
							cursor.getString(cursor.getColumnIndex("name")));
					map.put("region_level",
							cursor.getString(cursor
									.getColumnIndex("region_level")));
					listMap.add(map);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listMap;
	}

	/**
	 * Same row mapping as `getProvince`, but it selects rows whose "pid" equals the given id. It
	 * returns an empty list on no match or on error.
	 */
	public List<Map<String, String>> getDataList(String pid) {
		Cursor cursor = null;
		List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
		try {
			cursor = liudadb.query("tb_delivery_region", new String[] { "id",
					"pid", "name", "region_level" }, "pid=?",
					new String[] { pid }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", cursor.getString(cursor.getColumnIndex("id")));
					map.put("pid",
							cursor.getString(cursor.getColumnIndex("pid")));
					map.put("name",
							cursor.getString(cursor.getColumnIndex("name")));
					map.put("region_level",
							cursor.getString(cursor
									.getColumnIndex("region_level")));
					listMap.add(map);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listMap;
	}
}
