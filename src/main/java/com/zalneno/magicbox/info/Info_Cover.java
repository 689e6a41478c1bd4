/*
 * A cover item read from a JSON object; each field uses optString, so a missing key does not
 * throw.
 */
package com.zalneno.magicbox.info;

import org.json.JSONObject;

public class Info_Cover {
	
	public String content;
	public String image;
	public String name;
	public String type;
	public String from;
	public String cover_id;
	public String date;
	public String sharelink;
	
	public Info_Cover(JSONObject movie) {
		 cover_id 		= movie.optString("cover_id");
	     type 	 		= movie.optString("type");
	     name 	 		= movie.optString("name");
	     content 		= movie.optString("content");
	     from 	 		= movie.optString("from");
	     image 			= movie.optString("image");
	     sharelink 		= movie.optString("sharelink");
	     date 			= movie.optString("date");
	}
}
