/*
 * Fetches a page of discoveries from the same list endpoint as Discovery.discoveryList. Unlike
 * that method, it returns the reply as a flat map and adds cate_id and keywords unconditionally,
 * even when they are empty.
 */
package com.evmerio.APIHelper;

import java.util.Map;

public class Found {


    /**
     * 发现列表
     */
    public static Map<String, String> foundList(int pageIndex, int pagecount, String cateID, String keywords) {
        JsonHepler jsonhelper = JsonHepler.getInstance();
        jsonhelper.Addparams("page", String.valueOf(pageIndex));
        jsonhelper.Addparams("page_size", String.valueOf(pagecount));
        jsonhelper.Addparams("cate_id", cateID);
        jsonhelper.Addparams("keywords", keywords);

        return jsonhelper.requestGetMap("http://www.app-server.example/mapi-discover/do-list", jsonhelper.ListNameValuePairs);
    }

}
