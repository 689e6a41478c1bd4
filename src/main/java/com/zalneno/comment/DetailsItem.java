/*
 * Builds a details panel by inflating its layout into this LinearLayout and keeping references to
 * its child views. refreshData switches the panel from its loading view to its content view and
 * then signals the caller's handler.
 */
package com.zalneno.comment;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.moviercomment.R;

public class DetailsItem extends LinearLayout {

	public final static String TAG = "DetailsItem";

	public Context context;

	public LinearLayout bottom_layout;

	public RelativeLayout layout_details;
	public RelativeLayout details_main;
	public TextView comment_total;

	public RelativeLayout details_loading;
	public RelativeLayout details_layout;

	public DetailsItem(Context context) {
		super(context);
		this.context = context;
		// Inflation has to come before initView, since findViewById returns null for views not yet
		// added to this layout.
		LayoutInflater.from(context).inflate(R.layout.layout_details, this);
		initView();
	}

	private void initView() {
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);

		layout_details = (RelativeLayout) findViewById(R.id.layout_details);
		details_main = (RelativeLayout) findViewById(R.id.details_main);
		comment_total = (TextView) findViewById(R.id.comment_total);
		details_loading = (RelativeLayout) findViewById(R.id.details_loading);
		details_layout = (RelativeLayout) findViewById(R.id.details_layout);
	}

	public void refreshData(final Handler handler) {
		details_loading.setVisibility(View.GONE);
		details_layout.setVisibility(View.VISIBLE);
		// Sends what 0 with no payload, after the visibility switch has been set.
		handler.sendEmptyMessage(0);
	}

}
