/*
 * Keeps travels, their nodes and their images in a local database and sends them to a remote
 * service. The local read, write and delete methods hand their work to the ExecSql instance, and
 * the status constants mark each record as local, online, to delete or to update. SyncTravel posts
 * a travel and saves the online id the server returns, then calls SyncTravelnode. SyncTravelnode
 * posts each node and passes its images to SyncTravelnodeImage, which queues them as upload tasks,
 * while images tied only to the travel go straight to Syn_UploadImage. The imagemodellist field is
 * shared and is overwritten by each of these sync methods.
 */
package com.evmerio.APIHelper;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.TravelImages_Model;
import com.evmerio.Models.TravelNode_Model;
import com.evmerio.Models.Travel_Model;
import com.evmerio.Utils.FileUtils;
import com.evmerio.Utils.WebUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MyTravel {

	// /////////////旅行选中状态///////////////////
	public static final String TRAVELSELECTED = "1";// 选中
	public static final String UNSELECTED = "0";// 未选中

	// /////////////旅行相关状态///////////////////
	public static final String LOCAL_TRAVEL = "0";// 本地
	/**
	 * Travel status codes; SyncTravel and createOrgetTravel set ONLINE_TRAVEL once the server
	 * accepts a travel.
	 */
	public static final String ONLINE_TRAVEL = "1";// 线上
	public static final String DELETE_TRAVEL = "2";// 删除
	public static final String UPDATE_TRAVEL = "3";// 更新

	// /////////////游记相关状态///////////////////
	public static final String LOCAL_NODE = "0";// 本地
	/**
	 * Node status codes compared in SyncTravelnode; ADD_NODE and EDIT_NODE are word tags, unlike
	 * the numeric codes beside them.
	 */
	public static final String ONLINE_NODE = "1";// 线上
	public static final String ADD_NODE = "addnode";// 增加
	public static final String DELETE_NODE = "2";// 删除
	public static final String UPDATE_NODE = "3";// 更新
	public static final String EDIT_NODE = "editnode";// 编辑

	// /////////////同步状态///////////////////
	public static final String NOT_SYN = "0";// 未同步
	/**
	 * Sync state values, passed as strings to update_Travel_Syn.
	 */
	public static final String NOT_SYN_ALL = "1";// 部分同步
	public static final String SYN_ALL = "2";// 全部同步
	// ////////////////////////////////////////

	//////////// 公共变量///////////////////////////////////
	private Context context;
	private ExecSql execsql;// 本地数据库
	private static Map<String, String> map = null;
	private WebUtils webutils;
	private List<TravelNode_Model> nodelist;// 游记数据列表
	private List<TravelImages_Model> imagelist;// 游记图片数据列表
	private TravelImagesAPI imageapi;// 游记图片操作API
	private List<TravelImages_Model> imagemodellist;

	/**
	 * The ExecSql and TravelImagesAPI instances come from their factory methods with this context,
	 * and each MyTravel creates its own WebUtils.
	 */
	public MyTravel(Context context) {
		super();
		this.context = context;
		execsql = ExecSql.getExecSql(context);
		imageapi = TravelImagesAPI.getInstance(context);
		webutils = new WebUtils();

	}

	// 获取或创建旅程
	public Travel_Model get_orcreateTravel(Travel_Model mymodel, String wherestr) {
		// wherestr is a raw SQL condition; when nothing matches, mymodel is inserted and read back
		// by its new row id so the caller gets the stored row.
		Travel_Model tmodel = execsql.getTravelSingle(wherestr);
		if (tmodel == null) {
			long id = execsql.addTravel(mymodel);// 如果本地没有内容，新增一条
			tmodel = execsql.getTravelSingle("id=" + id);
		}
		return tmodel;
	}

	// 直接创建新游记,同时将本地的选中的游记设为不选中
	public Travel_Model createTravel(Travel_Model mymodel) {
		// Clears the current selection first; the new travel keeps whatever selected flag mymodel
		// already has.
		Travel_Model selected = execsql.getTravelSingle("travel_selected="
				+ TRAVELSELECTED);
		if (selected != null) {
			selected.setTravel_selected(UNSELECTED);
			execsql.updateTravel(selected);
		}
		long id = execsql.addTravel(mymodel);// 新增一条
		return execsql.getTravelSingle("id=" + id);
	}

	// 设置选中的游记，之前清除相关记录
	public Travel_Model setSelectedTravel(String id) {
		// Because the old selection is cleared first, an id that matches no row leaves no travel
		// selected and returns null.
		Travel_Model travel = execsql.getTravelSingle("travel_selected="
				+ TRAVELSELECTED);
		if (travel != null) {
			travel.setTravel_selected(UNSELECTED);
			execsql.updateTravel(travel);
		}
		travel = execsql.getTravelSingle("id=" + id);
		if (travel != null) {
			travel.setTravel_selected(TRAVELSELECTED);
			execsql.updateTravel(travel);
		}
		return travel;
	}

	// 获取游记
	public Travel_Model get_Travel(String wherestr) {
		return execsql.getTravelSingle(wherestr);
	}

	// 获取游记列表
	public List<Travel_Model> get_TravelList(String wherestr) {
		List<Travel_Model> modellist = execsql.getTravels(wherestr);
		for (Travel_Model item : modellist) {
			// Attaches the image with the highest id whose status is not 2; a travel with no such
			// image keeps its current last image.
			TravelImages_Model imagemodel = imageapi.getTravelImageSingle("localtravelid="
					+ item.getLocalid() + " and status <>2 order by id desc ");
			if (imagemodel != null) {
				item.setLastimage(imagemodel);
			}
			// Every travel's sync label is overwritten with the same fixed text, whatever its real
			// state.
			item.setTravel_syn("下载更新");
		}
		return modellist;
	}

	/**
	 * Sets the "not fully synced" label at the first node that is not ONLINE_NODE, or, if every
	 * node is online, at the first image that is not ONLINE_IMAGE; otherwise travel_syn is left
	 * unchanged.
	 */
	private void Syn_Travel(Travel_Model tmodel) {
		
		// 获取Node数据
		nodelist = this.get_travelNodeList("pid=" + tmodel.getLocalid());
		if (nodelist != null) {
			for (TravelNode_Model modelnode : nodelist) {
				if (!modelnode.getNodestatus().equals(ONLINE_NODE)) {
					tmodel.setTravel_syn("未完全同步");
					break;
				}
			}
		}
		// Checks the label rather than a local flag, so a travel that already had this text skips
		// the image check as well.
		if (tmodel.getTravel_syn().equals("未完全同步")) {
			return;
		}
		// 获取本地图片数据
		imagelist = imageapi.getTravelImages("localtravelid="
				+ tmodel.getLocalid());
		if (imagelist != null) {
			for (TravelImages_Model modelimage : imagelist) {
				if (!modelimage.getStatus().equals(TravelImagesAPI.ONLINE_IMAGE)) {
					tmodel.setTravel_syn("未完全同步");
					break;
				}
			}
		}

	}

	// 更新同步状态
	public Boolean update_Travel_Syn(String localid, String syn) {
		return execsql.updateTravelSyn(localid, syn);
	}

	// 更新Node下载状态
	public Boolean update_Travel_NodeLoad(String localid, Boolean loadsuccess) {
		return execsql.updateTravelNodeLoad(localid, loadsuccess);
	}

	// 更新游记
	public Boolean update_Travel(Travel_Model model) {
		return execsql.updateTravel(model);
	}

	// 删除游记
	public Boolean delete_Travel(String wherestr) {
		return execsql.delTravel(wherestr);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////Travel
	// End
	// //////////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////
	// //////////////////////Node
	// Start
	// //////////////////////////////////////////////////////////////////////////////////

	// 添加
	public long add_travelNode(TravelNode_Model model) {
		return execsql.addTravelNode(model);
	}

	// 获取游记点列表
	public List<TravelNode_Model> get_travelNodeList(String wherestr, String... args) {
		// The extra args are passed along with the condition to getTravelNodes.
		return execsql.getTravelNodes(wherestr, args);
	}
	
	// 获取游记点列表
		public List<TravelNode_Model> get_travelNodeListByPid(Travel_Model model) {
			// Nodes belong to a travel when their pid equals the travel's local id.
			return execsql.getTravelNodes("pid=" +model.getLocalid());
		}

	// 获取单个游记点
	public TravelNode_Model get_travelNode(String wherestr) {
		// The argument is a node id, not a condition; it is prefixed with "id=".
		return execsql.getTravelNodeSingle("id=" + wherestr);
	}

	// 更新游记点
	public Boolean update_TravelNode(TravelNode_Model model) {
		return execsql.updateTravelNode(model);
	}

	// 删除游记点
	public Boolean delete_TravelNode(String wherestr) {
		return execsql.delTravelNode(wherestr);
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// //////////////////////Node
	// End
	// //////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////
	// //////////////////////Syn
	// Start
	// //////////////////////////////////////////////////////////////////////////////////

	public boolean SyncTravel(Travel_Model travelmodel, int uid) {
		Travel_Model tmodel = travelmodel;
		JsonHepler jsonhelper = JsonHepler.getInstance();
		// A travel with no online id yet sends an empty travel_id; null coordinates default to "0"
		// and a null zoom to "5".
		jsonhelper.Addparams("travel_id", tmodel.getTravel_id() == null ? ""
				: tmodel.getTravel_id());
		jsonhelper.Addparams("uid", String.valueOf(uid));
		jsonhelper.Addparams("travel_status", tmodel.getTravel_status());
		jsonhelper.Addparams("travel_name", tmodel.getTravel_name());
		jsonhelper.Addparams("longitude",
				tmodel.getLongitude() == null ? "0" : tmodel.getLongitude());
		jsonhelper.Addparams("latitude",
				tmodel.getLatitude() == null ? "0" : tmodel.getLatitude());
		jsonhelper.Addparams("zoom",
				tmodel.getZoom() == null ? "5" : tmodel.getZoom());
		jsonhelper.Addparams("trip_start", tmodel.getTravel_start());
		jsonhelper.Addparams("travel_description",
				tmodel.getTravel_description());
		jsonhelper.Addparams("tuan_id", tmodel.getTuanid());
		String response = webutils.postHttpData("http://www.tripnotes.example/mapi-travel/do-syn_travel",
				jsonhelper.ListNameValuePairs);
		BaseAPI<String> base = new BaseAPI<String>();
		base.SerializeResult(response);
		// travel_id, status and uid are saved before the nodes are synced, so each node receives
		// the travel's new online id.
		if (base.ResultOK()) {
			tmodel.setTravel_id(base.getResultString());
			tmodel.setTravel_status(MyTravel.ONLINE_TRAVEL);
			tmodel.setUid(uid);
			this.update_Travel(tmodel);
			this.SyncTravelnode(tmodel, uid);// 同步游记点
			// 同步不属于游记点的游记图片
			imagemodellist = execsql.getTravelImages("status in(3,2) and imageid <> '' and nodeid='' and localnodeid='' and localtravelid=?", tmodel.getLocalid());
			if (imagemodellist != null) {
				for (TravelImages_Model item : imagemodellist) {
					item.setTravel_id(tmodel.getTravel_id());
					item.setUid(String.valueOf(uid));
					this.Syn_UploadImage(item);
				}
			}

		}
		// Reflects only the travel post; the results of node and image syncs are not included.
		return base.ResultOK();
	}

	public void SyncTravelnode(Travel_Model tmodel, int uid) {
		// Every node of the travel is posted with one request each, whatever its status, and first
		// takes the travel's online id.
		List<TravelNode_Model> nodelist = this.get_travelNodeListByPid(tmodel);
		if (nodelist != null) {
			for (TravelNode_Model model : nodelist) {
				model.setTravel_id(tmodel.getTravel_id());
				JsonHepler jsonhelper = JsonHepler.getInstance();
				jsonhelper.Addparams("nodeid",
						model.getNodeid() == null ? "" : model.getNodeid());
				jsonhelper.Addparams("travel_id", model.getTravel_id());
				jsonhelper.Addparams("uid", String.valueOf(uid));
				jsonhelper.Addparams("nodestatus", model.getNodestatus());
				jsonhelper.Addparams("longitude", model.getLongitude());
				jsonhelper.Addparams("latitude", model.getLatitude());
				jsonhelper.Addparams("zoom", model.getZoom());
				jsonhelper.Addparams("description", model.getDescription());
				jsonhelper.Addparams("address", model.getAddress());
				jsonhelper.Addparams("like_count", model.getLike_count());
				jsonhelper.Addparams("voice", model.getVoice()==null?"":model.getVoice());
				jsonhelper.Addparams("video", model.getVideo()==null?"":model.getVideo());
				jsonhelper.Addparams("type", model.getType());
				jsonhelper.Addparams("date", model.getDate());
				jsonhelper.Addparams("hour", model.getHour());
				jsonhelper.Addparams("country", model.getCountry());
				jsonhelper.Addparams("city", model.getCity());
				jsonhelper.Addparams("cate_id", model.getCate_id());
				jsonhelper.Addparams("district", model.getDistrict());
				jsonhelper.Addparams("street", model.getStreet());
				jsonhelper.Addparams("streetnumber", model.getStreetnumber());
				// The attraction fields are sent only when the node has a non-empty attraction id.
				if (model.getAttraction_id() != null&&!model.getAttraction_id().equals("")) {
					jsonhelper.Addparams("attraction_id", model.getAttraction_id());
					jsonhelper.Addparams("attraction_grade", model.getAttraction_grade());
					jsonhelper.Addparams("attraction_price", model.getAttraction_price());
					jsonhelper.Addparams("attraction_desc", model.getAttraction_desc());
				}
				String jsonString = webutils.postHttpData(
						"http://www.tripnotes.example/mapi-travel/do-syn_node",
						jsonhelper.ListNameValuePairs);
				BaseAPI<String> base = new BaseAPI<String>();
				base.SerializeResult(jsonString);
				if (base.ResultOK()) {
					String result=base.getResultString();
					// Setting ONLINE_NODE here means the UPDATE_NODE and DELETE_NODE checks below
					// no longer match, so each node goes through at most one branch; this order
					// must be kept.
					if (model.getNodestatus().equals(LOCAL_NODE)) {
						// 本地新增
						if (result != null) {
							model.setNodeid(result);
							model.setNodestatus(ONLINE_NODE);
							this.update_TravelNode(model);
						}
					}
					if (model.getNodestatus().equals(UPDATE_NODE)) {
						// 线上更新
						if (result != null) {
							model.setNodeid(result);
							model.setNodestatus(ONLINE_NODE);
							this.update_TravelNode(model);
						}
					}

					if (model.getNodestatus().equals(DELETE_NODE)) {
						if (result != null) {
							this.delete_TravelNode(model.getId());
						}
					}
					// Images are synced for any node whose post returned a result, deleted nodes
					// included.
					if (result != null) {
						// 同步图片
						this.SyncTravelnodeImage(model, uid);
					}

				}
			}
		}
	}

	public void SyncTravelnodeImage(TravelNode_Model nmodel, int uid) {
		// Picks every image of the node whose status is not 1 and queues one upload task per
		// image, with its status, the travel id, the online node id and the local node id; the
		// upload runs elsewhere.
		imagemodellist = execsql.getTravelImages("status<>1 and localnodeid="
				+ nmodel.getId());
		if (imagemodellist != null) {
			for (TravelImages_Model item : imagemodellist) {
				item.setTravel_id(nmodel.getTravel_id());
				item.setNodeid(nmodel.getNodeid());
				item.setUid(String.valueOf(uid));
				// 加入异步上传任务
				execsql.add_uploadImageTask(item.getId(),item.getStatus(),nmodel.getTravel_id(),nmodel.getNodeid(),nmodel.getId(),uid);
			}
		}
	}

	public void Syn_UploadImage(TravelImages_Model imagemodel) {
		TravelImages_Model item = imagemodel;
		// Builds a multipart form; if the encoding exception is thrown, it is only logged and the
		// request is still sent with the parts added so far.
		MultipartEntity xmultipartContent = new MultipartEntity();
		try {
			xmultipartContent.addPart("nodeid",
					new StringBody(
							item.getNodeid() == null ? "" : item.getNodeid()));// 绑定node点
			xmultipartContent.addPart("imageid",
					new StringBody(item.getImageid() == null ? "" : item
							.getImageid()));// 线上id
			xmultipartContent.addPart("status", new StringBody(item.getStatus()));// 状态
			xmultipartContent.addPart("uid", new StringBody(item.getUid()));// 用户
			xmultipartContent.addPart("is_cover", new StringBody(item.getIs_cover()));
			// device_info and description are sent as UTF-8, while the other text parts use
			// StringBody's default charset.
			xmultipartContent.addPart("device_info", new StringBody("", Charset.forName("utf-8")));
			xmultipartContent.addPart("description", new StringBody(item.getDescription(), Charset.forName("utf-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (item.getStatus().equals(TravelImagesAPI.LOCAL_IMAGE)) {
			xmultipartContent.addPart("image",
					new FileBody(new File(item.getFilepath().replace("file://", ""))));// 未上传的图片附带文件
		}
		String updatestring = TravelImagesAPI.getInstance(context)
				.upload_Travel_NodeImageX(
						"http://www.tripnotes.example/mapi-travel/do-syn_image",
						xmultipartContent);
		BaseAPI<String> base = new BaseAPI<String>();
		base.SerializeResult(updatestring);
		if (base.ResultOK()) {
			// The branches depend on order: a local image set to ONLINE_IMAGE, or an updated image
			// reset to LOCAL_IMAGE, no longer matches the checks that follow.
			if (item.getStatus().equals(TravelImagesAPI.LOCAL_IMAGE)) {
				String imageid = base.getResultString();
				if (imageid != null) {
					item.setStatus(TravelImagesAPI.ONLINE_IMAGE);
					item.setImageid(imageid);
					execsql.updateTravelImage(item);
				}
			}
			if (item.getStatus().equals(TravelImagesAPI.UPDATE_IMAGE)) {
				String resultdata=base.getResultString();
				// A "true" reply resets the image to local with its node and image ids cleared;
				// any other reply marks it online.
				if(resultdata!=null&&resultdata.equals("true")){
					item.setStatus(TravelImagesAPI.LOCAL_IMAGE);
					item.setNodeid("");
					item.setImageid("");
				}else {
					item.setStatus(TravelImagesAPI.ONLINE_IMAGE);
				}
				execsql.updateTravelImage(item);
			}
			if (item.getStatus().equals(TravelImagesAPI.DELETE_IMAGE)) {
				// A deleted image loses both its database row and its file on disk.
				execsql.delTravelImage(item.getId());
				FileUtils.getInstance().delFile(item.getFilepath());

			}

		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// //////////////////////Syn
	// End
	// //////////////////////////////////////////////////////////////////////////////////

	public Travel_Model createOrgetTravel(Travel_Model model) {
		// 创建游记
		JsonHepler jsonhelper = JsonHepler.getInstance();
		// Posts uid and title; the model gets an online id and ONLINE_TRAVEL only when a map comes
		// back, and it is not saved locally here.
		jsonhelper.Addparams("uid", String.valueOf(model.getUid()));
		jsonhelper.Addparams("title", model.getTravel_name());
		Map<String, String> mymap = jsonhelper.RequestURItoMapX("http://www.tripnotes.example/mapi-travel/do-index",
				jsonhelper.ListNameValuePairs);
		if (mymap != null) {
			model.setTravel_id(mymap.get("travel_id"));
			model.setTravel_status(ONLINE_TRAVEL);
		}
		return model;
	}

	public BaseAPI<List<Travel_Model>> get_MytravelList(int page,int pagesize,int Uid){
		JsonHepler jsonhelper = JsonHepler.getInstance();
		jsonhelper.Addparams("page", String.valueOf(page));
		jsonhelper.Addparams("page_size", String.valueOf(pagesize));
		jsonhelper.Addparams("uid",String.valueOf(Uid));
		String response = webutils.postHttpData("http://www.tripnotes.example/mapi-travel/do-mine",
				jsonhelper.ListNameValuePairs);
		BaseAPI<List<Travel_Model>> base = new BaseAPI<List<Travel_Model>>();
		base.SerializeResult(response);
		// The result string is parsed into a list only on success; a parse failure becomes code
		// 501, and a server failure keeps the code already held by base.
		if (base.ResultOK()) {
			try {
				Type type = new TypeToken<List<Travel_Model>>() {}.getType();
				List<Travel_Model> modellist=jsonhelper.getGson().fromJson(base.getResultString(), type); 
				base.setResultData(modellist);
			} catch (Exception e) {
				base.setCode(501, "序列化失败"); 
			}

		}
		return base;
	}
}
