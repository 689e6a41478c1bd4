/*
 * Lays children out left to right, wrapping to a new row when the next child would cross the right
 * padding, and reports each child's click as its position tag. onMeasure computes a height only
 * when the parent does not fix it, and onLayout repeats the same walk to place children; both
 * advance horizontally by child width plus left margin and vertically by child height plus the top
 * margin of the child that starts the new row.
 */
package com.dorrono.magicbox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrono.android.lib.player.a.Logger2;

public class LabelGroupLayout extends FrameLayout implements View.OnClickListener{

	private static final String TAG = LabelGroupLayout.class.getSimpleName();
	private OnLabelClickListener onLabelClickListener;

	public LabelGroupLayout(Context context) {
		super(context);
	}

	public LabelGroupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LabelGroupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY){
			int count = getChildCount();
			int lineWidth = getPaddingLeft();
			int lineHeight = getPaddingTop();
			int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
			int childWidth = 0;
			int childHeight = 0;
			int vGap = 0;
			for(int i = 0; i< count; i++){
				View view = getChildAt(i);
				// Measured unconstrained so each label keeps its natural size before the row
				// check.
				view.measure(0,0);
				childWidth = view.getMeasuredWidth();
				childHeight = view.getMeasuredHeight();
				LayoutParams param = (LayoutParams) view.getLayoutParams();
				vGap = param.topMargin;
				if (lineWidth + childWidth > viewWidth - getPaddingRight()) {
					lineWidth = getPaddingLeft();
					lineHeight = lineHeight + childHeight + param.topMargin;
				}

				lineWidth = lineWidth + childWidth + param.leftMargin;

			}
			// Height is the last row's top plus the last child's height, bottom padding and top
			// margin. Example, no padding, width 100, three 40x20 children with left margin 10 and
			// top margin 5: widths reach 50 then 100, the third wraps to top 25, so the total is
			// 25+20+0+5 = 50. With no children the result is top plus bottom padding.
			int totalHeight = lineHeight+childHeight+getPaddingBottom()+ vGap;
			Log.i(TAG,lineHeight + " " + getPaddingBottom() + "  " + childHeight + " " + vGap);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(totalHeight,MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();

		int lineWidth = getPaddingLeft();
		int lineHeight = getPaddingTop();
		// Uses the sizes from the last measure pass, which super.onMeasure performs after the
		// custom height is set.
		int viewWidth = getMeasuredWidth();
		int childWidth = 0;
		int childHeight = 0;
		for(int i = 0; i< count; i++){
			View view = getChildAt(i);
			childWidth = view.getMeasuredWidth();
			childHeight = view.getMeasuredHeight();
			Log.i(TAG,"childH : " + childHeight);
			LayoutParams param = (LayoutParams) view.getLayoutParams();

			if (lineWidth + childWidth > viewWidth - getPaddingRight()) {
				lineWidth = getPaddingLeft();
				lineHeight = lineHeight + childHeight + param.topMargin;
				view.layout(lineWidth, lineHeight,lineWidth + childWidth, lineHeight + childHeight);
			} else {//不换行
				view.layout(lineWidth, lineHeight, lineWidth + childWidth, lineHeight + childHeight);

			}

			lineWidth = lineWidth + childWidth + param.leftMargin;
		}
	}

	public void setOnLabelClickListener(OnLabelClickListener onLabelClickListener){
		this.onLabelClickListener = onLabelClickListener;
	}

	public interface OnLabelClickListener{
		void onLabelClick(int position);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if(index == -1){
			// Index -1 means append, so the tag is the position the child will take.
			child.setTag(getChildCount());
		}else{
			child.setTag(index);
		}
		child.setOnClickListener(this);
		super.addView(child, index, params);
	}

	@Override
	public void onClick(View v) {
		Logger2.info(TAG,"onClick");
		Object object = v.getTag();
		if(object instanceof Integer){
			if(onLabelClickListener != null){
				onLabelClickListener.onLabelClick((Integer)object);
			}
		}
	}
}
