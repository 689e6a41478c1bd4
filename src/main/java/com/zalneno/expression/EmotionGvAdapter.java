/*
 * Supplies grid cells for one page of emotion names, each cell showing an image and the name as
 * text. When EmotionUtil_MC's project flag is set, the image is a bundled drawable looked up in
 * its project map. Otherwise it is a file named after the emotion under EMOTION_PATH, loaded
 * through the Universal Image Loader.
 */
package com.zalneno.expression;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.moviercomment.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class EmotionGvAdapter extends BaseAdapter {

	Context mContext;

	/**
	 * Names shown on this page in grid order; position indexes straight into it, and getItemId
	 * returns the position itself.
	 */
	List<String> mEotionList;

	LayoutInflater inflater;

	public EmotionGvAdapter(Context mContext, List<String> mEotionList) {
		super();
		this.mContext = mContext;
		this.mEotionList = mEotionList;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mEotionList.size();
	}

	@Override
	public Object getItem(int position) {
		return mEotionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycles cells: a new cell is inflated and its two views cached in a ViewHolder tag, so
		// later calls with a reused convertView skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expression_list_item, null);
			holder = new ViewHolder();
			holder.img_id = (ImageView) convertView.findViewById(R.id.iv_id);
			holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String emotionName = mEotionList.get(position);
		// Loading, empty-URI and failure all show the same placeholder, and caching is off both in
		// memory and on disk.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_emoji_loading)
				.showImageForEmptyUri(R.drawable.img_emoji_loading)
				.showImageOnFail(R.drawable.img_emoji_loading)
				.cacheInMemory(false)
				.cacheOnDisc(false)
				.build();
			
		String codeString = emotionName;
		if (EmotionUtil_MC.getInstance().getUseProjectEmotion()) {
			int drawId = EmotionUtil_MC.mEmotionMap_project.get(codeString);
			holder.img_id.setImageResource(drawId);
			convertView.setVisibility(View.VISIBLE);
		}else {
			final String emotionFile = EmotionUtil_MC.EMOTION_PATH
					+ codeString;
			// When the file is missing, no image is set and the cell's visibility is left as it
			// was.
			if (new File(emotionFile).exists()) {
				ImageLoader.getInstance().displayImage(
						"file://" + emotionFile,
						holder.img_id, defaultOptions);
				convertView.setVisibility(View.VISIBLE);
			}
		}

		holder.tv_id.setText(emotionName);
		return convertView;
	}

	class ViewHolder {
		ImageView img_id;
		TextView tv_id;
	}
}
