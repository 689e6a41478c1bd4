/*
 * Shows the app's version and four rows: three open web pages in a WebDetailFragment pushed
 * through the delegate, and one fetches update info and reports the outcome in a toast. All clicks
 * go through the single onClick, which branches on the view id.
 */
package com.dorrono.magicbox.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.main.MagicTitleBar;
import com.dorrono.libs.magicbaselib.utils.view.toast.CustomToast;
import com.dorrono.magicbox.utils.H5UrlConfig;
import com.dorrono.magicbox.utils.UpdateManager;

/**
 * About the app: its version, the help, contact and recommended-apps pages, and a check for a
 * newer version (a found one is offered through the front page's update prompt).
 */
public class AboutUsFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayoutRes(R.layout.fragment_aboutus);
        MagicTitleBar titleBar = delegate.getTitleBar();
        titleBar.setFlags(MagicTitleBar.FLAG_BACK | MagicTitleBar.FLAG_TITLE_CENTERED);
        titleBar.setTitle(getString(R.string.aboutus_title));
        delegate.setPageName("About Us");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView versionText = (TextView) view.findViewById(R.id.aboutus_version);
        // The version name from UpdateManager fills the placeholder of the aboutus_version string.
        versionText.setText(getString(R.string.aboutus_version, UpdateManager.getVersionName(activity)));
        view.findViewById(R.id.aboutus_problem).setOnClickListener(this);
        view.findViewById(R.id.aboutus_contact).setOnClickListener(this);
        view.findViewById(R.id.aboutus_recommend).setOnClickListener(this);
        view.findViewById(R.id.aboutus_check_update).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each of the four registered rows maps to one branch; a click from any other view is
        // ignored.
        int id = v.getId();
        if (id == R.id.aboutus_problem) {
            openPage(H5UrlConfig.aboutUsProblemUrl);
        } else if (id == R.id.aboutus_contact) {
            openPage(H5UrlConfig.contactUsWechatUrl);
        } else if (id == R.id.aboutus_recommend) {
            openPage(H5UrlConfig.appRecommendUrl);
        } else if (id == R.id.aboutus_check_update) {
            UpdateManager.fetchUpdate(new UpdateManager.UpdateResultCallback() {
                @Override
                public void onUpdateResult(String errorMsg, UpdateManager.UpdateInfo updateInfo) {
                    // The result arrives asynchronously; once the fragment is detached
                    // getActivity() is null and getString would throw, so the result is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    // Three outcomes: an error message wins, a null info means the installed
                    // version is the latest, and otherwise a newer version exists.
                    if (errorMsg != null) {
                        CustomToast.makeText(getActivity(), errorMsg).setIcon(CustomToast.ICON_SAD).show();
                    } else if (updateInfo == null) {
                        CustomToast.makeText(getActivity(), getString(R.string.aboutus_latest)).show();
                    } else {
                        // The user asked for it, so the found version is downloaded at once.
                        CustomToast.makeText(getActivity(), getString(R.string.update_found, updateInfo.version)).show();
                        UpdateManager.startDownload();
                    }
                }
            });
        }
    }

    private void openPage(String url) {
        // A null or empty address opens nothing, so an unset entry in H5UrlConfig makes its row do
        // nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        WebDetailFragment fragment = new WebDetailFragment();
        Bundle args = new Bundle();
        // The address travels to the new page in its arguments under WEB_URL_KEY.
        args.putString(WebDetailFragment.WEB_URL_KEY, url);
        fragment.setArguments(args);
        delegate.pushFragment(fragment);
    }
}
