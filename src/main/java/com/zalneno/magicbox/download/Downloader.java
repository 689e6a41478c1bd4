/*
 * Splits one HTTP download into byte ranges that parallel threads fetch into one shared local
 * file. Each range's progress is saved through DBManager so a later run can resume.
 * getDownloaderInfors must run first: it either probes the content length and preallocates the
 * file, or reloads the saved ranges. download then starts one MyThread per range. The threads
 * share the state field, the watchdog and the speed counters, report to the listener, and check
 * size and MD5 when done. Stalls and I/O failures stop the download and post a handler message
 * with what 3 after six seconds.
 */
package com.zalneno.magicbox.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalneno.magicbox.download.db.DBManager;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.service.MoliheService;
import com.zalneno.magicbox.util.CommonUtil;
import com.zalneno.magicbox.util.Helper;
import com.zalneno.magicbox.util.MoliheRegister;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Downloader {
	private static final String TAG = "Downloader";
	/**
	 * State values; download starts threads only when state is not DOWNLOADING, and threads stop
	 * when they see PAUSE.
	 */
	public static final int INIT = 1;
	public static final int DOWNLOADING = 2;
	public static final int PAUSE = 3;
	/**
	 * One DownloadInfo per thread range; it is null until getDownloaderInfors runs, and download
	 * does nothing while it is null.
	 */
	private List<DownloadInfo> infos;
	private int state = INIT;
	public DownloadTask.IDownloadListener listener;
	
	private String urlstr;
	private String localfile;
	private String md5;
	private int threadcount;
	private Context context;
	/**
	 * Set by init from the response's content length; MyThread reloads it from settings when it is
	 * still 0 on the resume path.
	 */
	private int fileSize;
	/**
	 * Slot index into the Helper arrays (infoMovies, FILESIZES, localPaths, itemCards and others);
	 * set by getDownloaderInfors and download.
	 */
	private int num = -1;
	public Handler mHandler;
	private int timeoutCounter = 0;
	private int usedTime = 0;
	private int count = 0;
	public long startTime = 0;
	private long curTime;
	/**
	 * Bytes received since the last pause, summed over all threads; it is the numerator of the
	 * speed shown on the item card.
	 */
	private int lastCompleteSize = 0;
	private int downloadSpeed = 0;
	int fileSizeCounter = 0;
	// Watchdog: if no data arrives in time, pause and ask the handler to restart the download
	public Runnable downloadTimeOut = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "downloadTimeOut is running !!!!!");
			// Running threads see PAUSE at their next wifi-checked chunk and return.
			state = PAUSE;
			mHandler.removeCallbacks(downloadTimeOut);
			MoliheService.downloaders.remove(urlstr);
			Message message = Message.obtain();
			message.what = 3;
			message.arg1 = num;
			// what 3 with arg1 set to the slot is the same restart request that retryDownload and
			// the socket-timeout path post.
			mHandler.sendMessageDelayed(message, 6000);
		}
	};


	/**
	 * Only stores the arguments; no network or file work happens until getDownloaderInfors.
	 */
	public Downloader(String urlstr, String localfile, int threadcount,
			Context context, Handler mHandler, DownloadTask.IDownloadListener listener,
			String md5) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		Log.v(TAG, "new Dwonloader localfile >>>>> " + this.localfile);
		this.threadcount = threadcount;
		this.mHandler = mHandler;
		this.context = context;
		this.listener = listener;
		this.count = 0;
		this.md5 = md5;
	}

	public boolean isdownloading() {
		return state == DOWNLOADING;
	}

	/**
	 * Returns a LoadInfo with the total size, the bytes already done and the URL, and fills infos
	 * for download.
	 */
	public LoadInfo getDownloaderInfors(int num) {
		this.num = num;
		// The branch depends on what DBManager.isHasInfors reports for the URL; when it is true,
		// the size is probed and new ranges are built with zero progress.
		if (isFirst(urlstr)) {
			init(num);
			Log.v("TAG", "isFirst fileSize >>>>> " + fileSize);
			// Example: fileSize 1000 and threadcount 3 give range 333, so the ranges are 0-332,
			// 333-665 and, from the last-range step, 666-999.
			int range = fileSize / threadcount;
			infos = new ArrayList<DownloadInfo>();
			for (int i = 0; i < threadcount - 1; i++) {
				DownloadInfo info = new DownloadInfo(i, i * range, (i + 1)
						* range - 1, 0, urlstr);
				infos.add(info);
			}
			// The last range ends at fileSize - 1, so the bytes left over by the integer division
			// go to the last thread.
			DownloadInfo info = new DownloadInfo(threadcount - 1,
					(threadcount - 1) * range, fileSize - 1, 0, urlstr);
			infos.add(info);
			// Ranges are saved only when the size is known and the URL is still one of the movie's
			// sources.
			if(fileSize > 0 && checkUrl(num, urlstr)) {
				DBManager.getInstance(context).saveInfos(infos);
			}
			return new LoadInfo(fileSize, 0, urlstr);
		} else {
			// Resume path: the size is the sum of the range lengths and the progress is the sum of
			// the saved per-range counts.
			infos = DBManager.getInstance(context).getInfos(urlstr);
			int size = 0;
			int compeleteSize = 0;
			for (DownloadInfo info : infos) {
				compeleteSize += info.getCompeleteSize();
				size += (info.getEndPos() - info.getStartPos() + 1);
				// An endPos below 1024 makes the divisor in the log expression zero; the
				// ArithmeticException is caught so the summing loop goes on.
				try {
					Log.v("TAG", "not isFirst size = " + compeleteSize + "/" + info.getEndPos() + "   " + compeleteSize / 1024 * 100
							/ (info.getEndPos() / 1024) + "%");
				} catch (Exception e) {
					continue;
				}
			}
			return new LoadInfo(size, compeleteSize, urlstr);
		}
	}

	/**
	 * Opens a GET connection only to read the content length. It stores that length under
	 * FILESIZES[num] and sizes the local file to it.
	 */
	private void init(int num) {
		try {
			URL url = new URL(urlstr);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			
			connection.setConnectTimeout(15000);
			connection.setRequestMethod("GET");
			fileSize = connection.getContentLength();
			Log.i("init(int num)", "init[" + num + "]: " + fileSize);
			// Persisted so a thread of a resumed downloader, whose fileSize is still 0, can
			// restore it.
			Helper.settings.edit().putInt(Helper.FILESIZES[num], fileSize).commit();

			File file = new File(localfile);
			if (!file.exists()) {
				file.createNewFile();
			}
			// "rwd" mode writes file content synchronously; setLength reserves the full size so
			// each thread can seek into its own range.
			RandomAccessFile accessFile = new RandomAccessFile(file,"rwd");
			try {
				accessFile.setLength(fileSize);
			} finally {
				accessFile.close();
				connection.disconnect();
			}
		} catch (IOException e) {
			Log.e(TAG,"11111111111111111111111111111111111111111111111111111");
			retryDownload();
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private boolean isFirst(String urlstr) {
		return DBManager.getInstance(context).isHasInfors(urlstr);
	}

	/**
	 * Each thread resumes at startPos plus its saved progress; a second call while DOWNLOADING
	 * starts nothing.
	 */
	public void download(int num) {
		this.num = num;
		if (infos != null && state != DOWNLOADING) {
			state = DOWNLOADING;
			for (DownloadInfo info : infos) {
				new MyThread(info.getThreadId(), info.getStartPos(),
						info.getEndPos(), info.getCompeleteSize(),
						info.getUrl(), num).start();
			}
		}
	}
	
	public void updateProgress(Downloader downloader,int state, String url, int compeleteSize, int fileSize) {
		listener.update(downloader, state, url, compeleteSize, fileSize);
	}
	/**
	 * Cancels the watchdog and removes the saved ranges for the URL, so the next
	 * getDownloaderInfors takes the other branch.
	 */
	public void delete(String urlstr) {
		mHandler.removeCallbacks(downloadTimeOut);
		DBManager.getInstance(context).delete(urlstr);
	}

	/**
	 * Only sets the flag, without interrupting threads; they check it inside their read loop.
	 */
	public void pause() {
		state = PAUSE;
		lastCompleteSize = 0;
		mHandler.removeCallbacks(downloadTimeOut);
	}
	
	/**
	 * Back to INIT so a later download call can start threads again.
	 */
	public void reset() {
		 state = INIT;
	}
	
	// Checks whether the url is still one of the movie's download sources
	public boolean checkUrl(int num, String url) {
		
		// These three titles make the check false without looking at the sources.
		Info_Movie infoMovie = Helper.infoMovies[num];
		boolean flag = false;
		if ("NOMOVIE".equals(infoMovie.title) || "NOWIFI".equals(infoMovie.title)
				|| "MOVIEERROR".equals(infoMovie.title)) {
			return flag;
		}
		
		int size = 0;
		// A missing video or source list leaves size at 0, which makes the check false.
		try {
			size = infoMovie.videos.get(0).downloadSources.size();
		} catch (Exception e) {
			
		}
		
		if (size == 0) {
			return flag;
		} else if(size == 1) {
			// Removing "amp;" turns an HTML-escaped "&amp;" back into "&" before comparing.
			String str = infoMovie.videos.get(0).downloadSources.get(0)
					   .replaceAll("amp;", "").toString();
			// Any source without "http:" or "https:" makes the whole check false.
			if (str.indexOf("http:") == -1 && str.indexOf("https:") == -1) {
				flag = false;
				return flag;
			}
			if (url.equals(str)) {
				flag = true;
			}
			return flag;
		} else {
			for (int i = 0; i < size; i++) {
				String url2 = infoMovie.videos.get(0).downloadSources.get(i)
							       .replaceAll("amp;", "").toString();	
				if (url2.indexOf("http:") == -1 && url2.indexOf("https:") == -1) {
					flag = false;
					return flag;
				}
				
				// With several sources, a match at any index counts.
				if (url.equals(url2)) {
					flag = true;
				}
			}
			return flag;
		}
	}
	
	/**
	 * Fetches one byte range into the shared file and saves its progress after every chunk.
	 */
	public class MyThread extends Thread {
		private int threadId;
		private int startPos;
		private int endPos;
		private int compeleteSize;
		private String urlstr;
		private int num;

		public MyThread(int threadId, int startPos, int endPos,
				int compeleteSize, String urlstr, int num) {
			this.threadId = threadId;
			this.startPos = startPos;
			this.endPos = endPos;
			this.compeleteSize = compeleteSize;
			this.urlstr = urlstr;
			this.num = num;
			Log.v(TAG, "new MyThread localfile >>>>> " + localfile);
		}

		@Override
		public void run() {
			// Without a wifi or 3G network the thread ends without doing anything.
			if (Helper.checkWifiNetworkInfo(context) || Helper.check3GNetworkInfo(context)) {
				
				// fileSize is 0 on the resume path, because init never ran for this instance.
				if (fileSize == 0 ) {
					fileSize = Helper.settings.getInt(Helper.FILESIZES[num], 0);
				}
				Log.e(TAG, "MyThread[" + num + "]: compeleteSize >>>>>>>>>>>>>>>>>>>>>> " + compeleteSize );
				Log.e(TAG, "MyThread[" + num + "]： fileSize >>>>>>>>>>>>>>>>>>>>>>>>>>> " + fileSize);
				
				// Compares this thread's progress to the whole file size. When that counts as
				// done, it reports progress without opening a connection.
				if (compeleteSize != 0 && fileSize != 0
						&& fileSize != -1 && compeleteSize >= fileSize) {
					MoliheService.downloaders.remove(urlstr);
					updateProgress(Downloader.this, state, urlstr, compeleteSize, fileSize);
				} else if (compeleteSize != 0 && fileSize != 0
						&& fileSize != -1 && compeleteSize + 1 == fileSize) {
					MoliheService.downloaders.remove(urlstr);
					updateProgress(Downloader.this, state, urlstr, compeleteSize,
							fileSize);
				} else {
					Log.i("run()fileSize", "run() fileSize[" + num + "]: " + fileSize);
					HttpURLConnection connection = null;
					RandomAccessFile randomAccessFile = null;
					InputStream is = null;
					try {
						URL url = new URL(urlstr);
						connection = (HttpURLConnection) url.openConnection();
						connection.setConnectTimeout(20 * 1000);
						connection.setReadTimeout(30 * 1000);
						connection.setRequestMethod("GET");
						Log.d(TAG, "bytes=" + (startPos + compeleteSize) + "-"
								+ fileSize);
						// Example: startPos 0, compeleteSize 500, endPos 999 gives
						// "bytes=500-999". The request runs to the last byte of this thread's range.
						connection.setRequestProperty("Range", "bytes="
								+ (startPos + compeleteSize) + "-"
								+ endPos);
						File file = new File(localfile);
						randomAccessFile = new RandomAccessFile(file, "rw");
						// Writes start at the resume offset inside this thread's range.
						randomAccessFile.seek(startPos + compeleteSize);
						is = connection.getInputStream();
						int responseCode = connection.getResponseCode();
						// A 200 reply carries the body from byte 0, so the bytes before the seek
						// offset are skipped.
						if (responseCode == HttpURLConnection.HTTP_OK) {
							long toSkip = startPos + compeleteSize;
							while (toSkip > 0) {
								long skipped = is.skip(toSkip);
								if (skipped <= 0) {
									throw new IOException("skip failed");
								}
								toSkip -= skipped;
							}
						}
						// Other codes are only logged, and reading goes ahead.
						if (responseCode != HttpURLConnection.HTTP_PARTIAL
								&& responseCode != HttpURLConnection.HTTP_OK) {
							Log
									.d(
											TAG,
											"download conn responsecode isn't  HTTP_OK------responseCode:"
													+ connection
															.getResponseCode());
						}
						byte[] buffer = new byte[60 * 1024];
						int length = -1;
						Helper.localPaths[num] = localfile;
						Helper.settings.edit()
							   .putString(Helper.LOCAL_PATHS[num],localfile)
							   .commit();
						// Armed before the first read and re-armed after each chunk, so it fires
						// only after 30 seconds without data.
						mHandler.postDelayed(downloadTimeOut, 30 * 1000);
						
						startTime = System.currentTimeMillis();
						while ((length = is.read(buffer)) != -1) {
							randomAccessFile.write(buffer, 0, length);
							compeleteSize += length;
							lastCompleteSize += length;
							// Progress is saved after every chunk, so a restart resumes after the
							// last chunk written.
							DBManager.getInstance(context).updataInfos(threadId,
									compeleteSize, urlstr);
							
							// Only the wifi path goes on; on mobile data the thread returns after
							// writing one chunk.
							if (Helper.checkWifiNetworkInfo(context)) {
								updateProgress(Downloader.this, state, urlstr, compeleteSize,
										fileSize);
								curTime = System.currentTimeMillis();
								// Example: 3,145,728 bytes in 3 s gives 3,145,728 / 3 / 1024 =
								// 1024 KB/s; usedTime is raised to 1 so a chunk under a second
								// doesn't divide by zero.
								usedTime = (int) ((curTime - startTime) / 1000);
								if (usedTime == 0) {
									usedTime = 1;
								}
								downloadSpeed = lastCompleteSize / usedTime / 1024;
								if (Helper.itemCards != null) {
									Helper.itemCards[num].updateDownloadSpeed(downloadSpeed);
								}
								// Uses the same completion rule as the pre-connection check: this
								// thread's count against the whole size.
								if (compeleteSize > 0 && fileSize > 0
										&& (compeleteSize >= fileSize || (compeleteSize + 1) == fileSize)) {
									Log.d(TAG, "md5: " + md5 +"   fileMD5: " + Helper.fileMD5(localfile));	
									
									// A finished file under 1 MiB is dropped: the card is removed,
									// what 2 is posted, the movie id is saved through
									// saveClearMovie and a MANUALDELITEMCARD broadcast gives the
									// reason.
									if (compeleteSize < 1024 * 1024) {
										if (MoliheRegister.activity != null) {
											MoliheRegister.activity.deleteItem(num, false);
										} 
										Message message = Message.obtain(); 
										message.what = 2;
										message.arg1 = num;
									    mHandler.sendMessageDelayed(message,1000);
									    CommonUtil.getInstance().saveClearMovie(Helper.infoMovies[num].id);
										Intent manualdelintent = new Intent("MANUALDELITEMCARD");
										manualdelintent.putExtra("num", num);
										manualdelintent.putExtra("reason", "compeleteSize<1M");
										context.sendBroadcast(manualdelintent);
										return;
									} else {
										// An md5 of "" or "null" skips verification, and the slot
										// is marked finished.
										if (!"".equals(md5) && !"null".equals(md5)) {
											if (md5.equals(Helper.fileMD5(localfile))) {
												Helper.isFinishs[num] = true;
												Helper.writePauseStatePreferences(0, num);
												Helper.settings.edit().putBoolean(Helper.FINISHS[num], true).commit();	
												Log.d(TAG, "yes , md5 is equal");												
											} else {
												Log.d(TAG, "no , md5 isn't equal ");
												// On a mismatch the download is torn down, and its
												// saved ranges are deleted before the slot is
												// cleared.
												pause();
												MoliheService.downloaders.remove(urlstr);
												delete(urlstr);
												reset();
												mHandler.removeCallbacks(downloadTimeOut);
												
												
												Message message = Message.obtain(); 
												message.what = 2;
												message.arg1 = num;
											    mHandler.sendMessageDelayed(message,1000);
											    CommonUtil.getInstance().saveClearMovie(Helper.infoMovies[num].id);
												Intent manualdelintent = new Intent("MANUALDELITEMCARD");
												manualdelintent.putExtra("num", num);
												manualdelintent.putExtra("reason", "md5 isn't equal");
												context.sendBroadcast(manualdelintent);
												return;
											} 
										} else {
											Helper.writePauseStatePreferences(0, num);
											Helper.isFinishs[num] = true;
											Helper.settings.edit().putBoolean(Helper.FINISHS[num], true).commit();
											Log.d(TAG, "md5 is null");	
	
										}
									}
								}
								// After each chunk the URL must still be one of the movie's
								// sources; if not, the saved ranges are dropped and the thread
								// stops.
								if (!checkUrl(num, urlstr)) {
									pause();
									MoliheService.downloaders.remove(urlstr);
									delete(urlstr);
									reset();
									mHandler.removeCallbacks(downloadTimeOut);
									return;
								}
								// Back to INIT so a later download call can restart from the saved
								// progress.
								if (state == PAUSE) {
									Log.v(TAG, "[" + num
											+ "] This Thread is PAUSE ===== "
											+ localfile);
									
									mHandler.removeCallbacks(downloadTimeOut);
									MoliheService.downloaders.remove(urlstr);
									state = INIT;
									return;
								} 
								
								mHandler.removeCallbacks(downloadTimeOut);
								mHandler.postDelayed(downloadTimeOut,
										30 * 1000);

								// Exact equality ends the watchdog; the loop still reads until the
								// stream ends.
								if (compeleteSize == fileSize) {
									state = INIT;
									mHandler.removeCallbacks(downloadTimeOut);
								}
								count = 0;
							} else {	
								return;
							}
						}
						
					} catch (SocketTimeoutException e) {
						Log.e("SocketTimeoutException", "SocketTimeoutException: " + e);
						mHandler.removeCallbacks(downloadTimeOut);
						if (connection != null) {
							connection.disconnect();
						}
						timeoutCounter++;
						Log.e("SocketTimeoutException", "download[" + num + "] restart: "
								+ timeoutCounter);
						pause();
						reset();
						MoliheService.downloaders.remove(urlstr);
						Message message = Message.obtain();
						message.what = 3;
						message.arg1 = num;
						mHandler.sendMessageDelayed(message, 6000);				
					} catch (FileNotFoundException e) {
						Log.e(TAG, "This Video is Not Found ===== " + localfile);
						Log.e(TAG,"download[" + num + "]: 22222222222222222222222222222222222222222222222222222222");
						retryDownload();
					} catch (IOException e) {
						Log.e(TAG,"download[" + num + "]: 3333333333333333333333333333333333333333333333333333333333");
						retryDownload();
					} catch (Exception e) {
						state = PAUSE;
						Log.e("Other Exception", "Other Exception: " + e);
						e.printStackTrace();
						mHandler.removeCallbacks(downloadTimeOut);
					} finally {
						if (connection != null)
							connection.disconnect();
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
							}
						}
						if (randomAccessFile != null) {
							try {
								randomAccessFile.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Applies the same size and MD5 rules as MyThread's completion step, but only broadcasts or
	 * marks the slot finished. It posts no handler message and clears no state.
	 */
	private void checkMD5(int compeleteSize) {
		if (compeleteSize > 0 && fileSize > 0) {
			if (compeleteSize < 1024 * 1024) {
				Log.e("compeleteSize", "++++++++++++++");
				Intent manualdelintent = new Intent("MANUALDELITEMCARD");
				manualdelintent.putExtra("num", num);
				manualdelintent.putExtra("reason", "compeleteSize<1M");
				context.sendBroadcast(manualdelintent);	
			} else if (!"".equals(md5) && !"null".equals(md5)) {
				try {
					if (md5.equals(Helper.fileMD5(localfile))) {
						Helper.isFinishs[num] = true;
						Helper.settings.edit().putBoolean(Helper.FINISHS[num], true).commit();	
						Log.e(TAG, "yes , md5 is equal");												
					} else {
						Log.e(TAG, "no , md5 isn't equal ");
						Intent manualdelintent = new Intent("MANUALDELITEMCARD");
						manualdelintent.putExtra("num", num);
						manualdelintent.putExtra("reason", "md5 isn't equal");
						context.sendBroadcast(manualdelintent);
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}
	}
	
	/**
	 * Stops the download, counts the restart and, after six seconds, asks the handler (what 3,
	 * arg1 set to the slot) to start it again.
	 */
	private void retryDownload() {
		Log.e(TAG, "download[" + num + "]: 3333333333333333333333333333333333333333333333333333333333");
		mHandler.removeCallbacks(downloadTimeOut);
		timeoutCounter++;
		Log.e("SocketTimeoutException", "download[" + num + "] restart: " + timeoutCounter);
		pause();
		reset();
		MoliheService.downloaders.remove(urlstr);
		Message message = Message.obtain();
		message.what = 3;
		message.arg1 = num;
		mHandler.sendMessageDelayed(message, 6000);
	}
}
