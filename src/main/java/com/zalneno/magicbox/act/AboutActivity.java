/*
 * Runs the about screen: it shows the installed version and a settings list, and sends each row
 * tap to an update check, feedback, the website or a follow on Sina Weibo. The "Magic Box"
 * preferences hold the bound_sina and hasUpdate flags; onCreate reads them and the follow flow
 * writes bound_sina. For sharing, shareApp builds a movie describing the app and opens a
 * ShareDialog with shareHandler. That handler turns a message into a call to gotoShareActivity,
 * which builds the share text and starts ShareActivity. Sina authorization only finishes if
 * onActivityResult passes its result on.
 */
package com.zalneno.magicbox.act;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.base.BaseActivity;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.molihe.MoliheRegister;
import com.zalneno.magicbox.share.act.ShareActivity;
import com.zalneno.magicbox.share.act.ShareDialog;
import com.zalneno.magicbox.share.manager.ShareConstants;
import com.zalneno.magicbox.share.socail.IWebListener;
import com.zalneno.magicbox.share.socail.SinaWeiboShare;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.dorrono.http.AsyncImageLoader;

public class AboutActivity extends BaseActivity {
	private static final String TAG = "AboutActivity.java";
	private ImageView goback;
	private ListView listView;
	private TextView verView;
	/**
	 * Read in onCreate and read again in shareApp; boundSina checks this cached copy.
	 */
	private boolean hasBoundSina;
	private boolean hasUpDate;
	public SharedPreferences settings;
	/**
	 * Set only when hasUpdate is true; row 0 of the list then shows it.
	 */
	private String updateVersion;
	/**
	 * Expects msg.what to be the share type and msg.obj an Info_Movie. Removing queued messages
	 * with the same what drops copies that are still waiting, so they do not open the share screen
	 * again.
	 */
	public Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			removeMessages(msg.what);
			Info_Movie movie = (Info_Movie) msg.obj;
			int type = msg.what;
			gotoShareActivity(type, movie);
		}

	};
	private String versionname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about3);

		// boundSocial also writes bound_sina to these preferences.
		settings = getSharedPreferences("Magic Box", MODE_PRIVATE);
		hasBoundSina = settings.getBoolean("bound_sina", false);
		hasUpDate = settings.getBoolean("hasUpdate", false);
		if (hasUpDate) {
			// If the key is missing, "1.0.0" is used, and row 0 shows "new 1.0.0".
			updateVersion = settings.getString("UpdateVersion", "1.0.0");
		}

		verView = (TextView) findViewById(R.id.about_versions);
		goback = (ImageView) findViewById(R.id.goback);
		listView = (ListView) findViewById(R.id.settingsList);
		listView.setVerticalScrollBarEnabled(false);
		listView.setHorizontalScrollBarEnabled(false);
		listView.setAdapter(new MyListAdapter(this));
		listView.setOnItemClickListener(itemClickListener);
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		// 获取版本号并设置到界面中
		try {
			// Looks up the version of the fixed package name; if the lookup fails, the screen
			// shows "v1.0".
			PackageInfo pi = this.getPackageManager().getPackageInfo(
					"com.zalneno.magicbox", 0);
			versionname = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionname = "1.0";
		}
		verView.setText("v" + versionname);
	}

	/**
	 * The row count is the length of LZX_Constant.settingName, and each row also indexes
	 * settingIcon. settingIcon therefore needs at least as many entries.
	 */
	private class MyListAdapter extends BaseAdapter {
		public Context context;

		public MyListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return LZX_Constant.settingName.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, so the list holds no model objects.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SettingItem item = null;
			// A new row inflates the layout and caches its child views in a SettingItem tag. A
			// recycled row takes the holder back from the tag and skips the lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.settings_item, null);
				item = new SettingItem();
				item.imageIcon = (ImageView) convertView.findViewById(R.id.ItemIcon);
				item.textTitle = (TextView) convertView.findViewById(R.id.ItemTitle);
				item.intoImage = (ImageView) convertView.findViewById(R.id.ItemGoto);
				item.checkBox = (CheckBox) convertView.findViewById(R.id.ItemCheckBox);
				item.updateText = (TextView) convertView.findViewById(R.id.ItemUpdate);
				convertView.setTag(item);
			} else {
				item = (SettingItem) convertView.getTag();
			}
			item.imageIcon.setImageResource(LZX_Constant.settingIcon[position]);
			item.textTitle.setText(LZX_Constant.settingName[position]);
			// Only row 0 changes updateText. For example, with hasUpdate true and UpdateVersion
			// "2.1", it reads "new 2.1".
			if (position == 0) {
				if (hasUpDate) {
					item.updateText.setVisibility(View.VISIBLE);
					item.updateText.setText("new "+updateVersion);
				}else	 {
					item.updateText.setVisibility(View.INVISIBLE);
				}		
			}
			return convertView;
		}
	}

	/**
	 * The positions follow the settingName order: 0 checks for updates, 1 opens feedback, 2 opens
	 * the website and 3 follows on Weibo. Any other position does nothing.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			switch (position) {
			case 0:
				// Starts the check, then sets it to wifi only with automatic popups. The result
				// comes back through updateListener.
				UmengUpdateAgent.update(AboutActivity.this);
				UmengUpdateAgent.setUpdateOnlyWifi(true);
				UmengUpdateAgent.setUpdateAutoPopup(true);
				UmengUpdateAgent.setUpdateListener(updateListener);
				Toast t = Toast.makeText(AboutActivity.this, "更新检测中，请稍候……", Toast.LENGTH_SHORT);
				t.show();

				break;
			case 1:
				FeedbackAgent agent = new FeedbackAgent(AboutActivity.this);
				agent.startFeedbackActivity();
				break;
			case 2:
				gotoSite();
				break;
			case 3:
				boundSina();
				break;
			default:
				break;
			}
		}
	};

	public class SettingItem {
		public ImageView imageIcon;
		public TextView textTitle;
		public ImageView intoImage;
		public CheckBox checkBox;
		public TextView updateText;
	}

	/**
	 * Reads bound_sina again, so a binding made through boundSocial after onCreate is seen. The
	 * title "魔力盒" is what gotoShareActivity checks to choose the app promotion text.
	 */
	public void shareApp(View view) {
		hasBoundSina = settings.getBoolean("bound_sina", false);
		Log.d("AboutActivity", "AboutActivity shareApp is pressed");
		Info_Movie movie = new Info_Movie();
		movie.sharelink = ShareConstants.APP_WAP_DOWNLOAD;
		movie.link = ShareConstants.APP_WWW_DOWNLOAD;
		movie.downloadPic = "com/logo.png";
		movie.short_Description = " 下载魔力盒，随时随地观看微电影   示例工作室团队 @示例工作室";
		movie.title = "魔力盒";
		new ShareDialog(this, shareHandler, movie, hasBoundSina).show();
	}

	public void aboutWeb(View view) {
		Log.d("AboutActivity", "AboutActivity aboutWeb is pressed");
	}

	public void aboutWeibo(View view) {
		Log.d("AboutActivity", "AboutActivity aboutWeibo is pressed");
	}

	public void gotoShareActivity(int type, Info_Movie movie) {
		Log.d("AboutActivity.java", ("movie.title >>>>> " + movie.title));
		String title = null;
		// Takes the text between the first 《 and 》 as the title. For "看《ABC》", i is 1 and j is 5,
		// so substring(2, 5) gives "ABC".
		if (movie.title.indexOf("《") >= 0) {
			int i, j;
			i = movie.title.indexOf("《");
			j = movie.title.indexOf("》");
			title = movie.title.substring(i + 1, j);
		}

		String content;
		// The app's own title gets fixed promotion text plus movie.link. Any other movie gets its
		// extracted title, its link, at most the first 30 characters of introductionString with an
		// ellipsis, and the VMOVIE/postId page. A 50-character introduction is cut to 30; a
		// 12-character one stays whole.
		if (movie.title.equals("魔力盒")) {
			content = ("#"
					+ movie.title
					+ "# "
					+ "wifi环境自动缓存，零流量看视频，地铁公交没信号时不再无聊！看完自动删除不费存储空间。 "
					+ "下载地址："
					+ movie.link);

		} else {
			content = ("#"
					+ title
					+ "# "
					+ movie.link
					+ " "
					+ movie.introductionString.substring(0, Math.min(30,
							movie.introductionString.length())) + "… "
					+ LZX_Constant.VMOVIE + "/" + movie.postId + " "
					+ "分享自@魔力盒 安卓客户端");
		}
		// This is the path AsyncImageLoader gives for the thumbnail URL; the raw URL is also sent
		// as imageUrl.
		String imgFile = AsyncImageLoader.getSdcardPath(movie.thumbnail);
		String link = LZX_Constant.VMOVIE + "/" + movie.postId;

		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra("image", imgFile);
		intent.putExtra("downloadPic", movie.downloadPic);
		intent.putExtra("content", content);
		intent.putExtra("title", movie.title);
		intent.putExtra("description", movie.short_Description);
		intent.putExtra("type", type);
		intent.putExtra("link", link);
		intent.putExtra("imageUrl", movie.thumbnail);
		intent.putExtra("videoUrl", movie.shareVideo);
		intent.putExtra("weixin", movie.sharelink);
		// The per-platform texts come from movie.share. Any exception here, such as share being
		// null, is swallowed. Extras set before the failure stay, later ones in the block are
		// skipped, and the activity still starts.
		try {
			intent.putExtra("sweibo", movie.share.sweibo);
			intent.putExtra("tweibo", movie.share.tweibo);
			intent.putExtra("qq", movie.share.qq);
			intent.putExtra("qzone", movie.share.qzone);
			intent.putExtra("renren", movie.share.renren);
		} catch (Exception e) {
		}

		startActivity(intent);
	}

	/**
	 * 关注新浪微博
	 */
	protected void boundSina() {
		// 判断是否需要绑定
		if (hasBoundSina) {
			// When already bound, this shows success without calling the network again.
			Toast.makeText(this, "关注成功！", Toast.LENGTH_SHORT).show();
		} else {
			boundSocial();
		}
	}

	/**
	 * 打开网站
	 */
	protected void gotoSite() {
		// Opens the site in whatever activity handles ACTION_VIEW for the URI.
		Uri uri = Uri.parse(ShareConstants.Dorrono_Website);
		Intent nIntent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(nIntent);
	}

	/**
	 * 用户主动绑定新浪微博，成功后关注官方微博。
	 */
	public void boundSocial() {
		// On a successful authorization, bound_sina is saved as true, the account is followed with
		// listener2 reporting the outcome, and MoliheRegister is told of the change. On failure,
		// bound_sina is saved as false. The hasBoundSina field is not updated here.
		IWebListener listener = new IWebListener() {
			@Override
			public void success() {
				settings.edit().putBoolean("bound_sina", true).commit();
				SinaWeiboShare.createFriend(AboutActivity.this, "V电影",
						listener2);
				MoliheRegister.menuSinaChange();
			}

			@Override
			public void fail() {
				Log.i("AboutActivity.java", "抱歉，关注失败...");
				settings.edit().putBoolean("bound_sina", false).commit();
			}
		};
		SinaWeiboShare.authorize(this, listener);
	}

	/** 微博app关注结果请求监听者 */
	public IWebListener listener2 = new IWebListener() {
		@Override
		public void success() {
			// Heard on a worker thread, so the Toast is shown from the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(AboutActivity.this, "关注成功！", Toast.LENGTH_SHORT)
							.show();
				}
			});
		}

		@Override
		public void fail() {
			// Posted to the UI thread for the same reason as success.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(AboutActivity.this, "抱歉，关注失败...",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	};

	/**
	 * Shows a dialog for status 0 and a toast for statuses 1 to 3; any other status is ignored.
	 */
	UmengUpdateListener updateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus,
				UpdateResponse updateInfo) {
			switch (updateStatus) {
			case 0: // has update
				// Uses the application context rather than the activity context.
				UmengUpdateAgent.showUpdateDialog(getApplicationContext(),
						updateInfo);
				break;
			case 1: // 没有更新
				Toast.makeText(getApplicationContext(), "没有更新",
						Toast.LENGTH_SHORT).show();
				break;
			case 2: // none wifi
				Toast.makeText(getApplicationContext(), "没有wifi连接， 只在wifi下更新",
						Toast.LENGTH_SHORT).show();
				break;
			case 3: // time out
				Toast.makeText(getApplicationContext(), "超时",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on, whatever its request code. The single sign-on handler needs
		// it to finish an authorization started by SinaWeiboShare.authorize, and without it the
		// IWebListener is never called back.
		SinaWeiboShare.mSsoHandler.authorizeCallBack(requestCode, resultCode,
				data);
	}
}
