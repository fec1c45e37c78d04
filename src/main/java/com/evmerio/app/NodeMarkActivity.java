/*
 * Edits the description, price and grade of a travel node and shows its location with a marker on
 * an AMap map. When an "id" extra is present, onCreate loads the node through
 * MyTravel.get_travelNode and fills the fields, coordinates and zoom from it. init then builds the
 * marker and camera from those values, so loading must come before init. The OK button copies the
 * field values back into the node, saves it with update_TravelNode and closes. Tapping the map
 * toggles the height of the map frame.
 */
package com.evmerio.app;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.evmerio.APIHelper.MyTravel;
import com.evmerio.Models.TravelNode_Model;
import com.evmerio.Widgets.HeaderView;

public class NodeMarkActivity extends BaseActivity{

	private FrameLayout mylayout;
	private TextView title;
	private TextView attraction_title;
	private EditText descriptionview;
	private EditText priceview;
	private RatingBar ratingbar1;
	private AMap aMap = null;
	private String id;
	private MyTravel mytravel;
	/**
	 * Written only by the rating listener, and saved as the grade on OK.
	 */
	private int ratingcount=0;
	private TravelNode_Model nodemodel = null;
	private MapView mapView;
	/**
	 * Used only when an id is given; a node without coordinates leaves them at 0, so latlng
	 * becomes 0,0.
	 */
	private double lat = 0, lng = 0;
	private int zoom = 14;
	/**
	 * Without an id the map is centred on this fixed point at zoom 14.
	 */
	private LatLng latlng = new LatLng(36.061, 103.834);
	private MarkerOptions markerOption;
	private Marker marker;
	private Boolean pullall = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nodemarkactivity);
		super.setHeaderView();
		context = this;
		headerview.addToolsButton(R.id.btn_OK,
				R.drawable.header_btn_ok);
		headerview.setOnToolsItemClickListener(toolsbaritemclicklistener);
		mytravel = new MyTravel(context);
		mylayout = (FrameLayout) findViewById(R.id.mylayout);
		title = (TextView) findViewById(R.id.title);
		descriptionview = (EditText) findViewById(R.id.description);
		priceview = (EditText) findViewById(R.id.price);
		attraction_title = (TextView) findViewById(R.id.attraction_title);
		ratingbar1 = (RatingBar) findViewById(R.id.ratingBar1);
		// The listener is attached before the stored grade is set below, so that grade also
		// reaches ratingcount.
		ratingbar1.setOnRatingBarChangeListener(ratingbarlistener);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		
		this.id = getIntent().getStringExtra("id");
		if (this.id != null) {
			nodemodel = mytravel.get_travelNode(id);
			if(nodemodel.getAttraction_grade()!=null){
				// The stored grade is parsed as a float; a non-numeric value throws
				// NumberFormatException.
				ratingbar1.setRating(Float.parseFloat(nodemodel.getAttraction_grade()));
			}
			if(nodemodel.getAttraction_price()!=null){
				priceview.setText(nodemodel.getAttraction_price());
			}
			if(nodemodel.getAttraction_desc()!=null){
				descriptionview.setText(nodemodel.getAttraction_desc());
			}
			// 坐标
			if (nodemodel.getLatitude() != null
					&& !nodemodel.getLatitude().equals("")) {
				// Empty strings are skipped, but any other non-numeric text makes parseDouble
				// throw.
				lat = Double.parseDouble(nodemodel.getLatitude());
			}

			if (nodemodel.getLongitude() != null
					&& !nodemodel.getLongitude().equals("")) {
				lng = Double.parseDouble(nodemodel.getLongitude());
			}

			if (nodemodel.getZoom() != null && !nodemodel.getZoom().equals("")) {
				// A stored zoom must be an integer string, e.g. "16"; "16.5" would throw.
				zoom = Integer.parseInt(nodemodel.getZoom());
			}
			// 显示地名
			if (nodemodel.getAttraction_name() != null) {
				attraction_title.setText(nodemodel.getAttraction_name());
			}
			latlng = new LatLng(lat, lng);
		}
		
		this.init();
	}

	private RatingBar.OnRatingBarChangeListener ratingbarlistener = new RatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// The fraction is dropped, e.g. 3.5 stars gives 3.
			ratingcount = (int) rating;
		}
	};

	private HeaderView.ToolsBarItemClickListener toolsbaritemclicklistener = new HeaderView.ToolsBarItemClickListener() {

		@Override
		public void onItemClick(View v, int index, int type) {
			switch (v.getId()) {
			case R.id.btn_OK:
				// Opened without an id there is no node to save to: the screen just closes.
				if (nodemodel == null) {
					finish();
					break;
				}
				nodemodel.setAttraction_desc(descriptionview.getText()
						.toString());
				nodemodel.setAttraction_price(priceview.getText().toString());
				// Stored as text, e.g. a rating of 3 is saved as "3".
				nodemodel.setAttraction_grade(ratingcount + "");
				mytravel.update_TravelNode(nodemodel);
				finish();
				break;
			}
		}
	};

	
	private void init() {
		// The map, marker and camera are set up only the first time, when aMap is still null.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		// 对amap添加点击地图事件监听器
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				// A tap on the map toggles the map frame between full size (match parent)
				// and a height of 400 pixels.
				if (pullall == false) {
					pullall = true;
					mylayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
				} else {
					pullall = false;
					mylayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							400));
				}
			}
		});
	}

	private void setUpMap() {
		addMarkersToMap();

		// Camera at latlng with the chosen zoom, tilt 0 and bearing 0.
		aMap.moveCamera(CameraUpdateFactory
				.newCameraPosition(new CameraPosition(latlng, zoom, 0, 0)));
	}

	/**
	 * 往地图上添加marker
	 */
	private void addMarkersToMap() {
		markerOption = new MarkerOptions();
		// The marker is placed once at latlng and not moved afterwards.
		markerOption.position(latlng);
		markerOption.draggable(false);// 不可拖动
		markerOption.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_marker));
		marker = aMap.addMarker(markerOption);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// MapView gets its saved state back through mapView.onCreate(savedInstanceState).
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
