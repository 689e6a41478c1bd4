/*
 * Shares one item on the platform named by the intent's "type" ordinal, shows whether it worked,
 * and closes in every case.
 */
package com.zalneno.magicbox.share.act;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.zalneno.magicbox.share.socail.MoliheShareUtil;

/**
 * Shares one movie of the old home on one platform (extra "type": the SHARE_MEDIA ordinal that
 * ShareDialog chose; "title", "content", "imageUrl", "link"), tells the result and closes.
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int type = getIntent().getIntExtra("type", -1);
		// A missing extra arrives as -1. Any out-of-range value closes the screen here instead of
		// throwing at values()[type].
		if (type < 0 || type >= SHARE_MEDIA.values().length) {
			finish();
			return;
		}
		// The "content" extra is passed twice: once as the default text and once as the Weibo
		// text.
		MoliheShareUtil.getInstance(this).setShareCommon(this, getIntent().getStringExtra("imageUrl"),
				getIntent().getStringExtra("title"), getIntent().getStringExtra("content"),
				getIntent().getStringExtra("link"), getIntent().getStringExtra("content"));
		MoliheShareUtil.mController.postShare(this, SHARE_MEDIA.values()[type],
				new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
						// Only result code 200 counts as success; any other code shows the failure
						// toast. finish runs either way.
						Toast.makeText(ShareActivity.this, eCode == 200 ? "分享成功" : "分享失败",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});
	}
}
