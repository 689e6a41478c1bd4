package com.dorrono.libs.context;

import android.app.Activity;
import android.content.Context;

public class ContextHolder {
	private static ContextHolder instance = null;
	private static Context context;
	private ContextHolder(){}
	/**
	 * Each call replaces the stored context with the given activity's application context, even when the instance
	 * already exists.
	 */
	public synchronized static ContextHolder getInstance(Activity context){
		ContextHolder.context = context.getApplicationContext();
		if(instance ==null)
			instance = new ContextHolder();
		
		return instance;
	}

}
