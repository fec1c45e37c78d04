/*
 * Uploads one locally stored travel to the server and then pulls it back into local storage, on a
 * screen that shows the image count and an estimated upload size. onCreate requires a logged-in
 * user, loads the travel by the local id from the extras and computes the estimate. btn_Click
 * saves the edited name, runs SyncTravel on a worker thread and shows a progress dialog. myhandler
 * gets the result as message 1 and, on success, binds AppService, whose connection callback starts
 * the download with myhandler as its callback. Message 0 then closes the dialog and finishes with
 * RESULT_OK.
 */
package com.evmerio.app;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerio.APIHelper.MyTravel;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.TravelImages_Model;
import com.evmerio.Models.TravelNode_Model;
import com.evmerio.Models.Travel_Model;
import com.evmerio.Models.UserModel;
import com.evmerio.Services.AppService;
import com.evmerio.Utils.CharUtils;
import com.evmerio.Utils.FileUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

//上传图画

public class SynTravel  extends BaseActivity {
      private  MyTravel mytravel;
      private  ExecutorService executorService;
      private  ServiceConnection mServiceConnection;
      private  ProgressDialog pd;
      
      private  Bundle mydata;
	  /**
	   * id is the local row id from the extras, pics counts the images listed in the estimate, and
	   * uid is the logged-in user's id or 0.
	   */
	  private  int id,pics,uid;
	  private  Travel_Model travelmodel;
	  private  TextView  imageview,sizeview; 
	  private  EditText  editname;
	  private  String  travelname,getKB,loginStatus;
	  private  UserModel usermodel;
	  private  ExecSql execsql;
	  /**
	   * Estimate in bytes: the sizes of images with status "0" plus the UTF-8 length of the text
	   * built in mybuilder.
	   */
	  private  long uploadsize=0;
	  private  StringBuilder  mybuilder;
	  private  List<TravelNode_Model> travelnodelist;
	  private  List<TravelImages_Model>  imagemodellist;
	  /**
	   * Pairs of server travel id and local id handed to the service for the download.
	   */
	  private  List<String[]> onlinetravelid;
	  
	   @Override
	   protected void onCreate(Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);
		   setContentView(R.layout.syntravel);	   
		   super.setHeaderView();
		   headerview.setActivityTitle(getResources().getString(R.string.tuhua));
		   context=this;
		   execsql=ExecSql.getExecSql(context);
		   usermodel=ExecSql.getExecSql(context).getUserInfo();
		   mydata=this.getIntent().getExtras();
		   if(mydata!=null){
		      // The extra "id" arrives as a string; Integer.parseInt throws NumberFormatException
		      // if it is not a number.
		      id=Integer.parseInt(mydata.getString("id"));
		      loginStatus=mydata.getString("newlogin");
		   }
		   if(usermodel==null){
			  CustomToast("同步时需要您登录",Toast.LENGTH_LONG);
			  mydata.putString("newlogin", "1");
			  // When login returns true, onCreate stops here and none of the screen is set up.
			  if(login("3",mydata)){
				  return;
			  }else{
				  finish();
			  }
		   }
		  // Read again, since the login step may have changed the stored user.
		  usermodel=ExecSql.getExecSql(context).getUserInfo();
		  if(usermodel!=null){
		    uid=usermodel.getUid();
		  }
	      mytravel=new MyTravel(context);
		  travelmodel=mytravel.get_Travel("id="+id);
		  imageview=(TextView)this.findViewById(R.id.imageview);
		  sizeview=(TextView)this.findViewById(R.id.textview);
		  editname=(EditText)this.findViewById(R.id.edit_content);
		  mybuilder=new StringBuilder();
		  // mybuilder joins the travel's fields, each node's fields and each image's fields. Only
		  // its byte length is used, as the text part of the size estimate.
		  mybuilder.append(travelmodel.getTravel_id());
		  mybuilder.append(uid);
		  mybuilder.append(travelmodel.getTravel_status());
		  mybuilder.append(travelmodel.getTravel_name());
		  mybuilder.append(travelmodel.getLongitude());
		  mybuilder.append(travelmodel.getLatitude());
		  mybuilder.append(travelmodel.getTravel_start());
		  mybuilder.append(travelmodel.getTravel_description());
		  travelnodelist=mytravel.get_travelNodeListByPid(travelmodel);
		  if(travelnodelist!=null){
		        for(TravelNode_Model item:travelnodelist){
		        	mybuilder.append(item.getNodeid());
		        	mybuilder.append(item.getTravel_id());
		        	mybuilder.append(uid);
	 		 		mybuilder.append(item.getNodestatus());
		        	mybuilder.append(item.getLongitude());
		        	mybuilder.append(item.getLatitude());
		        	mybuilder.append(item.getZoom());
		        	mybuilder.append(item.getDescription());
		        	mybuilder.append(item.getAddress());
		        	mybuilder.append(item.getLike_count());
		        	// A null voice or video path adds nothing, instead of the text "null" that
		        	// StringBuilder.append would give.
		        	mybuilder.append(item.getVoice()==null?"":item.getVoice());
		        	mybuilder.append(item.getVideo()==null?"":item.getVideo());
		        	mybuilder.append(item.getType());
		        	mybuilder.append(item.getDate());
		        	mybuilder.append(item.getHour());
		        	mybuilder.append(item.getCountry());
		        	mybuilder.append(item.getCity());
		        	mybuilder.append(item.getCate_id());
		        	// Only images of this node whose status is not 1 are listed.
		        	imagemodellist=execsql.getTravelImages("status<>1 and localnodeid="+item.getId());
		        	if(imagemodellist!=null){
		        	  for(TravelImages_Model imageitem:imagemodellist){
		        		mybuilder.append(imageitem.getNodeid()==null?"":imageitem.getNodeid());
		        		mybuilder.append(imageitem.getImageid()==null?"":imageitem.getImageid());
		        		mybuilder.append(imageitem.getStatus());
		        		mybuilder.append(uid);
		        		// Only status "0" images add their file size, but every listed image
		        		// counts in pics. E.g. two listed images sized "1000" and "2000", only the
		        		// first at status "0", give pics 2 and 1000 bytes. getSize must parse as a
		        		// long or parseLong throws.
		        		if(imageitem.getStatus().equals("0")){
		        		  uploadsize+=Long.parseLong(imageitem.getSize());
		        		}
		        	  	pics+=1;
		        	  }
		        	}
		        }
		  }
		  try {
			// Java always supports UTF-8, so the catch is not reached in practice. With 500 bytes
			// of text, the example above ends at 1500.
			uploadsize+=mybuilder.toString().getBytes("utf-8").length;
		  } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		  }
		  getKB=FileUtils.bytes2kb(uploadsize);
		  imageview.setText(pics+"张");
		  sizeview.setText(getKB);
		  // The name field is prefilled only for a real name: not null and not the default "未命名".
		  if(travelmodel.getTravel_name()!=null && !travelmodel.getTravel_name().equals("未命名")){
			 editname.setText(travelmodel.getTravel_name());
		  }
		  travelnodelist=mytravel.get_travelNodeList("pid="+travelmodel.getLocalid()+" and nodestatus<>2");
		  // Nothing starts on bind until the service connects. The travel's server id and local id
		  // are then passed as the single pair, and the service reports back through myhandler.
		  mServiceConnection=new ServiceConnection() {
			   public void onServiceDisconnected(ComponentName name) {}
			   public void onServiceConnected(ComponentName name,IBinder service) {
					AppService myservice = ((AppService.MyBinder)service).myservice();
	                onlinetravelid=new ArrayList<String[]>();
	        		onlinetravelid.add(new String[]{travelmodel.getTravel_id(),travelmodel.getLocalid()});
				    myservice.doDownLoadMyTravels(onlinetravelid,myhandler);
			   }
		   };			  
	   }
                                  
      private  Handler myhandler=new Handler(){
	      public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			   case 0:
				   //同步完成
				   pd.dismiss();
				   setResult(RESULT_OK,null);
				   finish();
				   CustomToast("同步成功",Toast.LENGTH_LONG);
			      break;
			   case 1:
				   //已同步到服务器，再同步到本地
				  travelmodel=mytravel.get_Travel("id="+id);
				  if(msg.arg1 == 1 && CharUtils.getInstance().notnullOrempty(travelmodel.getTravel_id())){
				  	  Intent i=new Intent();
					  i.setClass(context,AppService.class);
					  // BIND_AUTO_CREATE starts AppService if it is not running; the download
					  // itself begins in onServiceConnected.
					  context.bindService(i, mServiceConnection,Context.BIND_AUTO_CREATE);
				   }else{
					  // the server refused the travel: nothing more will come
					  pd.dismiss();
					  CustomToast("同步失败",Toast.LENGTH_LONG);
				   }
				  break;
		    }
	     }
	 };

	 public  void btn_Click(android.view.View v){
		   travelname=editname.getText().toString().trim();
		   // trim() removes surrounding spaces, so a name made only of spaces is refused.
		   if(travelname==null || travelname.length()<=0){
			   CustomToast("给你的行程起个名字吧!",Toast.LENGTH_LONG);
			   return;
		   }
		   // The status becomes "3" only when the name actually changed; an unchanged name goes up
		   // as loaded.
		   if(!travelname.equals(travelmodel.getTravel_name())){
			   travelmodel.setTravel_name(travelname);
			   travelmodel.setTravel_status("3");
		   }
		   // The upload runs on a new thread so the main thread stays free to show the dialog.
		   new Thread(new Runnable() {
			   @Override
			   public void run() {
			   // Message 1 is sent whenever SyncTravel returns; arg1 is 1 when the server took the travel.
			   boolean synced = mytravel.SyncTravel(travelmodel,uid);
			   Message msg=myhandler.obtainMessage();
			   msg.what=1;
			   msg.arg1 = synced ? 1 : 0;
			   myhandler.sendMessage(msg);
			}
		  }).start();
		  // The dialog is shown after the thread starts, yet pd is set before myhandler uses it.
		  // myhandler runs on the main thread, which finishes this method before it handles any
		  // queued message.
		  pd=ProgressDialog.show(context,getResources().getString(R.string.message_title),getResources().getString(R.string.message_info));
	  }
  }
