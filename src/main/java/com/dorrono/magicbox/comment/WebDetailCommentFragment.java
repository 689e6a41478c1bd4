/*
 * Hosts a WebCommentFragment as a child under a title bar with a back button. onCreate reads the
 * activity id, URL and source from the arguments, which must be present. onActivityCreated puts
 * the child in place, reusing one found by tag after recreation. Activity results, permission
 * results and WeChatConfig events are passed to the child, and buildShareInfo makes share data
 * from the id and URL. The forwarding methods use commentFragment, so they rely on
 * onActivityCreated having run first.
 */
package com.dorrono.magicbox.comment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalneno.magicbox.R;
import com.dorrono.libs.magicbaselib.utils.comment.PluginInfo;
import com.dorrono.libs.magicbaselib.utils.main.MagicTitleBar;
import com.dorrono.magicbox.databean.WeChatConfig;
import com.dorrono.magicbox.main.MagicBaseFragment;

public class WebDetailCommentFragment extends MagicBaseFragment {

    /**
     * Tag used to find the child again after the activity is recreated, so only one child is
     * added.
     */
    public static final String FRAGMENT_TAG = "WebCommentFragment";

    public static final String ARG_ACTIVITY_ID = "activityId";
    public static final String ARG_ACTIVITY_URL = "activityUrl";
    public static final String ARG_WHERE_FROM = "WhereFrom";

    private MagicTitleBar titleBar;

    private String activityId;
    private String activityUrl;
    private String whereFrom;

    private WebCommentFragment commentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayoutRes(R.layout.fragment_webdetail);
        delegate.setStatusBarDarkIcon(true);
        delegate.setTitleBarVisible(true);
        titleBar = delegate.getTitleBar();
        // Combined flags give a back button and a centered title.
        titleBar.setFlags(MagicTitleBar.FLAG_BACK | MagicTitleBar.FLAG_TITLE_CENTERED);
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.goBack();
            }
        });

        // getArguments must not be null here, so the fragment has to be created with these keys
        // set; a missing key just gives null.
        Bundle arg = getArguments();
        activityId = arg.getString(ARG_ACTIVITY_ID);
        activityUrl = arg.getString(ARG_ACTIVITY_URL);
        whereFrom = arg.getString(ARG_WHERE_FROM);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        commentFragment = (WebCommentFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        // Added only on first creation; a restored child is reused, and attached again if it was
        // detached.
        if (commentFragment == null) {
            commentFragment = new WebCommentFragment();
            transaction.add(R.id.webcommentlayout, commentFragment, FRAGMENT_TAG);
        } else if (commentFragment.isDetached()) {
            transaction.attach(commentFragment);
        }
        transaction.commit();
        // Runs the transaction at once so commentFragment is in place before any result or event
        // is forwarded.
        fm.executePendingTransactions();
    }

    @Override
    protected void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        commentFragment.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        commentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onEventMainThread(final WeChatConfig config) {
        // Events arriving when this fragment has no view are dropped, not passed on.
        if (getView() != null) {
            commentFragment.onEventMainThread(config);
        }
    }

    /**
     * Only id and link are set; other share fields keep PluginInfo's defaults.
     */
    public PluginInfo buildShareInfo() {
        PluginInfo info = new PluginInfo();
        info.setId(activityId);
        info.setLink(activityUrl);
        return info;
    }

    /**
     * The source read from the arguments, or null if none was given.
     */
    public String getWhereFrom() {
        return whereFrom;
    }
}
