/*
 * Stand-in for ShareSDK's QQ Zone platform (see Platform: sign-in with a configured account, no sharing).
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
	public static final String NAME = "QZone";

	@Override
	public String getName() {
		return NAME;
	}
}
