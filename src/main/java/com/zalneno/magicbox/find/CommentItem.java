/*
 * Builds one comment row from an InfoComment and handles its like button. The constructor inflates
 * the row layout and finds its views; init then fills them and attaches the like click listener. A
 * like updates info and the row right away, then getApprove posts the like on a worker thread.
 * setPraiseCount turns the approve count and state into the counter's text, colour and visibility.
 */
package com.zalneno.magicbox.find;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.comment.CommentConstant;
import com.zalneno.comment.CommentJsonToObject;
import com.zalneno.comment.Utils;
import com.zalneno.expression.EmotionParser;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.http.HttpConnection;
import com.zalneno.magicbox.info.InfoComment;
import com.zalneno.magicbox.usercenter.UC_LoginActivity;
import com.zalneno.magicbox.util.CommonUtil;
import com.zalneno.magicbox.util.EmotionUtil;
import com.zalneno.magicbox.util.Helper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentItem extends LinearLayout 
{
	public static final String TAG = "CommentItem";
	public InfoComment info;
	public TextView tv_one,comment_name,comment_name_noreply, comment_time, comment_content, tv_reply, comment_reply_name; 
	public ImageView praise_img;
	public Context context;
	public TextView praise_count;
	public ImageView comment_good;
	public View solid_line, leftSpace;
	public RelativeLayout approveLayout;
	public RelativeLayout comment_praise;
	ImageView comment_head;
	private String content_type;
	public View comment_line;
	
	public CommentItem(Context _context) 
	{
		super(_context);
		this.context = _context;
		// Inflates item_comment with this LinearLayout as parent, so the findViewById calls below
		// find the row's children; init must run before the row shows any data.
		LayoutInflater.from(_context).inflate(R.layout.item_comment, this);
		comment_head = (ImageView)findViewById(R.id.comment_head);
		comment_good = (ImageView)findViewById(R.id.comment_good);
		praise_img = (ImageView)findViewById(R.id.praise_img);
		tv_one = (TextView)findViewById(R.id.tv_one);
		comment_name = (TextView)findViewById(R.id.comment_name);
		comment_name_noreply = (TextView)findViewById(R.id.comment_name_noreply);
		comment_content = (TextView)findViewById(R.id.comment_content);
		comment_time = (TextView)findViewById(R.id.comment_time);
		praise_count = (TextView)findViewById(R.id.praise_count);
		comment_praise = (RelativeLayout) findViewById(R.id.comment_praise);
		approveLayout = (RelativeLayout) findViewById(R.id.approveLayout);
		solid_line = (View) findViewById(R.id.solid_line);
		comment_line = (View) findViewById(R.id.comment_line);
		tv_reply = (TextView)findViewById(R.id.tv_reply);
		comment_reply_name = (TextView)findViewById(R.id.comment_reply_name);
		leftSpace = findViewById(R.id.comment_leftspace);
	}
	
	public void init(InfoComment temp)
	{
		info = temp;
		content_type = temp.getContent_type();
		EmotionParser emotionParser = EmotionParser.getInstance(context);
		comment_content.setText(emotionParser.replace(info.getContent(), EmotionUtil.getInstance().getEmotionMap()));
		comment_time.setText(Helper.getDateTime(info.getAddtime(), 0));
		
		comment_name.setText(info.getUsername());
		comment_name_noreply.setText(info.getUsername());
		// A non-empty reply username switches to the two-name "name reply name" layout; otherwise
		// only comment_name_noreply is shown.
		if (info.getReply_username()!=null&&info.getReply_username().length() > 0) {
			tv_reply.setVisibility(View.VISIBLE);
			leftSpace.setVisibility(View.VISIBLE);
			comment_reply_name.setText(info.getReply_username());

			// Names longer than five characters are cut to five plus "...", so "abcdefgh" becomes
			// "abcde...".
			if (comment_name.getText().toString().length() > 5) {
				String _name = comment_name.getText().toString();
				_name = _name.substring(0, 5) + "...";
				comment_name.setText(_name);
			}

			if (comment_reply_name.getText().toString().length() > 5) {
				String _name = comment_reply_name.getText().toString();
				_name = _name.substring(0, 5) + "...";
				comment_reply_name.setText(_name);
			}

			comment_reply_name.setVisibility(View.VISIBLE);
			comment_name.setVisibility(View.VISIBLE);
			comment_name_noreply.setVisibility(View.GONE);
		} else {
			leftSpace.setVisibility(View.GONE);
			tv_reply.setVisibility(View.GONE);
			comment_reply_name.setVisibility(View.GONE);
			comment_name.setVisibility(View.GONE);
			comment_name_noreply.setVisibility(View.VISIBLE);
		}
		// INVISIBLE rather than GONE keeps the recommend badge's space, so rows line up whether or
		// not it shows.
		if(info.getIsrecommend() == 1) {
			comment_good.setVisibility(View.VISIBLE);
		} else {
			comment_good.setVisibility(View.INVISIBLE);
		}

		if(info.getHas_approve() == 1) {
			praise_img.setImageResource(R.drawable.approved1);
		} else {
			praise_img.setImageResource(R.drawable.approve1);
		}
		setPraiseCount();
		approveLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Click order: login screen if logged out, a toast if already liked, otherwise a
				// single like attempt.
				if (!CommonUtil.getInstance().isLogin()) {
					context.startActivity(new Intent(context, UC_LoginActivity.class));
				} else {
					if (info.getHas_approve() == 1) {
						Toast.makeText(context, R.string.has_approve, Toast.LENGTH_SHORT).show();
					} else {
						// isClickedApprove is set before the network check, so each InfoComment
						// sends at most one request; after an offline tap, later taps on the same
						// info do nothing.
						if (!info.isClickedApprove()) {
							info.setClickedApprove(true);
							MobclickAgent.onEvent(context, "click_approve");
							if (Utils.isConnect(context)) {
								// The like is shown before the server answers: approve state,
								// count +1, filled icon, the dianzan animation and the recoloured
								// counter.
								info.setHas_approve(1);
								info.setCount_approve(info.getCount_approve() + 1);
								praise_img.setImageResource(R.drawable.approved1);
								praise_img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dianzan));
								setPraiseCount();

								getApprove(praiseHandler, info.getCommentid());
							} else {
								Toast.makeText(context, R.string.search_no_net, Toast.LENGTH_SHORT).show();
							}
						}

						
					}
				}
			}
		});
	}

	/**
	 * 获取点赞
	 */
	public void getApprove(final Handler handler, final String commentid){
		// The HTTP post runs on a new thread because network calls are not allowed on the main
		// thread; a null result skips parsing.
		new Thread(new Runnable() {
			public void run() {
				// Looper.prepare lets code on this thread create a Handler or Toast without
				// throwing; Looper.loop is never called, so no messages are processed on this
				// thread.
				Looper.prepare();
				String result = getApprove(commentid, content_type);
				if(result != null){
					CommentJsonToObject.JsonToApprove(handler, result, commentid);
				}
			}
		}).start();
	}
	/**
	 * Any message posted here is ignored; the row already shows the like before the request is
	 * sent.
	 */
	private Handler praiseHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Sends one like as form field "data" holding a one-element JSON array, e.g.
	 * [{"commentid":"42","is_approve":1,"addtime":<ms>,"content_type":"..."}], and returns the raw
	 * response from HttpConnection.httpPost.
	 */
	public static String getApprove(String commentid, String content_type){
		String url = CommentConstant.API_MAGIC_GET_APPROVE;
		ArrayList<NameValuePair> params = getBasicParams();		
		JSONArray paramArray = new JSONArray();
		JSONObject paramjs = new JSONObject();
		try {
			paramjs.put("commentid", commentid);
			paramjs.put("is_approve", 1);
			paramjs.put("addtime", System.currentTimeMillis());
			paramjs.put("content_type", content_type);
			paramArray.put(paramjs);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add(new BasicNameValuePair("data", paramArray.toString()));	
		String result = HttpConnection.httpPost(url, params);
		Log.i("getApprove", "result: " + result);
		return result;
	}	 
	private void setPraiseCount() {
		// A count of zero or less hides the counter with INVISIBLE, keeping its space next to the
		// icon.
		if (info.getCount_approve() <= 0) {
			praise_count.setTextColor(getResources().getColor(R.color.comment_time));
			praise_count.setText("0");
			praise_count.setVisibility(View.INVISIBLE);
		} else {
			praise_count.setVisibility(View.VISIBLE);
			// Gold marks a comment the user has liked; otherwise the counter uses the timestamp
			// colour.
			if (info.getHas_approve() == 1) {
				praise_count.setTextColor(getResources().getColor(R.color.gold));
			} else {
				praise_count.setTextColor(getResources().getColor(R.color.comment_time));
			}
			// Counts up to 999 are shown as is; 1000 or more show "999+".
			if (info.getCount_approve() < 1000) {
				praise_count.setText(info.getCount_approve()+"");
			} else {
				praise_count.setText("999+");
			}
		}
	}
	
	/**
	 * Returns a new empty mutable list on each call, so getApprove can add to it without affecting
	 * other callers.
	 */
	public static ArrayList<NameValuePair> getBasicParams(){
		return new ArrayList<NameValuePair>();
	}
	
}
