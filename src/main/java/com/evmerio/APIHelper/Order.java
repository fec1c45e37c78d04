/*
 * Each method puts request parameters into JsonHepler and posts them to one order-related remote
 * endpoint. Depending on the method, it returns the raw response string, a map, or a BaseAPI
 * wrapper. The list, detail and express methods parse the wrapper's result string with Gson into
 * typed models, but only when the server reports success.
 */
package com.evmerio.APIHelper;

import com.google.gson.reflect.TypeToken;
import com.evmerio.Models.ExpressModel;
import com.evmerio.Models.OrderList;
import com.evmerio.Utils.WebUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class Order {

	/**
	 * Static, like updateAddress, so both can be called without an Order instance.
	 */
	public static Map<String, String> getOrderAddress(int uid) {
		JsonHepler jsonhelper = JsonHepler.getInstance();
		jsonhelper.Addparams("uid", String.valueOf(uid));
		return jsonhelper.RequestURItoMapX("http://www.tripnotes.example/mapi-usershipaddress",
				jsonhelper.ListNameValuePairs);
	}

	// 更新地址
	public static String updateAddress(int uid, String region, String address, String mobile, String zip,
			String nickname) {
		JsonHepler jsonhelper = JsonHepler.getInstance();
		jsonhelper.Addparams("uid", String.valueOf(uid));
		jsonhelper.Addparams("region", region);
		jsonhelper.Addparams("address", address);
		jsonhelper.Addparams("mobile", mobile);
		jsonhelper.Addparams("zip", zip);
		jsonhelper.Addparams("nickname", nickname);
		return jsonhelper.RequestURItoString("http://www.tripnotes.example/mapi-updateusershipaddress",
				jsonhelper.ListNameValuePairs);
	}

	// 添加订单
	public Map<String, String> addOrder(String discover_id, int uid, String real_name, String amount, String mobile,
			String address, String address_id, String Bank_id, String remark) {
		JsonHepler jsonhelper = JsonHepler.getInstance();
		jsonhelper.Addparams("discover_id", discover_id);
		jsonhelper.Addparams("uid", String.valueOf(uid));
		jsonhelper.Addparams("real_name", real_name);
		jsonhelper.Addparams("amount", amount);
		jsonhelper.Addparams("mobile", mobile);
		jsonhelper.Addparams("address", address);
		jsonhelper.Addparams("address_id", address_id);
		jsonhelper.Addparams("bank_id", Bank_id);
		jsonhelper.Addparams("remark", remark);
		return jsonhelper.RequestURItoMapX("http://www.tripnotes.example/mapi-discover/do-add_order",
				jsonhelper.ListNameValuePairs);
	}

	// 订单列表
	public BaseAPI<List<OrderList>> myOrderList(int uid, int page, int page_size, String keywords) {

		BaseAPI<List<OrderList>> mybaseApi = null;
		try {
			JsonHepler jsonhelper = JsonHepler.getInstance();
			jsonhelper.Addparams("uid", String.valueOf(uid));
			jsonhelper.Addparams("page", String.valueOf(page));
			jsonhelper.Addparams("page_size", String.valueOf(page_size));
			jsonhelper.Addparams("keywords", keywords);
			String result = new WebUtils().postHttpData("http://www.tripnotes.example/mapi-discover/do-myorder",
					jsonhelper.ListNameValuePairs);
			mybaseApi = new BaseAPI<List<OrderList>>();
			mybaseApi.SerializeResult(result);
			// Without a success code the wrapper keeps the server's code and gets no result data.
			if (mybaseApi.ResultOK()) {
				Type type = new TypeToken<List<OrderList>>() {
				}.getType();
				List<OrderList> orderList = (List<OrderList>) jsonhelper.getGson()
						.fromJson(mybaseApi.getResultString(), type);
				mybaseApi.setResultData(orderList);
			}
		} catch (Exception e) {
			// Any exception, Gson parse failures included, is reported as code 500.
			mybaseApi.setCode(500, "获取数据失败");
		}

		return mybaseApi;

	}

	// 订单详情
	public BaseAPI<OrderList> myOrderDetail(String order_id) {

		// Exceptions are swallowed: the caller gets null if the request step threw, or a wrapper
		// without result data if parsing threw.
		BaseAPI<OrderList> mybaseApi = null;
		try {
			JsonHepler jsonhelper = JsonHepler.getInstance();
			jsonhelper.Addparams("order_id", order_id);
			String result = new WebUtils().postHttpData("http://www.tripnotes.example/mapi-discover/do-order_deail",
					jsonhelper.ListNameValuePairs);
			mybaseApi = new BaseAPI<OrderList>();
			mybaseApi.SerializeResult(result);
			if (mybaseApi.ResultOK()) {
				Type type = new TypeToken<OrderList>() {
				}.getType();
				OrderList orderList = (OrderList) jsonhelper.getGson().fromJson(mybaseApi.getResultString(), type);
				mybaseApi.setResultData(orderList);
			}
		} catch (Exception e) {

		}

		return mybaseApi;

	}

	// 物流数据
	public BaseAPI<List<ExpressModel>> getExpress() {
		BaseAPI<List<ExpressModel>> mybaseApi = null;
		try {
			JsonHepler jsonhelper = JsonHepler.getInstance();
			// Adds no parameters before posting the helper's list.
			String result = new WebUtils().postHttpData("http://www.tripnotes.example/mapi-discover/do-express",
					jsonhelper.ListNameValuePairs);
			mybaseApi = new BaseAPI<List<ExpressModel>>();
			mybaseApi.SerializeResult(result);
			if (mybaseApi.ResultOK()) {
				Type type = new TypeToken<List<ExpressModel>>() {
				}.getType();
				List<ExpressModel> expressList = (List<ExpressModel>) jsonhelper.getGson()
						.fromJson(mybaseApi.getResultString(), type);
				mybaseApi.setResultData(expressList);
			}
		} catch (Exception e) {

		}
		return mybaseApi;
	}

	// 物流确认发货
	public String addDelivery(int uid, String orderid, String expressid, String delivery_number) {
		JsonHepler jsonhelper = JsonHepler.getInstance();
		jsonhelper.Addparams("uid", String.valueOf(uid));
		jsonhelper.Addparams("orderid", orderid);
		jsonhelper.Addparams("expressid", expressid);
		jsonhelper.Addparams("delivery_number", delivery_number);
		return jsonhelper.RequestURItoString("http://www.tripnotes.example/mapi-discover/do-delivery",
				jsonhelper.ListNameValuePairs);
	}


	//确认收货
	public String confirmReceipt(int uid,String orderid){
		JsonHepler jsonhelper = JsonHepler.getInstance();
		jsonhelper.Addparams("uid", String.valueOf(uid));
		jsonhelper.Addparams("orderid", orderid);
		return jsonhelper.RequestURItoString("http://www.tripnotes.example/mapi-discover/do-confirm_receipt",
				jsonhelper.ListNameValuePairs);
	}
	
	
	/**修改立付金额 **/
	public Map<String, String> modifyAmount(int uid,String orderid,String newamount,String description){
		JsonHepler jsonhelper = JsonHepler.getInstance();
		jsonhelper.Addparams("uid", String.valueOf(uid));
		jsonhelper.Addparams("orderid", orderid);
		jsonhelper.Addparams("newamount", newamount);
		jsonhelper.Addparams("description", description);
		// Uses requestGetMap, unlike addOrder, which uses RequestURItoMapX.
		return jsonhelper.requestGetMap("http://www.tripnotes.example/mapi-discover/do-modify_amount",
				jsonhelper.ListNameValuePairs);				
	}
	
	
	/*****取消订单******/
	
	public String removeOrder(String orderid){
		// Creates its own JsonHepler with the constructor instead of calling getInstance.
		JsonHepler jsonhelper = new JsonHepler();// 新建json对象
        jsonhelper.Addparams("order_id",orderid);
        return jsonhelper.RequestURItoString("http://www.tripnotes.example/mapi-discover/do-remove_order", jsonhelper.ListNameValuePairs);
	}
	
}
