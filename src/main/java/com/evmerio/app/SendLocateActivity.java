/*
 * Lets the user pick a point on a map and hands it back to the calling screen as an activity
 * result. onCreate builds the header and the map, then calls getLocation. getLocation reads the
 * current fix from LocationManager, init drops a marker there and centres the camera, and
 * initEvent starts listening for camera moves. Each finished camera move overwrites lat and lon,
 * so the confirm button returns the centre of the map, not the original fix.
 */
package com.evmerio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.evmerio.APIHelper.LocationManager;
import com.evmerio.Widgets.HeaderView;

/**
 * 位置消息界面
 */
public class SendLocateActivity extends BaseActivity implements AMap.OnCameraChangeListener{
    /**
     * Receives this activity's onCreate, onResume, onPause and onDestroy calls, because a map view
     * has to follow its host's lifecycle to draw and to release its resources.
     */
    private MapView mapView;
    private AMap aMap;
    private LocationManager location;
    private Marker locationMarker;
    /**
     * The coordinates that the confirm button returns. They start from the location fix and are
     * replaced by the camera target after each move.
     */
    private double lat,lon;
    private String address = "";
    private String city = "";
    private LatLng latLng = null;
    
    /**
     * 初始化组件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_send_locate);
        super.setHeaderView();
        headerview.setActivityTitle(getResources().getString(R.string.location_message));
        mapView = (MapView) findViewById(R.id.map);
        // This must run before init calls getMap, since the map view has to be created before its
        // map is used.
        mapView.onCreate(savedInstanceState);
        location = LocationManager.getInstance(context);
        headerview.addToolsButton(R.id.image_add, R.drawable.icon_header_ok);
        //发送位置信息
        headerview.setOnToolsItemClickListener(new HeaderView.ToolsBarItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int id) {
                Intent intent = new Intent();
                intent.putExtra("latitude", lat);
                intent.putExtra("longitude", lon);
                // The address text is the city followed by the street address, both as read in
                // getLocation. Camera moves change only the coordinates, not this text.
                intent.putExtra("address", city+address);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
        });
        getLocation();
    }
    
    /**
     * 初始化AMap对象
     */
    private void init() {
        // The same map is reused on repeated calls. The clear below removes any earlier marker, so
        // only one marker is shown.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        latLng = new LatLng(lat, lon);
        aMap.clear();
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.location_marker);
        locationMarker = aMap.addMarker(new MarkerOptions()
                .icon(icon)
                .position(latLng)
                .draggable(true));
        locationMarker.showInfoWindow();
        // Centres the camera on the marker at zoom level 16.
        CameraPosition  cameraPosition = new CameraPosition(latLng, 16, 0, 30);
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition);
        aMap.moveCamera(update);
    }
    
    /**
     * 设置地图事件处理
     */
    private void initEvent() {
        aMap.setOnCameraChangeListener(this);
    }
    
    /**
     * 获取定位位置
     */
    private void getLocation(){
        try{
            location.getlocation();
            // A missing coordinate becomes 0, so with no fix the marker and the result sit at
            // latitude 0, longitude 0. Any exception here is only printed, and init still runs
            // with whatever values were already set.
            lat = location.lat == null ? 0 : location.lat;
            lon = location.lon == null ? 0 : location.lon;
            address = location.strAddress;
            city = location.city;
        } catch (Exception e) {
            e.printStackTrace();
        }
        init();
        initEvent();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
           // Only lat and lon are updated here; the marker stays where init placed it.
           LatLng latLng = cameraPosition.target;
           lat = latLng.latitude;
           lon = latLng.longitude;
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
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
