/*
 * On each TIME_TICK broadcast, sent once a minute, scans the running services for AppService by
 * class name and starts it if it is absent.
 */
package com.evmerio.BroadCast;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evmerio.Services.AppService;

public class MyBroadCast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.TIME_TICK")) {
			Boolean isServiceRunning = false;
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE asks for every running service, so no count limit can hide the
			// match.
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (AppService.class.getName().equals(service.service.getClassName())) {
					isServiceRunning = true;
				}
			}
			if (!isServiceRunning) {
				Intent i = new Intent(context, AppService.class);
				context.startService(i);
			}
			System.out.println("------------服务已启动");

		}
	}
}
