/*
 * Plays the inherited path in a VideoView built in code, resuming from the stored offset. It
 * overlays the video name, which is hidden after HIDE_TIME and shown again on touch while the
 * controller is visible. On completion it moves on through next() or finishes. On a playback error
 * it hands the same extras to LocalVitamioPlayer and finishes with that player's result data.
 * finish records the position and broadcasts an auto-delete once playback has passed the
 * PercentEnd share of the duration.
 */
package com.zalneno.magicbox.video;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.helper.Helper;

/**
 * 播放系统自带mp4，出错时改用vitamio播放
 * 
 */
public class LocalMp4Player extends LocalBasePlayer {

	private static final String TAG = "LocalMp4Player";
	public MediaController controller;
	public VideoView mVideoView;
	public String mName;
	public TextView mTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG,"LocalMp4Player is running !!!!!");
		
		Intent intent=getIntent();
		mName=intent.getStringExtra("name");
		
		// The player is built only when Helper.restartActivity returns false.
		if (!Helper.restartActivity(this)) {
			initVideoView();
		}
	}

	@Override
	public void initVideoView() {
		RelativeLayout rl = new RelativeLayout(this);
        rl.setGravity(Gravity.CENTER);
        
        LinearLayout ll = new LinearLayout(this);
        ll.setGravity(Gravity.CENTER);
        mVideoView =  new VideoView(this);
        ll.addView(mVideoView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        rl.addView(ll,new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));  
        
        //添加显示名字
		mTextView = new TextView(this);
		mTextView.setText(mName);
		mTextView.setTextColor(getResources().getColor(R.color.white));
		// An ARGB alpha of 0xa0 makes this a semi-transparent black strip.
		mTextView.setBackgroundColor(0xa0000000);
		mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		mTextView.setPadding(0, 5, 0, 10);
		mTextView.setTextSize(20);
		// Schedules the name overlay to hide after HIDE_TIME.
		mHandler.postDelayed(runnable, HIDE_TIME);
		rl.addView(mTextView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        setContentView(rl); 
		
		mVideoView.setOnCompletionListener(mCompleteListener);
		mVideoView.setOnErrorListener(errorListener);
		// 屏幕恒亮
		mVideoView.setKeepScreenOn(true);

		controller = new MediaController(this);
		
		mVideoView.setMediaController(controller);
		Uri uri = Uri.parse(path); // 传入视频路径
		mVideoView.setVideoURI(uri);

		// Seeking before start resumes from the stored position in milliseconds, which is the unit
		// finish stores.
		mVideoView.seekTo(second);
		mVideoView.start();
	}
	
	public Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			mTextView.setVisibility(View.INVISIBLE);
		}
	};

	MediaPlayer.OnCompletionListener mCompleteListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer arg0) {
			// When next() returns false, the activity finishes.
			if(!next())
				finish();
		}
	};
	
    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener(){

		// Falls back to LocalVitamioPlayer with this player's extras (its onResume steps from that path
		// to the stored segment); its result returns through onActivityResult. Returning true keeps
		// VideoView from also calling the completion listener.
		public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
			toast(getString(R.string.video_retry));
			Intent intent=new Intent(LocalMp4Player.this, LocalVitamioPlayer.class);
			intent.putExtras(getIntent());
			startActivityForResult(intent, 0);
			return true;
		}
    	
    };
    View.OnClickListener nextClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	}; 
	View.OnClickListener previousClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touching while the controller shows re-shows the name and restarts its hide timer;
		// otherwise it hides the name at once. Returning false leaves the event unconsumed.
		if(controller.isShowing()){
			mTextView.setVisibility(View.VISIBLE);
			mHandler.removeCallbacks(runnable);
			mHandler.postDelayed(runnable, HIDE_TIME);
		}else{
			mTextView.setVisibility(View.INVISIBLE);
			mHandler.removeCallbacks(runnable);
		}
		return false;
	}
	
	@Override
	public void finish() {
		if (mVideoView != null) {
			this.second = mVideoView.getCurrentPosition();// 获取当前播放时间
			this.allTime = mVideoView.getDuration();
			// With a duration of 200000 ms and a PercentEnd of, say, 0.9, any position past 180000
			// triggers the delete broadcast. A zero or unknown duration never does.
			if (this.allTime > 0 && this.second > (float) this.allTime * PercentEnd) {
				Log.i(TAG, "delete this movie automatically");
				// 自动删除
				Intent i = new Intent("ACTION_AUTO_DELETE_MOVIE");
                // The stored position goes back to the start once the threshold is passed.
                this.second = 0;
                sendBroadcast(i);
			}
		}
		
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("onActivityResult", "onActivityResult >>>>> LocalMp4Player");
		super.onActivityResult(requestCode, resultCode, data);
		
		// Passes the fallback player's data back as RESULT_CANCELED; hasSetResult marks it for the
		// base class.
		setResult(RESULT_CANCELED, data);
		hasSetResult = true;// 只是表示做过了
		finish();
	}
	
	protected void onPause() {
		// Playback pauses with the activity and restarts in onResume.
		mVideoView.pause();
		super.onPause();
	}
	
	protected void onResume() {
		mVideoView.start();
		super.onResume();
	}
	
}
