package com.zalneno.magicbox.UI.act;

import com.zalneno.magicbox.base.ConstantUtil;
import com.zalneno.magicbox.util.MyWebViewActivity;

/**
 * The settings screen's "recommended apps" row (UC_SettingActivity): the app list page of the
 * catalogue server, ConstantUtil.Api_App_Recommend.
 */
public class WebAppActivity extends MyWebViewActivity {

	@Override
	protected String getUrl() {
		return ConstantUtil.Api_App_Recommend;
	}
}
