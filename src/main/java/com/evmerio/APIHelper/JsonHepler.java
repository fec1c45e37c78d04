/*
 * Wraps HTTP calls from WebUtils and turns their JSON replies into string maps, lists of maps or
 * plain strings. Most request methods POST the collected name-value pairs and parse the reply as
 * an envelope whose "code" must equal the string "200". They then hand its "result" field to
 * resolveData or getJsonMap, and any failure on that path yields null instead of an exception.
 * Callers take the per-thread instance from getInstance, add parameters with Addparams, then pass
 * ListNameValuePairs to a request method before asking for the instance again, because each
 * getInstance call empties that list.
 */
package com.evmerio.APIHelper;

import com.google.gson.Gson;
import com.evmerio.Utils.WebUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHepler {
    /**
     * Request parameters collected by Addparams; public so callers can pass it straight into the
     * request methods, and shared by every user of the same instance.
     */
    public ArrayList<NameValuePair> ListNameValuePairs = new ArrayList<NameValuePair>();
    private WebUtils webutils;
    private Gson gson;
    /**
     * One helper per thread, so threads never share a parameter list, while calls on the same
     * thread do share it.
     */
    private static final ThreadLocal<JsonHepler> instance = new ThreadLocal<JsonHepler>();

    public static JsonHepler getInstance() {
        if (instance.get() == null)
            instance.set(new JsonHepler());

        // Clearing here gives each caller an empty parameter list, but it also drops pairs that
        // another caller on this thread added and has not yet sent.
        instance.get().clearParams();
        return instance.get();
    }

    public JsonHepler() {
        webutils = new WebUtils();
        gson = new Gson();

    }

    public List<Map<String, String>> RequestURItoList(String uri, ArrayList<NameValuePair> params) {
        List<Map<String, String>> mylist = null;
        String dataString = webutils.postHttpData(uri, params);
        if (dataString != null) {
            try {
                JSONObject jsonObject = new JSONObject(dataString);
                // The code is compared as a string; any other code leaves the result null, and a
                // missing "code" or "result" key throws into the catch, which also leaves it null.
                if (jsonObject != null && "200".equals(jsonObject.getString("code"))) {
                    mylist = resolveData(jsonObject.getString("result"));
                }
            } catch (Exception e) {
            }
        }

        return mylist;
    }

    public Gson getGson(){
        return gson;
    }

    public Map<String, String> RequestURItoMap(String uri, ArrayList<NameValuePair> params) {
        Map<String, String> mymap = null;
        String dataString = webutils.postHttpData(uri, params);
        if (dataString != null) {
            try {
                JSONObject jsonObject = new JSONObject(dataString);
                if (jsonObject != null && "200".equals(jsonObject.getString("code"))) {
                    // An empty result array makes get(0) throw, which the catch turns into a null
                    // map; from a longer array only the first object is kept.
                    mymap = resolveData(jsonObject.getString("result")).get(0);
                }
            } catch (Exception e) {
            }
        }

        return mymap;
    }

    public Map<String, String> RequestURItoMapX(String uri, ArrayList<NameValuePair> params) {
        Map<String, String> mymap = null;
        String dataString = webutils.postHttpData(uri, params);
        if (dataString != null) {
            try {
                JSONObject jsonObject = new JSONObject(dataString);
                if (jsonObject != null && "200".equals(jsonObject.getString("code"))) {
                    mymap = getJsonMap(jsonObject.getString("result"));
                }
            } catch (Exception e) {
            }
        }

        return mymap;
    }

    public Map<String, String> requestGetMap(String uri, ArrayList<NameValuePair> params) {
        Map<String, String> mymap = null;
        // The whole reply body is mapped with no code check, so error replies come back as
        // ordinary maps.
        String dataString = webutils.postHttpData(uri, params);
        if (dataString != null) {
            try {
                mymap = getJsonMap(dataString);
            } catch (Exception e) {
            }
        }

        return mymap;
    }


    public Map<String, String> RequestURItoMapX(String getURL) {
        Map<String, String> mymap = null;
        // Same envelope handling as the POST overload, but this one sends a GET to a complete URL
        // with no parameter list.
        String dataString = webutils.GetHttpData(getURL);
        if (dataString != null) {
            try {
                JSONObject jsonObject = new JSONObject(dataString);
                if (jsonObject != null && "200".equals(jsonObject.getString("code"))) {
                    mymap = getJsonMap(jsonObject.getString("result"));
                }
            } catch (Exception e) {
            }
        }

        return mymap;
    }

    public String RequestURItoString(String uri, ArrayList<NameValuePair> params) {
        String resultdata = null;
        String dataString = webutils.postHttpData(uri, params);
        if (dataString != null) {
            try {
                JSONObject jsonObject = new JSONObject(dataString);
                if (jsonObject != null && "200".equals(jsonObject.getString("code"))) {
                    resultdata = jsonObject.getString("result");
                }
            } catch (Exception e) {
            }
        }

        return resultdata;
    }

    /**
     * Expects a JSON array of objects and flattens each object into one map of key to getString
     * value, in array order; [{"a":"1"},{"b":"2"}] gives two one-entry maps. If parsing fails
     * partway, the maps built before the failing element are still returned. An empty or
     * unparsable array gives an empty list, never null.
     */
    public List<Map<String, String>> resolveData(String jsonStr) {
        List<Map<String, String>> ls = new ArrayList<Map<String, String>>();
        try {
            JSONArray jsonArr = new JSONArray(jsonStr);
            if (jsonArr != null) {
                JSONObject jsonObject = null;
                JSONArray nameArr = null;
                Map<String, String> data = null;
                String name;
                for (int i = 0; i < jsonArr.length(); i++) {
                    jsonObject = jsonArr.getJSONObject(i);
                    nameArr = jsonObject.names();
                    data = new HashMap<String, String>();
                    for (int j = 0; j < nameArr.length(); j++) {
                        name = nameArr.getString(j);
                        data.put(name, jsonObject.getString(name));
                    }
                    ls.add(data);
                }
                return ls;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ls;
    }

    /**
     * Reads the top-level keys of one JSON object into a map. The map is created before parsing,
     * so bad input returns an empty or partly filled map instead of null.
     */
    public Map<String, String> getJsonMap(String jsonStr) {
        Map<String, String> data = null;
        try {
            data = new HashMap<String, String>();
            data.clear();
            JSONObject jsonObject = new JSONObject(jsonStr);


            Iterator<?> it = jsonObject.keys();
            String name;
            while (it.hasNext()) {
                name = it.next().toString();
                data.put(name, jsonObject.getString(name));
            }
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public JSONArray getJsonArray() {


        return null;
    }


    /**
     * Copies each entry into a new JSONObject; a key whose put fails is printed and skipped, and
     * the remaining keys are still copied.
     */
    public JSONObject getJsonObject(Map<String, String> params) {
        JSONObject point = new JSONObject();
        Set<String> keySet = params.keySet();
        for (String key : keySet) {
            try {
                point.put(key, params.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return point;
    }


    /**
     * Appends without checking for an existing key, so adding "uid" twice sends both pairs in
     * insertion order.
     */
    public void Addparams(String key, String value) {
        ListNameValuePairs.add(new BasicNameValuePair(key, value));
    }

    public void clearParams() {
        ListNameValuePairs.clear();
    }
}
