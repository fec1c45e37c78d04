package com.evmerio.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evmerio.APIHelper.MyTravel;
import com.evmerio.APIHelper.TravelImagesAPI;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.TravelImages_Model;
import com.evmerio.Models.UploadImageTask_Model;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Uploads the node photos that a travel sync queued in t_uploadimage, oldest first. Each photo row
 * of t_travelimages gets its server travel, node and user and goes to MyTravel.Syn_UploadImage; a
 * task is removed once the row shows the upload done, else it is tried again on the next round.
 */
public class SynImageService extends Service {

	private Timer timer;
	private ExecSql execsql;
	private MyTravel mytravel;

	@Override
	public void onCreate() {
		super.onCreate();
		execsql = ExecSql.getExecSql(getApplicationContext());
		mytravel = new MyTravel(getApplicationContext());
		timer = new Timer(true);
		// One timer thread, so rounds never overlap.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					uploadImages();
				} catch (Exception e) {
					// An exception would end the timer thread and stop all later rounds.
					e.printStackTrace();
				}
			}
		}, 1000, 10 * 1000);
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void uploadImages() {
		List<UploadImageTask_Model> tasks = execsql.getUploadImageTaskList("1=1 order by id asc");
		for (UploadImageTask_Model task : tasks) {
			TravelImages_Model image = getImage(task.getImageid());
			// The photo is gone, already online, or its local file was removed: nothing to send.
			if (image == null || TravelImagesAPI.ONLINE_IMAGE.equals(image.getStatus())
					|| (TravelImagesAPI.LOCAL_IMAGE.equals(image.getStatus()) && !new File(String.valueOf(image.getFilepath()).replace("file://", "")).exists())) {
				execsql.delUploadImageTask(task.getId());
				continue;
			}
			String status = image.getStatus();
			image.setTravel_id(task.getTravelid());
			image.setNodeid(task.getNodeid());
			image.setUid(task.getUid());
			try {
				mytravel.Syn_UploadImage(image);
			} catch (Exception e) {
				// A row that cannot be sent (missing fields) would block the queue for good.
				e.printStackTrace();
				execsql.delUploadImageTask(task.getId());
				continue;
			}
			TravelImages_Model after = getImage(task.getImageid());
			if (after != null && status.equals(after.getStatus())) {
				// No answer from the server: stop this round and retry later.
				return;
			}
			execsql.delUploadImageTask(task.getId());
			if (after != null && TravelImagesAPI.LOCAL_IMAGE.equals(after.getStatus())) {
				// The server no longer knew the photo: send it again as a new one.
				execsql.add_uploadImageTask(after.getId(), after.getStatus(), task.getTravelid(), task.getNodeid(),
						task.getLocalnodeid(), Integer.parseInt(task.getUid()));
			}
		}
	}

	private TravelImages_Model getImage(String id) {
		try {
			return execsql.getTravelImageSingle("id=" + Integer.parseInt(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
