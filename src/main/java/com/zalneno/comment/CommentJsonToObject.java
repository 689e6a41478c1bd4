/*
 * Parses an approve response and forwards its status to a handler. optInt gives 0 when status is
 * absent; malformed JSON sends no message and returns "-1" instead of "0".
 */
package com.zalneno.comment;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentJsonToObject {

	public static String JsonToApprove(Handler handler, String result,
			String commentid) {
		String results = "-1";
		try {
			JSONObject object = new JSONObject(result);
			int status = object.optInt("status");
			object.optString("msg");
			Message message = new Message();
			message.arg1 = status;
			message.obj = commentid;
			handler.sendMessage(message);
			results = "0";
		} catch (JSONException e) {

		}

		return results;
	}

}
