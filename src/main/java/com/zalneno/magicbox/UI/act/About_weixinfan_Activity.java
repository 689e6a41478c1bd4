package com.zalneno.magicbox.UI.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The settings screen's "follow the WeChat account" row (UC_SettingActivity): tells the user how
 * to find the app's WeChat public account.
 */
public class About_weixinfan_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("关注微信公众号");
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("在微信中搜索“魔力盒”，关注公众号");
		setContentView(text);
	}
}
