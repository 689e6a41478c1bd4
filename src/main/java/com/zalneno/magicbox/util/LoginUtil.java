/*
 * Holds login-source flags and performs logout, which clears state through broadcasts, the
 * application, a user database and stored settings. The QQ and Sina flags are plain fields that
 * loginOut does not reset.
 */
package com.zalneno.magicbox.util;

import android.content.Context;
import android.content.Intent;

import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.base.MagicBoxApplication;
import com.zalneno.magicbox.http.JsonToObject;
import com.zalneno.magicbox.info.Info_User;
import com.zalneno.magicbox.magicdbmanager.DorronoUserDbManager;

public class LoginUtil {
	
	private boolean isLoginbyQQ;
	
	public boolean isLoginbyQQ() {
		return isLoginbyQQ;
	}

	public void setLoginbyQQ(boolean isLoginbyQQ) {
		this.isLoginbyQQ = isLoginbyQQ;
	}

	public boolean isLoginbySina() {
		return isLoginbySina;
	}

	public void setLoginbySina(boolean isLoginbySina) {
		this.isLoginbySina = isLoginbySina;
	}

	private boolean isLoginbySina;
	
	private static LoginUtil instance;
	
	public static synchronized LoginUtil getInstance() {
		if(instance == null)
			instance = new LoginUtil();
		return instance;
	}
	
	public void loginOut(Context context) {
		// The first two broadcasts carry a count of 0 for the unread and chat badges; the third
		// announces the logout.
		Intent unreadIntent = new Intent();
		unreadIntent.setAction("com.zalneno.magicbox.UnReadReceiver");
		unreadIntent.putExtra("com.zalneno.magicbox.UnReadReceiver.num", 0);
		context.sendBroadcast(unreadIntent);
		Intent chatIntent = new Intent();
		chatIntent.setAction("action_update_chat");
		chatIntent.putExtra("action_update_chat_num", 0);
		context.sendBroadcast(chatIntent);
		Intent logoutIntent = new Intent();
		logoutIntent.setAction("ucoutsuccess");
		context.sendBroadcast(logoutIntent);
		MagicBoxApplication.getInstance().setMovieUser(null);
		// The stored login JSON must be read here, before it is removed at the end, because its
		// uid selects the database row to delete. If it yields no user, the delete is skipped.
		Info_User user = JsonToObject.JsonToUserHead(null,Helper.settings.getString("USER_LOGIN_JSONSTRING", null));
		if(user!=null){
			DorronoUserDbManager.getInstace(context).delete(user.uid+"");
		}
		MagicBoxApplication.getInstance().HXlogout(null);
		LZX_Constant.Uniqid = LZX_Constant.IMEI;
		Helper.settings.edit().remove("AUTH_KEY").commit();
		// Runs after AUTH_KEY is removed and Uniqid is reset to IMEI, so it sees the logged-out
		// values.
		LZX_Constant.init_HeaderLogin();
		Helper.settings.edit().remove("USER_LOGIN_JSONSTRING").commit();
	}
	
	

}
