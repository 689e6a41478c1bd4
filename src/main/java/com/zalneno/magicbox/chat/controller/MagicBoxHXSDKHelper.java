package com.zalneno.magicbox.chat.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's hold on the Easemob chat SDK: starts it once, keeps the chat id and password, tells
 * its listeners about the connection (connected, lost, account removed, signed in elsewhere) and
 * fetches the blacklist.
 */
public class MagicBoxHXSDKHelper {

	/** Connection events, on the SDK's thread. */
	public interface ChatConnectionListener {
		void currentAccountRemoved();

		void connectionConflict();

		void connectionDisconnected(int error);

		void connectionConnected();
	}

	/** Easemob's error codes for a removed account and for a login on another device. */
	private static final int ERROR_USER_REMOVED = -1023;
	private static final int ERROR_CONNECTION_CONFLICT = -1014;

	private static final String PREFS = "hx_sdk_helper";
	private static final String KEY_HXID = "hxid";

	private static MagicBoxHXSDKHelper instance;

	private final List<ChatConnectionListener> listeners = new CopyOnWriteArrayList<ChatConnectionListener>();
	private SharedPreferences preferences;
	private boolean inited = false;
	private volatile boolean blackListSynced = false;
	private String hxId;
	private String password;

	public static synchronized MagicBoxHXSDKHelper getHxSDKHelper() {
		if (instance == null) {
			instance = new MagicBoxHXSDKHelper();
		}
		return instance;
	}

	/** Starts the SDK (once); true when it is ready. */
	public synchronized boolean onInit(Context context) {
		if (inited) {
			return true;
		}
		Context app = context.getApplicationContext();
		preferences = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (hxId == null) {
			hxId = preferences.getString(KEY_HXID, null);
		}
		EMChat.getInstance().init(app);
		EMChatManager.getInstance().getChatOptions().setUseRoster(false);
		EMChatManager.getInstance().addConnectionListener(new EMConnectionListener() {
			@Override
			public void onConnected() {
				for (ChatConnectionListener listener : listeners) {
					listener.connectionConnected();
				}
			}

			@Override
			public void onDisconnected(int error) {
				for (ChatConnectionListener listener : listeners) {
					if (error == ERROR_USER_REMOVED) {
						listener.currentAccountRemoved();
					} else if (error == ERROR_CONNECTION_CONFLICT) {
						listener.connectionConflict();
					} else {
						listener.connectionDisconnected(error);
					}
				}
			}
		});
		EMChat.getInstance().setAppInited();
		inited = true;
		return true;
	}

	public void registerConnectionListener(ChatConnectionListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Reads the blacklist from the chat server on a background thread. */
	public void asyncFetchBlackListFromServer(final EMValueCallBack<List<String>> callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					List<String> names = EMContactManager.getInstance().getBlackListUsernamesFromServer();
					if (callback != null) {
						callback.onSuccess(names);
					}
				} catch (EaseMobException e) {
					if (callback != null) {
						callback.onError(e.getErrorCode(), e.getMessage());
					}
				}
			}
		}.start();
	}

	public void notifyBlackListSyncListener(boolean success) {
		blackListSynced = success;
	}

	public boolean isBlackListSyncedWithServer() {
		return blackListSynced;
	}

	/** True while the chat id is signed in to the chat service. */
	public boolean isLogined() {
		return EMChat.getInstance().isLoggedIn();
	}

	public String getHXId() {
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
		if (preferences != null) {
			preferences.edit().putString(KEY_HXID, hxId).commit();
		}
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Signs out of the chat service and forgets the chat id. */
	public void logout(EMCallBack callback) {
		blackListSynced = false;
		setHXId(null);
		EMChatManager.getInstance().logout(callback);
	}
}
