/*
 * Calls the travel web API and turns its replies into model objects. Most methods collect optional
 * parameters in a JsonHepler and post them with WebUtils, then wrap the reply in a BaseAPI. When
 * ResultOK holds, they parse the result text with Gson into the requested type and store it as
 * result data. get_TravelList_Info instead reads the display endpoint as string maps and flattens
 * each node and its images into one list of Node_Model rows. getInstance returns one shared object
 * built from the first context passed.
 */
package com.evmerio.APIHelper;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.Node_Model;
import com.evmerio.Models.Search_Trave_Model;
import com.evmerio.Models.TravelImages_Model;
import com.evmerio.Models.TravelNode_Model;
import com.evmerio.Models.TravelPOI_Model;
import com.evmerio.Models.Travel_Model;
import com.evmerio.Models.TuhuaInfo_Model;
import com.evmerio.Utils.WebUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TravelsAPI {
    private static TravelsAPI instance = null;
    private WebUtils webutils=new WebUtils();
    /**
     * travellist is replaced on each get_TravelList call. nodelist and imagelist are only created
     * in the constructor, and get_TravelList_Info builds its own local list under the name
     * nodelist.
     */
    private List<Travel_Model> travellist;
    private List<TravelNode_Model> nodelist;
    private List<TravelImages_Model> imagelist;

    private List<TravelImages_Model> imagemodellist;
    private Context context;
    private TravelImagesAPI imageapi;
    private ExecSql execsql;
    /**
     * Takes the shared TravelImagesAPI instance, so if that object already exists it keeps the
     * context it was first built with.
     */
    public TravelsAPI(Context context)
    {
        this.context=context;
        execsql=ExecSql.getExecSql(this.context);
        imageapi=TravelImagesAPI.getInstance(this.context);
        travellist=new ArrayList<Travel_Model>();
         nodelist=new ArrayList<TravelNode_Model>();
         imagelist=new ArrayList<TravelImages_Model>();
    }
    public static  TravelsAPI getInstance(Context context)
    {
        if (instance == null) {
            instance = new TravelsAPI(context);
        }
        return instance;
    }
    /**
     * 返回旅游计划列表数据 图画
     *
     * @param : page 页码(可以不传)
     * @param : page_size 列表长度(暂时为可以不传)
     * @return BaseAPI<List<Travel_Model>>
     */
    public BaseAPI<List<Travel_Model>> get_TravelList(Integer page,Integer pagesize)
    {
        // A fresh helper is made per call here. Page and page size go into the request only when
        // non-null and are left out otherwise.
        JsonHepler jsonhelper=new JsonHepler();
        travellist=new ArrayList<Travel_Model>();
        if (page!=null)
        {
            jsonhelper.Addparams("page",""+page);
        }
        if (pagesize!=null){
            jsonhelper.Addparams("page_size",""+pagesize);
        }
        // The reply text goes to SerializeResult, which decides ResultOK; the list parse runs only
        // after that check.
        String result = webutils.postHttpData("http://www.tripnotes.example/mapi-travel/do-list", jsonhelper.ListNameValuePairs);
        BaseAPI<List<Travel_Model>> baseapi = new BaseAPI<List<Travel_Model>>();
        baseapi.SerializeResult(result);
        // If ResultOK holds but the result text is not a list of Travel_Model, the parse exception
        // becomes code 501, so the caller gets a BaseAPI instead of an exception. A non-OK reply
        // is returned as SerializeResult left it.
        if (baseapi.ResultOK()) {
            try {
                Type type = new TypeToken<List<Travel_Model>>(){}.getType();
                travellist= jsonhelper.getGson().fromJson(baseapi.getResultString(), type);
                baseapi.setResultData(travellist);
            }catch (Exception ex)
            {
                baseapi.setCode(501,"序列化错误");
            }
        }
        return baseapi;
    }
    /**
     * 返回旅游计划节点及图片列表数据
     * @param : travel_id 旅游计划ＩＤ
     * @param : width   宽 　可选项
     * @param : height 　高 　可选项
     * @return List<Node_Model> 节点与图片列表
     */
    public List<Node_Model> get_TravelList_Info(String travel_id,String width,String height,int uid){
        // The row counter starts at -1 and is raised before each row, so ids run 0, 1, 2 without
        // gaps across the whole flattened list.
        int id=-1;

        JsonHepler jsonhelper=JsonHepler.getInstance();
        List<Node_Model> nodelist = new ArrayList<Node_Model>();
        if (travel_id!=null)
        {
            jsonhelper.Addparams("travel_id",""+travel_id);
        }
        if (width!=null)
        {
            jsonhelper.Addparams("width",""+width);
        }
        if (height!=null)
        {
            jsonhelper.Addparams("height",""+height);
        }
        // travel_id, width and height are sent only when non-null, and uid only when it is not 0.
        if (uid!=0)
        {
            jsonhelper.Addparams("uid",""+uid);
        }

         // RequestURItoList yields one string map per node. If it yields null, the empty list is
         // returned.
         List<Map<String, String>> mylist =jsonhelper.RequestURItoList("http://www.tripnotes.example/mapi-travel/do-display",jsonhelper.ListNameValuePairs);


        if (mylist!=null)
        {
            // Example: two nodes, the first with two images, give row 0 (node, type "0"), rows 1
            // and 2 (its images, type "1"), then row 3 (the second node). Each image row directly
            // follows its node.
            for(Map<String,String> tmap : mylist)
            {

                id=id+1;
                Node_Model tmodel=new Node_Model();
                tmodel.setId(""+id);
                tmodel.setUid(tmap.get("uid"));
                tmodel.setTid(travel_id);
                tmodel.setNodeid(tmap.get("id"));
                tmodel.setDescription(tmap.get("description"));
                tmodel.setLikecount(tmap.get("like_count"));
                tmodel.setType("0");//不是图片
                tmodel.setCate(tmap.get("cate"));
                tmodel.setDate(tmap.get("date"));
                tmodel.setHour(tmap.get("hour"));
                tmodel.setCountry(tmap.get("country"));
                tmodel.setCity(tmap.get("city"));
                tmodel.setDistrict(tmap.get("district"));
                tmodel.setStreet(tmap.get("street"));
                tmodel.setStreetnumber(tmap.get("streetnumber"));
                tmodel.setComment_nums(tmap.get("comment_nums"));
                tmodel.setCateid(tmap.get("cate_id"));
                tmodel.setLatitude(tmap.get("latitude"));
                tmodel.setLongitude(tmap.get("longitude"));
                tmodel.setAddress(tmap.get("address"));
                // setLike is called only when the key is present and non-null. Any value other
                // than "true" in any case parses to false.
                if ((tmap.containsKey("like"))&&(tmap.get("like")!=null))
                {
                    tmodel.setLike(Boolean.parseBoolean(tmap.get("like")));
                }
                // Node rows get no image id, uri or cover flag; only image rows fill these.
                tmodel.setImageid(null);
                tmodel.setImageuri(null);
                tmodel.setIs_cover(null);
                //节点添完
                nodelist.add(tmodel);
               //添加图片列表
                if (tmap.containsKey("imagelist")) {
                    // The images arrive as a nested string inside the node map and are decoded by
                    // resolveData. If it returns null, no image rows are added for that node.
                    List<Map<String, String>> imagelist = jsonhelper.resolveData(tmap.get("imagelist"));
                    if (imagelist != null) {
                        for (Map<String, String> imgmap : imagelist) {
                            id = id + 1;
                            Node_Model tmodel1 = new Node_Model();
                            tmodel1.setId("" + id);
                            // uid, date, hour, location and cate_id are copied from the parent
                            // node map. Image id, description, uri, cover flag, like count,
                            // comment count and like come from the image map. nodeid comes from
                            // travel_detail_id.
                            tmodel1.setUid(tmap.get("uid"));
                            tmodel1.setTid(travel_id);
                            tmodel1.setNodeid(imgmap.get("travel_detail_id"));
                            tmodel1.setImageid(imgmap.get("id"));
                            tmodel1.setDescription(imgmap.get("description"));
                            tmodel1.setImageuri(imgmap.get("image"));
                            tmodel1.setIs_cover(imgmap.get("is_cover"));
                            tmodel1.setLikecount(imgmap.get("like_count"));
                            tmodel1.setDate(tmap.get("date"));
                            tmodel1.setHour(tmap.get("hour"));
                            tmodel1.setCountry(tmap.get("country"));
                            tmodel1.setCity(tmap.get("city"));
                            tmodel1.setDistrict(tmap.get("district"));
                            tmodel1.setStreet(tmap.get("street"));
                            tmodel1.setStreetnumber(tmap.get("streetnumber"));
                            tmodel1.setComment_nums(imgmap.get("comment_nums"));
                            tmodel1.setCateid(tmap.get("cate_id"));
                            tmodel1.setLatitude(tmap.get("latitude"));
                            tmodel1.setLongitude(tmap.get("longitude"));
                            tmodel1.setAddress(tmap.get("address"));
                            if ((imgmap.containsKey("like")) && (imgmap.get("like") != null)) {
                                tmodel1.setLike(Boolean.parseBoolean(imgmap.get("like")));
                            }
                            tmodel1.setType("1");
                            // Image rows have a null cate. Callers can tell rows apart by type:
                            // "0" for a node and "1" for an image.
                            tmodel1.setCate(null);
                            nodelist.add(tmodel1);

                        }

                    }
                }
            }
            return nodelist;
        }
        else {
            return  nodelist;
        }

    }
    /**
     * 返回旅游计划列表数据tuhua
     * @param : travel_id 旅游计划ＩＤ
     * @param : width   宽 　可选项
     * @param : height 　高 　可选项*/
    public BaseAPI<List<TuhuaInfo_Model>> getTuhuaInfo(String travel_id,String width,String height,int uid)
    {
        // Takes the same parameters as get_TravelList_Info, each sent only when non-null, with uid
        // sent only when not 0.
        JsonHepler jsonhelper=JsonHepler.getInstance();
        List<TuhuaInfo_Model> nodelist = new ArrayList<TuhuaInfo_Model>();
        if (travel_id!=null)
        {
            jsonhelper.Addparams("travel_id",""+travel_id);
        }
        if (width!=null)
        {
            jsonhelper.Addparams("width",""+width);
        }
        if (height!=null)
        {
            jsonhelper.Addparams("height",""+height);
        }
        if (uid!=0)
        {
            jsonhelper.Addparams("uid",""+uid);
        }
        // Same endpoint as get_TravelList_Info, but the result is read straight into
        // TuhuaInfo_Model objects.
        String result = webutils.postHttpData("http://www.tripnotes.example/mapi-travel/do-display", jsonhelper.ListNameValuePairs);
        BaseAPI<List<TuhuaInfo_Model>> baseapi = new BaseAPI<List<TuhuaInfo_Model>>();
        baseapi.SerializeResult(result);
        // Unlike get_TravelList, a Gson parse failure here is not caught, so the exception reaches
        // the caller.
        if (baseapi.ResultOK()) {
            Type type = new TypeToken<List<TuhuaInfo_Model>>(){}.getType();
             nodelist= jsonhelper.getGson().fromJson(baseapi.getResultString(), type);
            baseapi.setResultData(nodelist);
        }
        return baseapi;
    }
    /*
    * 搜索方法 返回获取列表数据
    模块：／mapi-travel/do-search_city
    @param city_name:城市名
   @param page:页码
   @param Page_size:分页*/
    public BaseAPI<List<Search_Trave_Model>> searchGetList( String keywords,String page,String Page_size){
        // All three arguments go to Addparams with no null check. The keyword is sent under
        // city_name and the page size under the key Page_size.
        JsonHepler jsonhelper=JsonHepler.getInstance();
        jsonhelper.Addparams("city_name", keywords);
        jsonhelper.Addparams("page", page);
        jsonhelper.Addparams("Page_size", Page_size);
        String result = webutils.postHttpData("http://www.tripnotes.example/mapi-travel/do-search_city", jsonhelper.ListNameValuePairs);
        BaseAPI<List<Search_Trave_Model>> baseapi = new BaseAPI<List<Search_Trave_Model>>();
        baseapi.SerializeResult(result);
        // An OK reply is parsed as a list of Search_Trave_Model; a parse failure reaches the
        // caller.
        if (baseapi.ResultOK()) {
            Type type = new TypeToken<List<Search_Trave_Model>>(){}.getType();
            List<Search_Trave_Model> searchList= jsonhelper.getGson().fromJson(baseapi.getResultString(), type);
            baseapi.setResultData(searchList);
        }
        return baseapi;
    }

    /*
    * 根据城市名搜索地点
    * 模块：／mapi-attractions
@param name 搜索名字(可选)
@param city_name 城市名(可选)
@param page 页码
@param page_size 分页*/
    public BaseAPI<List<TravelPOI_Model>> getTravelPOIList(String keywords,String cityname,int page,int pagesize)
    {
        // Name and city are optional, but page and page size are ints and are always sent; for
        // example page 1 and size 20 are sent as "1" and "20".
        JsonHepler jsonhelper=JsonHepler.getInstance();
        if (keywords!=null)
        {
            jsonhelper.Addparams("name", keywords);
        }
        if (cityname!=null)
        {
            jsonhelper.Addparams("city_name", cityname);
        }
        jsonhelper.Addparams("page",""+page);
        jsonhelper.Addparams("page_size",""+pagesize);
        String result = webutils.postHttpData("http://www.tripnotes.example/mapi-attractions", jsonhelper.ListNameValuePairs);

        BaseAPI<List<TravelPOI_Model>> baseapi = new BaseAPI<List<TravelPOI_Model>>();
        baseapi.SerializeResult(result);
        if (baseapi.ResultOK()) {
            Type type = new TypeToken<List<TravelPOI_Model>>(){}.getType();
            List<TravelPOI_Model> poiList= jsonhelper.getGson().fromJson(baseapi.getResultString(), type);
            baseapi.setResultData(poiList);
        }
        return baseapi;
    }
/* 添加地点信息
POST /mapi-addattractions
@param name 旅游地POI名字
@param city_name 城市名
@param address 地址
@param longitude 经度
@param latitude 纬度*/
    public BaseAPI<TravelPOI_Model> getTravelPOI(TravelPOI_Model model,String cityname){
        // Posts a new place built from the model's name, address and coordinates plus the given
        // city, with getLng sent as longitude and getLat as latitude.
        JsonHepler jsonhelper=JsonHepler.getInstance();
        jsonhelper.Addparams("name",model.getName());
        jsonhelper.Addparams("city_name",cityname);
        jsonhelper.Addparams("address",model.getAddress());
        jsonhelper.Addparams("longitude",model.getLng());
        jsonhelper.Addparams("latitude",model.getLat());
        String result = webutils.postHttpData("http://www.tripnotes.example/mapi-addattractions", jsonhelper.ListNameValuePairs);
        BaseAPI<TravelPOI_Model> baseapi = new BaseAPI<TravelPOI_Model>();
        baseapi.SerializeResult(result);
        // On an OK reply the result text is parsed as a single TravelPOI_Model, not a list. A
        // parse failure reaches the caller.
        if (baseapi.ResultOK()) {
            TravelPOI_Model model1=jsonhelper.getGson().fromJson(baseapi.getResultString(),TravelPOI_Model.class);
            baseapi.setResultData(model1);
        }
        return baseapi;
    }

}
