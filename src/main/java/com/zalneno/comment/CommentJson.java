/*
 * Ignores the response text, posts a message with a null obj to the handler and returns "0".
 */
package com.zalneno.comment;

import android.os.Handler;
import android.os.Message;

public class CommentJson {

	public final static String TAG = "CommentJson";

	public static String JsonToDetails(Handler handler, String result) {
		Message message = new Message();
		message.obj = null;
		handler.sendMessage(message);
		return "0";
	}

}
