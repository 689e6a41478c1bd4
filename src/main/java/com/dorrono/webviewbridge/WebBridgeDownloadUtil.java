/*
 * Downloads a URL into a file with HttpURLConnection, blocking the calling thread, and reports
 * progress, success or failure to one listener. The single shared instance holds both the listener
 * and the tag from setHttpTag, so callers set the tag right before execute and every callback
 * carries that tag back.
 */
package com.dorrono.webviewbridge;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebBridgeDownloadUtil {
	private OnFileDownloadListener onFileDoanloadListener;
	private int mTag;

	private Context mContext;
	private static WebBridgeDownloadUtil instance;
	public static synchronized WebBridgeDownloadUtil getInstance(Context context) {
		if (instance == null) {
			instance = new WebBridgeDownloadUtil(context);
		}
		return instance;
	}

	private WebBridgeDownloadUtil(Context context) {
		this.mContext=context;	
	}
	
	public void setHttpTag(int Tag){
		mTag=Tag;
	}

	/**
	 * mFilePath must end with a separator because the target is built by joining text, for example
	 * "/sdcard/img/" plus "a.png"; missing folders are created first.
	 */
	public void execute(String mHttpUrl,String mFilePath,String mFileName) {
		File saveFile=new File(mFilePath);
		if(!saveFile.exists()){
			saveFile.mkdirs();
			}
		HttpURLConnection urlcon = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			// Rejects names that could point outside the folder; the check sits inside try, so a
			// rejection reaches onFailure.
			if (mFileName != null && !isPlainFileName(mFileName)) {
				throw new IOException("Invalid file name: " + mFileName);
			}
			URL url = new URL(mHttpUrl);
			urlcon = (HttpURLConnection) url.openConnection();
			is = urlcon.getInputStream();
			// This is -1 when the server sends no length, which suppresses progress reports.
			int filelen = urlcon.getContentLength();
			byte[] buffer = new byte[1024 * 4];
			int length = -1;
			int hasLength = 0;
			os = new FileOutputStream(mFilePath+mFileName);
			while ((length = is.read(buffer)) != -1) {
				hasLength = hasLength + length;
				os.write(buffer, 0, length);

				// progress is only known when the server sends a content length
				if (onFileDoanloadListener != null && filelen > 0) {

					// The long multiply avoids int overflow on large files; for example 8192 of
					// 16384 bytes gives 50.
					int current = (int) ((long) hasLength * 100 / filelen);
					onFileDoanloadListener.onCurrentProgress(mTag, current);
				}
			}
			// The streams are closed before onSuccess so the file is complete when the listener
			// reads it; closing again in finally does no harm.
			os.close();
			is.close();	
			if (onFileDoanloadListener != null) {
				onFileDoanloadListener.onSuccess(mTag, mFilePath+mFileName);
			}
			return;
		} catch (Exception e) {
			if (onFileDoanloadListener != null) {
				// This covers invalid names, malformed URLs and I/O or HTTP errors; the message
				// may be null.
				onFileDoanloadListener.onFailure(mTag, e.getMessage());
			}

		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ignored) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
			if (urlcon != null) {
				urlcon.disconnect();
			}
		}
	}

	

	// a file name must name an entry directly inside the download folder
	private static boolean isPlainFileName(String name) {
		// For example "a.png" passes, while "a/b", "..\\x" and ".." fail.
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf('\0') < 0 && !name.equals(".") && !name.equals("..");
	}

	public interface OnFileDownloadListener {
		public void onSuccess(int Tag, String filepath);

		public void onFailure(int Tag, String errorinfo);

		public void onCurrentProgress(int Tag, int current);

	}

	public void setOnFileDownloadListener(OnFileDownloadListener mListener) {
		onFileDoanloadListener = mListener;
	}
}
