/*
 * Looks up Android resource ids by name and type within the app's own package, through one shared
 * instance built from the first Context given to getInstance. Each getter calls
 * Resources.getIdentifier with a fixed type, while execute takes the type as an argument.
 */
package com.easemob.applib.utils;

import android.content.Context;
import android.content.res.Resources;

public class ResIdRetriever {

	private static ResIdRetriever mConverterInstance = null;
	private Resources mRes;
	private String mPackageName;

	private ResIdRetriever(Context context) {
		mRes = context.getResources();
		mPackageName = context.getPackageName();
	}

	/**
	 * Checks for null both outside and inside the class lock, so threads racing on first use
	 * create just one instance; later calls ignore their context argument.
	 */
	static public ResIdRetriever getInstance(Context context) {
		if (null == mConverterInstance) {

			synchronized (ResIdRetriever.class) {
				if (null == mConverterInstance) {

					mConverterInstance = new ResIdRetriever(context);
				}
			}
		}
		return mConverterInstance;
	}

	/**
	 * Takes the type before the name, the reverse of getIdentifier's order; getIdentifier returns
	 * 0 when no resource matches.
	 */
	public int execute(String resType, String resName) {
		return mRes.getIdentifier(resName, resType, mPackageName);
	}
	public int getLayoutId(String resName) {
		return mRes.getIdentifier(resName, "layout", mPackageName);
	}
	public int getStringId(String resName) {
		return mRes.getIdentifier(resName, "string", mPackageName);
	}
	public int getDrawableId(String resName) {
		return mRes.getIdentifier(resName, "drawable", mPackageName);
	}
	public int getStyleId(String resName) {
		return mRes.getIdentifier(resName, "style", mPackageName);
	}
	public int getId(String resName) {
		return mRes.getIdentifier(resName, "id", mPackageName);
	}
	public int getColorId(String resName) {
		return mRes.getIdentifier(resName, "color", mPackageName);
	}
	public int getAnimationId(String resName) {
		return mRes.getIdentifier(resName, "anim", mPackageName);
	}
	public int getBooleanId(String resName) {
		return mRes.getIdentifier(resName, "bool", mPackageName);
	}
	public int getArrayId(String resName) {
		return mRes.getIdentifier(resName, "array", mPackageName);
	}
}
