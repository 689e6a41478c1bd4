package com.dorrono.webviewbridge;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Files of the web-view bridge: where shared and downloaded images go, the camera's temporary
 * picture, and the picture shrinking before an upload to the page.
 */
public class JsWebviewBridgeUtil {

	private static final String ROOT = Environment.getExternalStorageDirectory().getPath()
			+ "/magicbox/";
	/** Downloaded images and archives (ends with a separator). */
	public static final String IMAGE_DOWNLOAD_PATH = ROOT + "download/";
	/** Camera and cropped pictures (ends with a separator). */
	public static final String IMAGE_TEMP_PATH = ROOT + "temp/";
	/** Largest side of a picture sent to the page. */
	private static final int MAX_SIDE = 640;

	private static JsWebviewBridgeUtil instance;

	public static synchronized JsWebviewBridgeUtil getInstance() {
		if (instance == null) {
			instance = new JsWebviewBridgeUtil();
			new File(IMAGE_TEMP_PATH).mkdirs();
		}
		return instance;
	}

	/** The file name of an address: its last path part without the query. */
	public String getImgUrlName(String url) {
		if (TextUtils.isEmpty(url)) {
			return "image.png";
		}
		String name = url;
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		return TextUtils.isEmpty(name) ? "image.png" : name;
	}

	/** Saves a picture under IMAGE_TEMP_PATH; the file's path, or null when it could not. */
	public String saveBmpToSd(Bitmap bitmap, String name) {
		if (bitmap == null || TextUtils.isEmpty(name)) {
			return null;
		}
		File dir = new File(IMAGE_TEMP_PATH);
		dir.mkdirs();
		File file = new File(dir, name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(name.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The picture scaled down to at most MAX_SIDE pixels a side (unchanged when smaller). */
	public Bitmap compressImagess(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side = Math.max(width, height);
		if (side <= MAX_SIDE) {
			return bitmap;
		}
		float scale = (float) MAX_SIDE / side;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}
}
