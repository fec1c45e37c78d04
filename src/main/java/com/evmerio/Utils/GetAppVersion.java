package com.evmerio.Utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class GetAppVersion {
	/** The installed app's version code, 0 when it cannot be read. */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
