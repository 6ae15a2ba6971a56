/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework.Platform): a share target known by its
 * name ("SinaWeibo", "Wechat", "WechatMoments").
 */
package cn.sharesdk.framework;

public class Platform {
	// 分享操作
	public static final int ACTION_SHARE = 9;

	private String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
