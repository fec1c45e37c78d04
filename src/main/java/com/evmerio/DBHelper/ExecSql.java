/*
 * Wraps a single shared SQLite connection, reached through DBHelper's db field, in a lazily
 * created singleton. It offers insert, read, update and delete helpers for users, groups, travels,
 * travel nodes, travel images, app config, queued API tasks, a shopping cart and upload-image
 * tasks. Writes copy model getters or parameters into ContentValues, and reads copy cursor columns
 * back into model objects or string maps. Many readers splice a caller-supplied WHERE fragment
 * straight into the SELECT text. Most methods catch their own exceptions, so callers see failure
 * as null, an empty collection, -1 or false rather than an exception.
 */
package com.evmerio.DBHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evmerio.Models.Task_Model;
import com.evmerio.Models.TravelImages_Model;
import com.evmerio.Models.TravelNode_Model;
import com.evmerio.Models.Travel_Model;
import com.evmerio.Models.UploadImageTask_Model;
import com.evmerio.Models.UserModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Singleton data-access object; obtain it through getExecSql, because the constructor is private.
 */
public class ExecSql {

	/**
	 * Every method runs its SQL on dbhelper.db, so all of them share the one connection held by
	 * DBHelper.
	 */
	private DBHelper dbhelper;
	/**
	 * Holds the one ExecSql built by the first getExecSql call; it lives for the rest of the
	 * process.
	 */
	private static ExecSql instance = null;

	/**
	 * Private so that getExecSql is the only way to create the object; the DBHelper is also
	 * fetched through its own getInstance.
	 */
	private ExecSql(Context context) {
		this.dbhelper = DBHelper.getInstance(context);
	}

	/**
	 * Lazily builds the instance on the first call. Only that first call's context reaches
	 * DBHelper.getInstance; contexts passed on later calls are ignored.
	 */
	public static ExecSql getExecSql(Context context) {
		if (instance == null) {
			instance = new ExecSql(context);
		}
		return instance;
	}


	/**
	 * 增加用户记录
	 *
	 * @param userId
	 * @param userName
	 * @param email
	 * @param groupid
	 * @param usergroup
	 * @param icon
	 * @param nickname
	 * @param pwd
	 */
	public void addUser(String userId, String userName, String email,
			String groupid, String usergroup, String icon, String
			nickname, String pwd,String huanxin) {
		// Nothing checks for an existing user first, so each call adds one more t_user row;
		// readers such as getUserInfo must cope with several rows.
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("user_id", userId);
			contentValues.put("username", userName);
			contentValues.put("email", email);
			contentValues.put("groupid", groupid);
			contentValues.put("usergroup", usergroup);
			contentValues.put("icon", icon);
			contentValues.put("nickname", nickname);
			contentValues.put("pwd", pwd);
			contentValues.put("huanxin", huanxin);
			// "id" is the null-column hack, so SQLite still has a column to insert into if every
			// value is null; a failed insert is only printed, and the caller learns nothing.
			this.dbhelper.db.insert("t_user", "id", contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询用户信息
	 *
	 * @return
	 */
	public UserModel getUserInfo() {
		// Returns null when t_user is empty or the query fails; otherwise it returns a model
		// filled from the rows.
		Cursor cursor = null;
		UserModel model = null;
		try {
			cursor = dbhelper.db
					.query("t_user",
							new String[] { "id", "user_id", "username",
									"email", "groupid", "usergroup",
									"nickname", "icon", "pwd","huanxin" },
							null, null, null, null, " id desc");
			if (cursor != null && cursor.getCount() > 0) {
				model = new UserModel();
				// Rows arrive in descending id order and each pass overwrites the same model, so
				// the fields left at the end come from the last row read, the one with the
				// smallest id.
				while (cursor.moveToNext()) {
					// user_id is stored as text and parsed here; a null or non-numeric value
					// throws, and the empty catch below then returns the model with only the
					// fields set so far.
					model.setUid(Integer.valueOf(cursor.getString(cursor.getColumnIndex("user_id"))));
					model.setUsername(cursor.getString(cursor.getColumnIndex("username")));
					model.setEmail(cursor.getString(cursor.getColumnIndex("email")));
					model.setGroupid(cursor.getString(cursor.getColumnIndex("groupid")));
					model.setGroupname(cursor.getString(cursor.getColumnIndex("usergroup")));
					model.setNikename(cursor.getString(cursor
							.getColumnIndex("nickname")));
					model.setIcon(cursor.getString(cursor
							.getColumnIndex("icon")));
					model.setPwd(cursor.getString(cursor.getColumnIndex("pwd")));
					model.setHuanxin(cursor.getString(cursor.getColumnIndex("huanxin")));
				}
			}

		} catch (Exception e) {

		} finally {
			// The cursor is closed whether or not parsing failed, because this method uses finally
			// instead of closing it inline.
			if (cursor != null)
				cursor.close();
		}
		return model;
	}

	/**
	 * 根据用户id获取组(group)信息
	 */
	public Map<String, String> getGroup(int uid) {

		// Returns an empty map when the user has no t_group row; with several rows, each pass
		// overwrites the same keys, so the last row read wins.
		Map<String, String> mymap = new HashMap<String, String>();
		try {
			// uid is bound as a ? argument, so the number is compared as its decimal text, for
			// example 42 becomes "42".
			Cursor c = this.dbhelper.db.rawQuery(
					"SELECT uid,groupid,groupname,groupdesc,groupnotice FROM t_group WHERE uid = ?",
					new String[] { String.valueOf(uid) });
			while (c.moveToNext()) {
				mymap.put("uid", c.getString(c.getColumnIndex("uid")));
				mymap.put("groupid", c.getString(c.getColumnIndex("groupid")));
				mymap.put("groupname", c.getString(c.getColumnIndex("groupname")));
				mymap.put("groupdesc", c.getString(c.getColumnIndex("groupdesc")));
				mymap.put("groupnotice", c.getString(c.getColumnIndex("groupnotice")));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mymap;
	}

	/**
	 * 删除用户表
	 *
	 * @return
	 */
	public boolean delUser() {
		// The return value does not report whether any rows were deleted.
		boolean res = false;
		try {
			// A null where clause deletes every row, which clears the stored user or users.
			this.dbhelper.db.delete("t_user", null, null);
			return res;
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * 修改用户图片地址
	 */
	public void upUserIcon(int uid, String url) {
		// There is no try block here, so a database exception reaches the caller instead of being
		// printed.
		ContentValues contentValues = new ContentValues();
		contentValues.put("icon", url);
		// Matches on the server user_id column, not the local id, and updates every row holding
		// that user_id.
		this.dbhelper.db.update("t_user", contentValues, "user_id=?",
				new String[] { String.valueOf(uid) });
		return;
	}

	/**
	 * 修改环信信息
	 */
	public void upHuanXin(int uid, String huanxin) {
		// Same pattern as upUserIcon: only the huanxin column changes, rows are matched by
		// user_id, and exceptions propagate.
		ContentValues contentValues = new ContentValues();
		contentValues.put("huanxin", huanxin);
		this.dbhelper.db.update("t_user", contentValues, "user_id=?",
				new String[] { String.valueOf(uid) });
		return;
	}

	/**
	 * 增加组
	 */
	public void addGroup(Map<String, String> param) {
		// The map keys differ from the column names ("group_id" goes to groupid, and so on); a
		// missing key stores null in that column.
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("uid", param.get("uid"));
			contentValues.put("groupid", param.get("group_id"));
			contentValues.put("groupname", param.get("group_name"));
			contentValues.put("groupdesc", param.get("group_desc"));
			contentValues.put("groupnotice", param.get("group_notice"));
			this.dbhelper.db.insert("t_group", "id", contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*****************************************
	 * 增加travel
	 * @param model
	 *********************************************/
	public long addTravel(Travel_Model model) {
		// Stays -1 if anything throws before the insert finishes, and Android's insert also
		// returns -1 on failure, so -1 always means no row.
		long id = -1;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("travel_id", model.getTravel_id());
			contentValues.put("travel_name", model.getTravel_name());
			contentValues.put("uid", model.getUid());
			contentValues.put("travel_status", model.getTravel_status());
			contentValues.put("travel_syn", model.getTravel_syn());
			contentValues.put("travel_selected", model.getTravel_selected());
			contentValues.put("travel_description",model.getTravel_description());
			contentValues.put("travel_start", model.getTravel_start());
			contentValues.put("longitude", model.getLongitude());
			contentValues.put("latitude", model.getLatitude());
			contentValues.put("zoom", model.getZoom());
			contentValues.put("defaultimage", model.getDefaultimage());
			contentValues.put("tuanid",model.getTuanid());
			// isload is saved as "1" or "0"; a null getIsload would throw on unboxing, which leads
			// to the catch and a return of -1.
			contentValues.put("isload",model.getIsload()?"1":"0");

			id = this.dbhelper.db.insert("t_travel", "id", contentValues);
			// The new SQLite row id is written back into the model as its localid, which update
			// and delete methods later use as the id key.
			model.setLocalid(id + "");
			return id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/*****************************************
	 * 获取travel
	 * @param strwhere
	 *********************************************/
	public Travel_Model getTravelSingle(String strwhere) {
		// Returns the first matching travel, or null when none matches or the query fails;
		// strwhere is raw SQL placed after WHERE.
		Cursor c;
		Travel_Model model = null;
		Map<String, String> mymap = new HashMap<String, String>();
		try {
			c = this.dbhelper.db
					.rawQuery(
							"SELECT id,travel_id,travel_name,uid,travel_status,travel_syn,travel_selected,travel_description,travel_start,longitude,latitude,zoom,defaultimage,tuanid,isload FROM t_travel WHERE "
									+ strwhere + " limit 0,1", null);
			while (c.moveToNext()) {
				model = new Travel_Model();
				model.setLocalid(c.getString(c.getColumnIndex("id")));
				model.setTravel_id(c.getString(c.getColumnIndex("travel_id")));
				model.setTravel_name(c.getString(c.getColumnIndex("travel_name")));
				// uid is parsed from text; a null or non-numeric value throws, the catch prints
				// it, and null is returned because the model was assigned before the throw only if
				// the row was reached.
				model.setUid(Integer.valueOf(c.getString(c.getColumnIndex("uid"))));
				model.setTravel_status(c.getString(c.getColumnIndex("travel_status")));
				model.setTravel_syn(c.getString(c.getColumnIndex("travel_syn")));
				model.setTravel_selected(c.getString(c.getColumnIndex("travel_selected")));
				model.setTravel_description(c.getString(c.getColumnIndex("travel_description")));
				model.setTravel_start(c.getString(c.getColumnIndex("travel_start")));
				model.setLongitude(c.getString(c.getColumnIndex("longitude")));
				model.setLatitude(c.getString(c.getColumnIndex("latitude")));
				model.setZoom(c.getString(c.getColumnIndex("zoom")));
				model.setDefaultimage(c.getString(c.getColumnIndex("defaultimage")));
				model.setTuanid(c.getString(c.getColumnIndex("tuanid")));
				// isload can hold "1"/"0" (from addTravel and updateTravel) or "true"/"false"
				// (from updateTravelNodeLoad), so both forms are accepted: "1" or "true" gives
				// true, and "0", "false" or null gives false.
				model.setIsload("1".equals(c.getString(c.getColumnIndex("isload"))) || Boolean.parseBoolean(c.getString(c.getColumnIndex("isload"))));

			}
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	/*****************************************
	 * 获取travels list
	 * @param strwhere
	 *********************************************/
	public List<Travel_Model> getTravels(String strwhere) {
		Cursor c;
		List<Travel_Model> mylist = new ArrayList<Travel_Model>();
		try {
			// The caller's condition is spliced in as-is, for example "uid=5 order by id desc";
			// there are no bind arguments, so any literal values must already be quoted inside
			// strwhere.
			c = this.dbhelper.db
					.rawQuery(
							"SELECT id,travel_id,travel_name,uid,travel_status,travel_syn,travel_selected,travel_description,travel_start,longitude,latitude,zoom,defaultimage,tuanid,isload FROM t_travel WHERE "
									+ strwhere, null);
			// If a row throws partway through, the list keeps the rows added before it, and the
			// rest are dropped.
			while (c.moveToNext()) {
				Travel_Model model = new Travel_Model();
				model.setLocalid(c.getString(c.getColumnIndex("id")));
				model.setTravel_id(c.getString(c.getColumnIndex("travel_id")));
				model.setTravel_name(c.getString(c.getColumnIndex("travel_name")));
				model.setUid(Integer.valueOf(c.getString(c.getColumnIndex("uid"))));
				model.setTravel_status(c.getString(c.getColumnIndex("travel_status")));
				model.setTravel_syn(c.getString(c.getColumnIndex("travel_syn")));
				model.setTravel_description(c.getString(c.getColumnIndex("travel_description")));
				model.setTravel_start(c.getString(c.getColumnIndex("travel_start")));
				model.setLongitude(c.getString(c.getColumnIndex("longitude")));
				model.setLatitude(c.getString(c.getColumnIndex("latitude")));
				model.setZoom(c.getString(c.getColumnIndex("zoom")));
				model.setDefaultimage(c.getString(c.getColumnIndex("defaultimage")));
				model.setTuanid(c.getString(c.getColumnIndex("tuanid")));
				model.setIsload("1".equals(c.getString(c.getColumnIndex("isload"))) || Boolean.parseBoolean(c.getString(c.getColumnIndex("isload"))));
				mylist.add(model);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mylist;
	}

	/**
	 * Partial update keyed by model.getLocalid(): only non-null fields are written, so a field
	 * left null keeps its stored value rather than being cleared.
	 */
	public Boolean updateTravel(Travel_Model model){
		int result = 0;
		try {
			ContentValues contentValues = new ContentValues();
			if(model.getTravel_id()!=null) {
				contentValues.put("travel_id", model.getTravel_id());
			}
			if(model.getTravel_name()!=null) {
				contentValues.put("travel_name", model.getTravel_name());
			}
			// uid is a primitive int here, so 0 stands for "not set" and is never written.
			if(model.getUid()!=0) {
				contentValues.put("uid", model.getUid());
			}
			if(model.getTravel_syn()!=null) {
				contentValues.put("travel_syn", model.getTravel_syn());
			}
			if(model.getTravel_status()!=null) {
				contentValues.put("travel_status", model.getTravel_status());
			}
			if(model.getTravel_selected()!=null) {
				contentValues.put("travel_selected", model.getTravel_selected());
			}
			if(model.getTravel_description()!=null) {
				contentValues.put("travel_description", model.getTravel_description());
			}
			if(model.getTravel_start()!=null) {
				contentValues.put("travel_start", model.getTravel_start());
			}
			if(model.getLongitude()!=null) {
				contentValues.put("longitude", model.getLongitude());
			}
			if(model.getLatitude()!=null) {
				contentValues.put("latitude", model.getLatitude());
			}
			if(model.getZoom()!=null) {
				contentValues.put("zoom", model.getZoom());
			}
			if(model.getDefaultimage()!=null) {
				contentValues.put("defaultimage", model.getDefaultimage());
			}
			if(model.getTuanid()!=null) {
				contentValues.put("tuanid", model.getTuanid());
			}
			if(model.getIsload()!=null) {
				// Uses the same "1"/"0" encoding as addTravel, so readers decode it the same way.
				contentValues.put("isload", model.getIsload()?"1":"0");
			}
			// If every field was null, the ContentValues is empty, Android's update throws
			// IllegalArgumentException, and the catch leads to the fallback return below.
			result = this.dbhelper.db.update("t_travel", contentValues, " id = ?", new String[] { model.getLocalid() });
			return result > 0;

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only after an exception, while result is still 0; Boolean.valueOf("0") is false,
		// so the method reports false.
		return Boolean.valueOf(result+"");
	}

	/**
	 * Changes only travel_syn on the travel whose local id matches; a null travel_syn leaves the
	 * values empty, the update throws, and the method returns false.
	 */
	public Boolean updateTravelSyn(String id,String travel_syn){
		int result = 0;
		try {
			ContentValues contentValues = new ContentValues();

			if(travel_syn!=null) {
				contentValues.put("travel_syn", travel_syn);
			}

			result = this.dbhelper.db.update("t_travel", contentValues, " id = ?", new String[] { id });
			return result > 0;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return Boolean.valueOf(result+"");
	}

	public Boolean updateTravelNodeLoad(String id,Boolean isload){
		int result = 0;
		try {
			ContentValues contentValues = new ContentValues();
			// String.valueOf stores "true" or "false" (or "null" for a null argument), unlike the
			// "1"/"0" written by addTravel; the readers accept both forms.
			contentValues.put("isload", String.valueOf(isload));
			result = this.dbhelper.db.update("t_travel", contentValues, " id = ?", new String[] { id });
			return result > 0;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return Boolean.valueOf(result+"");
	}

	public boolean delTravel(String id) {
		boolean res = false;
		try {
			// Only the t_travel row is removed; nodes and images that refer to this travel are not
			// touched here.
			this.dbhelper.db.delete("t_travel", "id=?",
					new String[] { id });
			return res;
		} catch (Exception e) {
		}
		return res;
	}

	/******************************************
	 * 增加 travelnode
	 * @param model
	 ************************************************/
	public long addTravelNode(TravelNode_Model model) {
		// -1 means the insert failed or threw; on success the row id is also set as the model's
		// id.
		long id = -1;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("travel_id", model.getTravel_id());
			contentValues.put("pid", model.getPid());
			contentValues.put("nodeid", model.getNodeid());
			contentValues.put("description", model.getDescription());
			contentValues.put("longitude",model.getLongitude());
			contentValues.put("latitude", model.getLatitude());
			contentValues.put("address", model.getAddress());
			contentValues.put("type", model.getType());
			contentValues.put("nodestatus", model.getNodestatus());
			contentValues.put("like_count", model.getLike_count());
			contentValues.put("date", model.getDate());
			contentValues.put("hour", model.getHour());
			contentValues.put("zoom", model.getZoom());
			contentValues.put("image_height", model.getImage_height());
			contentValues.put("device_info", model.getDevice_info());
			contentValues.put("upload", model.getUpload());
			contentValues.put("image_width", model.getImage_width());
			contentValues.put("create_time", model.getCreate_time());
			contentValues.put("image_path", model.getImage_path());
			contentValues.put("video", model.getVideo());
			contentValues.put("voice", model.getVoice());
			contentValues.put("sort", model.getSort());
			contentValues.put("country", model.getCountry());
			contentValues.put("city", model.getCity());
			contentValues.put("district", model.getDistrict());
			contentValues.put("street", model.getStreet());
			contentValues.put("streetnumber", model.getStreetnumber());
			contentValues.put("cate_id", model.getCate_id());
			contentValues.put("uid", model.getUid());

			// The attraction_* columns are not written on insert; they can be filled later through
			// updateTravelNode.
			id = this.dbhelper.db.insert("t_travelnode", "id", contentValues);
			model.setId(id + "");
			return id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/******************************************
	 * 获取Travel single node
	 * @param strwhere
	 ************************************************/
	public TravelNode_Model getTravelNodeSingle(String strwhere) {
		// Returns the first node matching the raw strwhere fragment, or null; "limit 0,1" caps the
		// result at one row.
		Cursor c;
		TravelNode_Model model = null;
		try {
			// The column list includes the attraction_* fields, so t_travelnode must have those
			// columns, or the query throws and null is returned.
			c = this.dbhelper.db
					.rawQuery(
							"SELECT id,travel_id,pid,nodeid,uid,description,longitude,latitude,address,type,nodestatus,like_count,date,hour,zoom,image_height,device_info,upload,image_width,create_time,image_path,video,voice,sort,country,city,district,street,streetnumber,cate_id,attraction_id,attraction_name,attraction_grade,attraction_price,attraction_desc FROM t_travelnode WHERE "
									+ strwhere + " limit 0,1", null);
			while (c.moveToNext()) {
				model = new TravelNode_Model();
				model.setId(c.getString(c.getColumnIndex("id")));
				model.setTravel_id(c.getString(c.getColumnIndex("travel_id")));
				model.setPid(c.getString(c.getColumnIndex("pid")));
				model.setNodeid(c.getString(c.getColumnIndex("nodeid")));
				model.setUid(c.getString(c.getColumnIndex("uid")));
				model.setDescription(c.getString(c.getColumnIndex("description")));
				model.setLongitude(c.getString(c.getColumnIndex("longitude")));
				model.setLatitude(c.getString(c.getColumnIndex("latitude")));
				model.setAddress(c.getString(c.getColumnIndex("address")));
				model.setType(c.getString(c.getColumnIndex("type")));
				model.setNodestatus(c.getString(c.getColumnIndex("nodestatus")));
				model.setLike_count(c.getString(c.getColumnIndex("like_count")));
				model.setDate(c.getString(c.getColumnIndex("date")));
				model.setHour(c.getString(c.getColumnIndex("hour")));
				model.setZoom(c.getString(c.getColumnIndex("zoom")));
				model.setImage_height(c.getString(c.getColumnIndex("image_height")));
				model.setDevice_info(c.getString(c.getColumnIndex("device_info")));
				model.setUpload(c.getString(c.getColumnIndex("upload")));
				model.setImage_width(c.getString(c.getColumnIndex("image_width")));
				model.setCreate_time(c.getString(c.getColumnIndex("create_time")));
				model.setImage_path(c.getString(c.getColumnIndex("image_path")));
				model.setVideo(c.getString(c.getColumnIndex("video")));
				model.setVoice(c.getString(c.getColumnIndex("voice")));
				model.setSort(c.getString(c.getColumnIndex("sort")));
				model.setCity(c.getString(c.getColumnIndex("city")));
				model.setCountry(c.getString(c.getColumnIndex("country")));
				model.setCate_id(c.getString(c.getColumnIndex("cate_id")));
				model.setDistrict(c.getString(c.getColumnIndex("district")));
				model.setStreet(c.getString(c.getColumnIndex("street")));
				model.setStreetnumber(c.getString(c.getColumnIndex("streetnumber")));
				model.setAttraction_id(c.getString(c.getColumnIndex("attraction_id")));
				model.setAttraction_name(c.getString(c.getColumnIndex("attraction_name")));
				model.setAttraction_grade(c.getString(c.getColumnIndex("attraction_grade")));
				model.setAttraction_price(c.getString(c.getColumnIndex("attraction_price")));
				model.setAttraction_desc(c.getString(c.getColumnIndex("attraction_desc")));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	/******************************************
	 * 获取Travel nodes
	 * @param strwhere
	 * @param args the values of the ? in strwhere
	 ************************************************/
	public List<TravelNode_Model> getTravelNodes(String strwhere, String... args) {
		// strwhere may contain ? placeholders that are filled from args in order, for example
		// getTravelNodes("travel_id=? and upload=?", "7", "0").
		Cursor c;
		List<TravelNode_Model> mylist = new ArrayList<TravelNode_Model>();
		try {
			c = this.dbhelper.db
					.rawQuery(
							"SELECT id,travel_id,pid,nodeid,uid,description,longitude,latitude,address,type,nodestatus,like_count,date,hour,zoom,image_height,device_info,upload,image_width,create_time,image_path,video,voice,sort,country,city,district,street,streetnumber,cate_id,attraction_id,attraction_name,attraction_grade,attraction_price,attraction_desc  FROM t_travelnode WHERE "
									+ strwhere, args.length == 0 ? null : args);
			while (c.moveToNext()) {
				TravelNode_Model model = new TravelNode_Model();
				model.setId(c.getString(c.getColumnIndex("id")));
				model.setTravel_id(c.getString(c.getColumnIndex("travel_id")));
				model.setPid(c.getString(c.getColumnIndex("pid")));
				model.setNodeid(c.getString(c.getColumnIndex("nodeid")));
				model.setUid(c.getString(c.getColumnIndex("uid")));
				model.setDescription(c.getString(c.getColumnIndex("description")));
				model.setLongitude(c.getString(c.getColumnIndex("longitude")));
				model.setLatitude(c.getString(c.getColumnIndex("latitude")));
				model.setAddress(c.getString(c.getColumnIndex("address")));
				model.setType(c.getString(c.getColumnIndex("type")));
				model.setNodestatus(c.getString(c.getColumnIndex("nodestatus")));
				model.setLike_count(c.getString(c.getColumnIndex("like_count")));
				model.setDate(c.getString(c.getColumnIndex("date")));
				model.setHour(c.getString(c.getColumnIndex("hour")));
				model.setZoom(c.getString(c.getColumnIndex("zoom")));
				model.setImage_height(c.getString(c.getColumnIndex("image_height")));
				model.setDevice_info(c.getString(c.getColumnIndex("device_info")));
				model.setUpload(c.getString(c.getColumnIndex("upload")));
				model.setImage_width(c.getString(c.getColumnIndex("image_width")));
				model.setCreate_time(c.getString(c.getColumnIndex("create_time")));
				model.setImage_path(c.getString(c.getColumnIndex("image_path")));
				model.setVideo(c.getString(c.getColumnIndex("video")));
				model.setVoice(c.getString(c.getColumnIndex("voice")));
				model.setSort(c.getString(c.getColumnIndex("sort")));
				model.setCountry(c.getString(c.getColumnIndex("country")));
				model.setCity(c.getString(c.getColumnIndex("city")));
				model.setDistrict(c.getString(c.getColumnIndex("district")));
				model.setStreet(c.getString(c.getColumnIndex("street")));
				model.setStreetnumber(c.getString(c.getColumnIndex("streetnumber")));
				model.setCate_id(c.getString(c.getColumnIndex("cate_id")));
				model.setAttraction_id(c.getString(c.getColumnIndex("attraction_id")));
				model.setAttraction_name(c.getString(c.getColumnIndex("attraction_name")));
				model.setAttraction_grade(c.getString(c.getColumnIndex("attraction_grade")));
				model.setAttraction_price(c.getString(c.getColumnIndex("attraction_price")));
				model.setAttraction_desc(c.getString(c.getColumnIndex("attraction_desc")));
				mylist.add(model);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mylist;
	}

	/******************************************
	 * 更新 travelnode
	 * @param model
	 ************************************************/
	public Boolean updateTravelNode(TravelNode_Model model){
		// Partial update keyed by model.getId(): each non-null getter becomes a SET column; if all
		// are null, the empty values make update throw and the method returns false.
		int result = 0;
		try {
			ContentValues contentValues = new ContentValues();
			if(model.getTravel_id()!=null) {
				contentValues.put("travel_id", model.getTravel_id());
			}
			if(model.getPid()!=null) {
				contentValues.put("pid", model.getPid());
			}
			if(model.getNodeid()!=null) {
				contentValues.put("nodeid", model.getNodeid());
			}
			if(model.getUid()!=null) {
				contentValues.put("uid", model.getUid());
			}
			if(model.getDescription()!=null) {
				contentValues.put("description", model.getDescription());
			}
			if(model.getLongitude()!=null) {
				contentValues.put("longitude", model.getLongitude());
			}
			if(model.getLatitude()!=null) {
				contentValues.put("latitude", model.getLatitude());
			}
			if(model.getAddress()!=null) {
				contentValues.put("address", model.getAddress());
			}
			if(model.getType()!=null) {
				contentValues.put("type", model.getType());
			}
			if(model.getNodestatus()!=null) {
				contentValues.put("nodestatus", model.getNodestatus());
			}
			if(model.getLike_count()!=null) {
				contentValues.put("like_count", model.getLike_count());
			}
			if(model.getDate()!=null) {
				contentValues.put("date", model.getDate());
			}
			if(model.getHour()!=null) {
				contentValues.put("hour", model.getHour());
			}
			if(model.getZoom()!=null) {
				contentValues.put("zoom", model.getZoom());
			}
			if(model.getImage_height()!=null) {
				contentValues.put("image_height", model.getImage_height());
			}
			if(model.getDevice_info()!=null) {
				contentValues.put("device_info", model.getDevice_info());
			}
			if(model.getUpload()!=null) {
				contentValues.put("upload", model.getUpload());
			}
			if(model.getImage_width()!=null) {
				contentValues.put("image_width", model.getImage_width());
			}
			if(model.getCreate_time()!=null) {
				contentValues.put("create_time", model.getCreate_time());
			}
			if(model.getImage_path()!=null) {
				contentValues.put("image_path", model.getImage_path());
			}
			if(model.getVideo()!=null) {
				contentValues.put("video", model.getVideo());
			}
			if(model.getVoice()!=null) {
				contentValues.put("voice", model.getVoice());
			}
			if(model.getSort()!=null) {
				contentValues.put("sort", model.getSort());
			}
			if(model.getCountry()!=null) {
				contentValues.put("country", model.getCountry());
			}
			if(model.getCity()!=null) {
				contentValues.put("city", model.getCity());
			}
			if(model.getDistrict()!=null) {
				contentValues.put("district", model.getDistrict());
			}
			if(model.getStreet()!=null) {
				contentValues.put("street", model.getStreet());
			}
			if(model.getStreetnumber()!=null) {
				contentValues.put("streetnumber", model.getStreetnumber());
			}
			if(model.getCate_id()!=null){
				contentValues.put("cate_id", model.getCate_id());
			}
			if(model.getAttraction_id()!=null){
				contentValues.put("attraction_id", model.getAttraction_id());
			}
			if(model.getAttraction_name()!=null){
				contentValues.put("attraction_name", model.getAttraction_name());
			}
			if(model.getAttraction_grade()!=null){
				contentValues.put("attraction_grade", model.getAttraction_grade());
			}
			if(model.getAttraction_price()!=null){
				contentValues.put("attraction_price", model.getAttraction_price());
			}
			if(model.getAttraction_desc()!=null){
				contentValues.put("attraction_desc", model.getAttraction_desc());
			}

			// The local row id from addTravelNode or the readers is the key; a null id gives no
			// matching row, so the method returns false.
			result = this.dbhelper.db.update("t_travelnode", contentValues, " id = ?", new String[] { model.getId() });
			return result > 0;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return Boolean.valueOf(result+"");
	}

	/******************************************
	 * 删除travelnode
	 * @param id
	 *********************************************/
	public boolean delTravelNode(String id) {
		boolean res = false;
		try {
			// Removes the single node row with this local id; its images in t_travelimages are
			// left in place.
			this.dbhelper.db.delete("t_travelnode", "id=?", new String[] { id });
			return res;
		} catch (Exception e) {
		}
		return res;
	}


	/******************************************
	 * 增加travelimage
	 * @param model
	 *********************************************/
	public int addTravelImage(TravelImages_Model model){
		// insert returns the new row id as a long; it is narrowed to int on return, and -1 still
		// signals failure.
		long id = -1;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("travel_id", model.getTravel_id());
			contentValues.put("uid", model.getUid());
			contentValues.put("nodeid", model.getNodeid());
			contentValues.put("imageid", model.getImageid());
			contentValues.put("localtravelid", model.getLocaltravelid());
			contentValues.put("localnodeid", model.getLocalnodeid());
			contentValues.put("is_cover", model.getIs_cover());
			contentValues.put("filepath", model.getFilepath());
			contentValues.put("size", model.getSize());
			contentValues.put("status", model.getStatus());
			contentValues.put("description", model.getDescription());
			id = this.dbhelper.db.insert("t_travelimages", "id", contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The cast keeps only the low 32 bits, so ids above Integer.MAX_VALUE would not come back
		// intact.
		return (int)id;
	}

	/******************************************
	 * 更新travelimage
	 * @param model
	 *********************************************/
	public Boolean updateTravelImage(TravelImages_Model model){
		// Same partial-update rule as the other update methods: only non-null fields are set, and
		// the row is matched on model.getId().
		int result = 0;
		try {
			ContentValues contentValues = new ContentValues();
			if(model.getTravel_id()!=null) {
				contentValues.put("travel_id", model.getTravel_id());
			}
			if(model.getUid()!=null) {
				contentValues.put("uid", model.getUid());
			}
			if(model.getNodeid()!=null) {
				contentValues.put("nodeid", model.getNodeid());
			}
			if(model.getImageid()!=null) {
				contentValues.put("imageid", model.getImageid());
			}
			if(model.getLocaltravelid()!=null) {
				contentValues.put("localtravelid", model.getLocaltravelid());
			}
			if(model.getLocalnodeid()!=null) {
				contentValues.put("localnodeid", model.getLocalnodeid());
			}
			if(model.getFilepath()!=null) {
				contentValues.put("filepath", model.getFilepath());
			}
			if(model.getSize()!=null) {
				contentValues.put("size", model.getSize());
			}
			if(model.getStatus()!=null) {
				contentValues.put("status", model.getStatus());
			}
			if(model.getIs_cover()!=null) {
				contentValues.put("is_cover", model.getIs_cover());
			}
			if(model.getDescription()!=null) {
				contentValues.put("description", model.getDescription());
			}

			result = this.dbhelper.db.update("t_travelimages", contentValues, " id = ?", new String[] { model.getId() });
			return result > 0;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return Boolean.valueOf(result+"");
	}


	/******************************************
	 * 删除travelimage
	 * @param id
	 *********************************************/
	public boolean delTravelImage(String id) {
		boolean res = false;
		try {
			// Deletes by local image row id; the returned flag does not reflect how many rows were
			// removed.
			this.dbhelper.db.delete("t_travelimages", "id=?", new String[] { id });
			return res;
		} catch (Exception e) {
		}
		return res;
	}


	/******************************************
	 * 根据nodeid 查找Images
	 * @param nodeid
	 * @param imageuri
	 *********************************************/
	public boolean existsNodeImage(String nodeid,String imageuri){
		// True when at least one image row links this local node id to this file path, so callers
		// can avoid adding the same file to a node twice.
		Cursor c;
		boolean res = false;
		try {
			c = this.dbhelper.db.rawQuery("SELECT * FROM t_travelimages WHERE localnodeid=? and filepath=?",
					new String[] { String.valueOf(nodeid), String.valueOf(imageuri) });
			int size = c.getCount();
			if(size>0) {
				res = true;
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/******************************************
	 * 获取Travel Imges
	 * @param strwhere
	 * @param args the values of the ? in strwhere
	 *********************************************/
	public List<TravelImages_Model> getTravelImages(String strwhere, String... args){
		Cursor c;
		List<TravelImages_Model> mylist = new ArrayList<TravelImages_Model>();
		try {
			// Placeholders in strwhere are bound from args, as in getTravelNodes; with no args,
			// null is passed and strwhere must hold literal values only.
			c = this.dbhelper.db.rawQuery("SELECT id,travel_id,uid,nodeid,imageid,localtravelid,localnodeid,is_cover,filepath,size,status,description FROM t_travelimages WHERE "+strwhere, args.length == 0 ? null : args);
			while(c.moveToNext()) {
				TravelImages_Model model = new TravelImages_Model();
				model.setId(c.getString(c.getColumnIndex("id")));
				model.setTravel_id(c.getString(c.getColumnIndex("travel_id")));
				model.setUid(c.getString(c.getColumnIndex("uid")));
				model.setNodeid(c.getString(c.getColumnIndex("nodeid")));
				model.setImageid(c.getString(c.getColumnIndex("imageid")));
				model.setLocaltravelid(c.getString(c.getColumnIndex("localtravelid")));
				model.setLocalnodeid(c.getString(c.getColumnIndex("localnodeid")));
				model.setIs_cover(c.getString(c.getColumnIndex("is_cover")));
				model.setFilepath(c.getString(c.getColumnIndex("filepath")));
				model.setSize(c.getString(c.getColumnIndex("size")));
				model.setStatus(c.getString(c.getColumnIndex("status")));
				model.setDescription(c.getString(c.getColumnIndex("description")));
				mylist.add(model);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mylist;
	}

	/******************************************
	 * 获取Travel Img
	 * @param wherestr
	 *********************************************/
	public TravelImages_Model getTravelImageSingle(String wherestr){
		Cursor c;
		TravelImages_Model model = null;
		try {
			// No bind arguments are used here, so wherestr must be complete SQL such as
			// "localnodeid='3' and is_cover='1'"; at most one row is read.
			c = this.dbhelper.db.rawQuery("SELECT id,travel_id,uid,nodeid,imageid,localtravelid,localnodeid,is_cover,filepath,size,status,description FROM t_travelimages WHERE "+wherestr+" limit 0,1", null);
			while(c.moveToNext()) {
				model = new TravelImages_Model();
				model.setId(c.getString(c.getColumnIndex("id")));
				model.setTravel_id(c.getString(c.getColumnIndex("travel_id")));
				model.setUid(c.getString(c.getColumnIndex("uid")));
				model.setNodeid(c.getString(c.getColumnIndex("nodeid")));
				model.setImageid(c.getString(c.getColumnIndex("imageid")));
				model.setLocaltravelid(c.getString(c.getColumnIndex("localtravelid")));
				model.setLocalnodeid(c.getString(c.getColumnIndex("localnodeid")));
				model.setIs_cover(c.getString(c.getColumnIndex("is_cover")));
				model.setFilepath(c.getString(c.getColumnIndex("filepath")));
				model.setSize(c.getString(c.getColumnIndex("size")));
				model.setStatus(c.getString(c.getColumnIndex("status")));
				model.setDescription(c.getString(c.getColumnIndex("description")));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}


	/*************
	 * 添加配置参数
	 * @param location
	 * @param autoupload
	 * @param message
	 * @param yd
	 ***********************/
	public void addConfig(String location, String autoupload,String message,String yd) {
		// Each call inserts another row; updateConfig changes every row together, and getConfig
		// reads the last one.
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("location", location);
			contentValues.put("autoupload", autoupload);
			contentValues.put("message", message);
			contentValues.put("yd", yd);
			this.dbhelper.db.insert("t_publicconfig", "id", contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/*************
	 * 查找配置参数
	 *******************************/
	public Map<String, String> getConfig() {
		Map<String, String> mymap = new HashMap<String, String>();
		try {
			// With several config rows, each pass overwrites the four keys, so the map ends with
			// the last row read; with none, the map is empty.
			Cursor c = this.dbhelper.db.rawQuery("SELECT location,autoupload,message,yd FROM t_publicconfig", null);
			while (c.moveToNext()) {
				mymap.put("location", c.getString(c.getColumnIndex("location")));
				mymap.put("autoupload", c.getString(c.getColumnIndex("autoupload")));
				mymap.put("message", c.getString(c.getColumnIndex("message")));
				mymap.put("yd", c.getString(c.getColumnIndex("yd")));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mymap;
	}


	/**********
	 * 更新配置参数
	 * @param location
	 * @param autoupload
	 * @param message
	 * @param yd
	 **********************/
	public Boolean updateConfig(String location, String autoupload,String message,String yd) {
		// Null arguments leave their columns unchanged; passing all four as null leaves nothing to
		// set, so update throws and the method returns false.
		int result =0;
		try {
			ContentValues contentValues = new ContentValues();
			if(location !=null) {
				contentValues.put("location", location);
			}

			if(autoupload !=null) {
				contentValues.put("autoupload", autoupload);
			}

			if(message !=null) {
				contentValues.put("message", message);
			}

			if(yd !=null) {
				contentValues.put("yd", yd);
			}

			// A null where clause updates every row in t_publicconfig, which keeps duplicate rows
			// from addConfig in step.
			result = this.dbhelper.db.update("t_publicconfig", contentValues, null, null);
			return result > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Boolean.valueOf(result+"");
	}


	/******************************************
	 * 添加_Task
	 * @param taskmodel
	 *********************************************/
	public void add_Task(Task_Model taskmodel) {
		// Inserts a queued task as given; there is no duplicate check, and the row id is neither
		// returned nor written back to the model.
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("uri", taskmodel.getUri());
			contentValues.put("apiname", taskmodel.getApiname());
			contentValues.put("uid", taskmodel.getUid());
			contentValues.put("param", taskmodel.getParam());
			contentValues.put("status", taskmodel.getStatus());
			contentValues.put("createtime", taskmodel.getCreatetime());
			this.dbhelper.db.insert("t_task", "id", contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/******************************************
	 * 更新Task
	 * @param model
	 *********************************************/
	public Boolean updateTask(Task_Model model){
		// Partial update of a queued task row keyed by model.getId(), with the same null-skipping
		// rule as the other update methods.
		int result = 0;
		try {
			ContentValues contentValues = new ContentValues();
			if(model.getUri()!=null) {
				contentValues.put("uri", model.getUri());
			}
			if(model.getApiname()!=null) {
				contentValues.put("apiname", model.getApiname());
			}
			// uid is an int, so 0 means "leave unchanged" and can never be stored through this
			// method.
			if(model.getUid()!=0) {
				contentValues.put("uid", model.getUid());
			}
			if(model.getParam()!=null) {
				contentValues.put("param", model.getParam());
			}
			if(model.getStatus()!=null) {
				contentValues.put("status", model.getStatus());
			}
			if(model.getCreatetime()!=null) {
				contentValues.put("createtime", model.getCreatetime());
			}

			// Returns true only if at least one row had the given id.
			result = this.dbhelper.db.update("t_task", contentValues, " id = ?", new String[] { model.getId() });
			return result > 0;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return Boolean.valueOf(result+"");
	}


	/******************************************
	 * 获取Task single
	 * @param wherestr
	 *********************************************/
	public Task_Model getTaskSingle(String wherestr){
		// Returns the first task matching the raw wherestr, or null; "limit 0,1" means the loop
		// body runs at most once.
		Cursor c;
		Task_Model model = null;
		try {
			c = this.dbhelper.db.rawQuery("SELECT id,uri,apiname,uid,param,status,createtime FROM t_task WHERE "+wherestr+" limit 0,1", null);
			while(c.moveToNext()) {
				model = new Task_Model();
				model.setId(c.getString(c.getColumnIndex("id")));
				model.setUri(c.getString(c.getColumnIndex("uri")));
				model.setApiname(c.getString(c.getColumnIndex("apiname")));
				// A null or non-numeric uid text throws here, and because the model was already
				// created, the caller gets a model with only id, uri and apiname set.
				model.setUid(Integer.valueOf(c.getString(c.getColumnIndex("uid"))));
				model.setParam(c.getString(c.getColumnIndex("param")));
				model.setStatus(c.getString(c.getColumnIndex("status")));
				model.setCreatetime(c.getString(c.getColumnIndex("createtime")));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	/******************************************
	 * 获取Task List
	 * @param strwhere
	 *********************************************/
	public List<Task_Model> getTaskList(String strwhere){
		Cursor c;
		List<Task_Model> mylist = new ArrayList<Task_Model>();
		try {
			// The whole condition, ordering included, comes from the caller, for example
			// "status='0' order by id"; no arguments are bound.
			c = this.dbhelper.db.rawQuery("SELECT id,uri,apiname,uid,param,status,createtime FROM t_task WHERE "+strwhere, null);
			while(c.moveToNext()) {
				Task_Model model = new Task_Model();
				model.setId(c.getString(c.getColumnIndex("id")));
				model.setUri(c.getString(c.getColumnIndex("uri")));
				model.setApiname(c.getString(c.getColumnIndex("apiname")));
				model.setUid(Integer.valueOf(c.getString(c.getColumnIndex("uid"))));
				model.setParam(c.getString(c.getColumnIndex("param")));
				model.setStatus(c.getString(c.getColumnIndex("status")));
				model.setCreatetime(c.getString(c.getColumnIndex("createtime")));
				mylist.add(model);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mylist;
	}

	/**
	 * Reassigned on every addShopping call; it formats createtime to the minute, as "yyyy-MM-dd
	 * HH:mm".
	 */
	private SimpleDateFormat formatDate;

	/**************************************
	 * 增加到购物车
	 * @param uid
	 * @param goods_id
	 * @param title
	 * @param imageurl
	 * @param price
	 *************************************/
	public boolean addShopping(int uid, String username, String goods_id,
			String title, String imageurl, Double price) {
		// Returns false only if an exception is thrown; both the insert path and the increment
		// path report true.
		boolean issuccess = true;
		Cursor cur = null;
		ContentValues cv = new ContentValues();
		Date d = new Date();
		formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		try {
			// uid is quoted into the SQL, so it is compared as text; any cart row belonging to
			// another uid triggers clearing the whole cart below.
			cur = this.dbhelper.db.rawQuery("select * from t_shopping where  uid<>'"+uid+"'", null);
			if(cur!=null&&cur.getCount()!=0){
				// The cart holds one user's goods at a time, so adding an item for a new user
				// first removes every existing row.
				this.ClearShopping();
			}
			// A goods_id already in the cart leads to the increment branch; otherwise a new row
			// starts with number 1.
			cur = this.dbhelper.db.rawQuery("select * from t_shopping where  goods_id=?", new String[]{ String.valueOf(goods_id) });
			if(cur!=null&&cur.getCount()==0){
				cv.put("uid", uid);
				cv.put("username", username);
				cv.put("goods_id", goods_id);
				cv.put("title", title);
				cv.put("imageurl", imageurl);
				cv.put("price",price);
				cv.put("number", 1);
				cv.put("createtime", formatDate.format(d));
				// The price is stored as a Double, and createtime records when the row was added,
				// to the minute.
				this.dbhelper.db.insert("t_shopping", "id", cv);
				issuccess = true;
			}else{
				// If several rows share the goods_id, the last row read supplies goodsnum.
				cur = this.dbhelper.db.rawQuery("select number from t_shopping where  goods_id=?", new String[]{ String.valueOf(goods_id) });
				int goodsnum=0;
				while (cur.moveToNext()) {
					goodsnum = cur.getInt(cur.getColumnIndex("number"));
				}
				// For example, a stored number of 2 becomes 3, and createtime is refreshed to the
				// current minute; every row with this goods_id gets the same values.
				cv.put("number", goodsnum+1);
				cv.put("createtime", formatDate.format(d));
				this.dbhelper.db.update("t_shopping", cv, "goods_id=? ",new String[]{ goods_id });
				issuccess = true;
			}
		} catch (Exception e) {
			// Any database or cursor error reports failure; the finally block then closes the
			// cursor that was opened last.
			issuccess = false;
		}finally{
			if(cur!=null)
				cur.close();
		}

		return issuccess;
	}

	/**************************************
	 * 查询购物车
	 *************************************/
	public List<Map<String, String>> SelectShopping() {
		// Returns every cart row as a string map, newest id first; an empty cart gives an empty
		// list.
		Cursor cursor = null;
		List<Map<String,String>> lists = null;
		try {
			lists = new ArrayList<Map<String,String>>();
			// id is used only for ordering and is not copied into the maps; price and number come
			// back as text, for example "12.5" and "2".
			cursor = this.dbhelper.db.query("t_shopping",
					new String[]{ "uid", "username", "goods_id","title","imageurl","price","number"},
					null, null, null, null," id desc");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Map<String,String> maps = new HashMap<String,String>();
					maps.put("uid", cursor.getString(cursor.getColumnIndex("uid")));
					maps.put("username", cursor.getString(cursor.getColumnIndex("username")));
					maps.put("goods_id", cursor.getString(cursor.getColumnIndex("goods_id")));
					maps.put("title", cursor.getString(cursor.getColumnIndex("title")));
					maps.put("imageurl", cursor.getString(cursor.getColumnIndex("imageurl")));
					maps.put("price", cursor.getString(cursor.getColumnIndex("price")));
					maps.put("number", cursor.getString(cursor.getColumnIndex("number")));
					lists.add(maps);
				}
			}
		} catch (Exception e) {

		} finally {
			cursor.close();
		}
		return lists;
	}

	/**************************************
	 * 修改购物车商品数量
	 * @param goods_id
	 * @param type
	 *************************************/
	public boolean modifyCartNumber(String goods_id,String type) {
		// Returns true once the update runs, even when no row has this goods_id, and false only on
		// an exception.
		boolean issuccess = false;
		Cursor cur=null;
		ContentValues cv = new ContentValues();
		try {
			cur = this.dbhelper.db.rawQuery("select number from t_shopping where  goods_id=?", new String[]{ String.valueOf(goods_id) });
			int goodsnum=0;
			// If the goods_id is not in the cart, goodsnum stays 0 and the update below matches no
			// rows.
			while (cur.moveToNext()) {
				goodsnum = cur.getInt(cur.getColumnIndex("number"));
			}
			// "1" adds one and any other value subtracts one; for example, 1 with a type other
			// than "1" stores 0 and the row remains. A null type throws, and the method returns
			// false.
			if(type.equals("1")){//加1
				cv.put("number", goodsnum+1);
			}else{
				cv.put("number", goodsnum-1);
			}

			// Only number changes here; createtime is left as set by addShopping.
			this.dbhelper.db.update("t_shopping", cv, "goods_id=? ",new String[]{ goods_id });
			issuccess = true;
		} catch (Exception e) {
			issuccess = false;
		}
		return issuccess;
	}

	/**************************************
	 * 删除购物车商品
	 * @param goods_id
	 *************************************/
	public boolean DeleteShopping(String goods_id) {
		// True only when at least one row with this goods_id was removed.
		boolean res = false;
		try {
			int re;
			re = this.dbhelper.db.delete("t_shopping", "goods_id = ?",
					new String[] { goods_id });
			if (re > 0)
				res = true;
		} catch (Exception e) {
		}
		return res;
	}

	/**************************************
	 * 清空购物车记录
	 *************************************/
	public boolean ClearShopping() {
		boolean res = false;
		try {
			int re;
			// Deletes every cart row; an already empty cart returns false, because no rows were
			// deleted.
			re = this.dbhelper.db.delete("t_shopping", null, null);
			if (re > 0)
				res = true;
		} catch (Exception e) {
		}
		return res;
	}

	/**************************************
	 * 购物车商品单价更新
	 * @param id
	 *************************************/
	public boolean upGoodsPrice(int id, Double price) {
		// Matches rows by goods_id against the decimal text of id, for example 15 becomes "15";
		// returns true only if some row's price changed.
		ContentValues cv = new ContentValues();
		try {
			cv.put("price", price);
			if(this.dbhelper.db.update("t_shopping", cv, "goods_id=? ",new String[]{ id + "" })!=0)
				return true;
		} catch (Exception e) {
		}
		return false;
	}


	/******************************************
	 * 删除Task
	 * @param id
	 *********************************************/
	public boolean delTask(String id) {
		boolean res = false;
		try {
			// Removes the queued task with this local id; the returned flag is not based on the
			// delete count.
			this.dbhelper.db.delete("t_task", "id=?", new String[] { id });
			return res;
		} catch (Exception e) {
		}
		return res;
	}

	/******************************************
	 * add UploadImageTask
	 * @param imageid
	 * @param imagestatus
	 * @param travelid
	 * @param nodeid
	 *********************************************/
	public void add_uploadImageTask(String imageid,String imagestatus,String travelid,String nodeid,String localnodeid,int uid){
		// Adds an upload task only if no row already has the same imagestatus and imageid, so the
		// same image can hold one row per status.
		Cursor c;
		try {
			// The query only checks whether such a row exists; its selected columns are not read.
			c = this.dbhelper.db.rawQuery("SELECT id,imageid,travelid,nodeid,localnodeid,uid,imagestatus FROM t_uploadimage WHERE imagestatus=? and imageid=?",
					new String[] { String.valueOf(imagestatus), String.valueOf(imageid) });
			int size = c.getCount();
			// The cursor is closed on both branches before any insert, so it is not left open.
			if(size>0){
				c.close();
			}else{
				c.close();
				ContentValues contentValues = new ContentValues();
				contentValues.put("imageid", imageid);
				contentValues.put("imagestatus", imagestatus);
				contentValues.put("travelid", travelid);
				contentValues.put("nodeid", nodeid);
				contentValues.put("localnodeid", localnodeid);
				contentValues.put("uid", uid);
				this.dbhelper.db.insert("t_uploadimage", "id", contentValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/******************************************
	 * 获取UploadImageTask
	 * @param wherestr
	 *********************************************/
	public UploadImageTask_Model getUploadImageTaskSingle(String wherestr){
		Cursor c;
		UploadImageTask_Model model = null;
		try {
			// Reads at most one upload task that matches the raw wherestr; returns null when none
			// matches or the query fails.
			c = this.dbhelper.db.rawQuery("SELECT id,imageid,imagestatus,travelid,nodeid,localnodeid,uid FROM t_uploadimage WHERE "+wherestr+" limit 0,1", null);
			while(c.moveToNext()) {
				model = new UploadImageTask_Model();
				model.setId(c.getString(c.getColumnIndex("id")));
				model.setImageid(c.getString(c.getColumnIndex("imageid")));
				model.setImagestatus(c.getString(c.getColumnIndex("imagestatus")));
				model.setTravelid(c.getString(c.getColumnIndex("travelid")));
				model.setNodeid(c.getString(c.getColumnIndex("nodeid")));
				model.setLocalnodeid(c.getString(c.getColumnIndex("localnodeid")));
				model.setUid(c.getString(c.getColumnIndex("uid")));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	/******************************************
	 * 获取UploadImageTask List
	 * @param strwhere
	 *********************************************/
	public List<UploadImageTask_Model> getUploadImageTaskList(String strwhere){
		Cursor c;
		List<UploadImageTask_Model> mylist = new ArrayList<UploadImageTask_Model>();
		try {
			// Lists every upload task that matches the raw fragment; the caller supplies any
			// ordering, and no values are bound.
			c = this.dbhelper.db.rawQuery("SELECT id,imageid,imagestatus,travelid,nodeid,localnodeid,uid FROM t_uploadimage WHERE "+strwhere, null);	
			while(c.moveToNext()) {
				UploadImageTask_Model model = new UploadImageTask_Model();
				model.setId(c.getString(c.getColumnIndex("id")));
				model.setImageid(c.getString(c.getColumnIndex("imageid")));
				model.setImagestatus(c.getString(c.getColumnIndex("imagestatus")));
				model.setTravelid(c.getString(c.getColumnIndex("travelid")));
				model.setNodeid(c.getString(c.getColumnIndex("nodeid")));
				model.setLocalnodeid(c.getString(c.getColumnIndex("localnodeid")));
				model.setUid(c.getString(c.getColumnIndex("uid")));
				mylist.add(model);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mylist;
	}

	/******************************************
	 * 删除UploadImageTask
	 * @param id
	 *********************************************/
	public boolean delUploadImageTask(String id) {
		boolean res = false;
		try {
			// Deletes one upload task by local id; like the other del methods, it returns false
			// whether or not a row was removed.
			this.dbhelper.db.delete("t_uploadimage", "id=?", new String[] { id });
			return res;
		} catch (Exception e) {
		}
		return res;
	}
}
