/*
 * Manages travel image records: rows are stored through ExecSql and files are uploaded through
 * WebUtils. The status constants and the cover constants are the values written into image rows.
 * setImageIscover uses both when it moves the cover from one image of a travel to another.
 */
package com.evmerio.APIHelper;

import android.content.Context;

import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.TravelImages_Model;
import com.evmerio.Utils.WebUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;

public class TravelImagesAPI {
    /**
     * setImageIscover writes LOCAL_IMAGE or UPDATE_IMAGE as the status, and IS_COVER or NOT_COVER
     * as the cover flag.
     */
    public static  final String LOCAL_IMAGE="0";
    public static final String ONLINE_IMAGE="1";
    public static  final  String DELETE_IMAGE="2";
    public static final String UPDATE_IMAGE="3";
    public static final String IS_COVER="1";
    public static final String NOT_COVER="0";
    private static TravelImagesAPI instance = null;
    private WebUtils webutils;
    private ExecSql execsql;
    public TravelImagesAPI(Context context)
    {
        execsql=ExecSql.getExecSql(context);
        webutils=new WebUtils();
    }
    public static  TravelImagesAPI getInstance(Context context)
    {
        if (instance == null) {
            instance = new TravelImagesAPI(context);
        }
        return instance;
    }
    public  int addTravelImage(TravelImages_Model timagemodel)
    {
        return execsql.addTravelImage(timagemodel);
    }
    public Boolean updateTravelImage(TravelImages_Model timagemodel)
    {
        return execsql.updateTravelImage(timagemodel);
    }
    public Boolean setImageIscover(String id,String tid)
    {
        // The id and travel id are joined into the where text as given. When no matching image
        // exists, the method returns null rather than false.
        TravelImages_Model model=execsql.getTravelImageSingle(" id="+id+" and localtravelid="+tid);
        if (model!=null)
        {
            //将是封面的设置为不是
            TravelImages_Model covermodel=execsql.getTravelImageSingle("is_cover="+IS_COVER+" and localtravelid="+tid);
            // Only the one row that getTravelImageSingle returns is demoted, and its status is
            // left unchanged.
            if (covermodel!=null)
            {
                covermodel.setIs_cover(NOT_COVER);
                execsql.updateTravelImage(covermodel);
            }
            //将当前的 修改成何面
            model.setIs_cover(IS_COVER);
            // The previous status is replaced. With an imageid, an ONLINE_IMAGE row moves from "1"
            // to UPDATE_IMAGE "3"; without one, the row becomes LOCAL_IMAGE "0".
            if (model.getImageid()!=null)
            {
                model.setStatus(UPDATE_IMAGE);
            }
            else{
                model.setStatus(LOCAL_IMAGE);
            }
            return execsql.updateTravelImage(model);
        }
        else {
            return null;
        }
    }
    public boolean delTravelImage(String id)
    {
        return execsql.delTravelImage(id);
    }
    public List<TravelImages_Model> getTravelImages(String strwhere)
    {
        return execsql.getTravelImages(strwhere);
    }
    public TravelImages_Model getTravelImageSingle(String wherestr)
    {
        return execsql.getTravelImageSingle(wherestr);
    }
    /**
     * @param filedata　上传文件
     * @return
     */
    public String upload_Travel_NodeImageX(String apiurl, MultipartEntity filedata) {
        return webutils.PostFile(apiurl,filedata);
    }
    public  Boolean upload_Travel_NodeImage(File uploadfile, String uploadContentType, String apiurl, Map<String,String> nvps)
    {
        Boolean flag=false;
        String result=webutils.PostData(uploadfile,uploadContentType,apiurl,nvps);
        if (result!=null)
        {
            // Boolean.parseBoolean gives true only for "true" in any case, so a reply of "1"
            // yields false, and so does a null reply.
            flag=Boolean.parseBoolean(result);
            return flag;
        }else {
            return false;
        }
    }
   public Boolean existsNodeImage(String localnodeid,String imageuri)
   {
       return execsql.existsNodeImage(localnodeid,imageuri);
   }
}
