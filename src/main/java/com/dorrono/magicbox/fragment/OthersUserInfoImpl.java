/*
 * Shows another user's profile inside the shared user-info layout, with a likes tab and a comments
 * tab for that user. onCreate reads the user id from the arguments. The first onResume fetches the
 * profile through UserUtil, keeps it in userInfo, caches it with UserInfoLoader and draws it
 * through updateUserInfo; later resumes only redraw the kept copy. initData builds the two tab
 * fragments and initViews points them at the same user id. onClick handles the back icon, the chat
 * view and the avatar, and needs userInfo to be loaded before chat or the avatar can act.
 */
package com.dorrono.magicbox.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.zalneno.magicbox.R;
import com.dorrono.libs.chatlib.user.UserInfoLoader;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.magicbox.main.VChatFragment;
import com.dorrono.magicbox.utils.AreaManager;
import com.dorrono.magicbox.utils.ShareLoginHelper;
import com.dorrono.magicbox.utils.VChatManager;
import com.dorrono.magicbox.view.EnlargeImageDialog;

import me.tangye.utils.async.resolver.DirectResolver;

public class OthersUserInfoImpl extends AbstractUserInfoFragment implements View.OnClickListener {
    private FavoritesFragment favoritesFragment;
    private MeCommentFragment commentFragment;

    /**
     * Set once in onCreate. When it is null or empty, onResume loads nothing and the tabs get that
     * same value as their user id.
     */
    private String userId;
    /**
     * Null until the first successful load. A failed load leaves it null, so the next onResume
     * tries again.
     */
    private UserProfile userInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        userId = getArguments().getString("userId");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(userId)) {
            // The profile is fetched only once per fragment instance; later resumes reuse the
            // cached copy and just redraw it.
            if (userInfo == null) {
                UserUtil.getInstance().getUserFromBoth(userId).then(new DirectResolver<UserProfile, Void>() {

                    @Override
                    public Void resolve(UserProfile data) {
                        userInfo = data;
                        // Without a view the profile is only kept; the next resume draws it.
                        if (getView() != null) {
                            updateUserInfo();
                        }
                        UserInfoLoader.putUserInfo(userId, data);
                        return null;
                    }

                    @Override
                    public Void reject(Exception e) {
                        // Errors are dropped: userInfo stays null and nothing is drawn until a
                        // later resume succeeds.
                        return null;
                    }
                });
            } else {
                updateUserInfo();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initData() {
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        // Each tab fragment is created only once, so a rebuilt view reuses the same instances.
        // setOwnProfile(false) is set on both so they show this user's data rather than the
        // viewer's.
        if (favoritesFragment == null) {
            favoritesFragment = new FavoritesFragment();
            favoritesFragment.setOwnProfile(false);
        }
        if (commentFragment == null) {
            commentFragment = new MeCommentFragment();
            commentFragment.setOwnProfile(false);
        }
        adapter.addPage(favoritesFragment, "喜欢");
        adapter.addPage(commentFragment, "评论");
        contentPager.setAdapter(adapter);
    }

    @Override
    public void initViews() {
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(this);

        chatIcon.setVisibility(View.GONE);
        setIcon.setVisibility(View.GONE);

        othersChatView.setVisibility(View.VISIBLE);
        othersChatView.setOnClickListener(this);

        // If initViews runs before initData, both tabs are still null, and this call gives them no
        // user id.
        if (favoritesFragment != null) {
            favoritesFragment.setUserId(userId);
            favoritesFragment.updateUi(false);
        }

        if (commentFragment != null) {
            commentFragment.setUserId(userId);
            commentFragment.loadComments();
        }

    }

    private void updateUserInfo() {
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                Glide.with(this).load(userInfo.getAvatar()).centerCrop().
                        placeholder(R.mipmap.img_user_defauth).
                        error(R.mipmap.img_user_defauth).
                        into(avatarView);
            }
            // The avatar listener is set only here, after userInfo is known, which is why onClick
            // can read userInfo.getAvatar() without a null check.
            avatarView.setOnClickListener(this);
            if (!TextUtils.isEmpty(userInfo.getNickname())) {
                titleUserName.setText(userInfo.getNickname());
                centerNameText.setText(userInfo.getNickname());
                centerNameText.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(userInfo.getDescription())) {
                userProfileText.setText(userInfo.getDescription());
            } else {
                userProfileText.setText("");
            }

            // A country of "0" counts as no country and falls back to the empty-location string.
            // That branch leaves the view's visibility as it was.
            if (!TextUtils.isEmpty(userInfo.getCountry()) && !"0".equals(userInfo.getCountry())) {
                locationText.setText(AreaManager.getAreaText(getActivity(), userInfo.getLocation(), userInfo.getCountry()));
                locationText.setVisibility(View.VISIBLE);
            } else {
                locationText.setText(hostContext.getText(R.string.useredit_empty_location));
            }

            // Age is prefixed only for an 8-character birth date. If calculateAge returns 25, the
            // text becomes "25岁 " plus the text set just above, so this step must run after the
            // location step.
            if (!TextUtils.isEmpty(userInfo.getDateOfBirth()) && !"0".equals(userInfo.getDateOfBirth()) && userInfo.getDateOfBirth().length() == 8) {
                String text = calculateAge(userInfo.getDateOfBirth()) + "岁 " +
                        locationText.getText().toString();
                locationText.setText(text);
            }

            if (!TextUtils.isEmpty(userInfo.getGender())) {
                if (userInfo.getGender().equals("0")) {// 保密
                    locationText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    if (userInfo.getGender().equals("2")) {// 女
                        locationText.setCompoundDrawablesWithIntrinsicBounds(femaleIcon, null, null, null);
                    } else if (userInfo.getGender().equals("1")) {// 男
                        locationText.setCompoundDrawablesWithIntrinsicBounds(maleIcon, null, null, null);
                    }
                    // Padding is applied for any gender other than "0", including values other
                    // than "1" and "2", which get no icon change.
                    locationText.setCompoundDrawablePadding(DensityUtil.dp2px(getActivity(), 5.0F));
                }
            }

        }

    }

    @Override
    public void onClick(View v) {
        // The back icon hands control to the parent fragment, which must be a BaseFragment or the
        // cast throws.
        if (v == backIcon) {
            ((BaseFragment) getParentFragment()).notifyReady();
        } else if (v == othersChatView) {
            if (userInfo != null) {
                MagicLog.info("VChat", userInfo.toString());
                // Logged-out users are sent to the login flow, tagged "LoginFromChat", instead of
                // opening a chat.
                if (!UserUtil.getInstance().isLoggedIn()) {
                    ShareLoginHelper.login(getParentFragment().getActivity(), null, "LoginFromChat");
                } else {
                    VChatFragment chatFragment= new VChatFragment();
                    VChatManager.getInstance().openChatWithUser(eventHelper, this,chatFragment, userInfo.getUid());
                }
            }
        } else if (v == avatarView) {
            EnlargeImageDialog.create(hostContext, userInfo.getAvatar()).show();
        }
    }
}
