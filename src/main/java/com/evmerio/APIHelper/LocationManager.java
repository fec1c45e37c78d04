/*
 * Finds the device's position and turns it into address fields held in public members. getlocation
 * reads the AmapLocation position first, falls back to GLocationManager (switching GPS on if it is
 * off), and finally to a fixed position. It then starts a background thread that reverse-geocodes
 * lat and lon over HTTP, stores the parsed Location_Model and posts a message. myhandler copies
 * that model into the public members, or builds them from the Amap description when no city came
 * back. The address fields are therefore set only after getlocation has returned, on the thread
 * that owns the handler.
 */
package com.evmerio.APIHelper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evmerio.Maps.AmapLocation;
import com.evmerio.Maps.GLocationManager;
import com.evmerio.Models.Location_Model;
import com.evmerio.Utils.NetUtil;
import com.evmerio.Utils.Utility;
import com.evmerio.Utils.WebUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class LocationManager {
    /**
     * Created once by getInstance and then kept, so later calls ignore their context argument.
     */
    private static LocationManager instance = null;

    public Double lat, lon;
    public String zoom = "5";
    /**
     * Filled only by myhandler; they stay null until the first reverse-geocode message has been
     * handled.
     */
    public String city = null, country = null, strAddress = null, Province = null, District = null, route = null, streetNumber = null;

    private GLocationManager glocation;
    private AmapLocation amaplocation;
    private Context context;
    private static JsonHepler jsonhelper = null;

    //获取地址Handler
    private Handler myhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A Handler built without a Looper argument is bound to the thread that created this
            // object, so this code runs there and not on the geocoding thread.
            super.handleMessage(msg);
            // Code 1 is the only message sent, posted by the private getAddress once the lookup
            // has finished, even when it produced no model.
            if (msg.what == 1) {
                // A refused reverse-geocode gives a model without a city: the fix's own description is used then
                if (locationaddressmodel != null && locationaddressmodel.City != null) {
                    streetNumber = locationaddressmodel.Street_number;
                    route = locationaddressmodel.Street;
                    District = locationaddressmodel.District;
                    city = locationaddressmodel.City;
                    Province = locationaddressmodel.Province;
                    country = locationaddressmodel.Country;
                    // Removes every occurrence of the province and city names from the full
                    // address to leave the local part; with Province "P" and city "C", "PCRoad 5"
                    // becomes "Road 5".
                    if (locationaddressmodel.formatted_address != null)
                        strAddress = locationaddressmodel.formatted_address.replace(Province, "").replace(city, "");
                } else {
                    // This fallback runs only while no city is set, so a city kept from an earlier
                    // successful lookup is not overwritten.
                    if (city == null && amaplocation.desc != null) {
                        streetNumber = null;
                        // Splits on single spaces and takes the last two tokens as route and
                        // number: "A B Main 12" gives route "Main" and streetNumber "12". A single
                        // token becomes the route with an empty number.
                        String[] myaddress = amaplocation.desc.split(" ");
                        if (myaddress.length > 1) {
                            route = myaddress[myaddress.length - 2];
                            streetNumber = myaddress[myaddress.length - 1];
                        } else {
                            if (myaddress.length > 0) {
                                route = myaddress[myaddress.length - 1];
                                streetNumber = "";
                            }
                        }
                        District = amaplocation.District;
                        city = amaplocation.city;
                        Province = amaplocation.Province;
                        // Country is a fixed value here, the same one getAmapAddress writes.
                        country = "中国";
                        strAddress = amaplocation.desc.replace(Province, "").replace(city, "");

                    }
                }
            }


        }

    };

    private WebUtils webutils;

    public static LocationManager getInstance(Context context) {
        if (instance == null)
            instance = new LocationManager(context);

        return instance;
    }

    private Location_Model locationmodel;
    private Location_Model locationaddressmodel;
    private Map<String, String> googlelocation;

    public LocationManager(Context context) {
        this.context = context;
        this.locationmodel = new Location_Model();
        this.amaplocation = AmapLocation.getInstance(context, locationmodel);
        this.glocation = GLocationManager.getInstance(context);
        webutils = new WebUtils();


    }


    /**
     * Throws before any lookup when NetUtil reports no network. A latitude that is null or exactly
     * 0 counts as no position and moves on to the next source. The method returns without waiting
     * for the address.
     */
    public void getlocation() throws Exception {
        if (!NetUtil.isNetworkAvailable(context)) {
            throw new Exception("NETWORK ERROR");
        }
        aMapLocation();
        if (lat == null || lat == 0) {
            if (!Utility.gpsStatus(context)) {
                // GPS is switched on only when Utility reports it off, and the Google manager is
                // read straight afterwards.
                glocation.openGPS();
            }

            gMapLocation();

        }
        // No position from either provider: use a fixed default position
        if (lat == null || lat == 0) {
            lat = 36.6510658;
            lon = 117.1204111;
        }

        // Starts the asynchronous reverse-geocode with whatever lat and lon hold at this point.
        getAddress();

    }

    private void getAddress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // lat and lon are read when the worker runs. The model is null when the HTTP call
                // returned nothing, and the handler then takes its fallback branch.
                locationaddressmodel = getAddress("" + lat, "" + lon);
                Message msg = myhandler.obtainMessage();
                msg.what = 1;
                myhandler.sendMessage(msg);
            }
        }).start();
    }


    public Location_Model getAddress(String lat, String lon) {
        // The location parameter lists longitude before latitude, and the reply is requested as
        // JSON with the base extension.
        String address = webutils.GetHttpData("http://restapi.amap.com/v3/geocode/regeo?location=" + lon + "," + lat + "&extensions=base&output=json&key=YOUR_AMAP_KEY");
        if (address != null) {
            return getAmapAddress(address);
        }

        return null;
    }


    /**
     * Overwrites lat and lon even when the Google manager has no position, which getlocation then
     * detects through the null-or-zero check.
     */
    public void gMapLocation() {
        lat = glocation.getLat();
        lon = glocation.getLon();

    }


    public void aMapLocation() {
        lat = amaplocation.geoLat;
        lon = amaplocation.geoLng;

    }

    /**
     * Requires "status" to be "OK", takes the first entry of "results" and passes each of its
     * "address_components" to SetGoogleAddress. It returns null for any other status and replaces
     * the shared locationmodel field.
     */
    public Location_Model getGoogleAddress(String address) {
        Map<String, String> resultmap = webutils.getJsonMap(address);
        if (resultmap != null && resultmap.size() > 0 && resultmap.get("status").equals("OK")) {
            locationmodel = new Location_Model();
            List<Map<String, String>> list = webutils.resolveData(resultmap.get("results"));
            Map<String, String> mapAddress = list.get(0);
            List<Map<String, String>> listItem = webutils.resolveData(mapAddress.get("address_components"));

            locationmodel.formatted_address = mapAddress.get("formatted_address");
            Map<String, String> map = listItem.get(0);
            for (Map<String, String> mapitem : listItem) {
                SetGoogleAddress(locationmodel, mapitem);
            }

            return locationmodel;
        }

        return null;
    }


    /**
     * For a non-null reply it always returns a new model, even when "info" is not "OK". All fields
     * then stay null, which is the case myhandler detects through City. The new model also
     * replaces the shared locationmodel field.
     */
    public Location_Model getAmapAddress(String address) {
        if (address != null) {
            locationmodel = new Location_Model();
            Map<String, String> resultmap = webutils.getJsonMap(address);
            if (resultmap != null && resultmap.size() > 0 && resultmap.get("info").equals("OK")) {
                Map<String, String> regeocode = webutils.getJsonMap(resultmap.get("regeocode"));
                if (regeocode != null) {
                    Map<String, String> addressComponent = webutils.getJsonMap(regeocode.get("addressComponent"));
                    locationmodel.Country = "中国";
                    locationmodel.Province = addressComponent.get("province");
                    locationmodel.City = addressComponent.get("city");
                    locationmodel.District = addressComponent.get("district");
                    locationmodel.formatted_address = regeocode.get("formatted_address");
                    // Street and number are filled only when the component has a nested
                    // "streetNumber" object; otherwise they stay null.
                    if (addressComponent.containsKey("streetNumber")) {
                        Map<String, String> streetNumberMap = webutils.getJsonMap(addressComponent.get("streetNumber"));
                        locationmodel.Street = streetNumberMap.get("street");
                        locationmodel.Street_number = streetNumberMap.get("number");
                    }
                }
            }
        }
        return locationmodel;
    }


    /**
     * Each Google component lists several types, and the first one that matches a handled type
     * decides which long/short pair is filled before the method returns. For example,
     * ["political","sublocality"] skips "political" and sets District, while
     * ["locality","political"] sets City and stops. A component with no handled type changes
     * nothing, and a malformed "types" array is printed and ignored.
     */
    private void SetGoogleAddress(Location_Model locationmodel, Map<String, String> map) {
        try {
            JSONArray jsonArr = new JSONArray(map.get("types"));
            if (jsonArr != null) {

                for (int i = 0; i < jsonArr.length(); i++) {
                    String key = jsonArr.getString(i);

                    if (key.equals("country")) {
                        locationmodel.Country = map.get("long_name");
                        locationmodel.Country_short = map.get("short_name");
                        return;
                    } else if (key.equals("administrative_area_level_1")) {
                        locationmodel.Province = map.get("long_name");
                        locationmodel.Province_short = map.get("short_name");
                        return;
                    } else if (key.equals("locality")) {
                        locationmodel.City = map.get("long_name");
                        locationmodel.City_short = map.get("short_name");
                        return;
                    } else if (key.equals("route")) {
                        locationmodel.Street = map.get("long_name");
                        locationmodel.Street_short = map.get("short_name");
                        return;
                    } else if (key.equals("street_number")) {
                        locationmodel.Street_number = map.get("long_name");
                        locationmodel.Street_number_short = map.get("short_name");
                        return;
                    } else if (key.equals("sublocality")) {
                        locationmodel.District = map.get("long_name");
                        locationmodel.District_short = map.get("short_name");
                        return;
                    } else if (key.equals("postal_code")) {
                        locationmodel.Postal_code = map.get("long_name");
                        locationmodel.Postal_code_short = map.get("short_name");
                        return;
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
