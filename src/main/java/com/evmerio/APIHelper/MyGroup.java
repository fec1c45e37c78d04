/*
 * Sends group and travel-template requests to the group travel service. Most methods take the
 * per-thread JsonHepler, add their parameters and post them in one step, so the list is sent
 * before anything else on the thread can clear it. getTravel_TemplateModel instead uses its own
 * helper and decodes the reply into a typed BaseAPI result.
 */
package com.evmerio.APIHelper;

import com.evmerio.Models.Trip_introduce;
import com.evmerio.Utils.WebUtils;

import java.util.Map;

public class MyGroup {
    private static Map<String, String> map = null;
    //创建一个群类，名称 描述 公告 等
    public String createGroup(String uid, String group_name, String group_desc, String group_notice){
        JsonHepler jsonhelper = JsonHepler.getInstance();
        jsonhelper.Addparams("uid", uid);
        jsonhelper.Addparams("group_name", group_name);
        jsonhelper.Addparams("group_desc", group_desc);
        jsonhelper.Addparams("group_notice", group_notice);

        // Returns the raw "result" value when the code is "200", otherwise null.
        return jsonhelper.RequestURItoString("http://www.grouptravel.example/mapi.php?mod=mobile&action=group&do=create", jsonhelper.ListNameValuePairs);
    }
    public Map<String, String> getGroupInfo(int uid) {
        JsonHepler jsonhelper = JsonHepler.getInstance();
        jsonhelper.Addparams("uid", String.valueOf(uid));

        // The result object comes back flattened to a string map, or null on any failure.
        return jsonhelper.RequestURItoMapX("http://www.grouptravel.example/mapi.php?mod=mobile&action=group&do=mygroup", jsonhelper.ListNameValuePairs);
    }
    /**
     * 加入群聊
     * @param group_number 群编号
     * @param uid 我的id
     */
    public Map<String, String> addMember(String group_number,int uid) {
        JsonHepler jsonhelper = JsonHepler.getInstance();
        jsonhelper.Addparams("group_number", group_number);
        jsonhelper.Addparams("uid", String.valueOf(uid));
        // Maps the whole reply body with no code check.
        return jsonhelper.requestGetMap("http://www.grouptravel.example/mobile-group/do-member_add", jsonhelper.ListNameValuePairs);
    }
    //获取一个群的旅行模板

    public Map<String, String> getTravel_Template(String group_number) {
        JsonHepler jsonhelper = JsonHepler.getInstance();
        jsonhelper.Addparams("group_number", group_number);
        return jsonhelper.RequestURItoMapX("http://www.grouptravel.example/mobile-travelTemplate/do-list", jsonhelper.ListNameValuePairs);
    }
    /**
     * 返回的是群旅行模板实体
     */
    public BaseAPI<Trip_introduce> getTravel_TemplateModel(String group_number) {
        // A fresh helper, not the per-thread one, so this parameter list belongs to this call
        // alone.
        JsonHepler jsonhelper = new JsonHepler();
        jsonhelper.Addparams("group_number", group_number);
        WebUtils webutils = new WebUtils();

        String result = webutils.postHttpData("http://www.grouptravel.example/mobile-travelTemplate/do-list", jsonhelper.ListNameValuePairs);
        BaseAPI<Trip_introduce> baseApi = new BaseAPI<Trip_introduce>();
        // SerializeResult takes the raw reply; only when BaseAPI reports success is its result
        // string decoded into a Trip_introduce with Gson.
        baseApi.SerializeResult(result);
        if (baseApi.ResultOK())
        {
            try {
                Trip_introduce template = jsonhelper.getGson().fromJson(baseApi.getResultString(), Trip_introduce.class);
                baseApi.setResultData(template);
            }
            catch(Exception e)
            {
                // A Gson decoding failure is reported as code 501 on the same object, so a bad
                // template does not throw.
                baseApi.setCode(501, "序列化错误");
            }
        }
        return baseApi;
    }


}
