/*
 * Activity listing finished and unfinished downloads in one ListView and switching between them
 * with two image buttons; current is true while the unfinished list is shown. It starts
 * DownloadService, loads both lists from LzxDBManager and, from an optional "title" extra, picks
 * the starting list and scroll position. A delete goes through a confirmation dialog and a
 * blocking loading dialog. A RemoveThread deletes the service entries, video files and movie
 * records off the main thread. removeHandler then rebuilds the matching adapter on the main thread
 * and closes the loading dialog. While resumed, the activity stays registered with
 * DownloadRegister.
 */
package com.zalneno.magicbox.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.base.BaseActivity;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.base.LoadingDialog;
import com.zalneno.magicbox.base.MiddleBar;
import com.zalneno.magicbox.db.LzxDBManager;
import com.zalneno.magicbox.db.LzxDownloadInfo;
import com.zalneno.magicbox.db.MovieDbManager;
import com.zalneno.magicbox.event.DeleteAllMoviesEvent;
import com.zalneno.magicbox.event.IEventListener;
import com.zalneno.magicbox.event.TargetEvent;
import com.zalneno.magicbox.helper.Helper;
import com.zalneno.magicbox.info.Info_Movie;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 下载首页
 * 
 *展示正在下载的控件,有正在下载，下载完成两个按钮可以切换
 *下载界面：DownloadControlAdapter
 *
 */
public class LZX_Download extends BaseActivity implements View.OnClickListener {
	/**
	 * These four codes serve both as the RemoveThread type and as the removeHandler message what,
	 * so the handler refreshes the same list that was deleted from.
	 */
	public static final int ALL_FINISH = 0;
	public static final int ALL_UNFINISH = 1;
	public static final int ONE_UNFINISH = 2;
	public static final int ONE_FINISH = 3;
	private LinearLayout buttonLayout;
	private ImageView download;
	private ImageView complete;
	public MiddleBar bar_complete;
	public MiddleBar bar_download;
	private OfflineControlAdapter offlineAdapter;
	private DownloadControlAdapter downloadAdapter;
	private List<LzxDownloadInfo> offlineInfos;
	private List<LzxDownloadInfo> downloadInfos;
	private LzxDBManager downloadDBManager;
	public MovieDbManager dbManager;
	private boolean current = false;// 正在下载还是已下载，true：正在下载；false：已下载
	/**
	 * Index to scroll to, set by showDownload and clamped to the list size when a list is shown.
	 */
	private int position = 0;// 标志下载管理中定上的位置
	private ListView list = null;
	public LoadingDialog dialog;
	/**
	 * Both bars send the delete-all event here; the confirmation covers whichever list is visible
	 * when the user confirms.
	 */
	IEventListener deleteListener = new IEventListener() {

		@Override
		public void handleEvent(TargetEvent event) {
			showDialog(true, 0);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When Helper.restartActivity returns true, setup stops here and none of the views,
		// managers or lists below are set.
		if (Helper.restartActivity(this)) {
			return;
		}
		startService(new Intent(this, DownloadService.class));
		setContentView(R.layout.offline);
		dialog = new LoadingDialog(this);
		dialog.setMessage("正在删除，请稍候……");
		dialog.setCancelable(false);
		buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);

		download = (ImageView) findViewById(R.id.button_download);
		complete = (ImageView) findViewById(R.id.button_complete);
		bar_complete = (MiddleBar) findViewById(R.id.lzx_download_middlebar_complete);
		bar_download = (MiddleBar) findViewById(R.id.lzx_download_middlebar_download);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, R.id.lzx_offline_top);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.topMargin = LZX_Constant.padding;
		buttonLayout.setLayoutParams(lp);
		buttonLayout.setPadding(0, 0, 0, 0);
		download.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		download.setPadding(0, 0, 0, 0);
		complete.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		complete.setPadding(0, 0, 0, 0);

		// The finished list is the one shown first, so its bar is visible and the unfinished bar
		// is hidden.
		bar_download.setVisibility(View.GONE);
		
		bar_complete.addEventListener(DeleteAllMoviesEvent.DELETEALLMOVIES, deleteListener);
		bar_download.addEventListener(DeleteAllMoviesEvent.DELETEALLMOVIES, deleteListener);

		dbManager = MovieDbManager.getInstance(this);
		downloadDBManager = LzxDBManager.getInstance(this);
		download.setOnClickListener(this);
		complete.setOnClickListener(this);

		list = (ListView) findViewById(android.R.id.list);
		list.setCacheColorHint(0);

		// Each adapter is built with the list loaded here, and each is paired with its own bar.
		offlineInfos = downloadDBManager.getAllFinishInfo();
		downloadInfos = downloadDBManager.getAllUnfinishInfo();
		offlineAdapter = new OfflineControlAdapter(this, offlineInfos,
				bar_complete);
		downloadAdapter = new DownloadControlAdapter(this, downloadInfos,
				bar_download);

		list.setAdapter(offlineAdapter);
		bar_complete.setSize(offlineInfos.size());

		/**
		 * 长按监听
		 */
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDialog(false, position);
				return false;
			}
		});

        // In the unfinished list each row view is a DownloadItem and the click goes to it; in the
        // finished list the click plays that file.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (current) {
					DownloadItem item = (DownloadItem) view;
					item.click();
				} else {
					playVideo(position);
				}

			}
		});

		String title = getIntent().getStringExtra("title");
		// current is flipped before the show call because showUnfinished acts only when current is
		// false and showFinish only when it is true. For example, showDownload returns true,
		// current becomes false, and showUnfinished flips it back to true and shows the unfinished
		// list.
		current = showDownload(title);
		if (current) {
			current = !current;
			showUnfinished();
		} else {
			current = !current;
			showFinish();
		}

	}

	/**
	 * The finished list is searched first, so a title that matches in both lists opens the
	 * finished one. A null title selects finished at 0, and a title matching nothing selects
	 * unfinished with position unchanged. Matching is by substring of the entry name.
	 */
	public boolean showDownload(String title) {
		if (title == null) {
			position = 0;
			return false;
		}
		for (int i = 0; i < offlineInfos.size(); i++) {
			LzxDownloadInfo info = offlineInfos.get(i);
			if (info.name.contains(title)) {
				position = i;
				return false;
			}
		}
		for (int i = 0; i < downloadInfos.size(); i++) {
			LzxDownloadInfo info = downloadInfos.get(i);
			if (info.name.contains(title)) {
				position = i;
				return true;
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_download:
			showUnfinished();
			break;
		case R.id.button_complete:
			showFinish();
			break;
		default:
			break;
		}

	}

	/**
	 * This does nothing when the finished list is already shown; otherwise it reloads the finished
	 * entries, swaps the adapter, bars and button images, and clamps the scroll position.
	 */
	public void showFinish() {
		if (current) {
			current = !current;
			complete.setImageResource(R.drawable.lzx_download_finish_select);
			download.setImageResource(R.drawable.lzx_download_unfinish_unselect);
			offlineInfos = downloadDBManager.getAllFinishInfo();
			list.setAdapter(offlineAdapter);
			bar_complete.setSize(offlineInfos.size());
			bar_download.setVisibility(View.GONE);
			bar_complete.setVisibility(View.VISIBLE);
			list.setSelection(position > offlineInfos.size() ? offlineInfos.size() : position);
		}
	}

	public void showUnfinished() {
		if (!current) {
			current = !current;
			complete.setImageResource(R.drawable.lzx_download_finish_unselect);
			download.setImageResource(R.drawable.lzx_download_unfinish_select);
			downloadInfos = downloadDBManager.getAllUnfinishInfo();
			list.setAdapter(downloadAdapter);
			bar_download.setSize(downloadInfos.size());
			bar_download.setVisibility(View.VISIBLE);
			bar_complete.setVisibility(View.GONE);
			list.setSelection(position > downloadInfos.size() ? downloadInfos
					.size() : position);
		}
	}

	/**
	 * 
	 * 播放视频
	 * 
	 */
	public void playVideo(int position) {
		LzxDownloadInfo info = null;
		try {
			info = offlineInfos.get(position);
			if (info == null) {
				return;
			}
		} catch (Exception e) {
			return;
		}
		String path = info.localPath;
		File file = new File(path);
		if (!file.exists()) {
			notFound();
			return;
		}
		// 进行播放
		String type = "";
		if (path.contains(".")) {
			type = path
					.substring(path.lastIndexOf(".") + 1, path.length()); // 从文件路径中，获取其类型
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String strend = "";
		if (type.equals("mp4")) {
			strend = "mp4";
		} else if (type.equals("3gp")) {
			strend = "3gp";
		} else if (type.equals("mov")) {
			strend = "mov";
		} else if (type.equals("wmv")) {
			strend = "wmv";
		}
		intent.setDataAndType(Uri.parse(path), "video/" + strend); // 根据类型进行设置Intent意图
		startActivity(intent);
	}

	/**
	 * Built on first use and reused for every later miss.
	 */
	public Dialog unFoundDialog;

	@Override
	public void notFound() {
		if (unFoundDialog == null) {
			unFoundDialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.video_local_not_found)).setPositiveButton(
					getString(R.string.OK), null).create();
		}
		unFoundDialog.show();
	}

	/**
	 * !!!!!!!!!!!!!!!!!!!!!!删除电影操作!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
	 */
	public void removeFinish(int position) {
		// The loading dialog stays up until removeHandler dismisses it after the RemoveThread
		// finishes.
		dialog.show();
		new RemoveThread(ONE_FINISH, position).start();
	}

	public void removeUnfinish(int position) {
		dialog.show();
		new RemoveThread(ONE_UNFINISH, position).start();
	}

	/**
	 * 
	 * 
	 * 删除电影dialog
	 */
	public void showDialog(final boolean isAll, final int position) {
		// Whether one entry or all are removed, and from which list, depends on isAll and on
		// current when the user confirms.
		final String str = isAll ? "您确定要删除所有的下载吗？" : "您确定要删除该下载吗？";
		new AlertDialog.Builder(this).setTitle("下载管理").setMessage(str)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (isAll) {
							if (current) {
								removeAllUnfinish();
							} else {
								removeAllFinish();
							}
						} else {
							if (current) {
								removeUnfinish(position);
							} else {
								removeFinish(position);
							}
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 删除电影！！！！！！！！！！！！！！！！！！！！！
	 */
	public void removeAllUnfinish() {
		dialog.show();
		new RemoveThread(ALL_UNFINISH, 0).start();
	}

	public void removeAllFinish() {
		dialog.show();
		new RemoveThread(ALL_FINISH, 0).start();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * views. The ALL cases reload from the database. The ONE cases reuse the field that
	 * RemoveThread already reloaded and removed the entry from.
	 */
	public Handler removeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALL_FINISH:
				offlineInfos = downloadDBManager.getAllFinishInfo();
				offlineAdapter = new OfflineControlAdapter(LZX_Download.this,
						offlineInfos, bar_complete);
				list.setAdapter(offlineAdapter);
				bar_complete.setSize(0);
				break;
			case ONE_FINISH:
				offlineAdapter = new OfflineControlAdapter(LZX_Download.this,
						offlineInfos, bar_complete);
				bar_complete.setSize(offlineInfos.size());
				offlineAdapter.notifyDataSetChanged();
				list.setAdapter(offlineAdapter);
				break;
			case ALL_UNFINISH:
				downloadInfos = downloadDBManager.getAllUnfinishInfo();
				downloadAdapter = new DownloadControlAdapter(
						LZX_Download.this, downloadInfos, bar_complete);
				list.setAdapter(downloadAdapter);
				DownloadService.clearNotification();
				bar_download.setSize(0);
				break;
			case ONE_UNFINISH:
				downloadAdapter = new DownloadControlAdapter(
						LZX_Download.this, downloadInfos, bar_download);
				bar_download.setSize(downloadInfos.size());
				downloadAdapter.notifyDataSetChanged();
				list.setAdapter(downloadAdapter);
				break;
			default:
				break;
			}
			// The loading dialog is dismissed for every message, including unknown codes.
			dialog.dismiss();
		}
	};

	/**
	 * Runs one delete of the given type. position is used only by the two single-entry types and
	 * indexes a freshly queried list, so it must follow the order shown in the ListView.
	 */
	public class RemoveThread extends Thread {

		public int position, type;

		public RemoveThread(int type, int position) {
			this.type = type;
			this.position = position;
		}

		@Override
		public void run() {
			List<LzxDownloadInfo> downloads = null;
			LzxDownloadInfo info = null;
			switch (type) {
			case ONE_FINISH:
				offlineInfos = downloadDBManager.getAllFinishInfo();
				info = offlineInfos.remove(position);
				DownloadService.deleteFinish(info);
				deleteVideoFile(info.localPath);
				ArrayList<Info_Movie> movies = dbManager.getDownloadMovies();
				if (movies != null) {
					for (Info_Movie mm : movies) {
						// A movie matches when the entry name contains its title; only the first
						// match is removed.
						if (info.name.indexOf(mm.title) != -1) {
							dbManager.removeDownloadMovie(mm);
							dbManager.removeDownloadInfo(info.name);
							break;
						}
					}
				}
				break;
			case ONE_UNFINISH:
				downloadInfos = downloadDBManager.getAllUnfinishInfo();
				info = downloadInfos.remove(position);
				DownloadService.deleteUnfinish(info);
				deleteVideoFile(info.localPath);
				ArrayList<Info_Movie> movies1 = dbManager.getDownloadMovies();
				if (movies1 != null) {
					for (Info_Movie mm : movies1) {
						if (info.name.indexOf(mm.title) != -1) {
							dbManager.removeDownloadMovie(mm);
							dbManager.removeDownloadInfo(info.name);
							break;
						}
					}
				}
				// This runs again after the loop, so the name's record is removed even when no
				// movie title matched.
				dbManager.removeDownloadInfo(info.name);
				break;
			case ALL_FINISH:
				downloads = downloadDBManager.getAllFinishInfo();
				for (int i = 0; i < downloads.size(); i++) {
					info = downloads.get(i);
					DownloadService.deleteFinish(info);
					deleteVideoFile(info.localPath);
					dbManager.removeDownloadInfo(info.name);
					// The movie list is queried again for each entry, so movies removed for
					// earlier entries are no longer matched.
					ArrayList<Info_Movie> movies2 = dbManager.getDownloadMovies();
					if (movies2 != null) {
						for (Info_Movie mm : movies2) {
							if (info.name.indexOf(mm.title) != -1) {
								dbManager.removeDownloadMovie(mm);
								break;
							}
						}
					}

				}
				break;
			case ALL_UNFINISH:
				downloads = downloadDBManager.getAllUnfinishInfo();
				for (int i = 0; i < downloads.size(); i++) {
					info = downloads.get(i);
					DownloadService.deleteUnfinish(info);
					deleteVideoFile(info.localPath);
					ArrayList<Info_Movie> movies3 = dbManager.getDownloadMovies();
					if (movies3 != null) {
						for (Info_Movie mm : movies3) {
							if (info.name.indexOf(mm.title) != -1) {
								dbManager.removeDownloadMovie(mm);
								break;
							}
						}
					}
					dbManager.removeDownloadInfo(info.name);
				}
				break;
			default:
				break;
			}
			// The type goes back as the message code, so removeHandler refreshes the list that was
			// changed.
			removeHandler.sendEmptyMessage(type);
		}

	}

	/**
	 * Passes a completed download to both adapters so they can update the unfinished and finished
	 * lists.
	 */
	public void finish(LzxDownloadInfo info) {
		downloadAdapter.finish(info);
		offlineAdapter.renew();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The registration covers only the time the activity is in the foreground; onPause removes
		// it.
		DownloadRegister.register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DownloadRegister.unRegister();
	}

	public void deleteVideoFile(String path) {
		// A path that does not exist is skipped, and any exception while deleting is ignored.
		try {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {

		}
	}
}
