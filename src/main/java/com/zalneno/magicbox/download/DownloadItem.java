/*
 * Draws one download row with a thumbnail, title, progress bar, size and status texts and a
 * play/pause button, and binds it to an LzxDownloadInfo. init registers the row with
 * DownloadRegister under the info's id, so progress and state reports routed from
 * DownloadManager's listener reach it through updateProgress and updateState. The button reads the
 * live state from the running DownloadThread held by DownloadService's manager, then starts or
 * pauses the download through DownloadService.
 */
package com.zalneno.magicbox.download;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.db.LzxDownloadInfo;
import com.zalneno.magicbox.db.LzxDownloadInfo.State;
import com.zalneno.magicbox.db.MovieDbManager;
import com.zalneno.magicbox.info.Info_Movie;
import com.dorrono.http.AsyncImageLoader;
import com.dorrono.http.AsyncImageLoader.ImageCallback;

public class DownloadItem extends LinearLayout implements ILzxDownloadObject{
	
	public LzxDownloadInfo info;
	protected static final LzxDownloadInfo.State Run = null;
	
	public Context context;
	public ImageView img;
	public TextView title,fileSize,downloadState;
	public ProgressBar bar;
	public ImageView controlDownload;
	/**
	 * Ratios of the screen width: the image and the text column each take 40%, and the image is
	 * 60% as tall as it is wide, which also fixes the height of the text column's parts.
	 */
	public static float HEIGHT=0.6f, IMGWIDTH=0.4f, DOWNLOAD=0.4f,BTNWIDTH=0.15f;
	int screenWidth;
	int padding;
	
	
	public DownloadItem(Context _context) {
		super(_context);
		context = _context;
		screenWidth = LZX_Constant.SCREENWIDTH;
		padding = LZX_Constant.padding;
		// Keeps the focusable ImageButton from taking focus so the list row itself stays
		// clickable.
		this.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		this.setPadding(0,padding/2,0,padding/2);
		this.setGravity(Gravity.CENTER_VERTICAL);
		initView();
	}
	
	public void initView(){
		img = new ImageView(context);
		// For a 1080-pixel screen the image is 432 wide and 259 tall; that height is split
		// 60/10/30 between the title, the progress bar and the size/status row.
		int width = (int)(screenWidth * IMGWIDTH);
		int height = (int)(width * HEIGHT);
		LayoutParams lp = new LayoutParams(width, height); 
		lp.setMargins(padding, 0, padding, 0);
		img.setScaleType(ScaleType.CENTER_CROP);
		addView(img, lp);
		
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(VERTICAL);
		LayoutParams lp1 = new LayoutParams((int)(screenWidth * DOWNLOAD), LayoutParams.FILL_PARENT);
		addView(layout, lp1);
		
		layout.setWeightSum(3);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		title = new TextView(context);
		LayoutParams lp2 = new LayoutParams(LayoutParams.FILL_PARENT, (int)(height * 0.6f));
		title.setTextSize(16);
		title.setTextColor(LZX_Constant.COLOR_TEXT);
		title.setMaxLines(2);
		title.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(title, lp2);
		
		
		bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		LayoutParams lp3 = new LayoutParams(LayoutParams.FILL_PARENT, (int)(height * 0.1f));
		layout.addView(bar, lp3);
		
		RelativeLayout message = new RelativeLayout(context);
		message.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams lp4 = new LayoutParams(LayoutParams.FILL_PARENT, (int)(height * 0.3f));
		layout.addView(message, lp4);
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
          );
		// The size text pins to the left edge and the status text to the right edge of the same
		// row.
		fileSize = new TextView(context);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		message.addView(fileSize,rlp);
		
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
          );
		downloadState = new TextView(context);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		message.addView(downloadState,rlp1);
		
	    controlDownload = new ImageButton(context);
		controlDownload.setImageResource(android.R.drawable.ic_media_play);
		controlDownload.setBackgroundColor(Color.TRANSPARENT);
		// Added last with default wrap-content size, so it sits to the right of the text column.
		addView(controlDownload);
	}
	
	public void init(final LzxDownloadInfo _info){
		// Drops the registration of the info this row showed before, so a recycled row stops
		// receiving callbacks for another download.
		if (info != null && info.id != null) DownloadRegister.unRegister(info, this);
		info = _info;
		if (info != null && info.id != null) {
			DownloadRegister.register(info, this);
		}
		
		final Info_Movie movie = getMovie(_info);
		// Clears the old thumbnail so a recycled row does not show the previous movie's image
		// while the new one loads.
		img.setImageDrawable(null);
		if(movie != null){
			AsyncImageLoader.loadDrawable(movie.thumbnail, new ImageCallback() {  
				  
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {  
                    // The load completes later; the image is set only if this row is still bound
                    // to the same info and the URL matches, since the row may have been rebound
                    // meanwhile.
                    if((info == _info || info.id != null && info.id.equals(_info.id)) && movie != null && movie.thumbnail != null && imageUrl.equals(movie.thumbnail)){  
                        img.setImageDrawable(imageDrawable);
                    }  
                }
            }); 
		}
		
		controlDownload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click();
			}
		});

		String titleName = getTitle(_info);
		
		title.setText(titleName);
		long max = info.size;
		// A size of zero or less means the total is unknown, so the bar spins until updateProgress
		// brings a size.
		if (max <= 0) {
			bar.setIndeterminate(true);
			fileSize.setText("");
			downloadState.setText("");
		} else {
			fileSize.setText(Utils.getReadableSize(max));
			bar.setIndeterminate(false);
			bar.setMax(100);
			// Percent done; 100L keeps the product in long arithmetic, e.g. done 250 of size 1000
			// gives 25.
			bar.setProgress((int)(100L * info.done / info.size));
			downloadState.setText("");
		}
		
		
		State state = getState();
		// Paused or failed downloads show the play icon, any other state the pause icon.
		int maxId = state == State.Pause || state == State.Fail ?
				android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause;
		controlDownload.setImageResource(maxId);
	}
	
	public void click() {
		State state = getState();
		
		// Shows the icon for the state the click switches to, the reverse of the mapping in init.
		int maxId = state == State.Pause || state == State.Fail ?
				android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;
		
		controlDownload.setImageResource(maxId);
		switch(state) {
		case Pause:
		case Fail:
			// Registers again before starting so reports from the new thread reach this row; the
			// status reads waiting until the thread reports.
			if (info != null && info.id != null) {
				DownloadRegister.register(info, this);
			}
			DownloadService.download(info);
			downloadState.setText("等待中");
			break;
		case Wait:
		case Load:
		case Run:
			DownloadService.pause(info);
			break;
		}
	}
	
	public void updateProgress(LzxDownloadInfo info,int progress) {
		this.info = info;
		// The first progress report after an unknown size switches the bar to a 0 to 100 scale and
		// fills in the size.
		if (bar.isIndeterminate()) {
			fileSize.setText(Utils.getReadableSize(info.size));
			bar.setIndeterminate(false);
			bar.setMax(100);
		}
		// lastDone is shown per second as the transfer speed.
		downloadState.setText(Utils.getReadableSize(info.lastDone)+"/s");
		bar.setProgress(progress);
		
	}

	
	public void updateState(LzxDownloadInfo info,String stateStr) {
		downloadState.setText(stateStr);
		State state = getState();
		int maxId = state == State.Pause || state == State.Fail ?
				android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause;
		controlDownload.setImageResource(maxId);
		
		this.info = info;
		if(info.state == LzxDownloadInfo.State.Finish){
			// The tag is the adapter's context; only a live LZX_Download activity is told about
			// completion.
			LZX_Download activity = (LZX_Download)getTag();
			if(activity != null && activity.live){
				activity.finish(info);
			}
		}
	}

	public Info_Movie getMovie(LzxDownloadInfo info) {
		String fileName = info.name;
		return MovieDbManager.getInstance(context).getDownloadInfoByTitle(fileName);
	}
	
	public String getTitle(LzxDownloadInfo info){
		String fileName = info.name;
		String titleName;
		// The title runs from the first 《 up to the last dot, so the name must contain 《; a
		// trailing parenthesised part moves to the front, e.g. 《A》(HD).mp4 gives HD《A》.
		if(fileName.contains(".")){
			titleName = fileName.substring(fileName.indexOf("《"), fileName.lastIndexOf("."));
		}else{
			titleName = fileName.substring(fileName.indexOf("《"));
		}
		
		int index_1 = titleName.lastIndexOf("(");
		int index_2 = titleName.lastIndexOf(")");
		
		if(index_1 != -1 && index_2 != -1){
			titleName = titleName.substring(index_1+1,index_2) + titleName.substring(0,index_1);
		}
		return titleName;
	}
	
	public State getState() {
		// A download with no thread in the service's map counts as paused, so its button offers
		// play; DownloadService must already be created for manager to exist.
		DownloadThread thread = DownloadService.manager.map.get(info.id);
		State state;
		if(thread != null){
			state = thread.info.state;
		}else{
			state = State.Pause;
		}
		return state;
	}
}
