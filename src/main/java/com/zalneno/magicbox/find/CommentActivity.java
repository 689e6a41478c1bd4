/*
 * Declares public and private fields for an edit box, reply labels, post and comment ids and flags
 * on an Activity that defines no methods of its own.
 */
package com.zalneno.magicbox.find;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.widget.EditText;
import android.widget.TextView;

public class CommentActivity extends Activity 
{
	private static final String TAG = "CommentActivity";
	public Context context;
	private GestureDetector gestureDetector;
	public EditText comment_edit;
	public TextView text_submit, reply_name;
	public String postid, username, commentid;
	public boolean flag = false;
	public String isBackstage = "";
}
