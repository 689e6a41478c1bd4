/*
 * A push notice read from the JSON keys ncontent, nid, nfrom and date; missing keys do not throw.
 */
package com.zalneno.magicbox.info;

import org.json.JSONObject;

public class Info_Push {
	
	public String nContent;
	public String nId;
	public String nFrom;
	public String date;
	
	public Info_Push(JSONObject movie) {
		nContent 	= movie.optString("ncontent");
		nId 		= movie.optString("nid");
		nFrom 		= movie.optString("nfrom");
		date 		= movie.optString("date");
	}
}
