/*
 * Shows a group's trip schedule together with local weather. onCreate reads the GroupModel passed
 * as the "group" extra and asks the AMap location proxy for forecast updates. It also starts a
 * worker thread that fetches the trip template for the group number and posts message 1 to
 * myhandler, which closes the progress dialog and fills the schedule list. The weather callbacks
 * write city and weather text straight into their views. The header icons open the group's details
 * or its group chat, both keyed by getHuanxin_id().
 */
package com.evmerio.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocalDayWeatherForecast;
import com.amap.api.location.AMapLocalWeatherForecast;
import com.amap.api.location.AMapLocalWeatherListener;
import com.amap.api.location.AMapLocalWeatherLive;
import com.amap.api.location.LocationManagerProxy;
import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.MyGroup;
import com.evmerio.Adapters.TripIntroduceAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.GroupModel;
import com.evmerio.Models.Trip_introduce;
import com.evmerio.Models.UserModel;
import com.evmerio.Widgets.LinearLayoutForListView;

import java.util.List;

public class MyTripDetailedActivity extends BaseActivity implements AMapLocalWeatherListener,View.OnClickListener{

	private LocationManagerProxy mLocationManagerProxy;
	private TextView txt_city,txt_weather,txtTitle,txttime;
	private ScrollView srv_trip;
	private TripIntroduceAdapter adapter;
	private LinearLayoutForListView liv_trip;
	private BaseAPI<Trip_introduce> baseApimodel;
	private MyGroup mygroup;
	private GroupModel groupModel;
	private UserModel usermodel;
	private ProgressDialog pd;
	private ImageView imgPhoto,imgMessage;
	private View view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_trip_detailed);
		context = this;
		usermodel = ExecSql.getExecSql(context).getUserInfo();
		mygroup = new MyGroup();
		// The launching intent must carry extras with a Serializable GroupModel under "group";
		// with no extras this line throws.
		groupModel = (GroupModel)this.getIntent().getExtras().getSerializable("group");
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// Forecast results arrive in onWeatherForecaseSearched. onWeatherLiveSearched belongs to
		// the same listener and fills the same two views.
		mLocationManagerProxy.requestWeatherUpdates(LocationManagerProxy.WEATHER_TYPE_FORECAST, this);
		super.setHeaderView();
		headerview.setActivityTitle(getString(R.string.schedule_introduce));
		// Both icons come from one inflated layout that is added to the header's tool area, and
		// both send their clicks to onClick.
		view = LayoutInflater.from(context).inflate(R.layout.tripdetailde_right_icon, null);
		imgPhoto = (ImageView)view.findViewById(R.id.imagePhoto);
		imgMessage = (ImageView)view.findViewById(R.id.img_message);
		imgPhoto.setOnClickListener(this);
		imgMessage.setOnClickListener(this);
		headerview.addTools(view);
		txt_city = (TextView)this.findViewById(R.id.txt_city);
		txt_weather = (TextView)this.findViewById(R.id.txt_weather);
		srv_trip = (ScrollView)this.findViewById(R.id.myscrollview);
		txtTitle = (TextView)this.findViewById(R.id.txtTitle);
		txttime = (TextView)this.findViewById(R.id.txttime);
		liv_trip = (LinearLayoutForListView)this.findViewById(R.id.liv_trip);
		pd = new ProgressDialog(context);
		pd.setMessage(this.getResources().getString(R.string.message_info));  
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network call runs off the main thread. Its result is kept in baseApimodel
				// for the handler to read.
				baseApimodel = mygroup.getTravel_TemplateModel(groupModel.getGroup_number());
				Message msg = myhandler.obtainMessage();
				msg.what = 1;
				myhandler.sendMessage(msg);
			}
		}).start();		
	}
	private Handler myhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed for every message, even when the fetch failed (and again
			// after onDestroy, where dismissing it does nothing).
			pd.dismiss();
			if(msg.what == 1){
				// If the fetch fails, only the dialog closes and the schedule list stays empty.
				if(baseApimodel.ResultOK()){
					txtTitle.setText(baseApimodel.getResultData().getDname());
					adapter = new TripIntroduceAdapter(context,baseApimodel.getResultData().getNode());
					liv_trip.setAdapter(adapter);
					// Posted so the scroll runs after the new rows are laid out, which leaves the
					// page showing its top.
					srv_trip.post(new Runnable() {
						@Override
						public void run() {
							srv_trip.fullScroll(ScrollView.FOCUS_UP);
						}
					});
				}
			}
		}
	};

	@Override
	public void onWeatherForecaseSearched(AMapLocalWeatherForecast aMapLocalWeatherForecast) {
		String city;
		String weather;
		String windPower;
		// A null result or a non-zero error code shows the failure toast instead.
		if (aMapLocalWeatherForecast != null&& aMapLocalWeatherForecast.getAMapException().getErrorCode() == 0) {
			List<AMapLocalDayWeatherForecast> forecasts = aMapLocalWeatherForecast.getWeatherForecast();
			for (int i = 0; i < forecasts.size(); i++) {
				AMapLocalDayWeatherForecast forecast = forecasts.get(i);
				// Only today's entry (index 0) changes the views; later days are looped over but
				// do nothing.
				switch (i) {
				case 0:
					city = forecast.getCity();
					weather = forecast.getDayWeather();
					windPower = forecast.getDayWindPower();
					txt_city.setText(String.format(getResources().getString(R.string.txt_wz), city));
					// Example: weather Sunny, day 25, night 18 and wind 3 give "Sunny  25℃/18℃
					// 3级".
					txt_weather.setText(weather + "  " + forecast.getDayTemp() + "℃/"+ forecast.getNightTemp() + "℃    "+ windPower + "级");
					break;
				case 1:
					break;
				case 2:
					break;
				}
			}
		} else {
			super.CustomToast("获取天气预报失败!", Toast.LENGTH_LONG);
		}
		
	}

	@Override
	public void onWeatherLiveSearched(AMapLocalWeatherLive aMapLocalWeatherLive) {
		String city;
		String temperature;
		String weather;
		String windDir;
		String windPower;
		String humidity;
		String reportTime;
		// Of the live values read below, only city, weather and temperature are displayed.
		if (aMapLocalWeatherLive != null&& aMapLocalWeatherLive.getAMapException().getErrorCode() == 0) {
			city = aMapLocalWeatherLive.getCity();
			weather = aMapLocalWeatherLive.getWeather();
			windDir = aMapLocalWeatherLive.getWindDir();
			windPower = aMapLocalWeatherLive.getWindPower();
			humidity = aMapLocalWeatherLive.getHumidity();
			reportTime = aMapLocalWeatherLive.getReportTime();
			temperature = aMapLocalWeatherLive.getTemperature();
			
			txt_city.setText(String.format(getResources().getString(R.string.txt_wz), city));
		    // For example, "Cloudy 22"; unlike the forecast text, no unit is added.
		    txt_weather.setText(weather + " " + temperature);
		} else {
			super.CustomToast("获取天气预报失败!", Toast.LENGTH_LONG);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the proxy when the screen pauses. Weather is requested only in onCreate, so no
		// new update arrives after the screen resumes.
		mLocationManagerProxy.destroy();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A fetch still running when the screen closes finds the dialog already gone.
		pd.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Both targets receive the group's getHuanxin_id() as "groupId"; the message icon also
		// marks the chat as a group chat.
		if(v.getId() == R.id.imagePhoto){
			intent = new Intent(context,GroupDetailsActivity.class);
			intent.putExtra("groupId", groupModel.getHuanxin_id());
			startActivity(intent);
		}else if(v.getId() == R.id.img_message){
			intent = new Intent(context,ChatActivity.class);
			intent.putExtra("chatType",ChatActivity.CHATTYPE_GROUP);
			intent.putExtra("groupId", groupModel.getHuanxin_id());
			startActivity(intent);
		}
	}
}
