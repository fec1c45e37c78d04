/*
 * Stand-in for ShareSDK's entry point: hands out the platforms by name (SinaWeibo, QZone,
 * TencentWeibo), one instance per name.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	/** Nothing to set up: no platform can be reached. */
	public static void initSDK(Context context) {
	}

	/** null for a name that is none of the platforms above. */
	public static synchronized Platform getPlatform(Context context, String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			if (SinaWeibo.NAME.equals(name)) {
				platform = new SinaWeibo();
			} else if (QZone.NAME.equals(name)) {
				platform = new QZone();
			} else if (TencentWeibo.NAME.equals(name)) {
				platform = new TencentWeibo();
			} else {
				return null;
			}
			platforms.put(name, platform);
		}
		return platform;
	}
}
