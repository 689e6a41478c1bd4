/*
 * Feeds a list view with finished download records, one MovieListItem row per record. Each row
 * gets its movie data from MovieDbManager by the record's name and shows a title cut from that
 * same name. renew() swaps in a fresh list from LzxDBManager and pushes the new count to the
 * MiddleBar before telling the view to redraw.
 */
package com.zalneno.magicbox.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.base.MiddleBar;
import com.zalneno.magicbox.db.LzxDBManager;
import com.zalneno.magicbox.db.LzxDownloadInfo;
import com.zalneno.magicbox.db.MovieDbManager;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.view.MovieListItem;

import java.util.List;

public class OfflineControlAdapter extends BaseAdapter {

	private Context context;
	
	private List<LzxDownloadInfo> loadInfos;
	
	private LzxDBManager completeDBManager;
	
	public MovieDbManager dbManager;
	
	public MiddleBar bar;
	
	public OfflineControlAdapter(final Context ctx, final List<LzxDownloadInfo> loadinfos, MiddleBar bar) {
		this.context = ctx;
		this.loadInfos = loadinfos;
		completeDBManager = LzxDBManager.getInstance(ctx);
		dbManager = MovieDbManager.getInstance(context);
		
		this.bar = bar;
	}

	/**
	 * The list reference is replaced, not edited, so the list given to the constructor is no
	 * longer used after this call. The bar count is set before notifyDataSetChanged so both show
	 * the same size.
	 */
	public void renew(){
		loadInfos = completeDBManager.getAllFinishInfo();
		bar.setSize(loadInfos.size());
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return loadInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return loadInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are only positions, so they shift when renew() brings back a different set of
		// records.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = new MovieListItem(context);
			// Padding is set only on newly built rows; recycled rows keep theirs.
			view.setPadding(LZX_Constant.padding, LZX_Constant.padding / 2, LZX_Constant.padding, LZX_Constant.padding / 2);
		}
		
		LzxDownloadInfo info = loadInfos.get(position);
		Info_Movie movie = getMovie(info);
		((MovieListItem)view).init(movie);
		String fileName = info.name;
		if(fileName.contains(".")){
			// The title runs from the first 《 up to the last dot, which drops a file extension.
			fileName = fileName.substring(fileName.indexOf("《"), fileName.lastIndexOf("."));
		}else{
			fileName = fileName.substring(fileName.indexOf("《"));
		}
		int index_1 = fileName.lastIndexOf("(");
		int index_2 = fileName.lastIndexOf(")");
		if(index_1!=-1 && index_2!=-1){
			// Moves the last bracketed text to the front and drops anything after the closing
			// bracket, e.g. 《Movie》(HD).mp4 becomes 《Movie》(HD), then HD《Movie》.
			fileName = fileName.substring(index_1 + 1, index_2) + fileName.substring(0, index_1);
		}

		((MovieListItem)view).title.setText(fileName);
		((MovieListItem)view).time.setVisibility(View.GONE);
		return view;
	}

	public Info_Movie getMovie(LzxDownloadInfo info) {
		String fileName = info.name;

		return dbManager.getDownloadInfoByTitle(fileName);
	}

}
