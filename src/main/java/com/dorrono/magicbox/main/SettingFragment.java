/*
 * Builds the settings screen: onViewCreated looks up each row, hides rows that need a logged-in
 * user, and registers this fragment as the click handler, so onClick can route each row id to a
 * pushed fragment, a dialog, an activity or a background task. Account state reaches the screen
 * three ways: the login check at view creation, SelectionState events delivered through EventBus
 * between onCreate and onDestroy, and the logout flow started from a confirm dialog. View fields
 * are set in onViewCreated and nulled in onDestroyView, so callbacks that can outlive the view
 * check them for null first. Two AsyncTask subclasses measure and clear cached card and Glide
 * files.
 */
package com.dorrono.magicbox.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalneno.magicbox.R;
import com.umeng.fb.ConversationActivity;
import com.dorrono.libs.chatlib.helper.ChatConfig;
import com.dorrono.libs.chatlib.helper.ChatManager;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.base.SelectionState;
import com.dorrono.libs.magicbaselib.utils.http.HttpException;
import com.dorrono.libs.magicbaselib.utils.main.BaseActivity;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.main.MagicTitleBar;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.magicbaselib.utils.view.dialog.ConfirmDialog;
import com.dorrono.libs.magicbaselib.utils.view.toast.CustomToast;
import com.dorrono.libs.sociallib.emotion.ShareManager;
import com.dorrono.libs.vmovierlive.balance.BalanceManager;
import com.dorrono.magicbox.utils.CardManager;
import com.dorrono.magicbox.utils.DisplayFormatUtils;
import com.dorrono.magicbox.utils.FileUtils;
import com.dorrono.magicbox.utils.H5UrlConfig;
import com.dorrono.magicbox.utils.MagicOptions;
import com.dorrono.magicbox.utils.PayPresenter;
import com.dorrono.magicbox.utils.ShareLoginHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import me.tangye.utils.async.resolver.DirectResolver;

public class SettingFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "SettingFragment";

    public static final String STATE_ON = "1";
    public static final String STATE_OFF = "0";

    private MagicTitleBar toolbar;

    private ScrollView scrollView;
    /**
     * Scroll offset kept across view recreation. onDestroyView stores it and the next
     * onViewCreated applies it; this works because the field belongs to the fragment, not to the
     * view.
     */
    private int savedScrollY;

    private LinearLayout bottomLayout;
    private LinearLayout switchAccountLayout;
    private View editSelfInfoLayout;
    private View editSelfInfoDivider;
    private View preferenceLayout;
    private TextView preferenceStateTv;
    private View msgNotifyLayout;
    private SwitchCompat msgNotifySwitch;
    private View feedbackLayout;
    private View shareLayout;
    private View aboutUsLayout;
    private View switchAccountTv;
    private View playerStateLayout;
    private View aboutUsRankLayout;
    private View clearCacheLayout;
    private TextView clearCacheStateTv;

    private View storagePathLayout;
    private TextView storagePathStateTv;

    private View contributeLayout;
    private View molitvMcnLayout;

    /**
     * A new one is created on each tap of the settingMyMolibi row. The newest one is the presenter
     * that dispatchActivityResult forwards results to and that onDestroyView dismisses.
     */
    private PayPresenter myMolibiDialog;
    private View startLiveLayout;
    private View myMolibiLayout;

    private String emptyText = "";

    /**
     * Built lazily on first use by showLogoutDialog and reused afterwards; its listener is
     * logoutListener.
     */
    private ConfirmDialog logoutDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MagicLog.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setContentLayoutRes(R.layout.fragment_setting);

        toolbar = delegate.getTitleBar();
        toolbar.setFlags(MagicTitleBar.FLAG_BACK | MagicTitleBar.FLAG_TITLE_CENTERED);
        toolbar.setTitle("设置");

        delegate.setTitleBarVisible(true);
        delegate.setPageName("Setting");
        // Registered here and unregistered only in onDestroy, so SelectionState events can arrive
        // after onDestroyView has nulled the views; onEventMainThread checks for that case.
        EventBus.getDefault().register(this);
        BalanceManager.updateBalance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        MagicLog.info(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        editSelfInfoLayout = view.findViewById(R.id.settingEditSelfInfoLayout);
        editSelfInfoDivider = view.findViewById(R.id.settingEditSelfInfoDivider);

        editSelfInfoLayout.setOnClickListener(this);
        // Editing one's own info needs a logged-in user, so the row and its divider are hidden
        // otherwise. The click listener is still attached, but a GONE view receives no taps.
        if (!UserUtil.getInstance().isLoggedIn()) {
            editSelfInfoLayout.setVisibility(View.GONE);
            editSelfInfoDivider.setVisibility(View.GONE);
        }

        preferenceLayout = view.findViewById(R.id.settingPreferenceseLayout);
        preferenceStateTv =
                (TextView) view.findViewById(R.id.settingPreferenceseStateTv);

        msgNotifyLayout = view.findViewById(R.id.settingMsgNotifyLayout);
        msgNotifySwitch =
                (SwitchCompat) view.findViewById(R.id.settingMsgNotifySwitchBtn);
        // The switch starts from the stored chat notification flag. The listener is attached only
        // after setChecked, so this initial state is not written back through onCheckedChanged.
        msgNotifySwitch.setChecked(ChatManager.getInstance().getConfig().isNotifyEnabled());
        msgNotifySwitch.setOnCheckedChangeListener(this);
        view.findViewById(R.id.settingMsgNotifyLayout).setOnClickListener(this);

        clearCacheLayout = view.findViewById(R.id.settingClearCacheLayout);
        clearCacheStateTv =
                (TextView) view.findViewById(R.id.settingClearCacheStateTv);

        storagePathLayout = view.findViewById(R.id.settingStoragePathLayout);
        storagePathStateTv =
                (TextView) view.findViewById(R.id.settingStoragePathStateTv);
        // Cache size is measured off the main thread each time the view is created. The result
        // only lands in clearCacheStateTv if that view still exists when the task finishes.
        new CacheSizeTask().execute();

        aboutUsRankLayout = view.findViewById(R.id.aboutUsRankLayout);
        aboutUsRankLayout.setOnClickListener(this);

        bottomLayout =
                (LinearLayout) view.findViewById(R.id.settingBottomLayout);
        feedbackLayout = view.findViewById(R.id.settingFeedbackLayout);
        shareLayout = view.findViewById(R.id.settingShareLayout);
        contributeLayout = view.findViewById(R.id.setting_contribute);
        molitvMcnLayout = view.findViewById(R.id.setting_molitv_mcn);
        aboutUsLayout = view.findViewById(R.id.settingAboutUsLayout);
        switchAccountTv = view.findViewById(R.id.settingSwitchAccountTv);
        switchAccountLayout =
                (LinearLayout) view.findViewById(R.id.switchAccoundLayout);
        logoutLoadingBar =
                (FrameLayout) view.findViewById(R.id.logout_loadingbar);
        playerStateLayout =
                view.findViewById(R.id.settingPlayerStateLayout);
        startLiveLayout = view.findViewById(R.id.setting_start_live);
        myMolibiLayout = view.findViewById(R.id.settingMyMolibi);

        playerStateLayout.setOnClickListener(this);
        switchAccountTv.setOnClickListener(this);
        preferenceLayout.setOnClickListener(this);
        msgNotifyLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        storagePathLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        contributeLayout.setOnClickListener(this);
        molitvMcnLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        startLiveLayout.setOnClickListener(this);
        myMolibiLayout.setOnClickListener(this);

        // 判断是否允许登出
        if (!UserUtil.getInstance().isLoggedIn() ||
                !MagicOptions.isLogoutAllowed()) {
            // Hidden when no user is logged in or when the server does not allow logging out.
            switchAccountLayout.setVisibility(View.GONE);
        }

        // 根据用户登录状态是否显示Start Live入口
        updateStartLiveVisibility();

        scrollView =
                (ScrollView) view.findViewById(R.id.settings_scrollview);
        // Restores the offset saved by the previous onDestroyView; on the first creation the field
        // is still 0.
        scrollView.setScrollY(savedScrollY);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Read before the view reference is dropped, so the position can be restored when the view
        // is created again.
        savedScrollY = scrollView.getScrollY();
        scrollView = null;

        bottomLayout = null;
        feedbackLayout = null;
        shareLayout = null;
        aboutUsLayout = null;
        switchAccountTv = null;
        switchAccountLayout = null;
        logoutLoadingBar = null;
        playerStateLayout = null;
        aboutUsRankLayout = null;
        clearCacheLayout = null;
        clearCacheStateTv = null;
        storagePathLayout = null;
        storagePathStateTv = null;
        preferenceLayout = null;
        preferenceStateTv = null;
        msgNotifyLayout = null;
        msgNotifySwitch = null;
        editSelfInfoLayout = null;
        editSelfInfoDivider = null;
        startLiveLayout = null;
        myMolibiLayout = null;

        // Dismissed together with the view so the dialog does not stay up without its page; a
        // later tap on the row creates a new one.
        if (myMolibiDialog != null) {
            myMolibiDialog.dismiss();
            myMolibiDialog = null;
        }
    }

    /**
     * EventBus calls this on the main thread for each posted SelectionState. Type 2 hides every
     * row that needs a logged-in user, which is the same set a successful logout hides. Type 1
     * re-runs updateStartLiveVisibility, which can only show rows. Other types are ignored.
     */
    public void onEventMainThread(final SelectionState state) {
        if (state.getType() == 2) {
            // The event can arrive after onDestroyView. Checking editSelfInfoLayout covers the
            // other view fields, because they are all set and cleared together.
            if (editSelfInfoLayout == null) {
                return;
            }
            editSelfInfoLayout.setVisibility(View.GONE);
            editSelfInfoDivider.setVisibility(View.GONE);
            switchAccountLayout.setVisibility(View.GONE);
            myMolibiLayout.setVisibility(View.GONE);
            startLiveLayout.setVisibility(View.GONE);
        } else if (state.getType() == 1) {
            updateStartLiveVisibility();
        }
    }

    // 根据用户登录状态是否显示Start Live入口
    private void updateStartLiveVisibility() {
        // This method only ever makes rows visible: the molibi row for any logged-in user, and the
        // start-live row when the profile also reports isLive(). Hiding is left to the event
        // handler and to logout. The null checks let it run when the views are gone.
        MagicLog.info(TAG, "visibleStartLive");
        UserProfile profile = UserUtil.getInstance().getCurrentUser();
        MagicLog.info(TAG, "isLive : " + (profile == null ? "User is null" : profile.isLive()));
        if (profile != null) {
            if (myMolibiLayout != null) {
                myMolibiLayout.setVisibility(View.VISIBLE);
            }
            // 拥有直播特权
            if (profile.isLive() && startLiveLayout != null) {
                startLiveLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Routes a tap by view id. Most rows push a new fragment through delegate. The molibi row
     * opens a PayPresenter, the notify row flips the switch, and the cache row starts
     * ClearCacheTask. Feedback and rating start activities, and the switch-account text opens the
     * logout confirmation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settingEditSelfInfoLayout: {
                MeUserEditFragment meUserEditFragment = new MeUserEditFragment();
                delegate.pushFragment(meUserEditFragment);
            }
            break;

            case R.id.settingPreferenceseLayout: {
                PreferSettingFragment fragment = new PreferSettingFragment();
                Bundle args = new Bundle();
                args.putString("weburl", H5UrlConfig.preferenceSettingUrl);
                fragment.setArguments(args);
                // Request code 1005 is matched in dispatchActivityResult, where a non-empty result
                // string hides preferenceStateTv.
                delegate.startFragmentWithRequestCode(fragment, 1005);
            }
            break;

            case R.id.settingMyMolibi:
                myMolibiDialog = new PayPresenter(getActivity());
                myMolibiDialog.show("我的魔力币");
                break;

            case R.id.settingMsgNotifyLayout: {
                // Flipping the switch fires onCheckedChanged, so a tap on the row updates the chat
                // config exactly like a tap on the switch itself.
                msgNotifySwitch.setChecked(!msgNotifySwitch.isChecked());
            }
            break;

            case R.id.settingClearCacheLayout: {
                MagicLog.debug(TAG, "settingClearCacheLayout");
                // Deletion runs off the main thread; when it finishes, onPostExecute shows a toast
                // and sets the label to 0 KB.
                new ClearCacheTask().execute();
            }
            break;

            case R.id.settingPlayerStateLayout: {
                delegate.pushFragment(
                        ((BaseActivity) getActivity()).instantiateFragment(
                                PlayerSettingFragment.class));
            }
            break;

            case R.id.setting_start_live: {
                LiveShowFragment fragment = new LiveShowFragment();
                delegate.pushFragment(fragment);
            }
            break;

            case R.id.settingFeedbackLayout: {
                MagicLog.debug(TAG, "settingFeedbackLayout");
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), ConversationActivity.class));
                }
            }
            break;

            case R.id.setting_contribute: {
                WebDetailFragment fragment = new WebDetailFragment();
                Bundle args = new Bundle();
                args.putString("webUrl", H5UrlConfig.settingContributeUrl);
                fragment.setArguments(args);
                delegate.pushFragment(fragment);
            }
            break;

            case R.id.setting_molitv_mcn: {
                WebDetailFragment fragment = new WebDetailFragment();
                Bundle args = new Bundle();
                args.putString("webUrl", H5UrlConfig.settingMcnUrl);
                fragment.setArguments(args);
                delegate.pushFragment(fragment);
            }
            break;

            case R.id.settingShareLayout: {
                ShareManager.ShareContent shareContent = new ShareManager.ShareContent();
                ShareLoginHelper.share(getActivity(), shareContent, false, false, "setting", null);
            }
            break;

            case R.id.aboutUsRankLayout: {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the store entry for this app's package through a market: URI.
                    intent.setData(Uri.parse("market://details?id=" + activity
                            .getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                    MagicLog.warn(TAG,
                            "aboutUsRankLayout, market activity not found");
                }
            }
            break;

            case R.id.settingAboutUsLayout: {
                MagicLog.debug(TAG, "settingAboutUsLayout");
                delegate.pushFragment(
                        ((BaseActivity) getActivity()).instantiateFragment(
                                AboutUsFragment.class));
            }
            break;

            case R.id.settingSwitchAccountTv: {
                // The account is logged out only after the user confirms in this dialog; see
                // logoutListener.
                showLogoutDialog();
            }
            break;

            default:
                break;
        }

    }

    /**
     * Every result is first offered to the molibi presenter, whatever the request code. After
     * that, request 1005 from the preference page is handled.
     */
    @Override
    protected void dispatchActivityResult(int requestCode, int resultCode,
                                          Intent data) {
        super.dispatchActivityResult(requestCode, resultCode, data);
        if (myMolibiDialog != null) {
            myMolibiDialog.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case 1005: {
                if (data != null) {
                    String result = data.getStringExtra("result");
                    // Any non-empty result string hides the preference state label. A null intent
                    // or an empty string leaves the label as it is.
                    if (!TextUtils.isEmpty(result)) {
                        this.preferenceStateTv.setVisibility(View.GONE);
                    }
                }
            }
            break;
        }
    }

    /**
     * One switch drives three chat flags together. Notify, sound and vibrate are all set to the
     * new checked state, so turning the switch off sets all three to false.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MagicLog.debug(TAG, "!mToggleButton.isChecked()" + isChecked);
        ChatConfig config = ChatManager.getInstance().getConfig();
        config.setNotifyEnabled(isChecked);
        config.setSoundEnabled(isChecked);
        config.setVibrateEnabled(isChecked);
    }

    /**
     * The button roles are swapped in showLogoutDialog. The negative button reads 退出 and performs
     * the logout; the positive button reads 取消 and only closes the dialog.
     */
    ConfirmDialog.ConfirmListener logoutListener =
            new ConfirmDialog.ConfirmListener() {

        @Override
        public void onPositiveClick() {
            // getView() is null once the view is gone, so a click that arrives then does nothing.
            if (getView() != null) {
                logoutDialog.dismiss();
            }
        }

        @Override
        public void onNegativeClick() {
            if (getView() != null) {
                logoutDialog.dismiss();
                // The loading bar stays visible until logoutRequest settles. Both the resolve and
                // the reject branch hide it again, provided the views still exist.
                logoutLoadingBar.setVisibility(View.VISIBLE);
                UserUtil.getInstance().logoutRequest()
                        .then(new DirectResolver<Void, Void>() {
                            @Override
                            public Void resolve(Void input) {
                                // The local logout runs only after logoutRequest resolves, so a
                                // rejected request leaves the user logged in.
                                UserUtil.getInstance().logout(true);

                                CustomToast.makeText(getActivity(),
                                        "退出成功").show();

                                // The promise can settle after onDestroyView. A non-null
                                // switchAccountLayout means the other view fields, which are
                                // cleared together with it, are still set.
                                if (switchAccountLayout != null) {
                                    switchAccountLayout.setVisibility(View.GONE);
                                    editSelfInfoLayout.setVisibility(View.GONE);
                                    editSelfInfoDivider.setVisibility(View.GONE);
                                    logoutLoadingBar.setVisibility(View.GONE);
                                    myMolibiLayout.setVisibility(View.GONE);
                                    startLiveLayout.setVisibility(View.GONE);
                                }

                                // 返回前页
                                notifyReady();
                                return null;
                            }

                            @Override
                            public Void reject(Exception exception) {
                                // An HttpException gets the network message 网络不给力; any other
                                // failure gets the generic 退出失败.
                                String message = exception instanceof HttpException ?
                                        "网络不给力" : "退出失败";
                                CustomToast.makeText(getActivity(), message).setIcon(CustomToast.ICON_SAD).show();
                                MagicLog.error(TAG, "退出失败", exception);
                                if (logoutLoadingBar != null) {
                                    logoutLoadingBar.setVisibility(View.GONE);
                                }
                                return null;
                            }
                        });
            }
        }
    };

    /**
     * Creates the dialog once with its texts and listener, then shows that same instance on every
     * call.
     */
    private void showLogoutDialog() {
        if (logoutDialog == null) {
            logoutDialog = ConfirmDialog.create(activity);

            logoutDialog.setTitle("退出提示");
            logoutDialog.setMessage("退出后将无法继续同步观看数据，" +
                    "可能收到重复影片！");
            logoutDialog.setNegativeText("退出");
            logoutDialog.setPositiveText("取消");

            logoutDialog.setListener(logoutListener);
        }
        logoutDialog.show();
    }

    /**
     * Overlay shown while the logout request runs. It is set in onViewCreated and nulled in
     * onDestroyView like the other views.
     */
    FrameLayout logoutLoadingBar;

    /**
     * Sums the sizes of the unused card files and of the file returned by Glide.getPhotoCacheDir(context), formatted
     * for display.
     */
    class CacheSizeTask extends AsyncTask<Void, Void, String> {

        protected String doInBackground(Void... params) {
            return computeCacheSize(params);
        }

        protected void onPostExecute(String result) {
            showCacheSize(result);
        }

        /**
         * Adds file.length() of each unused card file. If the fragment still has an activity, it
         * then adds the size of Glide's photo cache directory from FileUtils.calculateSize. A
         * total of 0 or less becomes the literal 0 KB; any other total goes to DisplayFormatUtils.
         * Example: cards of 1000 and 2000 bytes plus an empty Glide cache give 3000, which is then
         * formatted.
         */
        protected String computeCacheSize(Void... params) {
            long size = 0L;

            List<File> files = CardManager.listUnusedCardFiles();
            for (File file : files) {
                size += file.length();
            }
            // A detached fragment skips the Glide part, so the total shown then covers only the
            // card files.
            if (getActivity() != null) {
                // 获取glide的缓存大小
                Context context = getActivity();
                File cache = Glide.getPhotoCacheDir(context);

                size += FileUtils.calculateSize(cache);
            }

            return size <= 0L ? "0 KB" :
                    DisplayFormatUtils.formatFileSize(size);
        }

        /**
         * Runs on the main thread. The label is null if the view was destroyed while the task ran,
         * and the result is then dropped.
         */
        protected void showCacheSize(String size) {
            if (clearCacheStateTv != null) {
                clearCacheStateTv.setText(size);
            }
        }
    }

    /**
     * Deletes the unused card files and then calls Glide.get(appContext).clearDiskCache(), off the main thread.
     */
    class ClearCacheTask extends AsyncTask<Void, Void, Void> {

        /**
         * Taken from the activity when the task is constructed on the main thread, so the
         * background step does not depend on the fragment staying attached.
         */
        private final Context appContext = getActivity().getApplicationContext();

        protected Void doInBackground(Void... params) {
            return clearCacheFiles(params);
        }

        protected void onPostExecute(Void result) {
            showClearResult(result);
        }

        protected Void clearCacheFiles(Void... params) {
            List<File> files = CardManager.listUnusedCardFiles();

            // Null entries and files that no longer exist are skipped; the boolean returned by
            // delete() is not checked.
            for (File card : files) {
                if (card != null && card.exists()) {
                    card.delete();
                }
            }
            // Glide requires its disk cache to be cleared off the main thread, which is why this
            // call runs in doInBackground.
            Glide.get(appContext).clearDiskCache();

            return null;
        }

        /**
         * Always reports success and sets the label to 0 KB without measuring again.
         */
        protected void showClearResult(Void aVoid) {
            CustomToast.makeText(activity, "清理成功").show();

            if (clearCacheStateTv != null) {
                clearCacheStateTv.setText("0 KB");
            }
        }
    }
}
