package com.zalneno.magicbox.share.manager;

/**
 * Addresses the old share screens put into a share: the app's download pages and the website.
 */
public class ShareConstants {

	public static final String APP_WAP_DOWNLOAD = "http://www.video-portal.example/app/magicbox";
	public static final String APP_WWW_DOWNLOAD = "http://www.video-portal.example/app/magicbox/download";
	public static final String Dorrono_Website = "http://www.video-portal.example";
}
