/*
 * A dialog that shows a chat user's name and avatar, with three actions: open info, start a chat,
 * and gag the user in the current room. create builds it from a Fragment held weakly.
 * setTargetUser should be called before bind so bind can decide whether the gag action is visible,
 * and show displays whatever was bound. Info and chat taps close the dialog and report the bound
 * user's id to UserInfoListener. A gag tap keeps the dialog open and sends a gag request whose
 * outcome is shown as a toast.
 */
package com.dorrono.libs.vmovierlive.chat.ui.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalneno.magicbox.res.R;
import com.dorrono.android.lib.http.ApiRequest;
import com.dorrono.android.lib.http.RequestParams;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;
import com.dorrono.libs.vmovierlive.chat.kit.LiveChatKit;
import com.dorrono.libs.vmovierlive.chat.kit.LiveChatUser;
import com.dorrono.libs.vmovierlive.network.LiveApi;

import io.rong.imlib.model.UserInfo;

import java.lang.ref.WeakReference;

/**
 *
 * 展示聊天用户的信息，例如头像、昵称。可对用户进行禁言操作
 *
 */
public class UserInfoDialog implements View.OnClickListener {

    private static final String TAG = UserInfoDialog.class.getSimpleName();
    /**
     * Built once in the constructor and reused for each show.
     */
    private Dialog dialog;

    private TextView nameText;
    private ImageView avatarView;
    private View infoView;
    private View chatView;
    private View gagView;

    /**
     * The user last passed to bind; the click actions use its id.
     */
    private UserInfo userInfo;
    private UserInfoListener listener;
    /**
     * The user set through setTargetUser, compared with the bound user when deciding gag
     * visibility.
     */
    private UserInfo targetUser;


    @MainThread
    public static UserInfoDialog create(@NonNull Fragment fragment) {
        return new UserInfoDialog(fragment);
    }

    /**
     * Does nothing on dismiss.
     */
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    };

    /**
     * Held weakly so the dialog does not keep a destroyed fragment alive; bind does nothing once
     * the reference is cleared.
     */
    private final WeakReference<Fragment> fragmentRef;

    private UserInfoDialog(@NonNull Fragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
        dialog = new Dialog(fragment.getContext(), R.style.Magic_Dialog);
        // This local shadows the field; the field this.infoView holds only the info button.
        View infoView = View.inflate(fragment.getContext(), R.layout.vmlivelib_dialog_userinfo, null);
        nameText = (TextView) infoView.findViewById(R.id.infoDialogName);
        avatarView = (ImageView) infoView.findViewById(R.id.infoDialogAvatar);
        this.infoView = infoView.findViewById(R.id.infoDialogInfo);
        this.infoView.setOnClickListener(this);
        this.chatView = infoView.findViewById(R.id.infoDialogChat);
        this.chatView.setOnClickListener(this);
        this.gagView = infoView.findViewById(R.id.infoDialogGagUser);
        this.gagView.setOnClickListener(this);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(infoView);
        dialog.setOnDismissListener(dismissListener);
    }

    /**
     * Sets the name, starts the avatar load and updates gag visibility. The bound user is also
     * stored for click handling.
     */
    public void bind(@NonNull UserInfo info) {
        Fragment fragment = fragmentRef.get();
        if(fragment != null) {
            userInfo = info;
            nameText.setText(userInfo.getName());
            Uri portraitUri = info.getPortraitUri();

            if(portraitUri != null) {
                String avatar = portraitUri.toString();
                if (!TextUtils.isEmpty(avatar)) {
                    // Glide.with(fragment) ties the load to the fragment's lifecycle, and the
                    // placeholder colour shows until the image arrives.
                    Glide
                            .with(fragment)
                            .load(avatar)
                            .placeholder(R.color.avatar_placeholder_color)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .into(avatarView);
                }
            }
            LiveChatUser adminUser = LiveChatKit.getInstance().getLiveChatUser();
            // Without a logged-in chat user or a target user, gag visibility keeps its last value.
            if (adminUser != null && targetUser != null) {
                boolean isCurrent = LiveChatKit.getInstance().isCurrentUser(targetUser.getUserId());
                // The gag action is shown when the target is the current user or the current user
                // is an admin, and the bound user differs from the target. For example, an admin
                // with target B sees it when bound to user A, but not when bound to B.
                boolean canGag = isCurrent || adminUser.isAdmin();
                canGag = !info.getUserId().equals(targetUser.getUserId()) && canGag;
                gagView.setVisibility(canGag ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * 只显示
     */
    public void show() {
        if(dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Info and chat close the dialog first and report only when a user has been bound.
        if(view == infoView) {
            dismiss();
            if (listener != null && userInfo != null) {
                listener.onInfoClick(userInfo.getUserId());
            }
        } else if(view == chatView) {
            dismiss();
            if (listener != null && userInfo != null) {
                listener.onChatClick(userInfo.getUserId());
            }
        } else if(view == gagView) {
            //禁言
            //根据roomid和userid来邀请用户禁言
            String currentRoomId = LiveChatKit.getInstance().getCurrentRoomId();
            // Without a current room id the gag request is not sent; the case is only logged.
            if(TextUtils.isEmpty(currentRoomId)) {
                MagicLog.debug(TAG, "CurrentRooId is null.");
            } else {
                if (userInfo != null) {
                    MagicLog.debug(TAG, "禁言的id " +"是 "+ userInfo.getUserId());
                    // The dialog stays open; the result arrives through the listener below.
                    LiveApi.gagUserRequest(userInfo.getUserId(), currentRoomId)
                            .send(new ApiRequest.ResponseListener<HttpResponse>() {
                                @Override
                                public void onSuccess(int code, final HttpResponse response, RequestParams headers) {
                                    MagicLog.debug(TAG, "onSuccess " + response.toString());
                                    if (response.success) {
                                        // Shows the toast only while the gag view still has a
                                        // context.
                                        if (gagView != null && gagView.getContext() != null){
                                            Toast.makeText(gagView.getContext(), "禁言成功", Toast.LENGTH_SHORT).show();
                                        }
                                    }else {
                                        MagicLog.debug(TAG, "失败 " + response.message);
                                        if (gagView != null && gagView.getContext() != null) {
                                            // Shows the server's message when the request is
                                            // rejected.
                                            Toast.makeText(gagView.getContext(), response.message, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int code, final String content, int statusCode, RequestParams headers) {
                                    // Network or HTTP failures are only logged, so the user sees
                                    // no message.
                                    MagicLog.debug(TAG, "onFailure " + content + "  httpCode is " + statusCode);
                                }
                            });
                }
            }
        }
    }

    public void setListener(UserInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Call this before bind, which reads it to decide gag visibility.
     */
    public void setTargetUser(UserInfo targetUser) {
        this.targetUser = targetUser;
    }

    /**
     * Receives the bound user's id for the info and chat actions.
     */
    public interface UserInfoListener {
        void onInfoClick(String userId);
        void onChatClick(String userId);
    }
}
