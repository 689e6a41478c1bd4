/*
 * Shows a menu of four report reasons for a comment or sub-comment and acts on the choice. The
 * first three reasons send a report request at once and toast a confirmation. The last opens
 * ReportOtherReasonFragment through the host, passing the comment id, the origin tag and the
 * report type so that screen can finish the report.
 */
package com.dorrono.magicbox.comment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.view.menu.MenuDialog;
import com.dorrono.libs.magicbaselib.utils.view.menu.MenuItem;
import com.dorrono.libs.magicbaselib.utils.view.toast.CustomToast;
import com.dorrono.magicbox.main.ReportOtherReasonFragment;
import com.dorrono.magicbox.utils.ApiRequests;

import java.util.ArrayList;

public class ReportDialogHelper {
    public static final String KEY_REPORT_TYPE = "report_type";

    public static final int REPORT_TYPE_COMMENT = 1;
    public static final int REPORT_TYPE_SUBCOMMENT = 2;

    private MenuDialog dialog;
    private Context context;
    private FragmentHelper host;
    private String commentId;
    private String reportFrom;
    private int reportType;
    private boolean addToBackStack;

    public ReportDialogHelper(FragmentHelper host, String commentId, String reportFrom, int reportType, boolean addToBackStack) {
        this.host = host;
        // The context is taken from the host fragment once, at construction, so the fragment must
        // already be attached at that point.
        this.context = this.host.getFragment().getContext();
        this.commentId = commentId;
        this.reportFrom = reportFrom;
        this.reportType = reportType;
        this.addToBackStack = addToBackStack;
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void showReportMenu() {
        // Skips building a new menu while one is still showing, so repeated taps do not stack
        // dialogs.
        if (!isDialogShowing()) {
            final String[] reasons = {"广告", "色情", "辱骂", "其他理由"};
            ArrayList<MenuItem> menuItems = new ArrayList<>();
            MenuItem item1 = new MenuItem(reasons[0], Color.BLACK);
            MenuItem item2 = new MenuItem(reasons[1], Color.BLACK);
            MenuItem item3 = new MenuItem(reasons[2], Color.BLACK);
            MenuItem item4 = new MenuItem(reasons[3], Color.BLACK);
            menuItems.add(item1);
            menuItems.add(item2);
            menuItems.add(item3);
            menuItems.add(item4);
            dialog = MenuDialog.create(context, menuItems, new MenuDialog.MenuListener() {
                @Override
                public void onItemClick(int which) {

                    switch (which) {
                        case 0:
                        case 1:
                        case 2:
                            // The menu index doubles as the reason code and is sent as a string:
                            // choosing the second entry sends "1" together with its text. Comments
                            // and sub-comments go through different request methods.
                            String content = reasons[which];
                            if (reportType == REPORT_TYPE_COMMENT) {
                                //点击的是comment
                                ApiRequests.reportComment(8, commentId, "" + which, content, null);
                            } else if (reportType == REPORT_TYPE_SUBCOMMENT) {
                                //点击的是subcomment
                                ApiRequests.reportUser(9, commentId, "" + which, content, null);

                            }
                            // The toast appears as soon as the request is issued, without waiting
                            // for a reply.
                            CustomToast.makeText(context,"举报成功~").show();
                            break;
                        case 3:
                            ReportOtherReasonFragment fragment = new ReportOtherReasonFragment();
                            Bundle b = new Bundle();
                            b.putString("report_commentid", commentId);
                            b.putString("OtherReasonFrom", reportFrom);
                            b.putInt(KEY_REPORT_TYPE, reportType);
                            fragment.setArguments(b);
                            // The addToBackStack value from the constructor decides whether this
                            // screen is pushed onto the back stack.
                            host.startFragmentWithBackStack(fragment, addToBackStack);
                            break;
                    }
                }

                @Override
                public void onDismiss() {

                }
            });
            dialog.show();
        }
    }
}
