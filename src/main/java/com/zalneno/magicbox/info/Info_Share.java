/*
 * Reads six share entries from a JSON object into public string fields, one per share target key.
 */
package com.zalneno.magicbox.info;

import org.json.JSONObject;

/**
 * 分享给好友，即分享到第三方分享平台
 * 
 */
public class Info_Share {
	public String sweibo;
	public String tweibo;
	public String renren;
	public String weixin;
	public String qzone;
	public String qq;
	
	/**
	 * jo must not be null, because optString is called on it directly. A missing key gives ""
	 * rather than null.
	 */
	public Info_Share(JSONObject jo) {
	    sweibo = jo.optString("sweibo");
	    tweibo = jo.optString("tweibo");
	    renren = jo.optString("renren");
	    weixin = jo.optString("weixin");
	    qzone = jo.optString("qzone");
	    qq = jo.optString("qq");
    }
}
