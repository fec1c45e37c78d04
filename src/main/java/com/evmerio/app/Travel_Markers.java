/*
 * Draws a list of TuhuaInfo_Model nodes as markers on a web map page. onCreate turns on JavaScript
 * in the WebView, reads the list, lat, lon and zoom extras and fills in zoom "5" when none is
 * given. get_Travels then builds a JSON object with one point per node, centred on the first node,
 * and posts it in UTF-8 as param=<json> to a backend map page. A WebViewClient shows a progress
 * dialog from page start to page finish.
 */
package com.evmerio.app;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evmerio.APIHelper.JsonHepler;
import com.evmerio.APIHelper.MyTravel;
import com.evmerio.Models.Travel_Model;
import com.evmerio.Models.TuhuaInfo_Model;
import com.evmerio.Utils.CharUtils;
import com.evmerio.Utils.WebUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Travel_Markers extends BaseActivity {
	
	/**
	 * Raw intent extras kept as strings; zoom is sent as it is.
	 */
	private String lat,lon,zoom;
	private JSONArray jsonarray;
    private List<Map<String, String>> travellist;
    private Map<String, String> mymap;
 
	private MyTravel mytravel;
	private WebView webview;
	
	private List<TuhuaInfo_Model> travelnodelist;
	private Travel_Model travelmodel;
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_markers);
		 super.setTitle();
		 this.context=this;
		 btn_topRight.setVisibility(View.GONE);
		 
		 webview=(WebView) findViewById(R.id.webview);
		 WebSettings settings = webview.getSettings();	
		 settings.setJavaScriptEnabled(true);
		 mytravel=new MyTravel(context);
		 
		 // The extra must hold a serialized ArrayList of TuhuaInfo_Model, or the cast throws
		 // ClassCastException.
		 travelnodelist=(ArrayList<TuhuaInfo_Model>) getIntent().getSerializableExtra("list");
		 lat=getIntent().getStringExtra("lat");
		 lon=getIntent().getStringExtra("lon");
		 zoom=getIntent().getStringExtra("zoom");
		 
		 if(zoom==null)
			zoom="5"; 
		 
		 // Without a list nothing is posted and the WebView stays blank.
		 if(travelnodelist!=null)
		 get_Travels(travelnodelist);
		 
	}
	private void get_Travels(List<TuhuaInfo_Model> travellist) {
		
		if(travellist!=null){
			jsonarray = new JSONArray();
			for(int i=0;i<travellist.size();i++){
				// Each node becomes one JSON object with lat, lon and tit keys, in list order,
				// built from the converted strings.
				String latitude=CharUtils.getInstance().ConvertString(travellist.get(i).getLatitude());
				String longitude = CharUtils.getInstance().ConvertString(travellist.get(i).getLongitude());
				mymap=new HashMap<String, String>();
				mymap.put("lat", latitude==""?"0":latitude);
				mymap.put("lon", longitude==""?"0":longitude);
				mymap.put("tit", CharUtils.getInstance().ConvertString(travellist.get(i).getCity()));
				jsonarray.put(JsonHepler.getInstance().getJsonObject(mymap));
			}
			
		       JSONObject  object = new JSONObject();
		       try {
		    	   object.put("apiname", "travels")
					.put("zoom",zoom)
					.put("degrees", 0)
					.put("latitude", travellist.get(0).getLatitude())
					.put("longitude", travellist.get(0).getLongitude())
					.put("point", jsonarray);
		       }catch (JSONException e) {
					e.printStackTrace();
			   }
		       String postdata="param="+object.toString();
		       // The address passes through WebUtils.toBackend before the POST, and the body is
		       // the UTF-8 bytes of postdata.
		       webview.postUrl(WebUtils.toBackend("http://map.example/amap_changelocation.php"), EncodingUtils.getBytes(postdata, "utf-8")); 
		       webview.setWebViewClient(new WebViewClient(){  
					@Override
					public void onPageFinished(WebView view, String url) {
						// pd is created in onPageStarted, so dismissing it here depends on that
						// callback having run first.
						pd.dismiss();
						super.onPageFinished(view, url);
					}
					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						pd=ProgressDialog.show(context, view.getResources().getString(R.string.message_title),  view.getResources().getString(R.string.message_getaddress));
						super.onPageStarted(view, url, favicon);
					}
		        });
		}
	}
		/**
		 * Only the top-left button has an action here: it closes the screen.
		 */
		@Override
		public void topButton_click(View view) {
			super.topButton_click(view);
			switch (view.getId()) {
				case R.id.topleftbutton:
					this.finish();
					break;
				default:
					break;
			}
		}
}
