/*
 * Lets the user pick or create a point of interest for one travel node and hands it back to the
 * caller. Each edit of the header search box runs searchKeyword on a background thread. An answer
 * that still matches the typed text reaches the HandlerHelper listener as message 1, which
 * rebuilds the list. Tapping a row, or using the footer button that asks TravelsAPI to create a
 * POI (message 2), opens a dialog for price, rating and description. Either dialog button returns
 * "poi" and "nodeid" with RESULT_OK and finishes; locationmodel is the POI shared by all these
 * steps.
 */
package com.evmerio.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.LocationManager;
import com.evmerio.APIHelper.MyTravel;
import com.evmerio.APIHelper.TravelsAPI;
import com.evmerio.Adapters.TravelLocationAdapter;
import com.evmerio.Models.TravelNode_Model;
import com.evmerio.Models.TravelPOI_Model;
import com.evmerio.Utils.DialogHelper;
import com.evmerio.Utils.HandlerHelper;

import java.util.List;

public class TravelLocation extends BaseActivity {

	private LocationManager location;
	private HandlerHelper handlerhelper;
	private ListView mylistview;
	private DialogHelper dialoghelper;
	private EditText edittext, priceview, descriptionview;
	private TextView title;
	private RatingBar ratingbar1;

	private TravelsAPI travelsapi;
	private BaseAPI baseapi;

	private MyTravel mytravel;

	private TravelLocationAdapter adapter;

	/**
	 * Starts empty, then becomes the tapped row or the POI returned from creation; the confirm
	 * button writes the dialog's fields onto it.
	 */
	private TravelPOI_Model locationmodel;

	/**
	 * dialoglayout is inflated once and reused for every dialog, with its title set before each
	 * showing.
	 */
	private View dialoglayout,searchview;

	private ImageView clearkeywordview;

	private Button footerbtn;
	private View footerview;

	private int keywordscount = 0;
	/**
	 * Whole stars from the rating bar, e.g. 3.5 gives 3.
	 */
	private int ratingcount = 0;

	/**
	 * cityname is the "city" extra with 市 and 省 removed, e.g. "杭州市" becomes "杭州".
	 */
	private String cityname, keywords = "", typ, nodeid,address;
	/**
	 * Every search asks for page 1 with 10 results.
	 */
	private int page = 1, pagesize = 10;
	/**
	 * Read from LocationManager once in onCreate and used as the position of a newly created POI.
	 */
	private double lat, lng;

	private List<TravelPOI_Model> listpoi;

	private TravelNode_Model travelnode;

	private TextWatcher textwatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The text left decides, not count (the characters just inserted): a deletion that
			// leaves a keyword keeps the clear icon and the footer button.
			if (s.length() > 0) {
				clearkeywordview.setVisibility(View.VISIBLE);
				footerbtn.setVisibility(View.VISIBLE);
				footerbtn.setText("新建\"" + s.toString() + "\"");
			} else {
				clearkeywordview.setVisibility(View.GONE);
				footerbtn.setText("");
				footerbtn.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			keywords = s.toString();
			if (s.length() > 0) {
				keywordscount = s.length();
			} else {
				keywords = "";
			}
			// Every edit starts a new search thread; only the answer for the text now typed is
			// shown.
			searchKeyword(keywords, cityname, page, pagesize);
		}
	};

	private AdapterView.OnItemClickListener itemclicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			locationmodel = (TravelPOI_Model) parent.getItemAtPosition(position);
			title.setText(locationmodel.getName());

			// The dialog's two buttons are confirm and skip.
			dialoghelper.AlertDialog(dialoglayout, parent.getItemAtPosition(position), new int[]{R.id.btn_confirm,R.id.btn_skip}); 
			 
		}
	};

	private DialogHelper.onItemClickListener dialogitemclicklistener = new DialogHelper.onItemClickListener() {

		@Override
		public void OnItemClick(View v, int position, Object item) {
			Intent intent = new Intent();
			switch (v.getId()) {
			// Only confirm copies price, rating and description onto the POI; skip returns it
			// unchanged.
			case R.id.btn_confirm:
				locationmodel.setPrice(priceview.getText().toString());
				locationmodel.setGrade(ratingcount+"");
				locationmodel.setDescription(descriptionview.getText()
						.toString());
				break;
			}
			intent.putExtra("poi", locationmodel);
			intent.putExtra("nodeid", nodeid);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travellocation);
		 
		super.setHeaderView();
		context = this;
		
		travelsapi = TravelsAPI.getInstance(context);
		handlerhelper = new HandlerHelper();
		dialoghelper = new DialogHelper(context);
		mytravel = new MyTravel(context);

		locationmodel = new TravelPOI_Model();

		location = LocationManager.getInstance(context);
		try {
			location.getlocation();
		} catch (Exception e) {
			e.printStackTrace();
		}

		lat = location.lat;
		lng = location.lon;
		address = location.strAddress;

		cityname = getIntent().getStringExtra("city");
		typ = getIntent().getStringExtra("typ");
		nodeid = getIntent().getStringExtra("nodeid");

		if (cityname != null) {
			cityname = cityname.replace("市", "").replace("省", "");
		}

		// The first search, with an empty keyword, runs only when both typ and city were passed.
		if(typ != null && cityname != null){
			searchKeyword(keywords, cityname, page, pagesize);
		}
		
		if(nodeid != null){
			travelnode = mytravel.get_travelNode(nodeid);
		}else {
			// finish() does not stop onCreate, so the rest of setup still runs after this toast.
			CustomToast("节点选择错误", Toast.LENGTH_LONG);
			finish();
		}
		
		// The search box goes into the header, and the footer row holds the button that creates a
		// POI from the keyword.
		searchview = LayoutInflater.from(this).inflate(R.layout.inputbox_layout, null);
		footerview = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.travellocation_footer, null);
		footerbtn = (Button) footerview.findViewById(R.id.newpoi);
		clearkeywordview = (ImageView) searchview.findViewById(R.id.btn_del);
		clearkeywordview.setImageResource(R.drawable.icon_header_search_close);
		clearkeywordview.setVisibility(View.GONE);

		edittext = (EditText) searchview.findViewById(R.id.edit_name);

		mylistview = (ListView) findViewById(R.id.listview);

		headerview.addChild(searchview);
		
		clearkeywordview.setOnClickListener(clicklistener);
		edittext.addTextChangedListener(textwatcher);
		handlerhelper.setHandlerListener(new HandlerHelper.HandlerListener() {

			@Override
			public void senMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Each answer builds a new adapter from listpoi rather than updating the old
					// one.
					adapter = new TravelLocationAdapter(context, listpoi);
					mylistview.setAdapter(adapter);
					break;
				case 2:
					// A returned POI without an id counts as a failure, and only a toast is shown.
					if(locationmodel != null  && locationmodel.getId() != null){
						title.setText(locationmodel.getName());
						dialoghelper.AlertDialog(dialoglayout, locationmodel, new int[]{R.id.btn_confirm,R.id.btn_skip}); 
					}else {
						CustomToast("网络不稳定 新建景点失败!", Toast.LENGTH_LONG);
					}
					break;
				default:
					break;
				}
			}
		});

		mylistview.setOnItemClickListener(itemclicklistener);
		dialoghelper.setOnItemClickListener(dialogitemclicklistener);

		// The dialog views are looked up once here; itemclicklistener and message 2 set the title
		// before each showing.
		dialoglayout = LayoutInflater.from(context).inflate(R.layout.travellocation_dialog, null);
		title = (TextView) dialoglayout.findViewById(R.id.title);
		descriptionview = (EditText) dialoglayout.findViewById(R.id.description);
		priceview = (EditText) dialoglayout.findViewById(R.id.price);
		ratingbar1 = (RatingBar) dialoglayout.findViewById(R.id.ratingBar1);
		ratingbar1.setOnRatingBarChangeListener(ratingbarlistener);

		mylistview.addFooterView(footerview); 
		
	}

	private RatingBar.OnRatingBarChangeListener ratingbarlistener = new RatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			ratingcount = (int) rating;
		}
	};

	private View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_del:
				// Setting empty text fires textwatcher, which hides the icon and footer button and
				// searches with an empty keyword.
				edittext.setText("");
				break;
			}
		}
	};

	public void btn_Click(View v) {
		switch (v.getId()) {
		case R.id.newpoi:
			// The new POI takes the current keyword as its name and the location read in onCreate
			// as its position and address.
			locationmodel.setName(keywords);
			locationmodel.setLat(lat+"");
			locationmodel.setLng(lng+"");
			locationmodel.setAddress(address+"");
			
			
			new Thread(new Runnable() {

				@Override
				public void run() {
					baseapi = travelsapi.getTravelPOI(locationmodel, cityname);
					// Message 2 is sent only for an OK result.
					if (baseapi.ResultOK()) {
						locationmodel = (TravelPOI_Model) baseapi.getResultData();
						handlerhelper.onHandler(locationmodel, 2);
					}

				}
			}).start();
			break;
		}
	}

	private void searchKeyword(final String words, String city, int pz,
			int page_size) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The thread searches the keyword it was started for, with the fields cityname,
				// page and pagesize, and keeps its answer to itself. The answer is shown only
				// while that keyword is still the one typed, so an older search that ends last
				// does not replace a newer one.
				final BaseAPI result = travelsapi.getTravelPOIList(words, cityname, page,
						pagesize);
				if (result.ResultOK()) {
					// runOnUiThread makes the keyword check and the listpoi write happen on the
					// main thread, where keywords is also written.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (words.equals(keywords)) {
								listpoi = (List<TravelPOI_Model>) result.getResultData();
								handlerhelper.onHandler("", 1);
							}
						}
					});
				}
			}
		}).start();
	}

}
