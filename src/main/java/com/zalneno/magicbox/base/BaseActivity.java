package com.zalneno.magicbox.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.molihe.MoliheDBManager;
import com.zalneno.magicbox.video.LocalBasePlayer;
import com.zalneno.magicbox.video.LocalMp4Player;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Base of the older half's Activities. It holds the state the old three-slot home shares with its
 * slot pages (download states, progress, the molihe database) and the common acts: play a
 * downloaded post, keep a thumbnail, toast.
 */
public class BaseActivity extends Activity {

	/** Download state of each slot: "NORMAL", "RUNNING" or "TIMEOUT". */
	public static String isDLNum_1 = "NORMAL", isDLNum_2 = "NORMAL", isDLNum_3 = "NORMAL";
	public static int progressNum_1 = 0, progressNum_2 = 0, progressNum_3 = 0;
	public static boolean downloadPause = false;
	/** True while one of these Activities is in the foreground. */
	public static boolean onRun = false;
	public static SharedPreferences barPreferences;
	public static MoliheDBManager dbManager;
	public static Handler downlaodHandler;
	/** True between onCreate and onDestroy. */
	public boolean live = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MagicBoxApplication.getInstance().pushActivity(this);
		live = true;
		if (downlaodHandler == null) {
			downlaodHandler = new Handler(getMainLooper());
		}
		if (barPreferences == null) {
			barPreferences = getApplicationContext().getSharedPreferences("progressBar", MODE_PRIVATE);
		}
		if (dbManager == null) {
			dbManager = MoliheDBManager.getInstance(getApplicationContext());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		onRun = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		onRun = false;
	}

	@Override
	protected void onDestroy() {
		live = false;
		MagicBoxApplication.getInstance().popActivity(this);
		super.onDestroy();
	}

	public void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** The downloaded file of a post is missing. */
	public void notFound() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.video_local_not_found))
				.setPositiveButton(getString(R.string.OK), null).show();
	}

	/** Plays the downloaded file of a post, or tells that it is not there. */
	public void playVideo(String postId, String title) {
		String path = postId == null ? null : dbManager.getPostLocalPath(postId);
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			notFound();
			return;
		}
		Intent intent = new Intent(this, LocalMp4Player.class);
		intent.putExtra("type", LocalBasePlayer.TYPE_LOCAL);
		intent.putExtra("path", path);
		intent.putExtra("title", title);
		intent.putExtra("name", title);
		startActivity(intent);
	}

	/** Keeps the image at url under {@link LZX_Constant#BASE_PIC_PATH} (named by its last path part). */
	public static void saved(final String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				String name = url.substring(url.lastIndexOf("/") + 1);
				File dir = new File(LZX_Constant.BASE_PIC_PATH);
				dir.mkdirs();
				File target = new File(dir, name);
				File part = new File(dir, name + ".part");
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return;
					}
					InputStream in = connection.getInputStream();
					try {
						OutputStream out = new FileOutputStream(part);
						try {
							byte[] buffer = new byte[8192];
							int read;
							while ((read = in.read(buffer)) > 0) {
								out.write(buffer, 0, read);
							}
						} finally {
							out.close();
						}
					} finally {
						connection.disconnect();
						in.close();
					}
					part.renameTo(target);
				} catch (Exception e) {
					part.delete();
				}
			}
		}.start();
	}
}
