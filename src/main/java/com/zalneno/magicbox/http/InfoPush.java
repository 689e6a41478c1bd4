/*
 * Parses a push-notification JSON reply into public fields, using only the first entry of its
 * notification_list array and mapping that entry's type string onto Type. Both constructors go
 * through init, and toString returns the whole parsed object.
 */
package com.zalneno.magicbox.http;

import org.json.JSONObject;

public class InfoPush {

	public String version;
	public String content;
	public String link;
	public String date;
	public String title;
	private JSONObject json;
	
	public Type type;

	public InfoPush(JSONObject jo) {
		init(jo);
	}
	public InfoPush(String coverStr) {
		try {
			JSONObject jo = new JSONObject(coverStr);
            init(jo);
		} catch (Exception e) {

		}
		
	}
	public void init(JSONObject jo){
		this.json=jo;
		JSONObject jj = null;
		try {
			// A missing or empty array is swallowed here, leaving every field, including type,
			// null.
			jj = jo.optJSONArray("notification_list").getJSONObject(0);
		} catch (Exception e) {
		}
		if (jj == null)
			return;
       
		content = jj.optString("ncontent");
		String typeString = jj.optString("type");
		link = jj.optString("nlink");
		date = jj.optString("date");
		title = jj.optString("ntitle");
		// A missing type reads as an empty string from optString, so it maps to Error, like any
		// value other than "0" or "1".
		if(typeString.equals("0"))
			type=Type.Update;
		else if(typeString.equals("1"))
			type=Type.Null;
		else
			type=Type.Error;
	}
	
	@Override 
	public String toString(){
		return String.valueOf(json);
	}
	public enum Type{
		Null,Update,Error
	}

}
