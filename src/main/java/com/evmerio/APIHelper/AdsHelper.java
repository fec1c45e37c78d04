/*
 * Fetches advertising data from the app server: getAds returns one flat map and getIndexTopAds a
 * list of maps. Each goes through a fresh JsonHepler that has no parameters added.
 */
package com.evmerio.APIHelper;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class AdsHelper {

    private Context context;
    private static AdsHelper instance=null;

    public AdsHelper(Context ctx){
        this.context = ctx;
    }


    /**
     * Lazily creates one shared instance; after the first call the ctx argument is ignored and the
     * first instance is returned.
     */
    public static AdsHelper getInstance(Context ctx){
        if(instance == null){
            instance = new AdsHelper(ctx);
        }
        return instance;
    }

    public Boolean ads_close = false;
    public Map<String, String> getAds(){
        JsonHepler jsonhelper = new JsonHepler();
        return  jsonhelper.RequestURItoMapX("http://www.app-server.example/mapi-package", jsonhelper.ListNameValuePairs);
    }
    public List<Map<String, String>> getIndexTopAds(){
        JsonHepler jsonhelper = new JsonHepler();
        return  jsonhelper.RequestURItoList("http://www.app-server.example/mapi-get_adv_app",jsonhelper.ListNameValuePairs);
    }
}
