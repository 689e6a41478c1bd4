/*
 * Reads and changes the chat SDK's user blacklist. isBlackListed checks the list the SDK holds.
 * addToBlackList and removeFromBlackList show a progress dialog that outside touches don't close,
 * run the SDK call in a posted Runnable, and report the outcome through BlackListCallback before
 * dismissing the dialog.
 */
package com.dorrono.libs.chatlib.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.dorrono.libs.chatlib.R;

import java.util.List;

public class BlackListManager {

    public interface BlackListCallback {
        void onSuccess();
        void onError();
    }

    /**
     * Searches the blacklist the SDK holds locally, with no server request; a null or empty
     * username gives false.
     */
    public static boolean isBlackListed(String username){
        if(!TextUtils.isEmpty(username)) {
            List<String> blackList = EMContactManager.getInstance().getBlackListUsernames();
            for(String blackName : blackList) {
                if(blackName.equals(username))
                    return true;
            }
        }
        return false;
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must be called on a looper
     * thread such as the main thread; the SDK call then runs on that same thread in a later
     * message, after the dialog has been shown. The callback may be null.
     */
    public static void addToBlackList(Context context, final String username, final BlackListCallback callback) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.Are_moving_to_blacklist));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        new Handler().post(new Runnable() {
            public void run() {
                try {
                    EMContactManager.getInstance().addUserToBlackList(username, true);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    progressDialog.dismiss();
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError();
                    }
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Works like addToBlackList: same thread rules, and the callback runs before the dialog is
     * dismissed on success or failure.
     */
    public static void removeFromBlackList(Context context, final String username, final BlackListCallback callback) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.Are_moving_out_blacklist));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        new Handler().post(new Runnable() {
            public void run() {
                try {
                    // 移出黑名单
                    EMContactManager.getInstance().deleteUserFromBlackList(username);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    progressDialog.dismiss();
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError();
                    }
                    progressDialog.dismiss();
                }
            }
        });
    }
}
