/*
 * Wraps a Context to start or stop AppService and SynImageService together, and to bind or unbind
 * AppService. Binding uses BIND_AUTO_CREATE, so it creates AppService if needed, but the
 * connection's callbacks are empty and the binder is not kept.
 */
package com.evmerio.Services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ExecService {
	private Context context;
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}
	};

	public ExecService(Context context) {
		this.context = context;
	}
	
	public void startService() {
		Intent startserviceintent = new Intent(context, AppService.class);
		startserviceintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(startserviceintent);
		Intent synImageserviceintent = new Intent(context, SynImageService.class);
		synImageserviceintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(synImageserviceintent);
	}
	
	/**
	 * Stops both services; AppService.onDestroy then asks for itself to be started again.
	 */
	public void stopService() {
		Intent stopserviceintent = new Intent(context, AppService.class);
		stopserviceintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.stopService(stopserviceintent);
		Intent synImageserviceintent = new Intent(context, SynImageService.class);
		synImageserviceintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.stopService(synImageserviceintent);
	}

	public void bindService() {
		Intent bindintent = new Intent();
		bindintent.setClass(context, AppService.class);
		bindintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.bindService(bindintent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Needs an earlier bindService call with this same connection; Android throws
	 * IllegalArgumentException when the connection is not registered.
	 */
	public void unbindService() {
		context.unbindService(mServiceConnection);
	}
}
