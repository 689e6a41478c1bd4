package com.zalneno.magicbox.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

import com.easemob.chat.EMChatManager;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.base.MagicBoxApplication;
import com.zalneno.magicbox.find.FragmentHot;
import com.zalneno.magicbox.http.HttpCenter;
import com.zalneno.magicbox.usercenter.UserCenterFragment;
import com.zalneno.magicbox.util.CommonUtil;
import com.zalneno.magicbox.util.FirstUseUtil;
import com.zalneno.magicbox.util.MoliheRegister;

/**
 * The magic-box home: hosts {@link HomeFragment}, {@link FragmentHot} and
 * {@link UserCenterFragment}, one shown at a time by the three buttons below them; showing the
 * last to a signed-in user hands it the unread notice and chat counts. Card actions
 * that come from the cards, the download tasks and the service (through MoliheRegister.activity)
 * are passed to the fragment through the handler it sets in onAttach (what 1 play, 2 delete item,
 * 4 delete); the card info goes to it directly.
 */
public class ActivityHomeNew extends FragmentActivity {

	private static ActivityHomeNew homeNewActivity;

	private Handler handler;
	private HomeFragment homeFragment;
	private Fragment[] tabs;

	public static ActivityHomeNew getHomeNewAcitivity() {
		return homeNewActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		homeNewActivity = this;
		MagicBoxApplication.getInstance().pushActivity(this);
		MoliheRegister.register(this);
		setContentView(R.layout.activity_home_new);
		homeFragment = new HomeFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.home_container, homeFragment).commitNow();
		tabs = new Fragment[] { homeFragment, new FragmentHot(), new UserCenterFragment() };
		int[] buttons = { R.id.home_tab_box, R.id.home_tab_hot, R.id.home_tab_me };
		for (int i = 0; i < buttons.length; i++) {
			final int tab = i;
			findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(tab);
				}
			});
		}
		String articleId = getIntent().getStringExtra("ArticleID");
		if (!TextUtils.isEmpty(articleId)) {
			HttpCenter.getArticle(homeFragment.articleHandler, articleId);
		}
	}

	@Override
	protected void onDestroy() {
		MagicBoxApplication.getInstance().popActivity(this);
		super.onDestroy();
		if (homeNewActivity == this) {
			homeNewActivity = null;
		}
		if (MoliheRegister.activity == this) {
			MoliheRegister.activity = null;
		}
	}

	/** Shows tab i, adding its fragment the first time, and hides the others. */
	private void showTab(int i) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment tab : tabs) {
			if (tab != tabs[i] && tab.isAdded()) {
				transaction.hide(tab);
			}
		}
		if (tabs[i].isAdded()) {
			transaction.show(tabs[i]);
		} else {
			transaction.add(R.id.home_container, tabs[i]);
		}
		transaction.commitNow();
		if (i == 2 && CommonUtil.getInstance().isLogin()) {
			new Thread(new Runnable() {
				public void run() {
					int num = 0;
					try {
						num = new JSONObject(HttpCenter.getUserUnreadotice()).optInt("num");
					} catch (Exception e) {
						e.printStackTrace();
					}
					((UserCenterFragment) tabs[2]).setUnReadNum(num, EMChatManager.getInstance().getUnreadMsgsCount());
				}
			}).start();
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
		homeFragment.setZalnenoInfo(num);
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
