/*
 * Shows the long-press menu for one comment and carries out the chosen action. showMenu stores the
 * comment's id, author id and text in fields, then picks one of four menus: the author's own
 * (delete, copy), an admin's (delete, two ban actions, copy, report), another logged-in user's
 * (copy, report), or a guest's (copy). Each menu's onItemClick switches on the tapped index, so
 * its cases must follow the order items are added to the list. Delete and ban ask for
 * confirmation, then call CommentService and show a loading dialog; the ban callback closes it
 * itself, while results of delete go to the callback given to the constructor, and hideLoading is
 * public so it can be closed from there.
 */
package com.dorrono.magicbox.comment;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.magicbaselib.utils.view.dialog.ConfirmDialog;
import com.dorrono.libs.magicbaselib.utils.view.menu.MenuDialog;
import com.dorrono.libs.magicbaselib.utils.view.menu.MenuItem;
import com.dorrono.libs.magicbaselib.utils.view.toast.CustomToast;

import java.util.ArrayList;

/**
 * 用于评论长按弹出的菜单的弹出
 * <p/>
 * 在普通用户和管理员模式下有所不同
 */
public class CommentLongPressedMenuHelper {

    public static final String TAG = "CommentLongPressedMenuHelper";

    /**
     * Checked for a view in the ban callback, so no toast or dialog change happens after the
     * fragment's view is gone.
     */
    private Fragment fragment;
    private FragmentHelper host;
    private Context context;
    /**
     * Menu items are created once on first use and reused by every later menu.
     */
    private MenuItem deleteMenuItem;
    private MenuItem copyMenuItem;
    private MenuItem banUserMenuItem;
    private MenuItem banDeviceMenuItem;
    private MenuItem reportMenuItem;
    private MenuDialog menuDialog;

    private ReportDialogHelper reportDialogHelper;
    /**
     * Passed unchanged to ReportDialogHelper; this class does not use it to choose a menu.
     */
    private boolean allowManage;
    private String from;

    /**
     * commentId, targetUserId and commentContent are replaced on each showMenu, and every dialog
     * listener reads them when tapped, so actions apply to the last comment shown.
     */
    private String commentId;
    private String targetUserId;

    // 剪贴板
    private ClipboardManager clipboardManager;
    private String commentContent;

    private CommentService.CommentActionCallback commentCallback;
    private ProgressDialog loadingDialog;

    /**
     * Reads the context from the host's fragment, so it must be built while that fragment is
     * attached; the clipboard comes from the application context.
     */
    public CommentLongPressedMenuHelper(FragmentHelper host, boolean allowManage, String from, CommentService.CommentActionCallback callback) {
        this.host = host;
        fragment = host.getFragment();
        context = fragment.getContext();
        this.allowManage = allowManage;
        this.from = from;
        this.commentCallback = callback;
        this.clipboardManager = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public boolean isMenuShowing() {
        // Counts the report dialog too, so a long press while reporting does not open a second
        // menu.
        return (menuDialog != null && menuDialog.isShowing()) || (reportDialogHelper != null && reportDialogHelper.isDialogShowing());
    }

    public void showMenu(@NonNull Comment comment) {

        if (isMenuShowing()) {
            return;
        }
        UserProfile user = comment.getUser();

        // A comment without a user gets a null id and the menu is not shown.
        this.targetUserId = user != null ? user.getUid() : null;

        if (TextUtils.isEmpty(targetUserId)) {
            MagicLog.warn("target userId is null!");
            return;
        }

        this.commentId = comment.getCommentId();
        this.commentContent = comment.getContent();

        initBaseItems();

        // The author check comes first, so an admin pressing their own comment gets the owner
        // menu, not the admin menu.
        if (UserUtil.getInstance().isLoggedIn()) {
            UserProfile self = UserUtil.getInstance().getCurrentUser();
            if (targetUserId.equals(self.getUid())) {
                showOwnerMenu();
            } else if (self.isAdmin()) {
                showAdminMenu();
            } else {
                showUserMenu();
            }
        } else {
            showGuestMenu();
        }
    }

    /**
     * The loading dialog is only closed if it was ever created.
     */
    public void hideLoading() {
        setLoadingVisible(false);
    }

    private void initBaseItems() {
        if (deleteMenuItem == null) {
            deleteMenuItem = new MenuItem("删除", Color.BLACK);
        }
        if (copyMenuItem == null) {
            copyMenuItem = new MenuItem("复制", Color.BLACK);
        }
        if (reportMenuItem == null) {
            reportMenuItem = new MenuItem("举报", Color.BLACK);
        }
    }

    private void initAdminItems() {
        if (banUserMenuItem == null) {
            banUserMenuItem = new MenuItem("禁言&删除全部评论", Color.BLACK);
        }
        if (banDeviceMenuItem == null) {
            banDeviceMenuItem = new MenuItem("禁言到设备&删除全部", Color.BLACK);
        }
    }

    /**
     * For logged-out users: copy is the only item, at index 0.
     */
    private void showGuestMenu() {
        ArrayList<MenuItem> items = new ArrayList<>();
        items.add(copyMenuItem);
        menuDialog = MenuDialog.create(context, items, new MenuDialog.MenuListener() {
            @Override
            public void onItemClick(int pos) {
                switch (pos) {
                    case 0:
                        copyComment();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDismiss() {

            }

        });
        menuDialog.show();
    }

    /**
     * Indices: 0 copy, 1 report.
     */
    private void showUserMenu() {
        ArrayList<MenuItem> items = new ArrayList<>();
        items.add(copyMenuItem);
        items.add(reportMenuItem);
        menuDialog = MenuDialog.create(context, items, new MenuDialog.MenuListener() {
            @Override
            public void onItemClick(int pos) {
                switch (pos) {
                    case 0:
                        copyComment();
                        break;
                    case 1:
                        showReportMenu();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDismiss() {

            }

        });
        menuDialog.show();
    }

    /**
     * Indices: 0 delete, 1 copy.
     */
    private void showOwnerMenu() {
        ArrayList<MenuItem> items = new ArrayList<>();
        items.add(deleteMenuItem);
        items.add(copyMenuItem);

        menuDialog = MenuDialog.create(context, items, new MenuDialog.MenuListener() {
            @Override
            public void onItemClick(int pos) {
                switch (pos) {
                    case 0:
                        // Checked before the confirm dialog, so no dialog appears offline.
                        if(!ConnectionUtils.isConnected()){
                            CustomToast.makeText(context, context.getResources().getString(R.string.network_error)).show();
                            return;
                        }
                        ConfirmDialog delDialog = ConfirmDialog.create(context);
                        delDialog.setTitle("确定删除评论？");
                        delDialog.setListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onPositiveClick() {
                                setLoadingVisible(true);
                                // The loading dialog stays up until hideLoading is called, since
                                // this call gets commentCallback rather than a callback of its
                                // own.
                                CommentService.getInstance().deleteComment(commentCallback, commentId);
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
                        delDialog.show();
                        break;
                    case 1:
                        copyComment();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDismiss() {

            }

        });
        menuDialog.show();
    }

    private void showAdminMenu() {
        // showMenu already checks this; the check also guards any other path into this method.
        if (isMenuShowing()) {
            return;
        }
        initAdminItems();
        // Indices: 0 delete, 1 ban user, 2 ban device, 3 copy, 4 report; the first three are
        // passed on as confirmAdminAction types.
        ArrayList<MenuItem> items = new ArrayList<>();
        items.add(deleteMenuItem);
        items.add(banUserMenuItem);
        items.add(banDeviceMenuItem);
        items.add(copyMenuItem);
        items.add(reportMenuItem);

        menuDialog = MenuDialog.create(context, items, new MenuDialog.MenuListener() {
            @Override
            public void onItemClick(int pos) {
                switch (pos) {
                    case 0:
                        confirmAdminAction(0, "确认删除?");
                        break;
                    case 1:
                        confirmAdminAction(1, "确认禁言&删除全部评论?");
                        break;
                    case 2:
                        confirmAdminAction(2, "确认禁言到设备&删除全部?");
                        break;
                    case 3:
                        copyComment();
                        break;
                    case 4:
                        showReportMenu();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDismiss() {
                MagicLog.info(TAG, "adminManageNotMeCommon dismiss");
            }
        });
        menuDialog.show();
    }

    /**
     * type 0 deletes through deleteReply with the shared callback; types 1 and 2 call
     * setUserDisabled with the type as text, e.g. 2 becomes "2", and the target user's id. Any
     * other type shows the loading dialog and makes no call.
     */
    private void confirmAdminAction(final int type, String hint) {
        final ConfirmDialog dialog = ConfirmDialog.create(context);
        dialog.setTitle(hint);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onPositiveClick() {
                setLoadingVisible(true);
                if (type == 0) {
                    CommentService.getInstance().deleteReply(commentCallback, commentId);
                } else if (type == 1 || type == 2) {
                    CommentService.getInstance().setUserDisabled(new CommentService.CommentActionCallback() {
                        @Override
                        public void onSuccess() {
                            if(fragment.getView() != null){
                                CustomToast.makeText(context, "禁言&删除成功").setIcon(CustomToast.ICON_SMILE).show();
                                setLoadingVisible(false);
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {
                            if(fragment.getView() != null){
                                CustomToast.makeText(context, errorMsg).setIcon(CustomToast.ICON_SAD).show();
                                setLoadingVisible(false);
                            }
                        }
                    }, (type + ""), targetUserId);
                }
            }

            @Override
            public void onNegativeClick() {
            }
        });
        dialog.show();
    }

    private void copyComment() {
        // The clip has no label; the text is the content saved by the last showMenu.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, commentContent));
        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
    }

    private void showReportMenu() {
        if (host != null) {
            // Built for each call, so the report targets the comment pressed now.
            reportDialogHelper = new ReportDialogHelper(host, commentId, from, ReportDialogHelper.REPORT_TYPE_COMMENT, allowManage);
            reportDialogHelper.showReportMenu();
        }
    }

    private void setLoadingVisible(boolean visible) {
        if (visible) {
            if (loadingDialog == null) {
                // One dialog is kept and reused; it can be cancelled with back, which only hides
                // it and does not stop the request.
                loadingDialog = new ProgressDialog(context, R.style.comment_loading_dialog);
                loadingDialog.setCancelable(true);
            }
            loadingDialog.show();
        } else {
            if (loadingDialog != null)  {
                loadingDialog.dismiss();
            }
        }
    }
}
