/*
 * Specializes the library comment input dialog so it posts a comment or a reply through
 * CommentService and reports stats events. Callers build a Bundle with newInstance and pass it to
 * CommentMaskDialogBuilder, along with any saved input state and listeners; build() writes these
 * into the dialog's fields. On show(), the Bundle is unpacked into fields, the saved input is
 * restored and the hint is applied. Sending shows a progress dialog and registers this dialog as
 * the send callback. onSuccess then closes the dialog and notifies the CommentAddedListener, and
 * onError shows the error; both hide the progress first.
 */
package com.dorrono.magicbox.comment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.view.toast.CustomToast;

public class CommentMaskDialog extends valderex.libs.dorrono.com.commentbarlib.CommentMaskDialog implements CommentService.SendCommentCallback {
    public static final String TAG = "MagicCommentMaskDialog";


    public static final String KEY_POST_ID = "postid";
    public static final String KEY_COMMENT_ID = "commentid";
    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String KEY_COMMENT_TYPE = "commentType";
    public static final String KEY_EDIT_HINT = "editHint";
    public static final String KEY_IS_REPLY = "isReply";

    private ProgressDialog progressDialog;



    /**
     * Filled only by loadArguments; the reply flag given to the constructor goes to the superclass
     * and is not copied here.
     */
    private boolean isReply;
    private String postId;
    private String contentType;
    private String commentId;
    private String commentType;
    private String editHint;
    /**
     * Saved editor state from the builder, restored into the comment bar on each show.
     */
    private Parcelable inputState;
    private Bundle arguments;

    private CommentAddedListener listener;

    public CommentMaskDialog(Context context) {
        super(context);


    }

    public CommentMaskDialog(Context context, int themeResId) {
        super(context, themeResId);

    }

    public CommentMaskDialog(Context context, int theme, boolean isReply) {
        super(context, theme,isReply);

    }

    @Override
    public void show() {
        // Arguments are read only after super.show(), and the Bundle reference is kept, so changes
        // made to it after building take effect at the next show; with no Bundle, the fields keep
        // their previous values.
        super.show();
        loadArguments();

        if (inputState != null) {
            commentBar.restoreInputState(inputState);
        }

        applyEditHint(editHint);
    }

    @Override
    public void onPostComment(String text) {
        MagicLog.debug(TAG, "onSendButtonClick");
        // The checks run in order: empty text, then a lost connection. Each shows a toast and
        // stops before any request is sent or stats event reported.
        if (TextUtils.isEmpty(text)) {
            CustomToast.makeText(getContext(), "什么都没有写").show();
            return;
        }
        if (!ConnectionUtils.isConnected()) {
            CustomToast.makeText(getContext(), getContext().getResources().getString(R.string.network_error)).show();
            return;
        }
        setLoadingVisible(true);
        // Passes this as the callback, so the result comes back through onSuccess or onError.
        CommentService.getInstance().sendComment(this, isReply, postId, commentId, text, commentType, contentType);
        if (isReply) {
            PostStatsUtil.getInstance().reportEvent(getContext(), "MovieDetail_SendReply");
        } else {
            PostStatsUtil.getInstance().reportEvent(getContext(), "MovieDetail_SendComment");
        }

    }

    @Override
    public int onSuccess(Comment comment) {
        // A null window means the dialog is no longer attached; the result is then dropped,
        // including the listener call. The return value is always 0.
        if (getWindow() != null) {
            setLoadingVisible(false);
            dismiss();
            if (listener != null) {
                listener.onCommentAdded(comment);
            }
        }
        return 0;
    }

    @Override
    public void onError(String errorMsg) {
        if (getWindow() != null) {
            setLoadingVisible(false);
            CustomToast.makeText(getContext(), errorMsg).setIcon(CustomToast.ICON_SAD).show();
        }
    }

    @Override
    public void onEmotionShow() {
        super.onEmotionShow();

        PostStatsUtil.getInstance().reportEvent(getContext(), "MovieDetail_OpenEmotion");
    }

    @Override
    public void onEmotionSelected() {
        PostStatsUtil.getInstance().reportEvent(getContext(), "MovieDetail_SelectEmotion");
    }

    /**
     * Creates the progress dialog once and reuses it; hiding before any show is a no-op.
     */
    private void setLoadingVisible(boolean visible) {
        if (visible) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getContext(), R.style.comment_loading_dialog);
                progressDialog.setCancelable(true);
            }
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    private void applyEditHint(String hint) {
        if (!TextUtils.isEmpty(hint)) {
            commentBar.setEditingHint(hint);
        }
    }

    /**
     * Despite its name, this returns only the argument Bundle, not a dialog; pass it to the
     * builder's setArguments so loadArguments reads the same keys.
     */
    public static Bundle newInstance(String postId, String commentId,
                                     String commentType,
                                     String contentType,
                                     String editHint,
                                     boolean isReply) {
        Bundle b = new Bundle();
        b.putString(KEY_POST_ID, postId);
        b.putString(KEY_COMMENT_ID, commentId);
        b.putString(KEY_COMMENT_TYPE, commentType);
        b.putString(KEY_CONTENT_TYPE, contentType);
        b.putString(KEY_EDIT_HINT, editHint);
        b.putBoolean(KEY_IS_REPLY, isReply);
        return b;
    }

    private void loadArguments() {
        if (arguments != null) {
            postId = arguments.getString(KEY_POST_ID);
            commentId = arguments.getString(KEY_COMMENT_ID);
            commentType = arguments.getString(KEY_COMMENT_TYPE);
            contentType = arguments.getString(KEY_CONTENT_TYPE);
            editHint = arguments.getString(KEY_EDIT_HINT);
            // A missing reply key counts as a reply (true), while a missing Bundle leaves isReply
            // false.
            isReply = arguments.getBoolean(KEY_IS_REPLY,true);
        }
    }


    public interface CommentAddedListener {
        void onCommentAdded(Comment comment);
    }

    /**
     * Collects the dialog's inputs and writes them straight into the new dialog's fields instead
     * of calling setters. The reply flag picks the superclass constructor variant, and callback
     * becomes the superclass submitListener.
     */
    public static class CommentMaskDialogBuilder {
        private Context context;
        private Bundle arguments;
        private Parcelable inputState;
        private CommentAddedListener listener;
        private CommentSubmitListener callback;
        private boolean isReply;

        public CommentMaskDialogBuilder(Context context) {
            this.context = context;
        }

        public CommentMaskDialogBuilder setArguments(Bundle arguments) {
            this.arguments = arguments;
            return this;
        }

        public CommentMaskDialogBuilder setInputState(Parcelable inputState) {
            this.inputState = inputState;
            return this;
        }

        public CommentMaskDialogBuilder setReply(boolean isReply) {
            this.isReply = isReply;
            return this;
        }

        public CommentMaskDialogBuilder setListener(CommentAddedListener listener) {
            this.listener = listener;
            return this;
        }

        public CommentMaskDialogBuilder setCallback(CommentSubmitListener callback) {
            this.callback = callback;
            return this;
        }

        public CommentMaskDialog build() {
            CommentMaskDialog dialog = new CommentMaskDialog(context, R.style.comment_dialog, isReply);
            dialog.listener = listener;
            dialog.submitListener = callback;
            dialog.arguments = arguments;
            dialog.inputState = inputState;
            return dialog;
        }
    }
}
