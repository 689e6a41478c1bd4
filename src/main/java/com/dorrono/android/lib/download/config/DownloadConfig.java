/*
 * Stores the settings of one named download setup in its own private SharedPreferences file. The
 * settings are a network-mode bitmask (Wi-Fi and/or mobile) and a maximum download count. Changes
 * are staged in an Editor and written by save(). canDownload combines the saved mode, the task's
 * own network permissions and the live connection state.
 */
package com.dorrono.android.lib.download.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrono.android.lib.download.DownloadTask;
import com.dorrono.android.lib.download.network.NetworkState;

public class DownloadConfig {

    public static final int NETWORK_MOBILE = DownloadTask.NETWORK_MOBILE;
    public static final int NETWORK_WIFI = DownloadTask.NETWORK_WIFI;

    public static final String KEY_NETWORK_MODE = "_network_mode";
    public static final String KEY_MAX_DOWNLOAD_COUNT = "_max_download_count";

    /**
     * Wi-Fi only (value 2) unless a mode has been saved.
     */
    public static final int DEFAULT_NETWORK_MODE = NETWORK_WIFI;
    public static final int DEFAULT_MAX_DOWNLOAD_COUNT = 3;

    private final SharedPreferences preferences;
    private final String name;

    /**
     * Each name gets a separate preferences file, so configs opened with the same name share their
     * settings.
     */
    public static DownloadConfig open(Context context, String name) {
        SharedPreferences preferences = context.getSharedPreferences(
                "_download_config_" + name, Context.MODE_PRIVATE);
        return new DownloadConfig(preferences, name);
    }

    private DownloadConfig(SharedPreferences preferences, String name) {
        super();
        this.preferences = preferences;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * The editor begins with the currently saved mode, so bit toggles change that value rather
     * than zero; nothing is stored until save().
     */
    public Editor edit() {
        Editor editor = new Editor();
        editor.config = this;
        editor.editor = preferences.edit();
        editor.networkMode = getNetworkMode();
        return editor;
    }

    public int getNetworkMode() {
        return preferences.getInt(KEY_NETWORK_MODE, DEFAULT_NETWORK_MODE);
    }

    public boolean isWifiEnabled() {
        return (getNetworkMode() & NETWORK_WIFI) > 0;
    }

    public boolean isMobileEnabled() {
        return (getNetworkMode() & NETWORK_MOBILE) > 0;
    }

    /**
     * True if at least one route is fully open: enabled in config, allowed by the task and
     * connected. Example: default mode 2 with only mobile connected gives false even if the task
     * allows mobile.
     */
    public boolean canDownload(DownloadTask task) {
        return (isWifiEnabled() && task.isWifiAllowed() && NetworkState.isWifiConnected()) ||
                (isMobileEnabled() && task.isMobileAllowed() && NetworkState.isMobileConnected());
    }

    public int getMaxDownloadCount() {
        return preferences.getInt(KEY_MAX_DOWNLOAD_COUNT, DEFAULT_MAX_DOWNLOAD_COUNT);
    }

    public static class Editor {

        private DownloadConfig config;
        private SharedPreferences.Editor editor;
        /**
         * A running copy of the mode, so chained setWifiEnabled and setMobileEnabled calls build
         * on each other's result.
         */
        private int networkMode;

        private Editor() {
        }

        /**
         * Replaces the whole mode; later bit toggles on this editor start from this value.
         */
        public Editor setNetworkMode(int networkMode) {
            this.networkMode = networkMode;
            editor.putInt(KEY_NETWORK_MODE, networkMode);
            return this;
        }

        /**
         * Sets or clears the wifi bit of the mode staged in this editor (initially the saved
         * mode). Saved 1 with enabled true stores 3, and
         * saved 3 with false stores 1.
         */
        public Editor setWifiEnabled(boolean enabled) {
            if (enabled) {
                editor.putInt(KEY_NETWORK_MODE, networkMode |= NETWORK_WIFI);
            } else {
                editor.putInt(KEY_NETWORK_MODE, networkMode &= ~NETWORK_WIFI);
            }
            return this;
        }

        /**
         * Same as setWifiEnabled but on bit 0: saved 2 with true stores 3.
         */
        public Editor setMobileEnabled(boolean enabled) {
            if (enabled) {
                editor.putInt(KEY_NETWORK_MODE, networkMode |= NETWORK_MOBILE);
            } else {
                editor.putInt(KEY_NETWORK_MODE, networkMode &= ~NETWORK_MOBILE);
            }
            return this;
        }

        public Editor setMaxDownloadCount(int count) {
            editor.putInt(KEY_MAX_DOWNLOAD_COUNT, count);
            return this;
        }

        /**
         * apply() updates the in-memory preferences at once and writes to disk in the background;
         * registered change listeners are notified.
         */
        public void save() {
            editor.apply();
        }

    }

}
