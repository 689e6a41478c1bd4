/*
 * Persists an H5 activity's timestamp and a processed flag in a private SharedPreferences file,
 * and pushes a boolean to registered listeners each time a timestamp is saved. init must run
 * before getInstance, which otherwise returns null. saveTimestamp compares the incoming stamp with
 * the stored one. A repeat stamp reports the stored processed flag inverted. A new stamp is stored
 * and, unless it is "0", marks the activity unprocessed. setProcessed and clearPrefs change what
 * the next repeat stamp reports.
 */
package com.dorrono.magicbox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorrono.libs.log.MagicLog;

import java.util.HashSet;
import java.util.Set;

public class H5ActivityStateManager {
	private static final String logTag = "WebH5ActivityUtils";

	private static final String prefsName = "webh5_activity_sp";
	private static final String timestampKey = "webh5_activity_timestamp";
	private static final String processKey = "webh5_activity_process";

	private static H5ActivityStateManager instance;
	private SharedPreferences prefs;
	/**
	 * A HashSet, so adding the same listener twice registers it once, and the order of
	 * notification is not defined.
	 */
	private Set<H5ActivityListener> listeners = new HashSet<>();

	private H5ActivityStateManager(Context context){
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public static void init(Context context){
		// Only the first call creates the instance; a context passed to any later call is ignored.
		if(instance == null){
			instance = new H5ActivityStateManager(context);
		}
	}

	public static H5ActivityStateManager getInstance(){
		return instance;
	}

	public void saveTimestamp(String timeStamp){
		MagicLog.debug(logTag, "saveH5ActivityTimeStamp");
		if (TextUtils.isEmpty(timeStamp)) {
			MagicLog.debug(logTag, "timeStamp is empty.");
			return;
		}
		MagicLog.debug(logTag, "newtimeStamp is " + timeStamp);

		String oldStamp = prefs.getString(timestampKey, "");
		MagicLog.debug(logTag, "oldStamp is" + oldStamp);
		// A repeat stamp writes nothing: with "100" stored, sending "100" again reports
		// !isProcessed() to listeners.
		if (timeStamp.equals(oldStamp)) {
			MagicLog.debug(logTag, "oldStamp is equals newTimeStamp");
			if (isProcessed()) {
				MagicLog.debug(logTag, "this activity is processed");
				notifyListeners(false);
			} else {
				MagicLog.debug(logTag, "this activity isnot overdued");
				notifyListeners(true);
			}
		} else {
			MagicLog.debug(logTag, "oldStamp is not equals newTimeStamp");
			// A new stamp of "0" is stored as already processed, so listeners get false; any other
			// new stamp, e.g. "100", stores processed=false and listeners get true.
			boolean isOverdued = timeStamp.equals("0");
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(timestampKey, timeStamp);
			editor.putBoolean(processKey, isOverdued);
			editor.apply();
			notifyListeners(!isOverdued);
		}
	}

	public void clearPrefs(){
		prefs.edit().clear().apply();
	}

	public void setProcessed(boolean processed){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(processKey, processed);
		editor.apply();
	}

	public boolean isProcessed(){
		// Defaults to true when nothing is stored, e.g. after clearPrefs, so a repeat stamp then
		// reports false.
		return prefs.getBoolean(processKey, true);
	}

	private boolean isInvalidTimestamp(String timestamp){
		return !(!TextUtils.isEmpty(timestamp) && TextUtils.isDigitsOnly(timestamp) && Long.parseLong(timestamp) <= System.currentTimeMillis() / 1000);
	}

	private void notifyListeners(boolean isOverdued){
		MagicLog.debug(logTag, "notifyH5ActivityListener");
		// Listeners run synchronously on the caller's thread while the set is iterated, so a
		// listener must not add or remove listeners inside onStateChanged.
		for (H5ActivityListener listener : listeners){
			listener.onStateChanged(isOverdued);
		}
	}

	public void addListener(H5ActivityListener listener){
		listeners.add(listener);
	}

	public void removeListener(H5ActivityListener listener){
		listeners.remove(listener);
	}

	public interface H5ActivityListener{
		void onStateChanged(boolean isOverdued);
	}
}
