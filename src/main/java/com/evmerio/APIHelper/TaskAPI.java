/*
 * Keeps pending tasks in the local database through ExecSql and sends them to the server one at a
 * time. The add, get, update and delete methods pass straight to ExecSql. uploadTask posts the
 * lowest-id task with the static JsonHepler and WebUtils, and deletes that row only when the
 * server reports success.
 */
package com.evmerio.APIHelper;

import android.content.Context;

import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.Task_Model;
import com.evmerio.Utils.WebUtils;

import java.util.List;

public class TaskAPI {
    private static TaskAPI instance = null;
    private Task_Model taskmodel;
    private static JsonHepler jsonhelper = null;
    private WebUtils webutils;
    private Context context;
    private ExecSql execsql;
    private MyTravel mytravel;
    /**
     * Each construction replaces the static jsonhelper, so building a TaskAPI directly also resets
     * the helper that the singleton uses.
     */
    public TaskAPI(Context context)
    {
        this.context=context;
        this.execsql=ExecSql.getExecSql(this.context);
        this.mytravel=new MyTravel(this.context);
        jsonhelper=new JsonHepler();
        webutils=new WebUtils();
    }
    /**
     * Only the context from the first call is kept; later calls ignore their argument and return
     * the same object.
     */
    public static  TaskAPI getInstance(Context context)
    {
        if (instance == null) {
            instance = new TaskAPI(context);
        }
        return instance;
    }
    //保存任务信息到数据库
    public void add_Task(Task_Model task_model){
        execsql.add_Task(task_model);
    }
    //获取任务数据列表的单一任务
    public Task_Model getTaskSingle(String wherestr)
    {
        return execsql.getTaskSingle(wherestr);
    }
    //获取任务数据列表
    public List<Task_Model> getTaskList(String strwhere)
    {
        return execsql.getTaskList(strwhere);
    }
    public Boolean updateTask(Task_Model model)
    {
        return execsql.updateTask(model);
    }
    public void uploadImageTask(){//上传图片

    }
    //上传单一任务
    public  void uploadTask(){//上传数据

        // Ordering by id ascending picks the lowest-id task; a null result means no task is queued
        // and nothing is sent.
        taskmodel=execsql.getTaskSingle("1=1 order by id asc");
        if (taskmodel!=null)
        {

            // The helper is static and reused, so its list is cleared first to drop pairs left
            // from an earlier upload.
            jsonhelper.ListNameValuePairs.clear();
            if (taskmodel.getApiname()!=null) {
                jsonhelper.Addparams("apiname", "" + taskmodel.getApiname());
            }
            if (taskmodel.getParam()!=null) {
                jsonhelper.Addparams("id", "" + taskmodel.getParam());
            }
            if (taskmodel.getUid()!=0){
                jsonhelper.Addparams("uid",""+taskmodel.getUid());
            }

            String result = webutils.postHttpData(taskmodel.getUri(), jsonhelper.ListNameValuePairs);
            BaseAPI<String> baseapi = new BaseAPI<String>();
            baseapi.SerializeResult(result);
            // On failure the row stays, so the next call sends the same task again.
            if (baseapi.ResultOK()) {
                //清除掉当前任务
                execsql.delTask(taskmodel.getId());
            }
        }
    }
    //删除任务数据
    public boolean delTask(String id)
    {
        return execsql.delTask(id);
    }
}
