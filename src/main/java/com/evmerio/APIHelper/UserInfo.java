/*
 * Wraps the app's user, friend, group, message and location server calls. Most methods build a
 * fresh JsonHepler, add their arguments as named string pairs, and send those pairs to one fixed
 * endpoint. Results come back in three shapes: a string map or list of maps from the helper, a raw
 * response string, or a BaseAPI whose typed data Gson fills only when the response reports
 * success. upDateLocation reuses a helper the caller passes in, and keepLocationShown writes
 * AppConfig.isShowLocation. No other method reads shared state, so the calls need no particular
 * order.
 */
package com.evmerio.APIHelper;

import com.google.gson.reflect.TypeToken;
import com.evmerio.Models.BookUser;
import com.evmerio.Models.GroupModel;
import com.evmerio.Models.LiudaUserInfo;
import com.evmerio.Models.NearUserModel;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.AppConfig;
import com.evmerio.Utils.Base64;
import com.evmerio.Utils.WebUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;

public class UserInfo {
	private static Map<String, String> map = null;

	public UserInfo() {

	}

	/**
	 * 用户登录接口
	 * 
	 * @param username
	 * @param password
	 * @param bd_channelid
	 * @param bd_userid
	 * @param umeng_token
	 *            若不需要推送消息,以上3个参数为空即可
	 * @return
	 */
	public Map<String, String> login(String username, String password,
			String bd_channelid, String bd_userid, String umeng_token) {
		// Builds five named pairs and returns whatever string map requestGetMap produces for the
		// login endpoint; no parsing or status check happens in this method.
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("username", username);
		jsonhelper.Addparams("password", password);
		jsonhelper.Addparams("bd_channelid", bd_channelid);
		jsonhelper.Addparams("bd_userid", bd_userid);
		jsonhelper.Addparams("umeng_token", umeng_token);
		return jsonhelper.requestGetMap("https://www.travelapp.example/mapi-login",
				jsonhelper.ListNameValuePairs);
	}

	/**
	 * 注册接口
	 */
	public BaseAPI<UserModel> register(String username,String password, String email,
			String bd_channelid, String bd_userid, String umeng_token) {
		
		// The one password argument fills both password1 and password2, so the server's
		// confirmation field always matches what was passed once.
		JsonHepler jsonhelper=new JsonHepler();
		jsonhelper.Addparams("username", username);
		jsonhelper.Addparams("password1",password);
		jsonhelper.Addparams("password2",password);
		jsonhelper.Addparams("email",email);
		jsonhelper.Addparams("bd_channelid", bd_channelid);
		jsonhelper.Addparams("bd_userid", bd_userid);
		jsonhelper.Addparams("umeng_token", umeng_token);
		// The raw response text is kept so that BaseAPI can read its status before any model
		// parsing is tried.
		String result = new WebUtils().postHttpData("https://www.travelapp.example/mapi-register",jsonhelper.ListNameValuePairs);
		BaseAPI<UserModel> baseApi=new BaseAPI<UserModel>();
		baseApi.SerializeResult(result);
		// Gson parsing runs only on a successful status; otherwise the BaseAPI is returned with
		// whatever SerializeResult set, and this method attaches no UserModel.
		if (baseApi.ResultOK()) {
			try {
				UserModel userinfo = jsonhelper.getGson().fromJson(baseApi.getResultString(),UserModel.class);
				baseApi.setResultData(userinfo);
			} catch (Exception e) {
				// A failure while parsing the result text becomes code 501 with a
				// serialization-error message, so callers get one failure path instead of a thrown
				// exception.
				baseApi.setCode(501, "序列化错误！");
			}
		}
		return baseApi;
	}

	/**
	 * qq授权登录
	 * 
	 * @param oauth_token
	 * @param token_secret
	 * @param openid
	 * @param nickname
	 * @param bd_channelid
	 * @param bd_userid
	 * @param umeng_token
	 * @return
	 */
	public Map<String, String> qqZoneLogin(String oauth_token,
			String token_secret, String openid, String nickname,
			String bd_channelid, String bd_userid, String umeng_token) {
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("oauth_token", oauth_token);
		// The token secret goes out under the name oauth_token_secret rather than its Java
		// parameter name.
		jsonhelper.Addparams("oauth_token_secret", token_secret);
		jsonhelper.Addparams("openid", openid);
		jsonhelper.Addparams("nickname", nickname);
		jsonhelper.Addparams("bd_channelid", bd_channelid);
		jsonhelper.Addparams("bd_userid", bd_userid);
		jsonhelper.Addparams("umeng_token", umeng_token);
		return jsonhelper.requestGetMap("https://www.travelapp.example/mapi-qqlogin",
				jsonhelper.ListNameValuePairs);
	}

	/**
	 * 新浪微博授权登录
	 * 
	 * @param oauth_token
	 * @param sina_uid
	 * @param screen_name
	 * @param remind_in
	 * @param expires_in
	 * @param icon
	 * @param bd_channelid
	 * @param bd_userid
	 * @param umeng_token
	 * @return
	 */
	public Map<String, String> sinaLogin(String oauth_token, String sina_uid,
			String screen_name, long remind_in, long expires_in, String icon,
			String bd_channelid, String bd_userid, String umeng_token) {
		JsonHepler jsonhelper = new JsonHepler();
		// The Sina token is sent under the name access_token, while its Java name is oauth_token.
		jsonhelper.Addparams("access_token", oauth_token);
		jsonhelper.Addparams("sina_uid", sina_uid);
		jsonhelper.Addparams("screen_name", screen_name);
		// Both durations are sent as decimal text, e.g. 7200 becomes "7200".
		jsonhelper.Addparams("remind_in", String.valueOf(remind_in));
		jsonhelper.Addparams("expires_in", String.valueOf(expires_in));
		// The icon value is Base64-encoded from its bytes in the platform default charset, so icon
		// must be non-null or getBytes throws NullPointerException before any request is made.
		jsonhelper.Addparams("icon", Base64.encode(icon.getBytes()));
		jsonhelper.Addparams("bd_channelid", bd_channelid);
		jsonhelper.Addparams("bd_userid", bd_userid);
		jsonhelper.Addparams("umeng_token", umeng_token);

		return jsonhelper.requestGetMap("https://www.travelapp.example/mapi-sinalogin",
				jsonhelper.ListNameValuePairs);
	}

	/**
	 * 获取关注人数
	 * 
	 * @param uid
	 * @return
	 */
	public Map<String, String> followcount(int uid) {
		JsonHepler jsonhelper = new JsonHepler();
		// The numeric id is turned into decimal text, e.g. 42 becomes "42", as int arguments are
		// throughout this class.
		jsonhelper.Addparams("uid", String.valueOf(uid));
		return jsonhelper.requestGetMap("http://www.travelapp.example/mapi-followcount",
				jsonhelper.ListNameValuePairs);
	}

	/**
	 * 获取粉丝人数
	 * 
	 * @param uid
	 * @return
	 */
	public Map<String, String> fanscount(int uid) {
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("uid", String.valueOf(uid));
		return jsonhelper.requestGetMap("http://www.travelapp.example/mapi-fanscount",
				jsonhelper.ListNameValuePairs);
	}

	/**
	 * 获取粉丝列表
	 * 
	 * @param uid
	 * @return
	 */
	public List<Map<String, String>> getFansList(int uid, String page,
			String page_size) {
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("uid", String.valueOf(uid));
		// page and page_size are passed through as given, so the caller chooses their format and
		// any default.
		jsonhelper.Addparams("page", page);
		jsonhelper.Addparams("page_size", page_size);

		// The helper's RequestURItoList returns a list of string maps, which this method hands
		// back unchanged.
		return jsonhelper.RequestURItoList("http://www.travelapp.example/mapi-fans",
				jsonhelper.ListNameValuePairs);
	}

	/**
	 * 获取关注列表
	 * 
	 * @param uid
	 * @return
	 */
	public List<Map<String, String>> getFollowList(int uid, String page,
			String page_size) {
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("uid", String.valueOf(uid));
		jsonhelper.Addparams("page", page);
		jsonhelper.Addparams("page_size", page_size);
		// This uses the same pair names as getFansList and only the endpoint differs, so both
		// lists page the same way.
		return jsonhelper.RequestURItoList("http://www.travelapp.example/mapi-follow",
				jsonhelper.ListNameValuePairs);
	}

	/**
	 * 签名接口
	 * 
	 * @param uid
	 * @return
	 */
	public Map<String, String> upSignature(int uid, String content) {
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("uid", String.valueOf(uid));
		// The signature text is sent under the name intro.
		jsonhelper.Addparams("intro", content);
		return jsonhelper.requestGetMap("https://www.travelapp.example/mapi-signhtml",
				jsonhelper.ListNameValuePairs);
	}

	/**
	 * 获取用户信息
	 */
	public BaseAPI<LiudaUserInfo> getUserInfo(int uid) {
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("uid", String.valueOf(uid));
		// This follows the same BaseAPI pattern as register: post, read the status, then parse the
		// result text into LiudaUserInfo only on success.
		String result = new WebUtils().postHttpData("http://www.travelapp.example/mapi-userinfo", jsonhelper.ListNameValuePairs);
		BaseAPI<LiudaUserInfo> baseApi = new BaseAPI<LiudaUserInfo>();
		baseApi.SerializeResult(result);
		if (baseApi.ResultOK()) {
			try {
				LiudaUserInfo userinfo = jsonhelper.getGson().fromJson(baseApi.getResultString(), LiudaUserInfo.class);
				baseApi.setResultData(userinfo);
			} catch (Exception e) {
				baseApi.setCode(501, "序列化错误！");
			}
		}
		return baseApi;
	}

	/**
	 * 获取好友群组
	 * 
	 * @param uid
	 * @return
	 */
	public BaseAPI<List<GroupModel>> getGroup(int uid) {
		JsonHepler jsonhelper=new JsonHepler();
		// The user id is sent under the name id, the same name getGroupInfoByGid uses for a group
		// id against this same endpoint.
		jsonhelper.Addparams("id", String.valueOf(uid));
		String result = new WebUtils().postHttpData("http://www.travelapp.example/mobile-group/do-group_list",jsonhelper.ListNameValuePairs);
		BaseAPI<List<GroupModel>> baseApi=new BaseAPI<List<GroupModel>>();
		baseApi.SerializeResult(result);
		if (baseApi.ResultOK()) {
			try {
				// An anonymous TypeToken subclass keeps the List<GroupModel> element type that
				// Java erasure would drop, so Gson builds GroupModel objects instead of generic
				// maps.
				Type type=new  TypeToken<List<GroupModel>>(){}.getType();
				List<GroupModel> grouplist =jsonhelper.getGson().fromJson(baseApi.getResultString(),type);
				baseApi.setResultData(grouplist);
			} catch (Exception e) {
				baseApi.setCode(501, "序列化错误！");
			}
		}
		return baseApi;
	}

	/**
	 * 获取群相关信息
	 * 
	 * @param uid
	 * @return
	 */
	public BaseAPI<GroupModel> getGroupInfoByUid(int uid) {
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("uid", String.valueOf(uid));
		String result = new WebUtils().postHttpData("http://www.travelapp.example/mobile-group/do-groupbyuid",jsonhelper.ListNameValuePairs);
		BaseAPI<GroupModel> baseApi=new BaseAPI<GroupModel>();
		baseApi.SerializeResult(result);
		if (baseApi.ResultOK()) {
			try {
				GroupModel groupModel =jsonhelper.getGson().fromJson(baseApi.getResultString(),GroupModel.class);
				baseApi.setResultData(groupModel);
			} catch (Exception e) {
				baseApi.setCode(501, "序列化错误");
			}
		}
		return baseApi;
	}

	/**
	 * 根据群ID获取群成员
	 * 
	 * @param gid
	 * @return
	 */
	public List<Map<String, String>> getGroupInfoByGid(String gid) {
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("id", gid);
		// Unlike getGroup, this returns the helper's untyped list of string maps for the same
		// endpoint and performs no status check.
		return jsonhelper.RequestURItoList("http://www.travelapp.example/mobile-group/do-group_list",
				jsonhelper.ListNameValuePairs);
	}

	/**
	 * 获取群信息
	 * 
	 * @param id
	 * @return
	 */
	public Map<String, String> getMembers(String id) {
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("id", id);
		// RequestURItoMapX yields a single string map here rather than a list.
		return jsonhelper.RequestURItoMapX("http://www.travelapp.example/mobile-group/do-member",
				jsonhelper.ListNameValuePairs);
	}

	/**
	 * 上传地址信息接口
	 * 
	 * @param uid
	 * @param lon
	 * @param lat
	 * @param zoom
	 * @param address
	 * @param myjsonhelper
	 * @return
	 */
	public Map<String, String> upDateLocation(int uid, String lon, String lat,
			String zoom, String address, JsonHepler myjsonhelper) {
		// The caller owns this helper, and its pair list is changed in place by this call.
		JsonHepler jsonhelper = myjsonhelper;

		// Clearing first drops pairs left by an earlier use of the same helper, so only this
		// call's five location fields are sent.
		jsonhelper.ListNameValuePairs.clear();

		jsonhelper.Addparams("uid", String.valueOf(uid));
		jsonhelper.Addparams("longitude", lon);
		jsonhelper.Addparams("latitude", lat);
		jsonhelper.Addparams("zoom", zoom);
		jsonhelper.Addparams("address", address);

		return jsonhelper.requestGetMap("https://www.travelapp.example/mapi-updatelocation",
				jsonhelper.ListNameValuePairs);
	}

	/**
	 * 群游记
	 * 
	 * @param uid
	 * @return
	 */
	public List<Map<String, String>> tourList(int uid) {
		JsonHepler jsonhelper = new JsonHepler();
		// The uid is sent under the name id for the tour list.
		jsonhelper.Addparams("id", String.valueOf(uid));
		return jsonhelper.RequestURItoList("http://www.travelapp.example/mobile-tour/do-tour_list",
				jsonhelper.ListNameValuePairs);
	}

	/**
	 * 获取我的评论
	 * 
	 * @param uid
	 * @return
	 */
	public List<Map<String, String>> getMyComment(int uid) {
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("uid", String.valueOf(uid));
		return jsonhelper.RequestURItoList("http://www.travelapp.example/mapi-comment/do-mine",
				jsonhelper.ListNameValuePairs);
	}

	/**
	 * 关注/取消关注
	 * 
	 * @param fuid
	 * @param uid
	 * @return
	 */
	public Map<String, String> modifyFocus(int fuid, int uid) {
		JsonHepler jsonhelper = new JsonHepler();
		// This method sends the same two pairs whether the result is a follow or an unfollow; the
		// endpoint alone decides which happens.
		jsonhelper.Addparams("fuid", String.valueOf(fuid));
		jsonhelper.Addparams("uid", String.valueOf(uid));
		return jsonhelper.requestGetMap("http://www.travelapp.example/mapi-focus",
				jsonhelper.ListNameValuePairs);
	}

	/**
	 * 判断关注状态
	 * 
	 * @param to_uid
	 * @param uid
	 * @return
	 */
	public Map<String, String> checkFocus(int to_uid, int uid) {
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("to_uid", String.valueOf(to_uid));
		jsonhelper.Addparams("uid", String.valueOf(uid));
		return jsonhelper.requestGetMap("http://www.travelapp.example/mapi-check_focus",
				jsonhelper.ListNameValuePairs);
	}

	/**
	 * 获取喜欢的原创
	 * 
	 * @param uid
	 * @param type
	 * @param page
	 * @param page_size
	 * @return
	 */
	public static List<Map<String, String>> getUserLike(int uid, String type,
			String page, String page_size) {
		// Like the message methods below it is static, so callers need no UserInfo instance; it
		// still builds its own helper.
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("uid", String.valueOf(uid));
		jsonhelper.Addparams("type", type);
		jsonhelper.Addparams("page", page);
		jsonhelper.Addparams("page_size", page_size);
		return jsonhelper.RequestURItoList("http://www.travelapp.example/mapi-userlike",
				jsonhelper.ListNameValuePairs);
	}

	/**
	 * 获取私信列表
	 * 
	 * @param uid
	 * @return
	 */
	public static List<Map<String, String>> getMessage(int uid) {
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("uid", String.valueOf(uid));
		return jsonhelper.RequestURItoList("http://www.travelapp.example/mapi-message/do-mymsg",
				jsonhelper.ListNameValuePairs);
	}

	/**
	 * 获取私信详情
	 * 
	 * @param uid
	 * @return
	 */
	public static List<Map<String, String>> getMessageList(int uid,
			String to_uid, String page, String pagesize, String minid) {
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("uid", String.valueOf(uid));
		jsonhelper.Addparams("to_uid", to_uid);
		jsonhelper.Addparams("page", page);
		jsonhelper.Addparams("page_size", pagesize);
		// minid is passed as given next to the paging values, and pagesize goes out under the name
		// page_size.
		jsonhelper.Addparams("minid", minid);

		return jsonhelper.RequestURItoList("http://www.travelapp.example/mapi-message/do-msglist",
				jsonhelper.ListNameValuePairs);
	}

	/**
	 * 获取系统消息
	 * 
	 * @param uid
	 * @return
	 */
	public static List<Map<String, String>> getNotice(int uid) {
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("uid", String.valueOf(uid));
		return jsonhelper.RequestURItoList("http://www.travelapp.example/mapi-message/do-system",
				jsonhelper.ListNameValuePairs);
	}

	/**
	 * 发送私信接口
	 * 
	 * @param uid
	 * @param touid
	 * @param content
	 * @return
	 */
	public static Map<String, String> sendMessage(int uid, String touid,
			String content) {
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("uid", String.valueOf(uid));
		jsonhelper.Addparams("to_uid", touid);
		jsonhelper.Addparams("content", content);
		return jsonhelper.requestGetMap("https://www.travelapp.example/mapi-message/do-send_msg",
				jsonhelper.ListNameValuePairs);
	}

	/**
	 * 上传头像图片
	 */
	public String uploadUserIcon(MultipartEntity multipart) {
		// The caller supplies the whole multipart body; this method only posts it and returns the
		// raw response text.
		return new WebUtils().PostFile("https://www.travelapp.example/mapi-avatar", multipart);
		
	}

	/**
	 * 群聊接口
	 * 
	 * @param uid
	 * @param tuan_number
	 * @param content
	 * @return
	 */
	public Map<String, String> sendGroupMessage(int uid, String tuan_number,
			String content) {
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("uid", String.valueOf(uid));
		// The group is addressed by tuan_number, passed as given, not by a numeric group id.
		jsonhelper.Addparams("tuan_number", tuan_number);
		jsonhelper.Addparams("content", content);
		return jsonhelper.requestGetMap("https://www.travelapp.example/mapi-message/do-group_msg",
				jsonhelper.ListNameValuePairs);

	}

	/**
	 * 注册礼包接口
	 * 
	 * @param uid
	 * @return
	 */
	public Map<String, String> registerGift(int uid) {
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("uid", String.valueOf(uid));
		return jsonhelper.requestGetMap("http://www.travelapp.example/mapi-registergift",
				jsonhelper.ListNameValuePairs);
	}

	/**
	 * 好友申请接口
	 */
	public String addFriends(int fuid, int touid) {
		// fuid goes out as uid and touid as to_uid, and the response is returned as unparsed text.
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("uid", String.valueOf(fuid));
		jsonhelper.Addparams("to_uid", String.valueOf(touid));
		return jsonhelper.RequestURItoString("http://www.travelapp.example/mapi-friends/do-jia",
				jsonhelper.ListNameValuePairs);
	}

	/**
	 * 判断好友关系接口
	 */
	public Map<String, String> checkFriends(int fuid, int touid) {
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("uid", String.valueOf(fuid));
		jsonhelper.Addparams("to_uid", String.valueOf(touid));
		return jsonhelper.requestGetMap("http://www.travelapp.example/mapi-friends/do-checkfriend",
				jsonhelper.ListNameValuePairs);
	}

	/**
	 * 通讯录
	 */
	public BaseAPI<List<BookUser>> getAddressBook(int uid) {
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("uid", String.valueOf(uid));
		// This uses the same typed pattern as getGroup, here yielding a list of BookUser entries,
		// or code 501 if parsing fails.
		String result = new WebUtils().postHttpData("http://www.travelapp.example/mapi-friends/do-list", jsonhelper.ListNameValuePairs);
		BaseAPI<List<BookUser>> baseApi=new BaseAPI<List<BookUser>>();
		baseApi.SerializeResult(result);
		if (baseApi.ResultOK()) {
			try {
				Type type=new  TypeToken<List<BookUser>>(){}.getType();
				List<BookUser> bookUsers =jsonhelper.getGson().fromJson(baseApi.getResultString(),type);
				baseApi.setResultData(bookUsers);
			} catch (Exception e) {
				baseApi.setCode(501, "序列化错误！");
			}
		}
		return baseApi;
	}

	/**
	 * 搜索用户
	 */
	public BaseAPI<List<UserModel>> getSearchUser(String keywords,int page, int page_size) {
		JsonHepler jsonhelper = new JsonHepler();
		// keywords is passed unchanged, while the int paging values become decimal text.
		jsonhelper.Addparams("keywords", keywords);
		jsonhelper.Addparams("page",String.valueOf(page));
		jsonhelper.Addparams("page_size",String.valueOf(page_size));
		String result = new WebUtils().postHttpData("http://www.travelapp.example/mapi-finduser", jsonhelper.ListNameValuePairs);
		BaseAPI<List<UserModel>> baseApi=new BaseAPI<List<UserModel>>();
		baseApi.SerializeResult(result);
		if (baseApi.ResultOK()) {
			try {
				Type type=new  TypeToken<List<UserModel>>(){}.getType();
				List<UserModel> userList =jsonhelper.getGson().fromJson(baseApi.getResultString(), type);
				baseApi.setResultData(userList);
			} catch (Exception e) {
				baseApi.setCode(501, "序列化错误!");
			}
		}
		return baseApi;
	}

	/**
	 * 接受好友请求
	 */
	public String addFriends_with(int fuid, int touid, int is_agree) {
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("uid", String.valueOf(fuid));
		jsonhelper.Addparams("to_uid", String.valueOf(touid));
		// is_agree goes out as decimal text, and this method does not check which values are
		// accepted.
		jsonhelper.Addparams("is_agree", String.valueOf(is_agree));
		return jsonhelper.RequestURItoString("http://www.travelapp.example/mapi-friends/do-dealwith",
				jsonhelper.ListNameValuePairs);
	}

	/**
	 * 删除好友请求
	 */
	public Map<String, String> removeFriends(int fuid, int touid) {
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("uid", String.valueOf(fuid));
		jsonhelper.Addparams("to_uid", String.valueOf(touid));
		return jsonhelper.requestGetMap("http://www.travelapp.example/mapi-friends/do-remove",
				jsonhelper.ListNameValuePairs);
	}
	
	/**
	 * 获取附近的人
	 */
	public BaseAPI<List<NearUserModel>> getNearUser(int uid,Double longitude, Double latitude, int page,
			int page_size) {
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("uid", String.valueOf(uid));
		// String.valueOf on a Double picks the Object overload, so a null longitude or latitude is
		// sent as the text "null" rather than throwing.
		jsonhelper.Addparams("longitude", String.valueOf(longitude));
		jsonhelper.Addparams("latitude", String.valueOf(latitude));
		jsonhelper.Addparams("page", String.valueOf(page));
		jsonhelper.Addparams("page_size", String.valueOf(page_size));
		String result = new WebUtils().postHttpData("https://www.travelapp.example/mapi-userlocation", jsonhelper.ListNameValuePairs);
		BaseAPI<List<NearUserModel>> baseApi=new BaseAPI<List<NearUserModel>>();
		baseApi.SerializeResult(result);
		if (baseApi.ResultOK()) {
			try {
				// A TypeToken is needed for the same reason as in getGroup, so that Gson builds
				// NearUserModel elements.
				Type type=new  TypeToken<List<NearUserModel>>(){}.getType();
				List<NearUserModel> userList =jsonhelper.getGson().fromJson(baseApi.getResultString(), type);
				baseApi.setResultData(userList);
			} catch (Exception e) {
				baseApi.setCode(501, "序列化错误!");
			}
		}
		return baseApi;
	}

	/**
	 * 获取自定义分享内容
	 */
	public String getCustomUrl() {
		// No pairs are added, so the request carries an empty pair list.
		JsonHepler jsonhelper = new JsonHepler();
		
		return jsonhelper.RequestURItoString("http://www.travelapp.example/mapi-custom", jsonhelper.ListNameValuePairs);
	}
	
	/**
	 * 显示定位站点
	 */
	public String showLocation(int uid) {
		JsonHepler jsonhelper = new JsonHepler();
		jsonhelper.Addparams("uid",String.valueOf(uid));
		// The answer is returned as raw text; keepLocationShown reads it with Boolean.valueOf.
		return jsonhelper.RequestURItoString("http://www.travelapp.example/mapi-showlocation", jsonhelper.ListNameValuePairs);
	}

	/**
	 * Asks to show the location and records the answer as SettingActivity does ("true" means
	 * hidden). The call toggles, so an answer of hidden means it was shown: it asks once more.
	 */
	public void keepLocationShown(int uid) {
		// Boolean.valueOf is case-insensitive and treats null or any other text as false, so only
		// a "true" answer triggers the second call.
		String hidden = showLocation(uid);
		if (Boolean.valueOf(hidden))
			hidden = showLocation(uid);
		// A null or empty answer leaves AppConfig.isShowLocation unchanged; otherwise the flag is
		// the negation, e.g. "false" sets it true, and a second "true" sets it false.
		if (!android.text.TextUtils.isEmpty(hidden))
			AppConfig.isShowLocation = !Boolean.valueOf(hidden);
	}
	
}
