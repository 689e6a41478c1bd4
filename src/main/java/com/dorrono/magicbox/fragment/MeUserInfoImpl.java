/*
 * Fills the tabs and header views inherited from AbstractUserInfoFragment for the signed-in user.
 * initData creates the three tab fragments once and reuses them on later calls, and initViews
 * wires the header icons to onClick. On every onResume, and again after a login attempt while the
 * view exists, refresh redraws the header. It then passes the current uid, or null when logged
 * out, to the likes and comment tabs before asking each tab to reload.
 */
package com.dorrono.magicbox.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.zalneno.magicbox.R;
import com.dorrono.libs.magicbaselib.utils.main.BaseActivity;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;
import com.dorrono.magicbox.main.MessageFragment;
import com.dorrono.magicbox.main.SettingFragment;
import com.dorrono.magicbox.utils.ShareLoginHelper;
import com.dorrono.magicbox.utils.UnReadService;

/**
 * The current user's own page: likes, watch history and comments tabs, with the settings and
 * message-centre icons. Logged out, it offers a login instead of the name.
 */
public class MeUserInfoImpl extends AbstractUserInfoFragment implements View.OnClickListener {
    private FavoritesFragment favoritesFragment;
    private PlayHistoryFragment historyFragment;
    private MeCommentFragment commentFragment;

    /**
     * Set when the page is opened from another screen (the "from_other" argument), which shows
     * the back icon.
     */
    private boolean fromOther;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once on creation; without arguments the back icon stays hidden.
        fromOther = getArguments() != null && getArguments().getBoolean("from_other", false);
    }

    @Override
    public void initData() {
        // A new adapter is made on each call, while the tab fragments are kept in fields so the
        // same instances are added again.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        if (favoritesFragment == null) {
            favoritesFragment = new FavoritesFragment();
            favoritesFragment.setOwnProfile(true);
        }
        if (historyFragment == null) {
            historyFragment = new PlayHistoryFragment();
            historyFragment.setEmbedded(true);
        }
        if (commentFragment == null) {
            commentFragment = new MeCommentFragment();
            commentFragment.setOwnProfile(true);
        }
        adapter.addPage(favoritesFragment, "喜欢");
        adapter.addPage(historyFragment, "历史");
        adapter.addPage(commentFragment, "评论");
        contentPager.setAdapter(adapter);
    }

    @Override
    public void initViews() {
        backIcon.setVisibility(fromOther ? View.VISIBLE : View.GONE);
        backIcon.setOnClickListener(this);
        othersChatView.setVisibility(View.GONE);
        chatIcon.setVisibility(View.VISIBLE);
        chatIcon.setOnClickListener(this);
        setIcon.setVisibility(View.VISIBLE);
        setIcon.setOnClickListener(this);
        loginText.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the page, so a login or logout made elsewhere shows up here.
        refresh();
    }

    /**
     * Shows the user (or the login offer) and loads the tabs for them.
     */
    private void refresh() {
        updateUserInfo();
        // A null uid tells the likes and comment tabs that there is no user.
        String uid = appHelper.isLoggedIn() ? appHelper.getUid() : null;
        favoritesFragment.setUserId(uid);
        favoritesFragment.updateUi(false);
        // The history tab is refreshed without a user id.
        historyFragment.updateUi();
        commentFragment.setUserId(uid);
        commentFragment.loadComments();
    }

    private void updateUserInfo() {
        // The unread dot shows when notices or praises are unread; other counts do not light it.
        unreadTipView.setVisibility(UnReadService.unreadInfo.getNoticeCount() > 0
                || UnReadService.unreadInfo.getPraiseCount() > 0 ? View.VISIBLE : View.GONE);
        UserProfile user = appHelper.isLoggedIn() ? appHelper.getCurrentUser() : null;
        if (user == null) {
            loginText.setVisibility(View.VISIBLE);
            centerNameText.setVisibility(View.GONE);
            titleUserName.setText("");
            userProfileText.setText("");
            locationText.setText("");
            // Logged out, the header text is cleared and the default avatar shown, so nothing of a
            // previous user remains.
            avatarView.setImageResource(R.mipmap.img_user_defauth);
            return;
        }
        loginText.setVisibility(View.GONE);
        // An empty avatar URL leaves the image view as it was.
        if (!TextUtils.isEmpty(user.getAvatar())) {
            Glide.with(this).load(user.getAvatar()).centerCrop()
                    .placeholder(R.mipmap.img_user_defauth).error(R.mipmap.img_user_defauth).into(avatarView);
        }
        titleUserName.setText(user.getNickname());
        centerNameText.setText(user.getNickname());
        centerNameText.setVisibility(View.VISIBLE);
        userProfileText.setText(user.getDescription() == null ? "" : user.getDescription());
        String birthday = user.getDateOfBirth();
        // Only an eight-character birth date is passed to calculateAge; any other value leaves the
        // field empty.
        locationText.setText(!TextUtils.isEmpty(birthday) && birthday.length() == 8
                ? calculateAge(birthday) + "岁" : "");
    }

    @Override
    public void onClick(View v) {
        // The back icon calls notifyReady on the parent fragment, which must be a BaseFragment for
        // the cast to succeed.
        if (v == backIcon) {
            ((BaseFragment) getParentFragment()).notifyReady();
        } else if (v == loginText) {
            ShareLoginHelper.login(getActivity(), new ShareLoginHelper.LoginCallback() {
                @Override
                public void onResult(int code, Intent data) {
                    // The login result can arrive after the view is gone, so refresh runs only
                    // while it exists.
                    if (getView() != null) {
                        refresh();
                    }
                }
            }, "LoginFromMe");
        } else if (v == setIcon) {
            // Settings and messages are created by the hosting BaseActivity and started through
            // eventHelper.
            eventHelper.startFragment(((BaseActivity) getActivity()).instantiateFragment(SettingFragment.class));
        } else if (v == chatIcon) {
            eventHelper.startFragment(((BaseActivity) getActivity()).instantiateFragment(MessageFragment.class));
        }
    }
}
