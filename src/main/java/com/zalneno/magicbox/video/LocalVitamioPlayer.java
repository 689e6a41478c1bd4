/*
 * Full-screen Vitamio player, also launched by LocalMp4Player when native playback fails. The view
 * is built only when no restart is needed and the Vitamio library check passes. initVideoView sets
 * the path and quality, enables timed text once the video is prepared, and seeks to the stored
 * offset; playback itself starts in onResume. Completion, finish and result handling follow the
 * same next-or-finish, auto-delete threshold and RESULT_CANCELED rules as LocalMp4Player.
 */
package com.zalneno.magicbox.video;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.helper.Helper;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/**
 * 全屏播放器（vitamio）
 * 
 */
public class LocalVitamioPlayer extends LocalBasePlayer {
    
    private static final String TAG = "LocalVitamioPlayer";
	public VideoView mVideoView;
    
    @Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.i(TAG,"LocalVitamioPlayer is running !!!!!");
		if (!Helper.restartActivity(this)) {
			if (LibsChecker.checkVitamioLibs(this)) {
				initVideoView();
	        }
		}
	}
    
    @Override
    public void initVideoView() {
    	super.initVideoView();
    	setContentView(R.layout.luo_vitamio_videoview);
        
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        mVideoView.setVideoPath(path);
        mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
        
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Timed text is enabled only after the video is prepared.
				mVideoView.setTimedTextShown(true);
			}
        });
        MediaController controller = new MediaController(this);
        mVideoView.setMediaController(controller);//进度条
        mVideoView.setOnCompletionListener(completeListener);// 监听是否播放完成
        mVideoView.setKeepScreenOn(true);//屏幕恒亮
        mVideoView.requestFocus();
        
        // No start() here; onResume, which runs after onCreate, begins playback from this offset.
        mVideoView.seekTo(second);//跳转到
    }
    
    MediaPlayer.OnCompletionListener completeListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer arg0) {
        	// When next() returns false, the activity finishes.
        	if(!next())
				finish();
        }
    };
    
	@Override
	public void finish() {
		if (mVideoView != null) {
			// The player reports positions as longs, so they are cast to int for the inherited
			// fields.
			this.second = (int) mVideoView.getCurrentPosition();// 获取当前播放时间
			this.allTime = (int) mVideoView.getDuration();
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
		Log.i("onActivityResult", "onActivityResult >>>>> LocalVitamioPlayer");
		super.onActivityResult(requestCode, resultCode, data);
		
		// Reports RESULT_CANCELED with any returned data; hasSetResult marks it for the base
		// class.
		setResult(RESULT_CANCELED, data);
		hasSetResult = true;// 只是表示做过了
		finish();
	}
	
	protected void onPause() {
        mVideoView.pause();
        super.onPause();
    }
    
    protected void onResume() {
        super.onResume();
        // Playback starts after super.onResume, which also begins the initial play after the seek.
        mVideoView.start();
    }


}
