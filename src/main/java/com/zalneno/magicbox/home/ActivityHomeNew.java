package com.zalneno.magicbox.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zalneno.magicbox.http.HttpCenter;
import com.zalneno.magicbox.util.FirstUseUtil;
import com.zalneno.magicbox.util.MoliheRegister;

/**
 * The magic-box home: hosts {@link HomeFragment}. Card actions that come from the cards, the
 * download tasks and the service (through MoliheRegister.activity) are passed to the fragment
 * through the handler it sets in onAttach (what 1 play, 2 delete item, 3 card info, 4 delete).
 */
public class ActivityHomeNew extends FragmentActivity {

	private static ActivityHomeNew homeNewActivity;

	private Handler handler;
	private HomeFragment homeFragment;

	public static ActivityHomeNew getHomeNewAcitivity() {
		return homeNewActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		homeNewActivity = this;
		MoliheRegister.register(this);
		FrameLayout container = new FrameLayout(this);
		container.setId(View.generateViewId());
		setContentView(container);
		homeFragment = new HomeFragment();
		getSupportFragmentManager().beginTransaction().add(container.getId(), homeFragment).commitNow();
		String articleId = getIntent().getStringExtra("ArticleID");
		if (!TextUtils.isEmpty(articleId)) {
			HttpCenter.getArticle(homeFragment.articleHandler, articleId);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (homeNewActivity == this) {
			homeNewActivity = null;
		}
		if (MoliheRegister.activity == this) {
			MoliheRegister.activity = null;
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private void send(int what, int arg1, Object obj) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what, arg1, 0, obj);
			handler.sendMessage(msg);
		}
	}

	public void playVideo(int num) {
		send(1, num, null);
	}

	public void deleteItem(int num, boolean showDialog) {
		send(2, num, showDialog);
	}

	public void setZalnenoInfo(int num) {
		send(3, num, null);
	}

	public void delete(int num) {
		send(4, num, null);
	}

	public void notFoundSdCard() {
		homeFragment.notFoundSdCard();
	}

	public void hideDotGif() {
		homeFragment.hideDotGif();
	}

	public void noWifiToast() {
		Toast.makeText(this, "wifi断开，下载停止！", Toast.LENGTH_LONG).show();
	}

	public void setThreeButton() {
		FirstUseUtil.getInstance(this).setThreeButton();
	}

	public void setNowifitonext() {
		FirstUseUtil.getInstance(this).setNoWifitoHot();
	}

	public void setShareFirstGuide() {
		FirstUseUtil.getInstance(this).setShare();
	}

	public void showUserClickGuide() {
		FirstUseUtil.getInstance(this).setCollectToUserInfo();
	}
}
