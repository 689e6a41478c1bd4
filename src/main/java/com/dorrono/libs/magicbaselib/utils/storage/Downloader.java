/*
 * Downloads one URL to a file on a background thread and reports progress and completion through a
 * main-thread Handler. A caller configures an instance with the setters and then calls
 * startDownload, which registers it under an increasing id in a static table, or download, which
 * wraps that call in a Promise. The worker streams the response body into the target file and
 * posts progress about once per elapsed second. At the end it posts the completion callback, which
 * also removes the id from the table; cancel(id) sets a flag that the worker checks between steps.
 */
package com.dorrono.libs.magicbaselib.utils.storage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import me.tangye.utils.async.Promise;

public class Downloader {

	private static SparseArray<Downloader> activeTasks = new SparseArray<>();
	private static int nextId;
	private int taskId;
	private volatile boolean cancelled;

	/**
	 * Created when the class initializes, so it binds to that thread's looper; the class must
	 * first be used on the main thread for callbacks to arrive there.
	 */
	private static Handler mainHandler = new Handler();
	private Context context;

	private String url;
	private File targetFile;
	private int timeoutMillis;
	/**
	 * Set to -1 until the response length is known, and stays -1 when the server sends no length.
	 */
	private int totalBytes;
	private int downloadedBytes;
	/**
	 * Bytes per second over the last measured interval; reset to 0 when the completion is posted.
	 */
	private int speed;

	private CompletionListener completionListener;
	private ProgressListener progressListener;
	private Runnable progressTask = new Runnable() {

		@Override
		public void run() {
			if (progressListener != null) {
				progressListener.onProgress(downloadedBytes, totalBytes, speed);
			}
		}
	};

	private static void register(Downloader task) {
		activeTasks.put(task.taskId, task);
	}

	private static void unregister(int taskId) {
		activeTasks.remove(taskId);
	}

	/**
	 * Unknown or finished ids are ignored. The running worker sees the flag at its next check,
	 * keeps what it has already written, and completes with an InterruptedException.
	 */
	public static void cancel(int taskId) {
		Downloader task = activeTasks.get(taskId);
		if (task != null) {
			task.markCancelled();
		}
	}

	private Downloader(Context context) {
		this.context = context;
		synchronized (Downloader.class) {
			// Ids come from one class-wide counter guarded by the class lock, so each instance
			// gets a distinct id.
			this.taskId = nextId++;
		}
	}

	private synchronized void markCancelled() {
		this.cancelled = true;
	}

	@MainThread
	public static Downloader create(Context context) {
		return new Downloader(context);
	}

	public Downloader setUrl(String url) {
		this.url = url;
		return this;
	}

	public Downloader setTimeout(int timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
		return this;
	}

	/**
	 * Deletes any existing file right away, at configuration time, and creates missing parent
	 * directories; the file is recreated empty when the download starts.
	 */
	public Downloader setTarget(File targetFile) {
		this.targetFile = targetFile;
		if (this.targetFile.exists()) {
			this.targetFile.delete();
		}
		File parentFile = this.targetFile.getParentFile();
		if (parentFile != null && !parentFile.exists()) {
			parentFile.mkdirs();
		}
		return this;
	}

	public Downloader setCompletionListener(CompletionListener completionListener) {
		this.completionListener = completionListener;
		return this;
	}

	public Downloader setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
		return this;
	}

	public Promise<DownloadResult> download() {
		return Promise.make(new Promise.DirectFunction<DownloadResult>() {

			@Override
			public void run(final Promise.Locker<DownloadResult> locker) {
				// Replaces any completion listener set earlier, turning the callback's error or
				// result into the promise's rejection or value.
				setCompletionListener(new CompletionListener() {

					@Override
					public void onComplete(Exception error, DownloadResult result) {
						if (error != null) {
							locker.reject(error);
						} else {
							locker.resolve(result);
						}
					}
				});
				startDownload();
			}
		}, Looper.getMainLooper());
	}

	public int startDownload() {
		register(this);
		new Thread() {

			@Override
			public void run() {
				BufferedInputStream in = null;
				FileOutputStream out = null;
				Exception error = null;
				try {
					totalBytes = -1;
					try {
						targetFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (cancelled)
						throw new IOException("已经取消");
					URLConnection urlConnection = new URL(url).openConnection();
					urlConnection.setConnectTimeout(timeoutMillis);
					urlConnection.setReadTimeout(timeoutMillis);
					in = new BufferedInputStream(urlConnection.getInputStream());
					out = new FileOutputStream(targetFile);
					byte buffer[] = new byte[1024];
					int lastSecond = 0;
					long lastSpeedBytes;
					long lastSpeedStart;

					if (cancelled)
						throw new IOException("已经取消");
					totalBytes = urlConnection.getContentLength();
					downloadedBytes = 0;
					speed = 0;
					lastSpeedStart = 0;
					lastSpeedBytes = downloadedBytes;
					if (cancelled)
						throw new IOException("已经取消");
					postProgress(0);
					long startTime = SystemClock.elapsedRealtime();
					for (int count = -1; (count = in.read(buffer, 0, 1024)) != -1; ) {
						if (cancelled)
							break;
						out.write(buffer, 0, count);
						downloadedBytes += count;
						long actualSpentMillis = SystemClock.elapsedRealtime() - startTime;
						int currentSecond = (int) Math.ceil(actualSpentMillis / 1000f);
						// With an unknown length of -1 this is never true, so every chunk posts
						// progress immediately.
						if (downloadedBytes < totalBytes) {
							// report progress and speed once per started second
							if (lastSecond != currentSecond) {
								lastSecond = currentSecond;
								// Example: at 1500 ms currentSecond is 2, so the report is delayed
								// 500 ms to the second boundary. If 300000 bytes arrived since the
								// mark at 0 ms, speed is 300000*1000/1500 = 200000 bytes per
								// second. The divisor is positive because a new second means time
								// has passed since the last mark.
								long delay = (currentSecond * 1000L) - actualSpentMillis;
								postProgress(delay % 1000);
								speed = (int) ((downloadedBytes - lastSpeedBytes) * 1000
										/ (actualSpentMillis - lastSpeedStart));
								lastSpeedStart = actualSpentMillis;
								lastSpeedBytes = downloadedBytes;
							}
						} else {
							postProgress(0);
						}
					}
					out.flush();
				} catch (IOException e) {
					error = e;
				} finally {
					// A close failure replaces any earlier error, and the input stream's failure
					// takes precedence over the output's.
					IOException inCloseError = closeQuietly(in);
					IOException outCloseError = closeQuietly(out);
					if (null != inCloseError)
						error = inCloseError;
					else if (null != outCloseError)
						error = outCloseError;
				}

				// Cancellation overrides any I/O error and reports an InterruptedException, with
				// result.cancelled set.
				final DownloadResult result = new DownloadResult(targetFile, url, cancelled);
				final Exception finalError;
				if (cancelled)
					finalError = new InterruptedException("已取消下载");
				else
					finalError = error;
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						speed = 0;
						if (completionListener != null) {
							completionListener.onComplete(finalError, result);
						}
						// The id is freed only after the listener has run, on the main thread.
						unregister(taskId);
					}
				});
			}
		}.start();

		return taskId;
	}

	private static IOException closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				return e;
			}
		}
		return null;
	}

	public interface CompletionListener {

		void onComplete(@Nullable Exception error, @NonNull DownloadResult result);
	}

	public interface ProgressListener {

		void onProgress(int currentBytes, int totalBytes, int speed);
	}

	public static class DownloadResult {

		@NonNull
		public final File file;
		@NonNull
		public final String url;
		@NonNull
		public final boolean cancelled;

		public DownloadResult(File file, String url, boolean cancelled) {
			this.file = file;
			this.url = url;
			this.cancelled = cancelled;
		}
	}

	/**
	 * Every report posts the same Runnable, which reads the counters when it runs rather than when
	 * it was posted.
	 */
	private void postProgress(long delay) {
		if (delay <= 0) {
			mainHandler.post(progressTask);
		} else {
			mainHandler.postDelayed(progressTask, delay);
		}
	}
}
