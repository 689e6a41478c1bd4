/*
 * Builds the paged emotion keyboard. biaoqing gathers the visible names and splits them into pages
 * of eight. It makes one four-column GridView and one indicator dot in xia_zhishi per page, then
 * hands the grids to MyPagerAdapter on xia_viewPager. Tapping a cell inserts its name in brackets
 * into xia_content at the cursor, the token form EmotionParser turns into an image. The build runs
 * once per instance, guarded by myPagerAdapter being null.
 */
package com.zalneno.expression;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalneno.moviercomment.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


public class InitEmotion {
	private List<String> emotionList = new ArrayList<String>();


	/**
	 * Page size used by initGridViewData; with columns at four, a full page fills two grid rows.
	 */
	private int pageExpressionCount = 8;
	private int columns = 4;
	private int rows = 2;

	private List<List<String>> lists = new ArrayList<List<String>>();

	private ArrayList<GridView> grids = new ArrayList<GridView>();

	private MyPagerAdapter myPagerAdapter;

	public void biaoqing(final Context context, final EditText xia_content,
			ViewGroup xia_zhishi, ViewPager xia_viewPager) {

		if (myPagerAdapter == null) {

			lists.clear();
			grids.clear();

			// initGridViewData appends to emotionList without clearing it, so the null guard above
			// also keeps names from being added twice.
			lists = initGridViewData();
			grids = new ArrayList<GridView>();
			int gv_padding_lr = (int) context.getResources().getDimension(
					R.dimen.chat_gv_padding_lr);
			int gv_padding_bt = (int) context.getResources().getDimension(
					R.dimen.chat_gv_padding_bt);
			int gv_spacing = (int) context.getResources().getDimension(
					R.dimen.chat_gv_spacing);
			int chat_dot_margin_lr = (int) context.getResources().getDimension(
					R.dimen.chat_dot_margin_lr);
			int chat_dot_wh = (int) context.getResources().getDimension(
					R.dimen.chat_dot_wh);

			for (int i = 0; i < lists.size(); i++) {
				List<String> page = lists.get(i);
				if (page != null) {
					final GridView gv = new GridView(context);
					gv.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					gv.setNumColumns(columns);
					gv.setGravity(Gravity.CENTER);

					gv.setPadding(gv_padding_lr, gv_padding_bt, gv_padding_lr, 0);
					gv.setHorizontalSpacing(gv_spacing);
					gv.setVerticalSpacing(gv_spacing);
					final EmotionGvAdapter expressionImageAdapter = new EmotionGvAdapter(
							context, page);
					gv.setAdapter(expressionImageAdapter);

					gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							String click_emotion = "["
									+ (String) gv.getItemAtPosition(position) + "]";


							// getSelectionStart gives -1 without a selection; that case and a
							// cursor at the end both append "[abc]", while a cursor at 3 inserts
							// it after the third character.
							int index = xia_content.getSelectionStart();
							Editable edit = xia_content.getEditableText();
							edit.toString().substring(0, Math.max(index, 0));

							if (index < 0 || index >= edit.length()) {
								edit.append(click_emotion);
							} else {
								edit.insert(index, click_emotion);
							}

						}

					});

					grids.add(gv);

					ImageView iv = new ImageView(context);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							chat_dot_wh, chat_dot_wh);
					lp.leftMargin = chat_dot_margin_lr;
					lp.rightMargin = chat_dot_margin_lr;
					iv.setLayoutParams(lp);

					// The first dot starts focused to match the pager's first page;
					// MyOnPageChangeListener updates dots by child index.
					if (i == 0) {
						iv.setBackgroundResource(R.drawable.page_focused);
					} else {
						iv.setBackgroundResource(R.drawable.page_unfocused);
					}
					xia_zhishi.addView(iv);
				}
			}
			myPagerAdapter = new MyPagerAdapter(grids);
			xia_viewPager.setAdapter(myPagerAdapter);

		}
	}

	/**
	 * Chunks emotionList in order: a page starts at each multiple of pageExpressionCount, and the
	 * last element closes the final page. With 12 names the pages hold indices 0–7 and 8–11; an
	 * empty list gives no pages.
	 */
	public List<List<String>> initGridViewData() {
		Expressionlist();
		List<List<String>> lists = new ArrayList<List<String>>();
		List<String> list = null;
		for (int i = 0; i < this.emotionList.size(); i++) {
			if (i % pageExpressionCount == 0) {
				if (list != null) {
					lists.add(list);
				}
				list = new ArrayList<String>();
			}
			list.add(this.emotionList.get(i));
			if (i >= this.emotionList.size() - 1) {
				lists.add(list);
			}
		}

		return lists;
	}

	/**
	 * Appends to emotionList without clearing it first. A name is listed only if needShow and,
	 * for downloaded emotions, a file named after it exists under EMOTION_PATH.
	 */
	public void Expressionlist() {
		List<Info_Emotion_main> tempList = new ArrayList<Info_Emotion_main>();
		if (EmotionUtil_MC.getInstance().getUseProjectEmotion()) {
			tempList.addAll(EmotionUtil_MC.getInstance().getEmotionList_project());
		}else {
			tempList.addAll(EmotionUtil_MC.getInstance().getEmotionList());
		}
		for (Info_Emotion_main info : tempList) {
			String emotionTxt = info.getTxt();
			final String emotionFile = EmotionUtil_MC.EMOTION_PATH
					+ emotionTxt;
			if (info.needShow() && (EmotionUtil_MC.getInstance().getUseProjectEmotion() || new File(emotionFile).exists())) {
				this.emotionList.add(emotionTxt);
			}
		}
	}
}
