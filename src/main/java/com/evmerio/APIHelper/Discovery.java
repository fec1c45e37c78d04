/*
 * Client calls for the discovery feature of the app server: posting, listing, detail, likes,
 * favorites, comments, categories and uploads. Each call collects form parameters in a JsonHepler,
 * either a new one or JsonHepler.getInstance(), and posts them to one endpoint. Simple calls
 * return the reply directly as a map or a list of maps. Typed calls pass the raw reply to
 * BaseAPI.SerializeResult and, only when ResultOK is true, deserialize getResultString with the
 * helper's Gson into models stored by setResultData. Some methods are static and others need a
 * Discovery instance.
 */
package com.evmerio.APIHelper;

import com.google.gson.reflect.TypeToken;
import com.evmerio.Models.CommnetDiscoveryModel;
import com.evmerio.Models.DiscoveryListModel;
import com.evmerio.Models.DiscoveryModel;
import com.evmerio.Models.DiscoveryTypeModel;
import com.evmerio.Utils.WebUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;

public class Discovery {

    /**
     * Shared by all instances; only the two upload methods use it, while the other calls build a
     * fresh WebUtils per request.
     */
    private static WebUtils webutils = new WebUtils();


    /**
     * 发布
     */
    public static Map<String, String> publish(int uid, String cate_id, String title, String content, String longitude, String latitude, String address, String tag_name, String price, String saleprice) {
        // Sends every argument as a string form field plus a fixed type of "2"; uid is converted
        // with String.valueOf and the rest are passed as given.
        JsonHepler jsonhelper = JsonHepler.getInstance();
        jsonhelper.Addparams("uid", String.valueOf(uid));
        jsonhelper.Addparams("cate_id", cate_id);
        jsonhelper.Addparams("title", title);
        jsonhelper.Addparams("content", content);
        jsonhelper.Addparams("longitude", longitude);
        jsonhelper.Addparams("latitude", latitude);
        jsonhelper.Addparams("address", address);
        jsonhelper.Addparams("tag_name", tag_name);
        jsonhelper.Addparams("type", "2");
        jsonhelper.Addparams("price", price);
        jsonhelper.Addparams("saleprice", saleprice);
        return jsonhelper.requestGetMap("http://www.app-server.example/mapi-discover/do-add", jsonhelper.ListNameValuePairs);
    }

    /**
     * 上传图片
     */

    public static Map<String, String> uploadFound(String uid, String discover_id, String longitude, String latitude, String device_info, File file) {
        // The text fields go into a map, and the file is handed to PostData together with the name
        // "image"; the reply is parsed into a flat map.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("discover_id", discover_id);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("device_info", device_info);
        return webutils.getJsonMap(webutils.PostData(file, "image", "http://www.app-server.example/mapi-discover/do-upload", params));

    }

    /**
     * 上传图片
     *
     * @param multipart
     * @return String
     */
    public static String uploadImage(MultipartEntity multipart) {
        // Returns the raw reply string unparsed; the caller builds the whole multipart body.
        return webutils.PostFile("http://www.app-server.example/mapi-discover/do-upload", multipart);
    }

    /**
     * 发现列表
     */
    public BaseAPI<List<DiscoveryListModel>> discoveryList(int pageIndex, int pagecount, int cateID, String keywords, int uid) {
        JsonHepler jsonhelper = new JsonHepler();
        jsonhelper.Addparams("page", String.valueOf(pageIndex));
        jsonhelper.Addparams("page_size", String.valueOf(pagecount));
        if (cateID != 0) //cateID为0 则忽略此字段
            jsonhelper.Addparams("cate_id", String.valueOf(cateID));
        // Keywords are skipped when null or empty and uid when 0, so discoveryList(1, 20, 0, "",
        // 5) sends only page=1, page_size=20 and uid=5.
        if (keywords != null && !keywords.equals(""))
            jsonhelper.Addparams("keywords", keywords);
        if (uid != 0)
            jsonhelper.Addparams("uid", String.valueOf(uid));

        String result = new WebUtils().postHttpData("http://www.app-server.example/mapi-discover/do-list", jsonhelper.ListNameValuePairs);

        //实体转换开始
        BaseAPI<List<DiscoveryListModel>> baseApi = new BaseAPI<List<DiscoveryListModel>>();
        baseApi.SerializeResult(result);
        if (baseApi.ResultOK()) {
            // The anonymous TypeToken subclass keeps the full generic List<DiscoveryListModel>
            // type, which a class literal loses to erasure, so Gson builds DiscoveryListModel
            // elements rather than generic maps.
            Type type = new TypeToken<List<DiscoveryListModel>>() {
            }.getType();
            // This parse has no try block, so a Gson exception reaches the caller instead of
            // becoming a 501 code.
            List<DiscoveryListModel> discoveryList = jsonhelper.getGson().fromJson(baseApi.getResultString(), type);
            baseApi.setResultData(discoveryList);
        }
        return baseApi;
    }

    /**
     * 我的发表列表
     */
    public static BaseAPI<List<DiscoveryListModel>> myDiscoveryList(int uid) {
        JsonHepler jsonhelper = JsonHepler.getInstance();
        jsonhelper.Addparams("uid", String.valueOf(uid));
        String result = new WebUtils().postHttpData("http://www.app-server.example/mapi-discover/do-mine", jsonhelper.ListNameValuePairs);

        //实体转换开始
        BaseAPI<List<DiscoveryListModel>> baseApi = new BaseAPI<List<DiscoveryListModel>>();
        baseApi.SerializeResult(result);
        if (baseApi.ResultOK()) {
            try {
                Type type = new TypeToken<List<DiscoveryListModel>>() {
                }.getType();
                List<DiscoveryListModel> discoveryList = jsonhelper.getGson().fromJson(baseApi.getResultString(), type);
                baseApi.setResultData(discoveryList);

            } catch (Exception e) {
                // A Gson failure on a 200 reply turns the code into 501, so ResultOK becomes false
                // and getResultData stays null.
                baseApi.setCode(501, "序列化错误");
            }
        }
        return baseApi;
    }

    /**
     * 发现详细
     */
    public BaseAPI<DiscoveryModel> discovery_detailed(String id) {
        JsonHepler jsonhelper = JsonHepler.getInstance();
        jsonhelper.Addparams("discover_id", id);
        String result = new WebUtils().postHttpData("http://www.app-server.example/mapi-discover/do-detail", jsonhelper.ListNameValuePairs);


        BaseAPI<DiscoveryModel> baseApi = new BaseAPI<DiscoveryModel>();
        baseApi.SerializeResult(result);
        if (baseApi.ResultOK()) {
            try {
                // The reply holds a single object, so the TypeToken names DiscoveryModel directly.
                Type type = new TypeToken<DiscoveryModel>() {
                }.getType();
                DiscoveryModel discovery = jsonhelper.getGson().fromJson(baseApi.getResultString(), type);
                baseApi.setResultData(discovery);
            } catch (Exception e) {
                // Same 501 override as myDiscoveryList when the detail object cannot be parsed.
                baseApi.setCode(501, "序列化错误!");
            }

        }

        return baseApi;

    }

    /**
     * 点赞
     *
     * @param id   发现ID
     * @param uid  用户ID
     * @param type 类型
     */
    public static Map<String, String> discovery_like(String id, int uid, String type) {
        // A like is stored through the favorite add endpoint: the discovery id is sent as
        // related_id together with the caller-supplied type. checkFavorite queries the same uid,
        // related_id and type triple.
        JsonHepler jsonhelper = JsonHepler.getInstance();
        jsonhelper.Addparams("uid", String.valueOf(uid));
        jsonhelper.Addparams("related_id", id);
        jsonhelper.Addparams("type", type);
        return jsonhelper.requestGetMap("http://www.app-server.example/mapi-favorite/do-add", jsonhelper.ListNameValuePairs);
    }

    /**
     * 删除发现
     */
    public Map<String, String> discovery_del(String id, int uid) {
        // Uses a new helper and sends the discovery id as id together with the uid.
        JsonHepler jsonhelper = new JsonHepler();
        jsonhelper.Addparams("id", id);
        jsonhelper.Addparams("uid", String.valueOf(uid));
        return jsonhelper.requestGetMap("http://www.app-server.example/mapi-discover/do-delete", jsonhelper.ListNameValuePairs);
    }

    /**
     * 删除节点
     */
    public static Map<String, String> discovery_del_detail(String id, int uid) {

        // Sends the same two fields as discovery_del, but to the deletenode endpoint.
        JsonHepler jsonhelper = JsonHepler.getInstance();
        jsonhelper.Addparams("uid", String.valueOf(uid));
        jsonhelper.Addparams("id", id);
        return jsonhelper.requestGetMap("http://www.app-server.example/mapi-discover/do-deletenode", jsonhelper.ListNameValuePairs);
    }

    /**
     * 发布评论
     */
    public Map<String, String> discovery_comment(int uid, int to_uid, String content, String related_id, String parent_id, String type, int grade) {

        JsonHepler jsonhelper = JsonHepler.getInstance();
        // The two user ids and grade are converted to strings; related_id, parent_id and type are
        // passed through as given.
        jsonhelper.Addparams("uid", String.valueOf(uid));
        jsonhelper.Addparams("to_uid", String.valueOf(to_uid));
        jsonhelper.Addparams("content", content);
        jsonhelper.Addparams("related_id", related_id);
        jsonhelper.Addparams("parent_id", parent_id);
        jsonhelper.Addparams("type", type);
        jsonhelper.Addparams("grade", String.valueOf(grade));
        return jsonhelper.requestGetMap("http://www.app-server.example/mapi-comment/do-add", jsonhelper.ListNameValuePairs);
    }

    /**
     * 评论列表
     */
    public List<Map<String, String>> comment_list(String related_id, String type, String page, String page_size) {

        // Returns the comments as raw maps; comment_model_list posts the same four fields to the
        // same endpoint but returns typed models.
        JsonHepler jsonhelper = JsonHepler.getInstance();
        jsonhelper.Addparams("related_id", related_id);
        jsonhelper.Addparams("type", type);
        jsonhelper.Addparams("page", page);
        jsonhelper.Addparams("page_size", page_size);
        return jsonhelper.RequestURItoList("http://www.app-server.example/mapi-comment/do-list", jsonhelper.ListNameValuePairs);
    }

    public BaseAPI<List<CommnetDiscoveryModel>> comment_model_list(String related_id, String type, String page, String page_size) {

        JsonHepler jsonhelper = JsonHepler.getInstance();
        jsonhelper.Addparams("related_id", related_id);
        jsonhelper.Addparams("type", type);
        jsonhelper.Addparams("page", page);
        jsonhelper.Addparams("page_size", page_size);
        String result = new WebUtils().postHttpData("http://www.app-server.example/mapi-comment/do-list", jsonhelper.ListNameValuePairs);


        BaseAPI<List<CommnetDiscoveryModel>> baseApi = new BaseAPI<List<CommnetDiscoveryModel>>();
        baseApi.SerializeResult(result);
        if (baseApi.ResultOK()) {
            // Named type2 because the String parameter type is already in scope in this method.
            Type type2 = new TypeToken<List<CommnetDiscoveryModel>>() {
            }.getType();
            // Like discoveryList, this parse has no try block, so a Gson exception propagates to
            // the caller.
            List<CommnetDiscoveryModel> cmtList = jsonhelper.getGson().fromJson(baseApi.getResultString(), type2);
            baseApi.setResultData(cmtList);
        }
        return baseApi;
    }

    /**
     * 删除评论
     */
    public Map<String, String> comment_del(String id, String uid) {

        JsonHepler jsonhelper = JsonHepler.getInstance();
        jsonhelper.Addparams("id", id);
        jsonhelper.Addparams("uid", uid);
        return jsonhelper.requestGetMap("http://www.app-server.example/mapi-comment/do-delete", jsonhelper.ListNameValuePairs);
    }

    /**
     * 发现分类
     */
    public BaseAPI<List<DiscoveryTypeModel>> discovery_type() {
        // No parameters are added before posting; the reply becomes the list of categories.
        JsonHepler jsonhelper = JsonHepler.getInstance();
        String result = new WebUtils().postHttpData("http://www.app-server.example/mapi-discover/do-cate", jsonhelper.ListNameValuePairs);
        BaseAPI<List<DiscoveryTypeModel>> baseApi = new BaseAPI<List<DiscoveryTypeModel>>();
        baseApi.SerializeResult(result);
        if (baseApi.ResultOK()) {
            try {
                Type type = new TypeToken<List<DiscoveryTypeModel>>() {
                }.getType();
                List<DiscoveryTypeModel> discoveryTypes = jsonhelper.getGson().fromJson(baseApi.getResultString(), type);
                baseApi.setResultData(discoveryTypes);
            } catch (Exception e) {
                // Category parse failures become 501, leaving the result data null.
                baseApi.setCode(501, "序列化错误!");
            }

        }
        return baseApi;
    }

    /**
     * @param uid
     * @param related_id
     * @param type       查询类型
     */
    public static Map<String, String> checkFavorite(int uid, String related_id, String type) {
        // Reads back the favorite state that discovery_like writes, keyed by the same three
        // fields.
        JsonHepler jsonhelper = JsonHepler.getInstance();
        jsonhelper.Addparams("uid", String.valueOf(uid));
        jsonhelper.Addparams("related_id", related_id);
        jsonhelper.Addparams("type", type);
        return jsonhelper.requestGetMap("http://www.app-server.example/mapi-favorite/do-check", jsonhelper.ListNameValuePairs);
    }

    public List<Map<String, String>> getHotKeyWords() {
        JsonHepler jsonhelper = JsonHepler.getInstance();
        // Posts without adding parameters and returns the hot keywords as a list of maps.
        return jsonhelper.RequestURItoList("http://www.app-server.example/mapi-discover/do-get_discover_hot_keywords", jsonhelper.ListNameValuePairs);
    }

    public BaseAPI<List<DiscoveryListModel>> getDiscoveryPrice(String id) {
        // Sends only id and maps the reply to DiscoveryListModel objects with the same TypeToken
        // pattern as discoveryList, also without a try block.
        JsonHepler jsonhelper = JsonHepler.getInstance();
        jsonhelper.Addparams("id", id);
        String result = new WebUtils().postHttpData("http://www.app-server.example/mapi-discover/do-get_discover_price", jsonhelper.ListNameValuePairs);

        //实体转换开始
        BaseAPI<List<DiscoveryListModel>> baseApi = new BaseAPI<List<DiscoveryListModel>>();
        baseApi.SerializeResult(result);
        if (baseApi.ResultOK()) {
            Type type = new TypeToken<List<DiscoveryListModel>>() {
            }.getType();
            List<DiscoveryListModel> discoveryList = jsonhelper.getGson().fromJson(baseApi.getResultString(), type);
            baseApi.setResultData(discoveryList);
        }
        return baseApi;
    }

}
